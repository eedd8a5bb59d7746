package com.valsato.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.remote.RemoteBlindActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

public class HomeAndValidateTest extends AppTestBase {

    /**
     * Appends three digits counting up from 100 until the weighted sum modulo 11 is 2, the
     * remainder that needs X, so the result is a valid number ending in X. For example, 14 digits
     * plus 100 gives 17 digits. Roughly one suffix in eleven succeeds.
     */
    private static String idEndingInX(String first14) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        for (int seq = 100; ; seq++) {
            String first17 = first14 + seq;
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (first17.charAt(i) - '0') * weights[i];
            }
            if ("10X98765432".charAt(sum % 11) == 'X') {
                return first17 + "X";
            }
        }
    }

    /**
     * A step counts as shown only when its fragment exists and is visible, since a hidden fragment
     * stays in the manager.
     */
    private static boolean showing(ValidateActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    private static boolean certified() {
        return LocalDataUtils.getBoolean(RuntimeEnvironment.getApplication(), "is_certified", false);
    }

    private static void submit(ValidateActivity activity, String number) {
        type(activity, R.id.et_validate_id_card_no, number);
        click(activity.findViewById(R.id.btn_validate_next));
    }

    @Test
    public void validIdNumberCertifiesAndFinishes() {
        loggedIn("13600000801", 2);
        ValidateActivity activity = launch(ValidateActivity.class);
        assertTrue(showing(activity, "fm1"));
        click(activity.findViewById(R.id.v_validate_1_next_btn));
        assertTrue(showing(activity, "fm2"));
        assertFalse(showing(activity, "fm1"));

        // The leading space and lower-case x pass only if the screen trims and upper-cases the
        // input, because IDCardValidate rejects both.
        submit(activity, " " + idEndingInX("41010219880306").toLowerCase());
        waitFor(() -> showing(activity, "fm3"));
        assertTrue(certified());
        assertFalse(showing(activity, "fm2"));

        click(activity.findViewById(R.id.btn_validate_finish));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void validateRefusesBackInvalidNumbersAndServerErrors() throws Exception {
        String number = idEndingInX("41010219790815");
        // Another account certifies the number straight through the server's HTTP endpoint, so the
        // screen's own later submit has to collide with it.
        String other = server.register("13600000802", "password1", 2, "other");
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/api/idcard?token=" + other
                + "&number=" + number).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("suc"));
        }
        loggedIn("13600000803", 2);
        ValidateActivity activity = launch(ValidateActivity.class);

        // On step 1 Back only shows a toast, and the screen stays open.
        activity.onBackPressed();
        assertEquals("请先完成实名认证!", toast());
        assertTrue(showing(activity, "fm1"));
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.v_validate_1_next_btn));
        // On step 2 Back returns to step 1. The idle lets the fragment change finish.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(activity, "fm1"));
        click(activity.findViewById(R.id.v_validate_1_next_btn));

        String wrongCheck = number.substring(0, 17) + "0";
        // The wrong check character is caught before any request, so the 500 ms show that nothing
        // moves and nothing is certified.
        submit(activity, wrongCheck);
        idleFor(500);
        assertTrue(showing(activity, "fm2"));
        assertFalse(certified());

        // Lower case is accepted locally, which proves the rejection that follows comes from the
        // server.
        submit(activity, number.toLowerCase());
        waitFor(() -> "该身份证号已被其他账号认证".equals(toast()));
        assertTrue(showing(activity, "fm2"));
        assertFalse(certified());
    }

    @Test
    public void recreatedValidateScreenShowsOnlyStepOne() {
        // No session is stored here. The test only checks the fragments after moving to step 2 and
        // recreating the screen.
        ActivityController<ValidateActivity> controller = Robolectric.buildActivity(ValidateActivity.class).setup();
        click(controller.get().findViewById(R.id.v_validate_1_next_btn));
        ValidateActivity activity = controller.recreate().get();
        // A single fragment shows that recreation does not restore step 2 alongside step 1.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(showing(activity, "fm1"));
    }

    @Test
    public void blindHomeSpeaksKeysAndOpensSettings() {
        loggedIn("13600000804", 1);
        RemoteBlindActivity home = launch(RemoteBlindActivity.class);
        assertSame(home, RemoteBlindActivity.instance);

        // Key down A is spoken as "A", key up adds nothing, and DEL is spoken as "删除", giving
        // exactly two entries.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        assertEquals(List.of("A", "删除"), spoken);

        click(home.findViewById(R.id.iv_remote_blind_setting));
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void friendHomeOpensSettingsAndSpeaksNothing() {
        loggedIn("13600000805", 3);
        Activity home = launch(FriendActivity.class);
        // Role 3 is not the blind role, so the key down leaves the engine silent.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        click(home.findViewById(R.id.iv_friend_setting));
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
