package com.tencent.android.mipush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for XG's Mi push receiver (no push server here): any broadcast it receives is taken as
 * an arrived notification and handed to onNotificationMessageArrived. Extras read, all optional:
 * "message_id", "title", "content" (Strings), "notify_id", "notify_type" (ints) and "extra"
 * (a Bundle of String values, the push's data; absent gives an empty map).
 */
public abstract class XMPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extra = new HashMap<>();
        Bundle data = intent.getBundleExtra("extra");
        if (data != null) {
            for (String key : data.keySet()) {
                extra.put(key, data.getString(key));
            }
        }
        onNotificationMessageArrived(context, new MiPushMessage(intent.getStringExtra("message_id"),
                intent.getIntExtra("notify_id", 0), intent.getIntExtra("notify_type", 0),
                intent.getStringExtra("title"), intent.getStringExtra("content"), extra));
    }

    /** Nothing to pass on to a push service here. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
