/*
 * Broadcast receiver that acts only when the stored "character" value is 2, and then branches on
 * the intent action. It also offers a static helper that scans the running app processes for an
 * exact name match. The helper reads shared state from the ActivityManager only, and the receiver
 * reads only local stored data, so the two parts do not depend on each other.
 */
package com.valsato.help.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valsato.help.common.utils.LocalDataUtils;

import java.util.List;

public class BGReceiver extends BroadcastReceiver {

    /**
     * Goes through every process in the list instead of stopping at the first hit, logging each
     * match. The result is true if any process name equals proessName exactly, so a different case
     * or a name suffix does not count.
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
                Log.i("Service进程", "" + info.processName);
            }
        }
        return isRunning;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A default of 1 means a device with no stored value is ignored.
        if (LocalDataUtils.getInt(context, "character", 1) == 2) {
            // A null action returns early because switching on a null String would throw
            // NullPointerException.
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_TIME_TICK: {
                    break;
                }

                case Intent.ACTION_BATTERY_CHANGED: {
                    break;
                }

                case Intent.ACTION_BOOT_COMPLETED: {
                    break;
                }

                case Intent.ACTION_SCREEN_ON: {
                    break;
                }

                case Intent.ACTION_SCREEN_OFF: {
                    break;
                }

                case Intent.ACTION_USER_PRESENT: {
                    break;
                }
            }
        }
    }
}
