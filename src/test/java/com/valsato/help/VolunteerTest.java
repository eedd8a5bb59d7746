/*
 * Exercises the volunteer home screen, the request dialog, the push receivers, the background
 * service and the boot receiver. Checks cover started intents, broadcasts, notifications, push
 * tags and accounts, and the backend's record of the account. Services are built through
 * Robolectric controllers kept in services, so the After method destroys every one.
 * XGPushManager's static TAGS and ACCOUNTS sets show what was registered. Helpers post a
 * notification, build request intents and read private fields by reflection.
 */
package com.valsato.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.XGPushUtil;
import com.valsato.help.receiver.XGReceiver;
import com.valsato.help.remote.RemoteVolunteerActivity;
import com.valsato.help.service.BGService;
import com.valsato.help.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class VolunteerTest extends AppTestBase {
    /**
     * Action of the broadcast the push receivers send to pass a request on; forwarded() looks for
     * it.
     */
    private static final String FORWARD = "com.valsato.help.VolunteerActivity.NotificationReceiver";
    /**
     * Extra key holding a request as JSON with name and key fields, carried on dialog and remote
     * intents.
     */
    private static final String DATA = "notification_extra_data";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every service built in a test, destroyed after it so timers and push registrations do not
     * carry into the next test.
     */
    private final List<ServiceController<BGService>> services = new ArrayList<>();

    @After
    public void destroyServices() {
        for (ServiceController<BGService> service : services) {
            service.destroy();
        }
    }

    private ActivityController<VolunteerActivity> home() {
        return Robolectric.buildActivity(VolunteerActivity.class).setup();
    }

    private NotificationManager notified() {
        // Posts one notification on a "help" channel and checks it exists, so a test can see a
        // screen clear it.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify(1, new Notification.Builder(app, "help").setSmallIcon(android.R.drawable.star_on).build());
        assertEquals(1, shadowOf(manager).size());
        return manager;
    }

    private static Intent request(String name, String key) {
        return new Intent(RuntimeEnvironment.getApplication(), VolunteerDialogActivity.class)
                .putExtra(DATA, JSON.toJSONString(Map.of("name", name, "key", key)));
    }

    private BGService service() {
        // Builds the service with tag 2, creates it and runs one start command; the controller is
        // kept so a test can start it again or destroy it.
        ServiceController<BGService> service = Robolectric.buildService(BGService.class,
                new Intent(app, BGService.class).putExtra("tag", 2));
        services.add(service);
        return service.create().startCommand(0, 1).get();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so fields declared on a
        // superclass are not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private boolean forwarded() {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> FORWARD.equals(i.getAction()));
    }

    @Test
    public void homeShowsCountsPushAndLatestRequest() throws Exception {
        loggedIn("13900000601", 2);
        String key = server.addHelpRequest("Wang");
        ActivityController<VolunteerActivity> controller = home();
        VolunteerActivity home = controller.get();
        // The count labels start at "0", so a non-zero volunteer count shows the load finished;
        // the blind count must be a positive integer without a leading zero.
        waitFor(() -> !text(home, R.id.tv_volunteer_volunteer_count).equals("0"));
        assertTrue(text(home, R.id.tv_volunteer_blind_count).matches("[1-9]\\d*"));
        assertTrue(XGPushManager.TAGS.contains("volunteer"));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r ->
                r.broadcastReceiver instanceof XGReceiver && r.intentFilter.hasAction(XGPushUtil.XG_ACTION)));

        // Gaining window focus opens the dialog for the pending request, carrying its key.
        controller.windowFocusChanged(true);
        Intent dialog = nextStarted();
        assertEquals(VolunteerDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(key, JSON.parseObject(dialog.getStringExtra(DATA)).getString("key"));

        // The settings and learning buttons each start their screen, and the learning screen's
        // back control finishes it.
        click(home.findViewById(R.id.iv_volunteer_setting));
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home.findViewById(R.id.btn_volunteer_to_learning));
        Intent learning = nextStarted();
        assertEquals(VolunteerLearningActivity.class.getName(), learning.getComponent().getClassName());
        VolunteerLearningActivity screen = (VolunteerLearningActivity) open(learning);
        click(screen.findViewById(R.id.tv_activity_volunteer_learning_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void zeroCountsShowFixedFiguresAndNoRequestClearsNotifications() throws Exception {
        // Starts a separate backend and points help.api at its port, so this test sees only its
        // own account; finally restores the old value and stops the backend.
        BackendServer own = BackendServer.start(0);
        String api = System.getProperty("help.api");
        System.setProperty("help.api", "http://127.0.0.1:" + own.port());
        try {
            loggedIn("13900000602", 2);
            // The token comes from registering on the separate backend, replacing the one loggedIn
            // stored.
            LocalDataUtils.putValue(app, "token", own.register("13900000602", "password1", 2, "vol"));
            NotificationManager manager = notified();
            ActivityController<VolunteerActivity> controller = home();
            VolunteerActivity home = controller.get();
            // With only this volunteer, the volunteer count is 1, while the blind count shows the
            // fixed 2222 instead of zero.
            waitFor(() -> text(home, R.id.tv_volunteer_volunteer_count).equals("1"));
            assertEquals("2222", text(home, R.id.tv_volunteer_blind_count));
            // With no pending request, focus clears the posted notification.
            controller.windowFocusChanged(true);
            waitFor(() -> shadowOf(manager).size() == 0);
        } finally {
            System.setProperty("help.api", api);
            own.stop();
        }
    }

    @Test
    public void expiredTokenWipesSessionShowsLoginAndClearsNotifications() throws Exception {
        loggedIn("13900000603", 2);
        LocalDataUtils.putValue(app, "token", "expired");
        NotificationManager manager = notified();
        ActivityController<VolunteerActivity> controller = home();
        // An expired token on focus starts login, finishes home, empties phone_no while
        // user_agreement_agreed stays true, clears notifications and shows the token toast.
        controller.windowFocusChanged(true);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        assertEquals("", LocalDataUtils.getString(app, "phone_no"));
        assertTrue(LocalDataUtils.getBoolean(app, "user_agreement_agreed"));
        waitFor(() -> shadowOf(manager).size() == 0);
        assertEquals("token 过期请重新登录", toast());
    }

    @Test
    public void xgPushOpensRequestDialogOnHome() {
        loggedIn("13900000604", 2);
        home();
        // The push content passes unchanged into DATA on the dialog intent, and the push title
        // goes into notification_title.
        String data = "{\"name\":\"Zhao\",\"key\":\"k604\"}";
        app.sendBroadcast(new Intent(XGPushUtil.XG_ACTION).putExtra("custom_content", data).putExtra("title", "t"));
        Intent dialog = nextStarted();
        assertEquals(VolunteerDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(data, dialog.getStringExtra(DATA));
        assertEquals("t", dialog.getStringExtra("notification_title"));
    }

    @Test
    public void receiversForwardOnlyPushesWithName() {
        // Registers the push receiver without a home screen. Three messages must be dropped:
        // content without a name, content that is not JSON, and a mi-action message whose extra
        // bundle lacks a name. Idling the main looper delivers them all before the check.
        XGPushUtil.getInstance(app).registerReceiver();
        for (String content : new String[] {"{\"key\":\"k\"}", "not json"}) {
            app.sendBroadcast(new Intent(XGPushUtil.XG_ACTION).putExtra("custom_content", content));
        }
        Bundle noName = new Bundle();
        noName.putString("key", "k");
        String mi = "com.xiaomi.mipush.RECEIVE_MESSAGE";
        app.sendBroadcast(new Intent(mi).setPackage(app.getPackageName()).putExtra("extra", noName));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(forwarded());

        // A bundle with a name is forwarded as a JSON map of name and key, and message_id becomes
        // notification_msg_id.
        Bundle named = new Bundle();
        named.putString("name", "Qian");
        named.putString("key", "k605");
        app.sendBroadcast(new Intent(mi).setPackage(app.getPackageName()).putExtra("extra", named)
                .putExtra("message_id", "m1"));
        waitFor(this::forwarded);
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> FORWARD.equals(i.getAction()))
                .findFirst().get();
        assertEquals(Map.of("name", "Qian", "key", "k605"), JSON.parseObject(sent.getStringExtra(DATA)));
        assertEquals("m1", sent.getStringExtra("notification_msg_id"));
    }

    @Test
    public void acceptingValidRequestOpensRemoteSession() throws Exception {
        loggedIn("13900000606", 2);
        // The name contains markup and an ampersand; the message must show them as plain text,
        // unchanged.
        Intent request = request("<b>Li&</b>", server.addHelpRequest("Li"));
        VolunteerDialogActivity dialog = launch(VolunteerDialogActivity.class, request);
        assertEquals("是否接受来自视障者<b>Li&</b>的请求", text(dialog, R.id.tv_activity_dialog_msg));
        // Accepting passes the same DATA string on to RemoteVolunteerActivity and closes the
        // dialog.
        click(dialog.findViewById(R.id.btn_activity_dialog_submit));
        Intent remote = nextStarted();
        assertEquals(RemoteVolunteerActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(request.getStringExtra(DATA), remote.getStringExtra(DATA));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void dialogBranches() {
        loggedIn("13900000607", 2);
        String key = server.addHelpRequest("Sun");
        // The dialog first opens for an unknown key; newIntent replaces it with a real request,
        // and both the message and the accept button then use the new one.
        ActivityController<VolunteerDialogActivity> controller =
                Robolectric.buildActivity(VolunteerDialogActivity.class, request("Zhou", "none")).setup();
        controller.newIntent(request("Sun", key));
        VolunteerDialogActivity dialog = controller.get();
        assertEquals("是否接受来自视障者Sun的请求", text(dialog, R.id.tv_activity_dialog_msg));
        click(dialog.findViewById(R.id.btn_activity_dialog_submit));
        assertEquals(key, JSON.parseObject(nextStarted().getStringExtra(DATA)).getString("key"));

        // Accepting the same key a second time is refused with a toast and starts nothing.
        VolunteerDialogActivity again = launch(VolunteerDialogActivity.class, request("Sun", key));
        click(again.findViewById(R.id.btn_activity_dialog_submit));
        waitFor(() -> "请求已被被人接收".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Cancel only closes the dialog.
        VolunteerDialogActivity cancelled = launch(VolunteerDialogActivity.class, request("Wu", key));
        click(cancelled.findViewById(R.id.btn_activity_dialog_cancel));
        assertTrue(cancelled.isFinishing());

        // A missing DATA extra or non-JSON data closes the dialog at once with a toast.
        for (Intent bad : new Intent[] {new Intent(app, VolunteerDialogActivity.class),
                new Intent(app, VolunteerDialogActivity.class).putExtra(DATA, "not json")}) {
            assertTrue(launch(VolunteerDialogActivity.class, bad).isFinishing());
            assertEquals("无法获取视障者信息", toast());
        }
    }

    @Test
    public void serviceRegistersPushReportsOnlineAndUndoesOnDestroy() throws Exception {
        loggedIn("13900000608", 2);
        // Starting the service registers the volunteer tag and the phone as push account. The
        // backend's account record then gets an onlineAt above 0, read through private fields.
        service();
        assertTrue(XGPushManager.TAGS.contains("volunteer"));
        assertTrue(XGPushManager.ACCOUNTS.contains("13900000608"));
        Object account = ((Map<?, ?>) field(server, "accounts")).get("13900000608");
        waitFor(() -> {
            try {
                return (long) field(account, "onlineAt") > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Removing the controller before destroying it keeps the After method from destroying it
        // twice; destroy empties both sets.
        services.remove(0).destroy();
        assertTrue(XGPushManager.TAGS.isEmpty());
        assertTrue(XGPushManager.ACCOUNTS.isEmpty());
    }

    @Test
    public void serviceWithoutPhoneOrTokenRegistersAndStopsReporting() throws Exception {
        // Unregistering first clears push state from earlier tests. With no phone or token, the
        // service still registers the tag and gets a push token, but adds no account and cancels
        // its report timer.
        XGPushManager.unregisterPush(app);
        Timer timer = (Timer) field(service(), "onlineTimer");
        assertTrue(XGPushManager.TAGS.contains("volunteer"));
        assertTrue(XGPushManager.ACCOUNTS.isEmpty());
        assertTrue(XGPushConfig.getToken(app) != null);
        waitFor(() -> cancelled(timer));
    }

    /**
     * Tells whether a Timer was cancelled by scheduling a no-op task: java.util.Timer throws
     * IllegalStateException once cancelled. On a live timer, the task stays scheduled and would
     * run only after 600,000 ms, ten minutes.
     */
    private static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 600_000);
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }

    @Test
    public void secondStartReplacesTheReportTimer() throws Exception {
        loggedIn("13900000610", 2);
        // A second start command must cancel the timer created by the first.
        Timer first = (Timer) field(service(), "onlineTimer");
        services.get(0).startCommand(0, 2);
        assertTrue(cancelled(first));
    }

    @Test
    public void serviceOnExpiredTokenUnregistersAndShowsLogin() {
        loggedIn("13900000609", 2);
        // Home loads with a valid token first, so the later login start and home's finishing come
        // from the service's own token check.
        ActivityController<VolunteerActivity> controller = home();
        waitFor(() -> !text(controller.get(), R.id.tv_volunteer_volunteer_count).equals("0"));
        LocalDataUtils.putValue(app, "token", "expired");
        service();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        assertFalse(XGPushManager.TAGS.contains("volunteer"));
        assertTrue(XGPushManager.ACCOUNTS.isEmpty());
        assertEquals("token 过期请重新登录", toast());
    }

    @Test
    public void bootStartsServiceByRole() {
        // Each case is {role, has token}. Roles 2 and 3 with a token start BGService tagged with
        // the role, while role 1 or a missing token starts nothing. Only role 3 gets the token as
        // an extra; e.g. {3, 1} stores "tok3" and expects "tok3", while {2, 1} expects null.
        int[][] cases = {{2, 1}, {3, 1}, {1, 1}, {2, 0}};
        for (int[] c : cases) {
            // Clearing all local data keeps one case's role and token from feeding the next.
            LocalDataUtils.deleteAll(app);
            LocalDataUtils.putValue(app, "character", c[0]);
            if (c[1] == 1) {
                LocalDataUtils.putValue(app, "token", "tok" + c[0]);
            }
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (c[0] == 1 || c[1] == 0) {
                assertNull(started);
            } else {
                assertEquals(BGService.class.getName(), started.getComponent().getClassName());
                assertEquals(c[0], started.getIntExtra("tag", 0));
                assertEquals(c[0] == 3 ? "tok3" : null, started.getStringExtra("token"));
            }
        }
    }
}
