/*
 * Tests the settings and account screens against the base class's server: user info and nickname
 * changes, password changes, the feedback mail intent, about and privacy, account cancellation,
 * and quitting. A test starts with loggedIn, which stores a session and returns its token. The
 * post and login helpers then query the server directly, so each test checks the server's state as
 * well as the app's stored values. Push registrations are checked through the static TAGS and
 * ACCOUNTS sets of XGPushManager.
 */
package com.valsato.help;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushManager;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.remote.RemoteBlindActivity;
import com.valsato.help.service.BGService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a form-encoded POST to the "help.api" base and parses the JSON reply. getInputStream
     * throws for an error status, so the "err" replies checked below must arrive with a success
     * status.
     */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("help.api") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(UTF_8));
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    private static JSONObject login(String phone, String password) throws Exception {
        // The phone number and password are joined without URL-encoding, so they must already be
        // safe in a form.
        return post("/login", "name=" + phone + "&password=" + password);
    }

    /**
     * Each info row holds its own tv_user_info_content, so the row is found first and the text is
     * read inside it.
     */
    private static String content(Activity screen, int item) {
        return ((TextView) screen.findViewById(item).findViewById(R.id.tv_user_info_content)).getText().toString();
    }

    /**
     * Launches a fresh settings screen, clicks the given row, and opens whatever activity that
     * click started.
     */
    private Activity openFromSettings(int row) throws Exception {
        click(launch(SettingActivity.class).findViewById(row));
        return open(nextStarted());
    }

    /**
     * Reads with a null default, so null means the key is absent rather than empty.
     */
    private String stored(String key) {
        return LocalDataUtils.getString(app, key, null);
    }

    private Dialog cancellationDialog(SettingActivity settings) {
        click(settings.findViewById(R.id.rl_setting_account_cancellation));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void userInfoShowsRoleNameMaskedPhoneAndTakesNewNickname() throws Exception {
        // Role 1 shows its own label. The default nickname is "user" plus the last four digits,
        // and the phone is masked in the middle: 13800105678 shows as 138****5678.
        loggedIn("13800105678", 1);
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        assertEquals("视障者", content(info.get(), R.id.uii_user_info_character));
        assertEquals("user5678", content(info.get(), R.id.uii_user_info_nickname));
        assertEquals("138****5678", content(info.get(), R.id.uii_user_info_phone));

        click(info.get().findViewById(R.id.rl_user_info_nick));
        Activity update = open(nextStarted());
        // Pausing and later resuming the info screen shows that it reloads the nickname on resume.
        info.pause();
        // The surrounding spaces are trimmed before the name is stored locally and on the server.
        type(update, R.id.et_update_username, " 小明 ");
        click(update.findViewById(R.id.btn_update_name_commit));
        waitFor(update::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("小明", stored("nickname"));
        assertEquals("小明", login("13800105678", "password1").getString("name"));
        info.resume();
        assertEquals("小明", content(info.get(), R.id.uii_user_info_nickname));

        // Changing the stored role changes the label on a newly launched info screen.
        LocalDataUtils.putValue(app, "character", 3);
        assertEquals("志愿者", content(launch(UserInfoActivity.class), R.id.uii_user_info_character));
    }

    @Test
    public void blankNameSendsNothingAndServerErrKeepsTheOldName() throws Exception {
        loggedIn("13800105679", 2);
        // An unknown token makes the server refuse the name change.
        LocalDataUtils.putValue(app, "token", "unknown");
        UpdateNameActivity update = launch(UpdateNameActivity.class);
        // A blank name sends nothing and shows no toast: exactly one toast appears, from the
        // server's refusal of the second name, and the old nickname is kept.
        type(update, R.id.et_update_username, "   ");
        click(update.findViewById(R.id.btn_update_name_commit));
        type(update, R.id.et_update_username, "小红");
        click(update.findViewById(R.id.btn_update_name_commit));
        waitFor(() -> toast() != null);
        assertEquals("token 过期请重新登录", toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("user5679", stored("nickname"));
        assertFalse(update.isFinishing());
    }

    @Test
    public void passwordChangeIsSentAndLoginTakesTheNewOne() throws Exception {
        loggedIn("13800105680", 2);
        Activity reset = openFromSettings(R.id.rl_setting_change_password);
        type(reset, R.id.et_reset_old_pwd, "password1");
        type(reset, R.id.et_reset_new_pwd, "newpass12");
        // iv_login_login is the commit button of the reset screen.
        click(reset.findViewById(R.id.iv_login_login));
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", toast());
        // The server now accepts only the new password.
        assertTrue(login("13800105680", "newpass12").containsKey("token"));
        assertTrue(login("13800105680", "password1").containsKey("err"));
    }

    @Test
    public void passwordChangeRefusalsShowTheirMessages() throws Exception {
        loggedIn("13800105681", 2);
        ResetPwdActivity reset = launch(ResetPwdActivity.class);
        // The cases are an empty old password, an empty new one, 7 characters, 17 characters, and
        // a wrong old password. After all of them the old password still logs in.
        String[][] cases = {{"", "newpass12", "原密码和新密码不能为空"}, {"password1", "", "原密码和新密码不能为空"},
                {"password1", "short12", "密码长度应为8到16位"}, {"password1", "abcdefghijklmnopq", "密码长度应为8到16位"},
                {"wrongpass", "newpass12", "原密码错误"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(reset, R.id.et_reset_old_pwd, c[0]);
            type(reset, R.id.et_reset_new_pwd, c[1]);
            click(reset.findViewById(R.id.iv_login_login));
            waitFor(() -> toast() != null);
            assertEquals(c[2], toast());
        }
        assertFalse(reset.isFinishing());
        assertTrue(login("13800105681", "password1").containsKey("token"));
    }

    @Test
    public void feedbackOpensAMailClientOrAsksForOne() throws Exception {
        loggedIn("13800105682", 2);
        SettingActivity settings = launch(SettingActivity.class);
        // With no mail app installed, feedback shows a toast and starts nothing.
        click(settings.findViewById(R.id.rl_setting_feedback));
        assertEquals("请安装邮件客户端后重试", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers a fake activity that accepts SENDTO with the mailto scheme, after which the
        // same click starts a mail intent with the address and subject.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        click(settings.findViewById(R.id.rl_setting_feedback));
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:feedback@mail.example", sent.getDataString());
        assertEquals("小艾帮帮 用户反馈", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutShowsNameAndVersionAndPrivacyPolicyOpensItsTerm() throws Exception {
        loggedIn("13800105683", 2);
        Activity about = openFromSettings(R.id.rl_setting_about);
        assertEquals("小艾帮帮", text(about, R.id.tv_about_name));
        assertEquals("版本号：1.0", text(about, R.id.tv_about_version));

        Activity term = openFromSettings(R.id.rl_setting_privacy_policy);
        assertEquals(TermActivity.class, term.getClass());
        assertEquals("隐私政策", text(term, R.id.tv_term_title));
        assertEquals("https://www.service.example/privacy.html",
                shadowOf((WebView) term.findViewById(R.id.wv_term)).getLastLoadedUrl());
    }

    @Test
    public void confirmedCancellationIsSentAndQuits() throws Exception {
        String token = loggedIn("13800105684", 2);
        SettingActivity settings = launch(SettingActivity.class);
        Dialog dialog = cancellationDialog(settings);
        // The dialog text must start with the fixed cancellation warning before the test confirms
        // it.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_normal_dialog_msg)).getText().toString().startsWith("注销后"));
        click(dialog.findViewById(R.id.btn_normal_dialog_btn1));
        assertFalse(dialog.isShowing());
        // Confirming submits the cancellation, finishes settings, returns to login, removes the
        // local token, and makes the server reject the old token.
        waitFor(settings::isFinishing);
        assertEquals("注销申请已提交，15天后账号将被永久删除", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(stored("token"));
        assertTrue(post("/token", "token=" + token).containsKey("err"));
    }

    @Test
    public void dialogCancelSendsNothingAndRefusedCancellationShowsTheServersMsg() throws Exception {
        String token = loggedIn("13800105685", 2);
        SettingActivity settings = launch(SettingActivity.class);
        Dialog dialog = cancellationDialog(settings);
        // The second dialog button only closes the dialog, and nothing is sent.
        click(dialog.findViewById(R.id.btn_normal_dialog_btn2));
        assertFalse(dialog.isShowing());

        // With an unknown token the server refuses, and its message is shown after a fixed prefix
        // as the only toast. Settings stays open, the stored token is unchanged, and the real
        // token still works on the server.
        LocalDataUtils.putValue(app, "token", "unknown");
        click(cancellationDialog(settings).findViewById(R.id.btn_normal_dialog_btn1));
        waitFor(() -> toast() != null);
        assertEquals("注销申请失败：token 过期请重新登录", toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(settings.isFinishing());
        assertEquals("unknown", stored("token"));
        assertFalse(post("/token", "token=" + token).containsKey("err"));
    }

    @Test
    public void quitRemovesPushWipesDataStopsServiceAndFinishesHomes() throws Exception {
        loggedIn("13800105686", 2);
        // The volunteer home is only created, not resumed, and the blind home is fully launched.
        // Quitting must still finish both.
        Activity volunteer = Robolectric.buildActivity(VolunteerActivity.class).create().get();
        Activity blind = launch(RemoteBlindActivity.class);
        // The account is added by the test, while the "volunteer" tag must already be present for
        // role 2 before the user quits.
        XGPushManager.ACCOUNTS.add("13800105686");
        assertTrue(XGPushManager.TAGS.contains("volunteer"));
        SettingActivity settings = launch(SettingActivity.class);
        click(settings.findViewById(R.id.tv_setting_exit));

        // For role 2, quitting clears all push tags and accounts, wipes stored data except
        // consent, stops BGService and returns to login.
        assertEquals(Set.of(), XGPushManager.TAGS);
        assertEquals(Set.of(), XGPushManager.ACCOUNTS);
        assertNull(stored("token"));
        assertNull(stored("phone_no"));
        assertTrue(LocalDataUtils.getBoolean(app, "user_agreement_agreed"));
        assertEquals(BGService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(volunteer.isFinishing() && blind.isFinishing() && settings.isFinishing());
    }

    @Test
    public void quitKeepsPushOfBlindUsers() throws Exception {
        // For role 1, the push tags and accounts are left as they were, while the session is still
        // cleared.
        loggedIn("13800105687", 1);
        XGPushManager.TAGS.add("volunteer");
        XGPushManager.ACCOUNTS.add("13800105687");
        click(launch(SettingActivity.class).findViewById(R.id.tv_setting_exit));
        assertEquals(Set.of("volunteer"), XGPushManager.TAGS);
        assertEquals(Set.of("13800105687"), XGPushManager.ACCOUNTS);
        assertNull(stored("token"));
    }
}
