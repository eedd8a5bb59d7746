package com.tencent.android.tpush;

/**
 * Stand-in for XG push's shown-notification record, built by XGPushBaseReceiver from a broadcast.
 */
public class XGPushShowedResult {
    private final long msgId;
    private final int notifactionId;
    private final int notificationActionType;
    private final String title;
    private final String content;
    private final String customContent;

    XGPushShowedResult(long msgId, int notifactionId, int notificationActionType, String title,
                       String content, String customContent) {
        this.msgId = msgId;
        this.notifactionId = notifactionId;
        this.notificationActionType = notificationActionType;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getNotifactionId() {
        return notifactionId;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
