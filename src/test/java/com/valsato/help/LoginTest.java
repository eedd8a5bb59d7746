/*
 * Robolectric tests of the login screen: the consent dialog that appears on launch, the agreement
 * box that gates login and registration, the term links, a successful login for each of the three
 * roles, and refused logins. The stored "user_agreement_agreed" flag is the state these tests
 * share: agreedLogin writes it before launch so that no dialog appears, and the other tests start
 * without it so that the dialog does appear. Accounts are created through the base class's server,
 * and launched screens, started intents and toasts are read back through the base class helpers.
 */
package com.valsato.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.remote.RemoteBlindActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    /**
     * The two term URLs that the agreement and privacy links must carry. consentLinksOpenTheTerms
     * expects them to alternate, agreement first.
     */
    private static final String PRIVACY = "https://www.helpapp.example/privacy.html";
    private static final String AGREEMENT = "https://www.helpapp.example/term.html";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes consent before launch so the activity opens with no dialog, and asserts that none
     * appeared, so a test that starts here never has the dialog in its way.
     */
    private LoginActivity agreedLogin() {
        LocalDataUtils.putValue(app, "user_agreement_agreed", true);
        LoginActivity login = launch(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        return login;
    }

    /**
     * Only types and clicks. It does not wait, so callers whose outcome arrives asynchronously
     * have to poll, as refusedLoginsShowWhyAndStay does.
     */
    private static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        click(login.findViewById(R.id.btn_login));
    }

    /**
     * Clicks every ClickableSpan in the order getSpans returns them and takes one started intent
     * after each click. Each span must start exactly one activity, or the intents end up paired
     * with the wrong links.
     */
    private static List<Intent> clickSpans(TextView text) {
        List<Intent> started = new ArrayList<>();
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            span.onClick(text);
            started.add(nextStarted());
        }
        return started;
    }

    @Test
    public void agreeingToTheConsentDialogInitialisesTheSdks() {
        // Unregistering first clears the push token, so the null check below proves that nothing
        // registers push before the user agrees.
        XGPushManager.unregisterPush(app);
        launch(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(XGPushConfig.getToken(app));

        // One press of the confirm button must close the dialog, store consent, obtain a push
        // token, and record the app-open statistics event as the first event.
        dialog.findViewById(R.id.btn_startup_sure).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(LocalDataUtils.getBoolean(app, "user_agreement_agreed", false));
        assertNotNull(XGPushConfig.getToken(app));
        assertEquals("ValsaTo_App_Open", StatService.EVENTS.get(0).id());
    }

    @Test
    public void withoutConsentLoginAndRegisterRefuseUntilTheBoxIsTicked() {
        LoginActivity login = launch(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog but leaves the agreement box unticked. Reading the flag
        // with a default of true and getting false shows that false was actually written.
        dialog.findViewById(R.id.btn_startup_cancel).performClick();
        assertFalse(dialog.isShowing());
        RadioButton box = login.findViewById(R.id.rb_btn);
        assertFalse(box.isChecked());
        assertFalse(LocalDataUtils.getBoolean(app, "user_agreement_agreed", true));
        // No statistics event may be recorded until the user has agreed.
        assertTrue(StatService.EVENTS.isEmpty());

        type(login, R.id.et_login_username, "13800000101");
        type(login, R.id.et_login_password, "password1");
        // Both the login and register actions must be refused with the same toast and start
        // nothing. The toast is reset before each click so that the value read belongs to that
        // click.
        for (int id : new int[] {R.id.btn_login, R.id.tv_login_to_register}) {
            ShadowToast.reset();
            click(login.findViewById(id));
            assertEquals("请先阅读并同意用户协议", toast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        // Ticking the box stores consent by itself and fires the same open event as the dialog,
        // after which the register link goes to role selection.
        box.performClick();
        assertTrue(LocalDataUtils.getBoolean(app, "user_agreement_agreed", false));
        assertEquals("ValsaTo_App_Open", StatService.EVENTS.get(0).id());
        click(login.findViewById(R.id.tv_login_to_register));
        assertEquals(SelectCharacterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheTerms() {
        LoginActivity login = launch(LoginActivity.class);
        // The dialog message and the textView4 line each hold two links, which gives four intents.
        // Even indexes are the agreement and odd ones the privacy policy: i=0 agreement, i=1
        // privacy, i=2 agreement, i=3 privacy.
        List<Intent> started = clickSpans(ShadowDialog.getLatestDialog().findViewById(R.id.tv_startup_message));
        started.addAll(clickSpans(login.findViewById(R.id.textView4)));
        assertEquals(4, started.size());
        for (int i = 0; i < 4; i++) {
            Intent term = started.get(i);
            assertEquals(TermActivity.class.getName(), term.getComponent().getClassName());
            assertEquals(i % 2 == 0 ? AGREEMENT : PRIVACY, term.getStringExtra("webview_url"));
            assertEquals(i % 2 == 0 ? "用户服务协议" : "隐私政策", term.getStringExtra("webview_title"));
        }
    }

    @Test
    public void termActivityShowsTheGivenPageOrTheAgreement() throws Exception {
        // Index 1 is the privacy link of the login screen. Opening its intent should set the title
        // and load that URL into the WebView.
        Intent privacy = clickSpans(agreedLogin().findViewById(R.id.textView4)).get(1);
        TermActivity term = (TermActivity) open(privacy);
        assertEquals("隐私政策", text(term, R.id.tv_term_title));
        assertEquals(PRIVACY, shadowOf((WebView) term.findViewById(R.id.wv_term)).getLastLoadedUrl());

        // Launched with no extras, the screen falls back to the agreement title, and its URL
        // differs from the AGREEMENT constant used by the links.
        term = launch(TermActivity.class);
        assertEquals("用户服务协议", text(term, R.id.tv_term_title));
        assertEquals("https://www.service-host.example/term.html",
                shadowOf((WebView) term.findViewById(R.id.wv_term)).getLastLoadedUrl());
    }

    @Test
    public void loginStoresTheSessionAndOpensTheRolesHome() {
        // Indexed by role minus one: role 1 opens RemoteBlindActivity, role 2 VolunteerActivity
        // and role 3 FriendActivity.
        Class<?>[] homes = {RemoteBlindActivity.class, VolunteerActivity.class, FriendActivity.class};
        for (int role = 1; role <= 3; role++) {
            // The phone numbers 13800000201 to 13800000203 differ for each role, so every pass
            // registers and logs in a fresh account.
            String phone = "1380000020" + role;
            server.register(phone, "secret" + role, role, "name" + role);
            LoginActivity login = agreedLogin();
            login(login, phone, "secret" + role);

            assertEquals(homes[role - 1].getName(), nextStarted().getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertEquals("登录成功", toast());
            // A successful login stores a 32-character token, the role, the phone number, the
            // nickname and a false is_certified, and never stores the password.
            assertEquals(32, LocalDataUtils.getString(app, "token").length());
            assertNull(LocalDataUtils.getString(app, "password", null));
            assertEquals(role, LocalDataUtils.getInt(app, "character"));
            assertEquals(phone, LocalDataUtils.getString(app, "phone_no"));
            assertFalse(LocalDataUtils.getBoolean(app, "is_certified", true));
            assertEquals("name" + role, LocalDataUtils.getString(app, "nickname"));
            // Role 1 starts no service. Roles 2 and 3 start one whose "tag" extra is the role, and
            // only role 3 also gets the stored token.
            Intent service = shadowOf(app).getNextStartedService();
            if (role == 1) {
                assertNull(service);
                continue;
            }
            assertEquals(role, service.getIntExtra("tag", 0));
            assertEquals(role == 3 ? LocalDataUtils.getString(app, "token") : null, service.getStringExtra("token"));
        }
    }

    @Test
    public void refusedLoginsShowWhyAndStay() {
        server.register("13800000301", "password1", 2, "refused");
        LoginActivity login = agreedLogin();
        // The cases are an empty password, a number with the prefix 12 that fails the format
        // check, and a wrong password that only the server can reject.
        String[][] cases = {
                {"13800000301", "", "用户名和密码不能为空"},
                {"12800000301", "password1", "手机号码格式不正确"},
                {"13800000301", "password2", "手机号或密码错误"},
        };
        for (String[] c : cases) {
            login(login, c[0], c[1]);
            // The wrong-password reply arrives asynchronously, so the test polls for the expected
            // toast rather than reading it at once.
            waitFor(() -> c[2].equals(toast()));
            // After every refusal the button is clickable again, no activity starts, the screen
            // stays open and no token is stored.
            assertTrue(login.findViewById(R.id.btn_login).isClickable());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(LocalDataUtils.getString(app, "token", null));
    }
}
