/*
 * Handles Mi push notification arrivals. When the message carries an extra map with a "name" key,
 * the message fields and the extra map, serialized as JSON, are packed into an XGNotificationInfo,
 * and its bundle is rebroadcast under a fixed action for other parts of the app to receive.
 */
package com.valsato.help.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valsato.help.bean.XGNotificationInfo;
import com.tencent.android.mipush.XMPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

public class XGMiReceiver extends XMPushMessageReceiver {
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // The superclass handler runs first, before any of the filtering below.
        super.onNotificationMessageArrived(context, miPushMessage);

        if (context == null || miPushMessage == null) {
            return;
        }

        Map<String, String> extra = miPushMessage.getExtra();
        if (extra == null) {
            return;
        }

        if (!extra.containsKey("name")) {
            return;
        }

        // The whole extra map is serialized, not just "name", so the broadcast carries every key.
        String customContent = JSON.toJSONString(extra);

        XGNotificationInfo notificationInfo = new XGNotificationInfo(miPushMessage.getMessageId(),
                miPushMessage.getNotifyId(), miPushMessage.getNotifyType(), miPushMessage.getTitle(),
                miPushMessage.getContent(), customContent);

        Bundle bundle = notificationInfo.getNotificationBundle();
        // The same action string is used by XGReceiver, so one listener receives notifications
        // from both push channels.
        Intent intent = new Intent("com.valsato.help.VolunteerActivity.NotificationReceiver");
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
