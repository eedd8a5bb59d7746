package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for XG push's receiver base (no push server here): any broadcast it receives is taken
 * as a shown notification and handed to onNotificationShowedResult. Extras read, all optional:
 * "msg_id" (long), "notification_id" (int), "notification_action_type" (int), "title",
 * "content" and "custom_content" (Strings; custom_content is the push's JSON data).
 * The other callbacks are never called by the stand-in.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msg_id", 0),
                intent.getIntExtra("notification_id", 0), intent.getIntExtra("notification_action_type", 0),
                intent.getStringExtra("title"), intent.getStringExtra("content"),
                intent.getStringExtra("custom_content")));
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage textMessage);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult clickedResult);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult showedResult);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attributes);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributes);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);
}
