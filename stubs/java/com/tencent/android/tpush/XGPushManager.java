package com.tencent.android.tpush;

import android.content.Context;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for XG push's manager (no push server here): the registration (a token made at
 * registration, read with XGPushConfig.getToken), the bound ACCOUNTS and the TAGS are kept in
 * memory for tests. bindAccount registers the device as well; unregisterPush drops all three.
 */
public class XGPushManager {
    public static final Set<String> TAGS = ConcurrentHashMap.newKeySet();
    public static final Set<String> ACCOUNTS = ConcurrentHashMap.newKeySet();
    static volatile String token;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess(register(), 0);
    }

    private static synchronized String register() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public static synchronized void unregisterPush(Context context) {
        token = null;
        TAGS.clear();
        ACCOUNTS.clear();
    }

    public static void bindAccount(Context context, String account) {
        register();
        ACCOUNTS.add(account);
    }

    public static void delAccount(Context context, String account) {
        ACCOUNTS.remove(account);
    }

    public static void setTag(Context context, String tagName) {
        TAGS.add(tagName);
    }

    public static void deleteTag(Context context, String tagName) {
        TAGS.remove(tagName);
    }
}
