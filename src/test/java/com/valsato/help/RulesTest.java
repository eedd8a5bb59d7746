/*
 * Checks the rules and parsers that the screens depend on: phone and code formats, the toast each
 * failed code request maps to, code extraction from an SMS, password length bounds, what deleteAll
 * keeps, ID card numbers and AuthResult parsing. The code-request case starts a small HTTP
 * responder on a local socket and points the "help.api" property at it for the length of the test.
 * The password bounds case drives both the registration and reset screens through
 * RegisterTest.tap.
 */
package com.valsato.help;

import static com.valsato.help.RegisterTest.tap;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.valsato.help.bean.AuthResult;
import com.valsato.help.common.utils.IDCardValidate;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.VerificationCodeRequest;
import com.valsato.help.receiver.SMSReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTestBase {
    private static final String LENGTH = "密码长度应为8到16位";

    @Test
    public void phoneAndCodeChecks() {
        // Accepted: eleven digits starting 13 or 19. Rejected: prefix 12, a +86 prefix, ten
        // digits, and empty.
        assertTrue(VerificationCodeRequest.isMobile("13812345678"));
        assertTrue(VerificationCodeRequest.isMobile("19912345678"));
        assertFalse(VerificationCodeRequest.isMobile("12812345678"));
        assertFalse(VerificationCodeRequest.isMobile("+8613812345678"));
        assertFalse(VerificationCodeRequest.isMobile("1381234567"));
        assertFalse(VerificationCodeRequest.isMobile(""));

        // checkCode shows its own toasts, with different texts for an empty code and a wrong
        // length. The reset before the valid case makes the null check prove that no toast was
        // shown.
        assertFalse(VerificationCodeRequest.checkCode(""));
        assertEquals("验证码不能为空", toast());
        assertFalse(VerificationCodeRequest.checkCode("12345"));
        assertEquals("验证码应为6位数字", toast());
        ShadowToast.reset();
        assertTrue(VerificationCodeRequest.checkCode("123456"));
        assertNull(toast());
    }

    @Test
    public void codeRequestErrorMessages() throws Exception {
        // Single-element arrays let the loop change the status and body that the responder thread
        // reads on each request.
        int[] status = new int[1];
        String[] body = new String[1];
        // Port 0 picks a free port, and binding to loopback keeps the responder local.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread answering = new Thread(() -> {
            // Serves one connection at a time until the socket is closed. Closing it in finally
            // makes accept throw, which is caught, and the loop then ends.
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO_8859_1));
                    int length = 0;
                    // Reads header lines up to the blank line and keeps Content-Length. Index 15
                    // is the length of "content-length:", so "Content-Length: 42" gives " 42",
                    // which trims to 42.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    // Reads the request body before replying, so the whole request is consumed
                    // first.
                    for (int i = 0; i < length; i++) {
                        in.read();
                    }
                    byte[] bytes = body[0].getBytes(UTF_8);
                    OutputStream out = s.getOutputStream();
                    // Every reply carries the case's status with a fixed reason phrase and closes
                    // the connection, so each request gets a fresh socket.
                    out.write(("HTTP/1.1 " + status[0] + " Refused\r\nContent-Length: " + bytes.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
                    out.write(bytes);
                } catch (Exception e) {
                    // closed
                }
            }
        });
        answering.setDaemon(true);
        answering.start();
        String api = System.getProperty("help.api");
        // The request helper reads its base URL from this property, which is restored in finally.
        System.setProperty("help.api", "http://127.0.0.1:" + socket.getLocalPort());
        try {
            // Each case gives a status, a body and the expected toast. A 400 with "err" maps to a
            // fixed text, a 400 with "msg" passes msg through, 429 and 403 share one text, 503 has
            // its own, and 404 falls back to a generic one.
            String[][] cases = {
                {"400", "{\"err\":\"发送次数超过限制\"}", "发送次数超过限制，请明天再试"},
                {"400", "{\"msg\":\"号码不可用\"}", "号码不可用"},
                {"429", "", "获取验证码过于频繁，请稍后再试"},
                {"403", "", "获取验证码过于频繁，请稍后再试"},
                {"503", "busy", "服务器繁忙，请稍后重试"},
                {"404", "", "请求失败，请稍后重试"},
            };
            for (String[] c : cases) {
                status[0] = Integer.parseInt(c[0]);
                body[0] = c[1];
                ShadowToast.reset();
                VerificationCodeRequest.codeRequest("13900000420", null);
                waitFor(() -> toast() != null);
                // The status string is the assertion message, so a failure names the case.
                assertEquals(c[0], c[2], toast());
            }
        } finally {
            System.setProperty("help.api", api);
            socket.close();
        }
    }

    @Test
    public void smsCodeNeedsTheMarker() {
        SMSReceiver receiver = new SMSReceiver(null);
        // A code needs the app's bracketed marker. The first six digits of a longer run are taken
        // (12345678 gives 123456), and five digits or another bracket give null.
        assertEquals("123456", receiver.getCode("【小艾帮帮】验证码123456，请勿泄露"));
        assertEquals("123456", receiver.getCode("【小艾帮帮】code 12345678"));
        assertNull(receiver.getCode("【小艾帮帮】验证码12345"));
        assertNull(receiver.getCode("【其他】验证码123456"));
    }

    @Test
    public void passwordLengthBoundsOnRegisterAndReset() {
        String phone = "13900000421";
        Activity register = launch(RegisterActivity.class);
        register.findViewById(R.id.reg_btn).performClick();
        type(register, R.id.et_register_username, "Sun");
        type(register, R.id.et_register_phone_number, phone);
        tap(register, R.id.btn_register_send);
        // A wrong code makes in-bound passwords get past the length check and fail at the server,
        // which proves that the length check runs first.
        type(register, R.id.et_register_ver_code, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        // 7 and 17 are refused with LENGTH, while 8 and 16 pass the bound and fail later.
        for (int length : new int[] {7, 8, 16, 17}) {
            boolean inBounds = length == 8 || length == 16;
            type(register, R.id.et_register_password, "p".repeat(length));
            assertEquals(inBounds ? "验证码错误或已过期" : LENGTH, tap(register, R.id.bt_register_register));

            FindPwdActivity find = launch(FindPwdActivity.class);
            // Jumps the reset screen straight to the step holding the new-password field without
            // any verification. An in-bound password is therefore refused as an expired
            // verification.
            find.changeFragment("fm2", true);
            waitFor(() -> find.findViewById(R.id.et_find_pwd_new) != null);
            type(find, R.id.et_find_pwd_new, "p".repeat(length));
            assertEquals(inBounds ? "验证已失效，请重新获取验证码" : LENGTH, tap(find, R.id.v_find_pwd_3_next_btn));
        }
        assertEquals("", LocalDataUtils.getString(register, "token"));
    }

    @Test
    public void deleteAllKeepsConsent() {
        Context app = RuntimeEnvironment.getApplication();
        LocalDataUtils.putValue(app, "token", "t");
        LocalDataUtils.putValue(app, "user_agreement_agreed", true);
        // deleteAll clears the session token but keeps the consent flag.
        LocalDataUtils.deleteAll(app);
        assertEquals("", LocalDataUtils.getString(app, "token"));
        assertTrue(LocalDataUtils.getBoolean(app, "user_agreement_agreed"));
    }

    @Test
    public void idCardNumbers() {
        // Valid with an X check character. Rejected: a wrong check digit, an impossible month-day,
        // a future birth year, and 17 characters.
        assertTrue(IDCardValidate.checkIDCard("11010519491231002X"));
        assertFalse(IDCardValidate.checkIDCard("110105194912310021"));
        assertFalse(IDCardValidate.checkIDCard("110105194902310026"));
        assertFalse(IDCardValidate.checkIDCard("110105209901010020"));
        assertFalse(IDCardValidate.checkIDCard("11010519491231002"));
    }

    @Test
    public void authResultParsing() {
        Map<String, String> raw = Map.of("resultStatus", "9000", "memo", "",
                "result", "success=\"true\"&auth_code=\"A1b2\"&result_code=\"200\"&alipay_open_id=\"x\"");
        // The second argument decides whether the quotes around values in "result" are removed:
        // true gives 200 and A1b2, false keeps the quotes.
        AuthResult plain = new AuthResult(raw, true);
        assertEquals("9000", plain.getResultStatus());
        assertEquals("200", plain.getResultCode());
        assertEquals("A1b2", plain.getAuthCode());
        AuthResult quoted = new AuthResult(raw, false);
        assertEquals("\"200\"", quoted.getResultCode());
        assertEquals("\"A1b2\"", quoted.getAuthCode());
    }
}
