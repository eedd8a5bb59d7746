/*
 * Drives the share, bind-setting and third-party bind screens end to end. It checks what they
 * leave in local data, toasts, recorded stat events and the share platform objects. Helpers set
 * the role or session, launch a screen and click through it, then poll until the asynchronous
 * result shows up in a label, a stored flag or a toast. Bind state is read back through local keys
 * named three_part_platform_<name>, where 1 means bound, 0 unbound and -1 not yet written. Later
 * steps in a test depend on the flags and session that earlier steps stored, so step order
 * matters.
 */
package com.valsato.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.stat.StatService;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.remote.RemoteBlindActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

public class ThirdPartyTest extends AppTestBase {
    /**
     * Expected share text for role 1 only; roles 2 and 3 both expect VOLUNTEER_TEXT.
     */
    private static final String BLIND_TEXT = "我是视障者，正在使用小艾帮帮，与所有视障朋友一起分享";
    private static final String VOLUNTEER_TEXT = "我是小艾帮帮志愿者，一起来协助视障者独立自由地工作生活";
    /**
     * Toast text expected whenever the stored token is "expired" and the backend rejects it.
     */
    private static final String TOKEN_ERR = "token 过期请重新登录";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Maps recorded stat events to their ids in firing order, so assertions check both which
     * events fired and their sequence; nothing here clears the list, so events from several shares
     * in one test add up.
     */
    private static List<String> events() {
        return StatService.EVENTS.stream().map(StatService.Event::id).toList();
    }

    /**
     * Stores the role under "character", then clears the platform's last shared record so a stale
     * one cannot satisfy the check. It then shares through one platform icon. The commit button is
     * hidden only for role 1 and visible for every other role. The screen must finish on its own
     * before the shared text is read; e.g. share(1, weixin icon, Wechat.NAME, BLIND_TEXT) expects
     * a hidden commit button and the blind text.
     */
    private static void share(int role, int platformView, String platform, String text) {
        LocalDataUtils.putValue(app(), "character", role);
        ShareSDK.getPlatform(platform).lastShared = null;
        Activity share = launch(ShareActivity.class);
        assertEquals(role == 1 ? View.GONE : View.VISIBLE, share.findViewById(R.id.btn_share_commit).getVisibility());
        click(share.findViewById(platformView));
        waitFor(share::isFinishing);
        assertEquals(text, ShareSDK.getPlatform(platform).lastShared.values.get("text"));
        assertEquals("分享成功", toast());
    }

    @Test
    public void volunteerSharesToQQAndTheScreenCloses() {
        // Role 2 gets the volunteer text and only the volunteer event.
        share(2, R.id.imv_share_qq, QQ.NAME, VOLUNTEER_TEXT);
        assertEquals(List.of("ValsaTo_Volunteer_Shared"), events());
    }

    @Test
    public void shareTextAndEventFollowTheRoleAndCommentCloses() {
        // Events add up across the two shares: role 1 records the blind event and role 3 the
        // volunteer one, so role 3 is grouped with volunteers for both text and event.
        share(1, R.id.imv_share_weixin, Wechat.NAME, BLIND_TEXT);
        assertEquals(List.of("ValsaTo_Blind_Shared"), events());
        share(3, R.id.imv_share_weibo, SinaWeibo.NAME, VOLUNTEER_TEXT);
        assertEquals(List.of("ValsaTo_Blind_Shared", "ValsaTo_Volunteer_Shared"), events());

        // Tapping the comment control closes the screen without sharing, so the event count stays
        // at the two recorded above.
        Activity share = launch(ShareActivity.class);
        click(share.findViewById(R.id.imv_comment_commit));
        assertTrue(share.isFinishing());
        assertEquals(2, events().size());
    }

    private static Button button(Activity settings, int row) {
        // Each bind row is a compound view; the clickable button inside it carries the bind or
        // unbind label.
        return settings.findViewById(row).findViewById(R.id.tv_bind_three_part_content);
    }

    private static String label(Activity settings, int row) {
        return button(settings, row).getText().toString();
    }

    private static int flag(String platform) {
        // The -1 default lets a test tell an absent key from a stored 0.
        return LocalDataUtils.getInt(app(), "three_part_platform_" + platform, -1);
    }

