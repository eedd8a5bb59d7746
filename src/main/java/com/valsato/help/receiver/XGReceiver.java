/*
 * Receiver for XG push events, in which only onNotificationShowedResult has a body. It wraps the
 * shown notification in XGNotificationInfo and forwards that bundle as a broadcast under the same
 * fixed action XGMiReceiver uses. This happens only when the bundle's "notification_extra_data"
 * string is a JSON object with a "name" key. Every other callback returns without acting.
 */
package com.valsato.help.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.bean.XGNotificationInfo;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XGReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {

    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage textMessage) {

    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult clickedResult) {

    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult showedResult) {
        if (context == null || showedResult == null) {
            return;
        }

        // The numeric message id is turned into a String by concatenation, matching the String id
        // that XGMiReceiver passes to XGNotificationInfo.
        String msgId = showedResult.getMsgId() + "";
        String customContent = showedResult.getCustomContent();

        XGNotificationInfo notificationInfo = new XGNotificationInfo(msgId, showedResult.getNotifactionId(),
                showedResult.getNotificationActionType(), showedResult.getTitle(),
                showedResult.getContent(), customContent);

        Bundle bundle = notificationInfo.getNotificationBundle();
        // The filter reads from the bundle built by XGNotificationInfo, not from customContent
        // directly; if the key is missing, the method returns with no broadcast.
        String extraString = bundle.getString("notification_extra_data");
        if (extraString == null) {
            return;
        }

        // isValidObject guards parseObject, so a string that is not JSON, or is a JSON array such
        // as "[1]", gives null and returns here instead of throwing.
        JSONObject extraData = JSON.isValidObject(extraString) ? JSON.parseObject(extraString) : null;

        if (extraData == null) {
            return;
        }

        // This is the same "name" filter XGMiReceiver applies, so both push channels forward only
        // notifications that carry that key.
        if (!extraData.containsKey("name")) {
            return;
        }

        Intent intent = new Intent("com.valsato.help.VolunteerActivity.NotificationReceiver");
        // The broadcast carries the full bundle, not just the parsed extra data that was used to
        // filter.
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {

    }

    @Override
    public void onQueryTagsResult(Context context, int i, String s, String s1) {

    }
}
