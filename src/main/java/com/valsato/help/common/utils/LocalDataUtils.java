/*
 * Static helpers over one private SharedPreferences file named "local_data", opened on first use
 * and cached in mSp for the life of the process. Getters fall back to false, 0 or an empty string
 * unless a default is given. putValue writes Strings, Integers, Booleans and Longs, and deleteAll
 * clears everything except the user agreement flag. Writes use apply, so later reads see them at
 * once while they reach disk in the background.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对SharedPreference的管理工具类，方便本地数据的存储
 */
public class LocalDataUtils {
    private static SharedPreferences mSp;


    public static void delete(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void deleteAll(Context context) {
        SharedPreferences sp = getPreferences(context);
        // The flag is read before the clear so it can be written back afterwards. Without this
        // step, clearing local data would also reset consent, and EyeApplication would skip SDK
        // setup on the next start.
        boolean userAgreementState = getBoolean(context, "user_agreement_agreed", false);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
        // putValue opens its own editor, so the flag is restored by a separate apply that lands
        // after the clear.
        putValue(context, "user_agreement_agreed", userAgreementState);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getPreferences(context);
        return sp.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = getPreferences(context);
        return sp.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getLong(key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = getPreferences(context);
        return sp.getLong(key, defaultValue);
    }

    /**
     * 获取SharedPreferences实例
     *
     * @param context 内容上下文
     * @return SharedPreferences实例
     */
    private static SharedPreferences getPreferences(Context context) {
        // The first caller's context opens the file; later calls reuse mSp whatever context they
        // pass.
        if (mSp == null) {
            mSp = context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
        }
        return mSp;
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getString(key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = getPreferences(context);
        return sp.getString(key, defaultValue);
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // A null value or any other type matches no branch, so nothing is written, though apply
        // still runs.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }
}