    private static void waitForLabel(Activity settings, int row, String label) {
        waitFor(() -> label.equals(label(settings, row)));
    }

    private static void signedIn(String phone, int role) {
        loggedIn(phone, role);
        // Empties the stub_install preferences after login, so nothing left there by earlier steps
        // affects the screens.
        x.app().getSharedPreferences("stub_install", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static Activity settings() {
        // The alipay flag is deleted first, and the wait ends only once the screen writes it back,
        // which marks that bind state has been loaded; without the delete, a stale value would end
        // the wait at once.
        LocalDataUtils.delete(app(), "three_part_platform_alipay");
        Activity settings = launch(ThreePartBindSettingActivity.class);
        waitFor(() -> flag("alipay") != -1);
        return settings;
    }

    private static void confirmUnbind(Activity settings, int row) {
        // Only valid on a bound row, whose tap opens a confirmation dialog; the dialog must be
        // gone right after its first button is pressed, before any server reply.
        click(button(settings, row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.btn_normal_dialog_btn1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindSettingBindsAndUnbindsQQ() {
        signedIn("13900000201", 2);
        // The stored flag 1 is stale: after loading, the screen shows the bind label and rewrites
        // the flag to 0, so local flags are replaced by the account's state.
        LocalDataUtils.putValue(app(), "three_part_platform_qq", 1);
        Activity settings = launch(ThreePartBindSettingActivity.class);
        waitForLabel(settings, R.id.btpi_bind_three_part_qq, "绑定");
        assertEquals(0, flag("qq"));

        // Binding flips the label and the flag to 1 and shows the success toast.
        click(button(settings, R.id.btpi_bind_three_part_qq));
        waitForLabel(settings, R.id.btpi_bind_three_part_qq, "解绑");
        assertEquals(1, flag("qq"));
        assertEquals("绑定成功", toast());

        // Unbinding also revokes the platform's authorization, checked through isAuthValid.
        confirmUnbind(settings, R.id.btpi_bind_three_part_qq);
        waitForLabel(settings, R.id.btpi_bind_three_part_qq, "绑定");
        assertEquals(0, flag("qq"));
        assertFalse(ShareSDK.getPlatform(QQ.NAME).isAuthValid());
    }

    @Test
    public void wechatAndAlipayBindUnderTheirOwnNames() {
        signedIn("13900000202", 1);
        // Registers the alipay package with the package manager; without it the alipay tap does
        // nothing, as alipayTapWithoutTheAppDoesNothing shows.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app().getPackageManager()).installPackage(alipay);
        Activity settings = settings();
        click(button(settings, R.id.btpi_bind_three_part_wechat));
        waitForLabel(settings, R.id.btpi_bind_three_part_wechat, "解绑");
        click(button(settings, R.id.btpi_bind_three_part_alipay));
        waitForLabel(settings, R.id.btpi_bind_three_part_alipay, "解绑");
        // Flags are ordered qq, wechat, alipay: only the two tapped rows are bound, and qq is 0
        // for this new account.
        assertEquals(List.of(0, 1, 1), List.of(flag("qq"), flag("wechat"), flag("alipay")));

        // Deleting the local wechat flag and reopening still shows both rows bound, so the labels
        // follow the account, not local flags alone.
        LocalDataUtils.delete(app(), "three_part_platform_wechat");
        Activity again = settings();
        assertEquals("解绑", label(again, R.id.btpi_bind_three_part_alipay));
        assertEquals("解绑", label(again, R.id.btpi_bind_three_part_wechat));
        assertEquals("绑定", label(again, R.id.btpi_bind_three_part_qq));

        // Unbinding both rows returns every flag to 0 and revokes the wechat authorization.
        confirmUnbind(again, R.id.btpi_bind_three_part_wechat);
        waitForLabel(again, R.id.btpi_bind_three_part_wechat, "绑定");
        confirmUnbind(again, R.id.btpi_bind_three_part_alipay);
        waitForLabel(again, R.id.btpi_bind_three_part_alipay, "绑定");
        assertEquals(List.of(0, 0, 0), List.of(flag("qq"), flag("wechat"), flag("alipay")));
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
    }

    @Test
    public void alipayTapWithoutTheAppDoesNothing() {
        // Uses loggedIn without clearing and without installing the alipay package. There is no
        // result to poll for, so the test waits a fixed 1.5 seconds. Label and toast must stay
        // unchanged, and the flag must read 0 because the screen still stores the loaded state.
        loggedIn("13900000203", 2);
        Activity settings = launch(ThreePartBindSettingActivity.class);
        click(button(settings, R.id.btpi_bind_three_part_alipay));
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("绑定", label(settings, R.id.btpi_bind_three_part_alipay));
        assertEquals(0, flag("alipay"));
        assertNull(toast());
    }

    @Test
    public void serverErrLeavesTheFlagsAsTheyWere() {
        // Binds qq on a first account, then switches to a second account whose qq flag loads as 0.
        signedIn("13900000204", 2);
        Activity first = settings();
        click(button(first, R.id.btpi_bind_three_part_qq));
        waitForLabel(first, R.id.btpi_bind_three_part_qq, "解绑");

        loggedIn("13900000205", 2);
        Activity other = settings();
        assertEquals(0, flag("qq"));
        // Binding qq again from the second account is refused with a toast, and neither the label
        // nor the flag changes.
        click(button(other, R.id.btpi_bind_three_part_qq));
        waitFor(() -> "该第三方账号已绑定其他账号".equals(toast()));
        assertEquals("绑定", label(other, R.id.btpi_bind_three_part_qq));
        assertEquals(0, flag("qq"));

        // With an expired token, loading fails with TOKEN_ERR, so the hand-written wechat flag 1
        // stays and the row shows the unbind label.
        LocalDataUtils.putValue(app(), "token", "expired");
        LocalDataUtils.putValue(app(), "three_part_platform_wechat", 1);
        Activity expired = launch(ThreePartBindSettingActivity.class);
        waitFor(() -> TOKEN_ERR.equals(toast()));
        assertEquals("解绑", label(expired, R.id.btpi_bind_three_part_wechat));
        // The toast count is taken before unbinding, so the wait below needs a new toast and not
        // the one already shown on load.
        int toasts = ShadowToast.shownToastCount();
        confirmUnbind(expired, R.id.btpi_bind_three_part_wechat);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(TOKEN_ERR, toast());
        assertEquals("解绑", label(expired, R.id.btpi_bind_three_part_wechat));
        // qq keeps the 0 from the second account's load, and wechat keeps the 1 written by hand.
        assertEquals(List.of(0, 1), List.of(flag("qq"), flag("wechat")));
    }

    /**
     * Opens the chooser with the platform, the openid and a nickname of the platform name plus a
     * fixed suffix, then taps one choice. It checks that the chooser finished and started the bind
     * screen with the same openid, then opens that screen from the started intent.
     */
    private static Activity bindScreen(int choice, String platform, String openid) throws Exception {
        Intent select = new Intent(app(), BindSelectCharacterActivity.class)
                .putExtra("three_part_platform", platform)
                .putExtra("three_part_user_id", openid)
                .putExtra("three_part_nickname", platform + "昵称");
        Activity chooser = launch(BindSelectCharacterActivity.class, select);
        click(chooser.findViewById(choice));
        Intent bind = nextStarted();
        assertTrue(chooser.isFinishing());
        assertEquals(ThreePartBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(openid, bind.getStringExtra("three_part_user_id"));
        return open(bind);
    }

    private static void requestCode(Activity screen, String phone) {
        // Waits both for the server to hold a code for this phone and for the sent toast; commit
        // later reads that same code back from the server.
        type(screen, R.id.et_three_part_bind_phone_number, phone);
        click(screen.findViewById(R.id.btn_three_part_bind_send));
        waitFor(() -> server.lastCode(phone) != null);
        waitFor(() -> app().getString(R.string.ver_code_sended).equals(toast()));
    }

    private static Intent commit(Activity screen, String phone) {
        // Success means the screen finishes, starts the next home screen and stores the phone as
        // phone_no; the returned intent names that home screen.
        type(screen, R.id.et_three_part_bind_ver_code, server.lastCode(phone));
        click(screen.findViewById(R.id.btn_three_part_bind_commit));
        Intent home = nextStarted();
        assertTrue(screen.isFinishing());
        assertEquals(phone, LocalDataUtils.getString(app(), "phone_no"));
        return home;
    }

    @Test
    public void existingAccountLogsInBindsAndOpensItsHome() throws Exception {
        String phone = "13900000301";
        // Registering first makes the bind choice log into this account; the nickname row is
        // hidden because an existing account keeps its own nickname.
        server.register(phone, "password1", 1, "盲人用户");
        Activity screen = bindScreen(R.id.btn_bind_select_character_bind, "qq", "openid-301");
        assertEquals(View.GONE, screen.findViewById(R.id.pll_three_part_nickname).getVisibility());
        requestCode(screen, phone);
        Intent home = commit(screen, phone);
        // Role 1 leads to RemoteBlindActivity, and role and nickname are taken from the registered
        // account.
        assertEquals(RemoteBlindActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, LocalDataUtils.getInt(app(), "character"));
        assertEquals("盲人用户", LocalDataUtils.getString(app(), "nickname"));

        Activity settings = launch(ThreePartBindSettingActivity.class);
        waitForLabel(settings, R.id.btpi_bind_three_part_qq, "解绑");

        // Binding the same openid against a second registered account is refused with a toast; the
        // screen stays open and phone_no still holds the first phone.
        String other = "13900000305";
        server.register(other, "password1", 2, "志愿者");
        Activity again = bindScreen(R.id.btn_bind_select_character_bind, "qq", "openid-301");
        requestCode(again, other);
        type(again, R.id.et_three_part_bind_ver_code, server.lastCode(other));
        click(again.findViewById(R.id.btn_three_part_bind_commit));
        waitFor(() -> "该第三方账号已绑定其他账号".equals(toast()));
        assertFalse(again.isFinishing());
        assertEquals(phone, LocalDataUtils.getString(app(), "phone_no"));
    }

    @Test
    public void newAccountsRegisterWithTheChosenTypeAndBind() throws Exception {
        // Each row is chooser button, platform passed to the chooser, phone, expected home class
        // and flag key; the chooser's "weixin" maps to the "wechat" flag key. Row i must end with
        // role i + 1, so the blind choice gives role 1 and the volunteer choice role 2.
        Object[][] cases = {
                {R.id.btn_bind_select_character_blind, "qq", "13900000302", RemoteBlindActivity.class, "qq"},
                {R.id.btn_bind_select_character_volunteer, "weixin", "13900000303", VolunteerActivity.class, "wechat"},
        };
        for (int i = 0; i < cases.length; i++) {
            String phone = (String) cases[i][2];
            Activity screen = bindScreen((Integer) cases[i][0], (String) cases[i][1], "openid-" + phone);
            // For a new account the nickname row is shown and prefilled from the nickname extra.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.pll_three_part_nickname).getVisibility());
            EditText nickname = screen.findViewById(R.id.et_three_part_bind_username);
            assertEquals(cases[i][1] + "昵称", nickname.getText().toString());
            requestCode(screen, phone);
            Intent home = commit(screen, phone);
            assertEquals(((Class<?>) cases[i][3]).getName(), home.getComponent().getClassName());
            assertEquals(i + 1, LocalDataUtils.getInt(app(), "character"));
            assertEquals(cases[i][1] + "昵称", LocalDataUtils.getString(app(), "nickname"));
            assertEquals(1, flag((String) cases[i][4]));
        }
    }

    @Test
    public void bindScreenRefusesWithoutCodeOrNickname() throws Exception {
        String phone = "13900000304";
        // Checks the commit guards in order: no code requested, then an empty code, then a blank
        // nickname, where a single space counts as empty. None of them finishes the screen or
        // starts another activity.
        Activity screen = bindScreen(R.id.btn_bind_select_character_blind, "qq", "openid-304");
        type(screen, R.id.et_three_part_bind_phone_number, phone);
        View commit = screen.findViewById(R.id.btn_three_part_bind_commit);
        click(commit);
        assertEquals("请先获取验证码", toast());

        requestCode(screen, phone);
        click(commit);
        assertEquals("请输入验证码", toast());

        type(screen, R.id.et_three_part_bind_username, " ");
        type(screen, R.id.et_three_part_bind_ver_code, server.lastCode(phone));
        click(commit);
        assertEquals("昵称不能为空", toast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
