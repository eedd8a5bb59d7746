/*
 * Packs the six fields of a push notification record into a Bundle or into Intent extras under the
 * public key constants, so a receiver can read them back with the same keys. Values come in
 * through the full constructor or the setters. getNotificationBundle builds a fresh Bundle from
 * the current field values on each call, and getNotificationIntent wraps that Bundle in an
 * otherwise empty Intent.
 */
package com.valsato.help.bean;

import android.content.Intent;
import android.os.Bundle;

public class XGNotificationInfo {
    //bundle中存放xg推送信息的key
    public static final String NOTIFICATION_MSG_ID = "notification_msg_id";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_ACTION_TYPE = "notification_action_type";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_CONTENT = "notification_content";
    public static final String NOTIFICATION_EXTRA_DATA = "notification_extra_data";
    //msgId
    private String msgId;
    //id
    private int id;
    //actionType
    private int actiontype;
    //title
    private String title;
    //content
    private String content;
    //extraData
    private String extraData;

    /**
     * Leaves the strings null and the two ints 0 until setters run; getNotificationBundle then
     * writes those nulls and zeros unchanged.
     */
    public XGNotificationInfo() {
    }

    public XGNotificationInfo(String msgId, int id, int actiontype, String title, String content, String extraData) {
        this.msgId = msgId;
        this.id = id;
        this.actiontype = actiontype;
        this.title = title;
        this.content = content;
        this.extraData = extraData;
    }

    public int getActiontype() {
        return actiontype;
    }

    public String getContent() {
        return content;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * 获取包含推送数据的bundle
     */
    public Bundle getNotificationBundle() {
        // id and actiontype go in with putInt and the rest with putString, so a reader must use
        // getInt for those two keys; getString on them returns null.
        Bundle bundle = new Bundle();
        bundle.putString(NOTIFICATION_MSG_ID, msgId);
        bundle.putInt(NOTIFICATION_ID, id);
        bundle.putInt(NOTIFICATION_ACTION_TYPE, actiontype);
        bundle.putString(NOTIFICATION_TITLE, title);
        bundle.putString(NOTIFICATION_CONTENT, content);
        bundle.putString(NOTIFICATION_EXTRA_DATA, extraData);
        return bundle;
    }

    /**
     * 获取包含推送数据的intent
     */
    public Intent getNotificationIntent() {
        // The Intent carries only the extras; no action or component is set here, so the caller
        // has to add a target.
        Intent intent = new Intent();
        intent.putExtras(getNotificationBundle());
        return intent;
    }

    public String getTitle() {
        return title;
    }

    public void setActiontype(int actiontype) {
        this.actiontype = actiontype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
