package com.valsato.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import com.tencent.android.tpush.XGPushManager;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.remote.RemoteBlindActivity;
import com.valsato.help.service.BGService;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

public class LaunchTest extends AppTestBase {

    /**
     * Waits first for the started intent, then for welcome to finish, so every caller also checks
     * that the welcome screen closes.
     */
    private static String startedName(WelcomeActivity welcome) {
        Intent next = nextStarted();
        waitFor(welcome::isFinishing);
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherWithoutTokenOpensLogin() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is resolved from the manifest rather than assumed.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(WelcomeActivity.class.getName(), launcher.activityInfo.name);

        WelcomeActivity welcome = (WelcomeActivity) open(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        assertEquals(LoginActivity.class.getName(), startedName(welcome));
    }

    @Test
    public void acceptedTokenOpensTheRolesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] homes = {RemoteBlindActivity.class, VolunteerActivity.class, FriendActivity.class};
        // Each turn stores a fresh session over the last one, and startedName takes that turn's
        // intent from the queue.
        for (int role = 1; role <= 3; role++) {
            String token = loggedIn("1380000001" + role, role);
            assertEquals(homes[role - 1].getName(), startedName(launch(WelcomeActivity.class)));
            Intent service = shadowOf(app).getNextStartedService();
            // The blind role starts no background service.
            if (role == 1) {
                assertNull(service);
                continue;
            }
            assertEquals(BGService.class.getName(), service.getComponent().getClassName());
            assertEquals(role, service.getIntExtra("tag", 0));
            // Only role 3 passes its token to the service, and role 2 gets no token extra.
            assertEquals(role == 3 ? token : null, service.getStringExtra("token"));
        }
    }

    @Test
    public void rejectedTokenIsToldSpokenForTheBlindAndClearsPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int role = 1; role <= 2; role++) {
            String phone = "1380000002" + role;
            loggedIn(phone, role);
            // The account exists, but the stored token is one the server never issued.
            LocalDataUtils.putValue(app, "token", "unknown" + role);
            // The tag and the account are seeded so the test can see that the rejection path
            // removes them.
            XGPushManager.TAGS.add("volunteer");
            XGPushManager.ACCOUNTS.add(phone);

            WelcomeActivity welcome = launch(WelcomeActivity.class);
            assertEquals(LoginActivity.class.getName(), startedName(welcome));
            assertEquals("token 过期请重新登录", toast());
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Only the blind role hears the message. For role 2 the engine has spoken nothing.
            assertEquals(role == 1 ? "token 过期请重新登录" : null, shadowOf(tts).getLastSpokenText());
            assertFalse(XGPushManager.TAGS.contains("volunteer"));
            assertFalse(XGPushManager.ACCOUNTS.contains(phone));
        }
    }

    @Test
    public void failedCheckFallsBackToLogin() throws Exception {
        loggedIn("13800000031", 2);
        String api = System.getProperty("help.api");
        // Binding port 0 and then closing the socket gives a port with nothing listening, so the
        // check request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("help.api", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            assertEquals(LoginActivity.class.getName(), startedName(launch(WelcomeActivity.class)));
            assertEquals("校验账号信息失败", toast());
            // A failed check starts no service, even though the stored role is volunteer.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            // The real server address is restored, so later tests reach the backend again.
            System.setProperty("help.api", api);
        }
    }
}
