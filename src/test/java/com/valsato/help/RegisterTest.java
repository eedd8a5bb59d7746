/*
 * Tests registration, from role selection to a stored session, with the verification code filled
 * in from a simulated incoming SMS. They also cover the checks that refuse registration, password
 * recovery through FindPwdActivity's three steps, shown as the fragments "fm1", "fm2" and "fm3",
 * and how those steps behave on recreation and on back. Codes are read from the base class's
 * server, so no real SMS is sent. The tap and isShown helpers are static because RulesTest reuses
 * tap.
 */
package com.valsato.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.receiver.SMSReceiver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    /**
     * Clears earlier toasts, clicks, and polls until some toast appears, then returns it. A click
     * that never shows a toast makes waitFor decide the outcome.
     */
    static String tap(Activity activity, int id) {
        ShadowToast.reset();
        click(activity.findViewById(id));
        waitFor(() -> toast() != null);
        return toast();
    }

    /** An incoming SMS-DELIVER PDU (GSM, UCS-2 body) as the radio hands it to the system. */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        // This byte holds the number of digits, not the number of bytes written for them:
        // "10690000" writes 8 here but only 4 address bytes.
        out.write(from.length());
        out.write(0x81);
        // An odd count is padded with F so that every pair is complete: "12345" becomes "12345F".
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // The two digits of each pair are swapped into one byte, low nibble first. For
            // "10690000" the pairs "10", "69", "00", "00" give 0x01, 0x96, 0x00, 0x00.
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(0);
        out.write(0x08);
        out.writeBytes(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0});
        // out.write keeps only the low eight bits, so the UTF-16 body must stay within 255 bytes,
        // which is 127 characters. A 20-character body writes a length byte of 40.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(ud.length);
        out.writeBytes(ud);
        return out.toByteArray();
    }

    @Test
    public void registerAsVolunteerWithTheSmsCode() throws Exception {
        String phone = "13900000401";
        Context app = RuntimeEnvironment.getApplication();
        Activity select = launch(SelectCharacterActivity.class);
        click(select.findViewById(R.id.btn_select_character_volunteer));
        // Confirming the volunteer choice in the dialog starts registration with character 2 and
        // finishes the selection screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_dialog_btn1));
        Intent started = nextStarted();
        assertEquals(2, started.getIntExtra("character", 0));
        assertTrue(select.isFinishing());

        Activity register = open(started);
        type(register, R.id.et_register_username, "Wang");
        type(register, R.id.et_register_phone_number, phone);
        type(register, R.id.et_register_password, "password1");
        assertEquals("验证码已发送", tap(register, R.id.btn_register_send));
        Button send = register.findViewById(R.id.btn_register_send);
        // After a successful send the button shows a countdown, which is the state the next click
        // tests.
        waitFor(() -> send.getText().toString().endsWith("s后重新发送"));
        String code = server.lastCode(phone);

        // A second click during the countdown must do nothing: no toast appears within 300 ms.
        ShadowToast.reset();
        click(send);
        idleFor(300);
        assertNull(toast());

        // The broadcast carries one PDU in the "pdus" extra with format "3gpp". Its text carries
        // the marker in corner brackets and the code, so the receiver can put the code into the
        // code field.
        Intent sms = new Intent(SMSReceiver.SMS_RECEIVED)
                .putExtra("pdus", new Object[] {pdu("10690000", "【小艾帮帮】您的验证码是" + code + "，10分钟内有效")})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        waitFor(() -> code.equals(text(register, R.id.et_register_ver_code)));

        // Registration is refused without this consent tick, as the next test shows.
        register.findViewById(R.id.reg_btn).performClick();
        click(register.findViewById(R.id.bt_register_register));
        assertEquals(VolunteerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("注册成功", toast());
        assertTrue(register.isFinishing());
        assertFalse(LocalDataUtils.getString(app, "token").isEmpty());
        assertEquals(2, LocalDataUtils.getInt(app, "character"));
        assertEquals(phone, LocalDataUtils.getString(app, "phone_no"));
        assertEquals("Wang", LocalDataUtils.getString(app, "nickname"));
    }

    @Test
    public void registerRefusesWithoutConsentOrTheCodesPhone() {
        Activity register = launch(RegisterActivity.class);
        type(register, R.id.et_register_username, "Li");
        type(register, R.id.et_register_phone_number, "13900000402");
        type(register, R.id.et_register_password, "password1");
        // The checks run in order: consent first, then whether a code was requested.
        assertEquals("请先阅读并同意用户协议和隐私政策", tap(register, R.id.bt_register_register));

        register.findViewById(R.id.reg_btn).performClick();
        assertEquals("请先获取验证码", tap(register, R.id.bt_register_register));

        assertEquals("验证码已发送", tap(register, R.id.btn_register_send));
        // A code belongs to the number it was sent to. After the phone is changed from ...402 to
        // ...403, registration again asks for a code to be requested.
        type(register, R.id.et_register_phone_number, "13900000403");
        assertEquals("请先获取验证码", tap(register, R.id.bt_register_register));
        // getString without a default yields "" for a missing key, so this shows that no session
        // was stored.
        assertEquals("", LocalDataUtils.getString(register, "token"));
    }

    @Test
    public void recoverThePasswordAndLogInWithIt() throws Exception {
        String phone = "13900000404";
        server.register(phone, "password1", 2, "Zhao");
        LocalDataUtils.putValue(RuntimeEnvironment.getApplication(), "user_agreement_agreed", true);
        Activity login = launch(LoginActivity.class);
        click(login.findViewById(R.id.tv_login_fgt_pwd));
        FindPwdActivity find = (FindPwdActivity) open(nextStarted());

        type(find, R.id.et_find_pwd_phone_number, phone);
        assertEquals("验证码已发送", tap(find, R.id.v_find_pwd_1_next_btn));
        waitFor(() -> isShown(find, "fm2"));
        String code = server.lastCode(phone);

        // Chooses a code that surely differs from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(find, R.id.et_find_pwd_verification_code, code.equals("000000") ? "111111" : "000000");
        tap(find, R.id.v_find_pwd_2_next_btn);
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code shows two different toasts, and the screen stays on step two.
        assertTrue(ShadowToast.showedToast("验证码错误或已过期"));
        assertTrue(isShown(find, "fm2"));

        type(find, R.id.et_find_pwd_verification_code, code);
        assertEquals("验证成功", tap(find, R.id.v_find_pwd_2_next_btn));
        waitFor(() -> isShown(find, "fm3"));
        // Successful verification leaves a reset token in find.data, which step three sends.
        assertFalse(find.data.getToken().isEmpty());

        type(find, R.id.et_find_pwd_new, "newpass99");
        String token = find.data.getToken();
        // Swapping in "expired" makes the server refuse the reset while the screen stays on step
        // three. Restoring the real token then lets the same click succeed.
        find.data.setToken("expired");
        assertEquals("验证已失效，请重新获取验证码", tap(find, R.id.v_find_pwd_3_next_btn));
        idleFor(300);
        assertTrue(isShown(find, "fm3") && !find.isFinishing());
        find.data.setToken(token);
        assertEquals("密码重置成功", tap(find, R.id.v_find_pwd_3_next_btn));
        waitFor(find::isFinishing);

        // The login screen is still open under the finished recovery screen, so logging in there
        // with the new password proves the reset reached the server.
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, "newpass99");
        click(login.findViewById(R.id.btn_login));
        assertEquals(VolunteerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void friendIsOfferedForRegistration() {
        Activity select = launch(SelectCharacterActivity.class);
        click(select.findViewById(R.id.btn_select_character_friend));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_dialog_btn1));
        // Choosing "friend" starts registration with character 3.
        assertEquals(3, nextStarted().getIntExtra("character", 0));
    }

    @Test
    public void recreatedFindPasswordScreenShowsOnlyStepOne() {
        // The test moves to step two, then recreates the activity. Only one fragment may exist
        // afterwards and it must be step one, so the step reached is not restored.
        ActivityController<FindPwdActivity> controller = Robolectric.buildActivity(FindPwdActivity.class).setup();
        type(controller.get(), R.id.et_find_pwd_phone_number, "13900000406");
        click(controller.get().findViewById(R.id.v_find_pwd_1_next_btn));
        waitFor(() -> isShown(controller.get(), "fm2"));
        FindPwdActivity find = controller.recreate().get();
        assertEquals(1, find.getSupportFragmentManager().getFragments().size());
        assertTrue(isShown(find, "fm1"));
    }

    @Test
    public void backFromStepTwoReturnsToStepOneThenFinishes() {
        FindPwdActivity find = launch(FindPwdActivity.class);
        type(find, R.id.et_find_pwd_phone_number, "13900000405");
        click(find.findViewById(R.id.v_find_pwd_1_next_btn));
        waitFor(() -> isShown(find, "fm2"));

        // The first back press returns from step two to step one without finishing. The second one
        // finishes the activity.
        find.onBackPressed();
        waitFor(() -> isShown(find, "fm1") && !isShown(find, "fm2"));
        assertFalse(find.isFinishing());
        find.onBackPressed();
        assertTrue(find.isFinishing());
    }

    /**
     * False both when no fragment has the tag and when it exists but is not visible.
     */
    static boolean isShown(FindPwdActivity find, String tag) {
        androidx.fragment.app.Fragment fragment = find.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }
}
