/*
 * Receives incoming SMS broadcasts and hands each message's sender and body to the callback given
 * at construction. A separate helper pulls a six-digit code out of a body that carries a fixed
 * bracketed marker.
 */
package com.valsato.help.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.valsato.help.impl.SMSCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * The action string matched in onReceive; it has the same value as
     * Telephony.Sms.Intents.SMS_RECEIVED_ACTION.
     */
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * May be null, in which case onReceive still reads the messages but passes nothing on.
     */
    private SMSCallback callback;

    public SMSReceiver(SMSCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the first run of six digits in a body that contains the marker, or null otherwise. A
     * marked body reading "code 482913, valid 5 min" gives "482913". The pattern is not anchored,
     * so a longer digit run also matches on its first six digits: "12345678" gives "123456".
     */
    public String getCode(String body) {
        if (body.contains("【小艾帮帮】")) {
            Pattern r = Pattern.compile("\\d{6}");

            Matcher m = r.matcher(body);
            if (m.find( )) {
                return m.group();
            } else {
                return null;
            }
        }

        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SMS_RECEIVED.equals(intent.getAction())) {
            // A long message may come as several parts; the loop passes each part to the callback
            // on its own and does not join them.
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages != null) {
                for (SmsMessage currentMessage : messages)
                {
                    //获取发送方
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    //获取发送内容
                    String messageBody = currentMessage.getDisplayMessageBody();
                    if (callback != null) {
                        callback.received(phoneNumber, messageBody);
                    }
                }
            }
        }
    }
}
