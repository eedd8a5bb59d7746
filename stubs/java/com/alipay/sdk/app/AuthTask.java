package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Alipay's sign-in client (the real one needs the Alipay app and servers): it grants
 * every request, answering the documented result map: resultStatus "9000", memo "" and result
 * success="true"&result_code="200"&auth_code="..."&user_id="2088...": the user id comes from the
 * install id in the "stub_install" preferences, and the auth code joins it to the auth info's
 * target_id, so the server that issued the auth info can recognise the code.
 */
public class AuthTask {
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        long user = Math.floorMod(UUID.nameUUIDFromBytes(installId().getBytes(StandardCharsets.UTF_8))
                .getLeastSignificantBits(), 1_000_000_000_000L);
        String code = user + "_" + authInfo.replaceAll(".*target_id=([^&]*).*", "$1");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"" + code
                + "\"&user_id=\"2088" + String.format("%012d", user) + "\"");
        result.put("memo", "");
        return result;
    }

    private String installId() {
        synchronized (AuthTask.class) {
            SharedPreferences prefs = activity.getSharedPreferences("stub_install", Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).apply();
            }
            return id;
        }
    }
}
