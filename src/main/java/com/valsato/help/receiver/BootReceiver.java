/*
 * Restarts a background service once the device finishes booting, but only when a login token is
 * stored. A stored character of 3 starts the friend service with that token, 2 starts the
 * volunteer service, and any other value starts nothing.
 */
package com.valsato.help.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsato.help.common.utils.BGUtil;
import com.valsato.help.common.utils.LocalDataUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A null default lets the check below tell a missing token apart from a stored one.
            String token = LocalDataUtils.getString(context, "token", null);
            BGUtil bgUtil = new BGUtil(context);
            if (token != null) {
                // This read passes no default; only the values 2 and 3 reach a case in the switch.
                int type = LocalDataUtils.getInt(context, "character");
                switch (type) {
                    case 3:
                        bgUtil.startFriendBGService(token);
                        break;
                    case 2:
                        bgUtil.startVolunteerBGService();
                        break;
                }
            }
        }
    }
}
