package com.xiaomi.mipush.sdk;

import java.util.Map;

/**
 * Stand-in for Mi push's message record, built by the stand-in XMPushMessageReceiver.
 */
public class MiPushMessage {
    private final String messageId;
    private final int notifyId;
    private final int notifyType;
    private final String title;
    private final String content;
    private final Map<String, String> extra;

    public MiPushMessage(String messageId, int notifyId, int notifyType, String title, String content,
                         Map<String, String> extra) {
        this.messageId = messageId;
        this.notifyId = notifyId;
        this.notifyType = notifyType;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
