package com.valsato.help;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.SdkInitManager;
import com.valsato.help.common.utils.XGPushUtil;
import com.valsato.help.remote.RemoteBlindActivity;
import com.valsato.help.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend stand-in server, started once on an
 * ephemeral port and joined through HttpsUtil's help.api setting. Each test starts with the
 * app's static caches emptied, since Robolectric gives every test a new Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so every test class in the same JVM shares one running server.
     */
    protected static BackendServer server;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and that port is then written into
            // help.api.
            server = BackendServer.start(0);
            System.setProperty("help.api", "http://127.0.0.1:" + server.port());
        }
        // Each of these statics would otherwise keep pointing at the previous test's Application
        // or objects.
        setStatic(LocalDataUtils.class, "mSp", null);
        setStatic(XGPushUtil.class, "xgPushUtil", null);
        setStatic(SdkInitManager.class, "instance", null);
        VolunteerActivity.instance = null;
        RemoteBlindActivity.instance = null;
        // The push and stat recordings are emptied so that each assertion sees only the current
        // test's calls.
        XGPushManager.TAGS.clear();
        XGPushManager.ACCOUNTS.clear();
        StatService.EVENTS.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields are private, so reflection has to open them before setting them to null.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as xUtils answers on it from its threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Five seconds is the limit. Each turn runs the posted main-looper work, then sleeps 10 ms
        // so the background threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, for what must not happen. */
    protected static void idleFor(long ms) throws InterruptedException {
        // Unlike waitFor, this always runs the full time, so work that was wrongly posted late
        // would still show up.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** xUtils drops an @Event click that comes within 300 ms of the one before. */
    protected static void click(View view) {
        try {
            // 310 ms keeps each click past xUtils' 300 ms window, even when clicks come one after
            // another.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // Idling runs what the click posted, such as fragment transactions, before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand out the intent it took from the queue.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that the intent names, as the system would. */
    protected static Activity open(Intent intent) throws Exception {
        // The intent names its class only as text, so the class is loaded by name.
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** An account on the server and its session stored as login stores it. */
    protected static String loggedIn(String phone, int type) {
        // The nickname uses the digits from index 7 on, so 13600000801 gives user0801, and the
        // stored token is the one the server issued.
        String token = server.register(phone, "password1", type, "user" + phone.substring(7));
        android.content.Context app = RuntimeEnvironment.getApplication();
        LocalDataUtils.putValue(app, "token", token);
        LocalDataUtils.putValue(app, "character", type);
        LocalDataUtils.putValue(app, "phone_no", phone);
        LocalDataUtils.putValue(app, "nickname", "user" + phone.substring(7));
        // Also stores the consent flag, so a launch starts as an already-agreed user.
        LocalDataUtils.putValue(app, "user_agreement_agreed", true);
        return token;
    }
}
