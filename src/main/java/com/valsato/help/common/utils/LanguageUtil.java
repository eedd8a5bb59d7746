/*
 * Reads the device's primary locale and maps its language code to one of six string constants,
 * returning an empty string for any other language.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LanguageUtil {
    public static final String SIMPLIFIED_CHINESE = "SIMPLIFIED_CHINESE";
    public static final String ENGLISH = "ENGLISH";
    public static final String GERMANY = "GERMANY";
    public static final String SPANISH = "SPANISH";
    public static final String FRANCE = "FRANCE";
    public static final String ITALY = "ITALY";

    /**
     * 获取当前语言
     */
    public static Locale getCurrentLang(Context context) {
        // From Android N the configuration holds a locale list whose first entry is the primary
        // one; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * 获取当前语言（字符串形式）
     */
    public static String getCurrentLangStr(Context context) {
        String lang = getCurrentLang(context).getLanguage();

        // Only the language part is compared, so zh_TW and zh_CN both map to SIMPLIFIED_CHINESE,
        // and en_GB maps to ENGLISH.
        switch (lang) {
            case "en":
                return ENGLISH;

            case "de":
                return GERMANY;

            case "es":
                return SPANISH;

            case "fr":
                return FRANCE;

            case "it":
                return ITALY;

            case "zh":
                return SIMPLIFIED_CHINESE;
            default:
                return "";
        }
    }
}
