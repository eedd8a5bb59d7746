package com.tencent.android.tpush;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for XG push's settings (no push server here): the vendor channel settings are kept in
 * SETTINGS under their setter's name ("otherPush", "miPushAppId", "miPushAppKey", "mzPushAppId",
 * "mzPushAppKey"); getToken is the token of the current registration, null when unregistered.
 */
public class XGPushConfig {
    public static final Map<String, Object> SETTINGS = new ConcurrentHashMap<>();

    public static void enableOtherPush(Context context, boolean enable) {
        SETTINGS.put("otherPush", enable);
    }

    public static void setMiPushAppId(Context context, String appId) {
        SETTINGS.put("miPushAppId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        SETTINGS.put("miPushAppKey", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        SETTINGS.put("mzPushAppId", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        SETTINGS.put("mzPushAppKey", appKey);
    }

    public static String getToken(Context context) {
        return XGPushManager.token;
    }
}
