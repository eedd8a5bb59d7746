/*
 * Builds and shows the startup consent dialog through chained setters. getInstace gives a new
 * builder, message, sure and cancle set the texts, and the listener receives the taps. create
 * inflates the layout, fills the message or the built-in text with its two links, and wires both
 * buttons. Each button calls its callback and then dismisses the dialog. The links call their
 * callbacks without closing it.
 */
package com.valsato.help;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Not a screen: builds the consent dialog shown at startup. Back cannot dismiss it; only its two
 * buttons close it. With an empty message the text is R.string.startup_message, whose
 * 《用户服务协议》 and 《隐私政策》 are links.
 */
public class StartupActivity {

    /**
     * cancleClick and sureClick fire from the buttons just before the dialog closes. userClick
     * fires from the 《用户服务协议》 link and termsClick from the 《隐私政策》 link.
     */
    public interface OnTipItemClickListener {
        void cancleClick();

        void sureClick();

        void termsClick();

        void userClick();
    }

    private String message;
    private String sure;
    private String cancle;
    private OnTipItemClickListener listener;

    /**
     * Every call returns a fresh builder, so settings from one dialog never carry over to the
     * next.
     */
    public static StartupActivity getInstace() {
        return new StartupActivity();
    }

    public StartupActivity message(String message) {
        this.message = message;
        return this;
    }

    public StartupActivity sure(String sure) {
        this.sure = sure;
        return this;
    }

    public StartupActivity cancle(String cancle) {
        this.cancle = cancle;
        return this;
    }

    public StartupActivity setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Every callback calls listener directly, so setOnTipItemClickListener is expected before
     * create.
     */
    public void create(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.NormalDialog);
        dialog.setContentView(R.layout.dialog_startup);
        // Non-cancelable: Back and a touch outside the dialog leave it open.
        dialog.setCancelable(false);

        TextView messageTv = dialog.findViewById(R.id.tv_startup_message);
        // Both null and "" choose the built-in text.
        if (TextUtils.isEmpty(message)) {
            String text = activity.getString(R.string.startup_message);
            SpannableString spannable = new SpannableString(text);
            setLink(spannable, text, "《用户服务协议》", true);
            setLink(spannable, text, "《隐私政策》", false);
            messageTv.setText(spannable);
            // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
            messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageTv.setText(message);
        }

        Button sureBtn = dialog.findViewById(R.id.btn_startup_sure);
        sureBtn.setText(sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still sees the dialog showing.
                listener.sureClick();
                dialog.dismiss();
            }
        });
        Button cancleBtn = dialog.findViewById(R.id.btn_startup_cancel);
        cancleBtn.setText(cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancleClick();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setLink(SpannableString spannable, String text, String part, final boolean user) {
        // The resource text must contain part. Only its first occurrence becomes a link, spanning
        // exactly part's length.
        int start = text.indexOf(part);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (user) {
                    listener.userClick();
                } else {
                    listener.termsClick();
                }
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
