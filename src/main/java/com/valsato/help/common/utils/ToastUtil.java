/*
 * Shows short toasts on the xUtils application context, so they can be called without an Activity.
 */
package com.valsato.help.common.utils;

import android.widget.Toast;

import com.valsato.help.R;

import org.xutils.x;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

    public static void toast(String msg) {
        Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求失败的通用提示
     */
    public static void requestError(Throwable ex) {
        // Every failure shows the same error_request text, whatever ex holds.
        toast(x.app().getString(R.string.error_request));
    }
}
