/*
 * Collects a username, password, phone number and SMS verification code, posts them with the
 * chosen character to the registration endpoint and, on success, stores the returned token and
 * profile locally and opens that character's home screen. requestCode records the phone number a
 * code was requested for and starts a 60-second countdown only after the request succeeds.
 * register refuses to submit unless the agreement box is checked and the phone field still matches
 * that recorded number. An SMS receiver, registered in onResume and unregistered in onPause, fills
 * the code field from incoming messages. The character comes in as the "character" intent extra,
 * defaulting to 1.
 */
package com.valsato.help;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valsato.help.bean.Login;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.VerificationCodeRequest;
import com.valsato.help.impl.SMSCallback;
import com.valsato.help.receiver.SMSReceiver;
import com.valsato.help.remote.RemoteBlindActivity;
import com.valsato.help.service.BGService;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.et_register_username)
    private EditText usernameEt;

    @ViewInject(R.id.et_register_password)
    private EditText passwordEt;

    @ViewInject(R.id.et_register_ver_code)
    private EditText verCodeEt;

    @ViewInject(R.id.btn_register_send)
    private Button verCodeBtn;

    /**
     * Serves as the agreement checkbox; the listener set in onCreate copies its checked state into
     * isAgree, which register reads.
     */
    @ViewInject(R.id.reg_btn)
    private RadioButton regBtn;

    @ViewInject(R.id.tv_register_to_term)
    private TextView termTv;

    @ViewInject(R.id.tv_register_to_login)
    private TextView loginTv;

    @ViewInject(R.id.et_register_phone_number)
    private EditText phoneEt;

    /**
     * Set to this in onCreate and used by the network callbacks to store data and build intents.
     */
    private Context mContext;

    /**
     * Phone number the verification code was requested for
     */
    private String phoneNo;

    /**
     * 1 blind, 2 volunteer, 3 friend
     */
    private int character;

    /**
     * Seconds left before a new code can be requested
     */
    private int timeCount = 60;

    /**
     * Guards requestCode so only one code request or countdown runs at a time. It is set before
     * the request and cleared on error or failure, or when the countdown reaches zero.
     */
    private boolean timerRunning = false;

    /**
     * Built only for character 3, carrying the token so the background service starts already
     * authenticated.
     */
    private Intent bgService;

    /**
     * Whether the user agreement and privacy policy are accepted
     */
    private boolean isAgree = false;

    /**
     * Created in onCreate, so it already exists when onResume registers it.
     */
    private SMSReceiver smsReceiver;

    /**
     * Checks that neither value is empty, then that the trimmed password is 8 to 16 characters
     * inclusive. For example, 7 characters fails and 16 passes. The username is only checked for
     * being empty.
     */
    private boolean checkRegisterData(String username, String password) {
        if ("".equals(username) || "".equals(password)) {
            ToastUtil.toast(getString(R.string.error_username_pwd_empty));
            return false;
        } else if (password.length() < 8 || password.length() > 16) {
            ToastUtil.toast(getString(R.string.error_pwd_length));
            return false;
        }
        return true;
    }

    @Event(R.id.bt_register_register)
    private void register(final View view) {
        // Blocks double submission while validation or the request is in flight; every return path
        // below makes the view clickable again.
        view.setClickable(false);

        if (!isAgree) {
            ToastUtil.toast("\u8bf7\u5148\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56");
            view.setClickable(true);
            return;
        }

        final String username = usernameEt.getText().toString().trim();
        final String password = passwordEt.getText().toString().trim();
        String code = verCodeEt.getText().toString().trim();

        // The phone number must be the one the code was sent to
        String currentPhone = phoneEt.getText().toString().trim();
        // phoneNo stays null until a code has been requested, so equals is false and registration
        // stops here. This also catches the number being edited after the code was sent, for
        // example requesting for one number and then typing another.
        if (!currentPhone.equals(phoneNo)) {
            if (!isAgree) {
                ToastUtil.toast("\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u6761\u6b3e");
            } else {
                ToastUtil.toast("\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");
            }
            view.setClickable(true);
            return;
        }

        if (checkRegisterData(username, password)) {
            // The code is sent to the server, which validates it; the client only makes sure it
            // was requested for this phone number.
            RequestParams params = HttpsUtil.requestParams("https://www.service.example/register");
            params.addParameter("name", username);
            params.addParameter("password", password);
            params.addParameter("phone", phoneNo);
            params.addParameter("code", code);
            // The locally chosen character goes to the server as "type".
            params.addParameter("type", character);

            // onFinished runs after success, error or cancel, so the button is re-enabled there as
            // well as in each branch.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                    view.setClickable(true);
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    ToastUtil.requestError(throwable);
                    view.setClickable(true);
                }

                @Override
                public void onFinished() {
                    view.setClickable(true);
                }

                @Override
                public void onSuccess(String result) {
                    view.setClickable(true);
                    // A non-null err means the server rejected the registration; nothing is stored
                    // and the screen stays open.
                    Login login = JSON.parseObject(result, Login.class);
                    if (login.getErr() != null) {
                        ToastUtil.toast(login.getErr());
                        return;
                    }

                    // Other screens read these keys later: ResetPwdActivity reads "token", and
                    // SettingActivity.quit reads "character" and "phone_no" before clearing
                    // everything.
                    LocalDataUtils.putValue(mContext, "token", login.getToken());
                    LocalDataUtils.putValue(mContext, "nickname", login.getName());
                    LocalDataUtils.putValue(mContext, "character", login.getType());
                    LocalDataUtils.putValue(mContext, "phone_no", phoneNo);
                    ToastUtil.toast(getString(R.string.success_register));

                    // Open the home screen of the registered character
                    Intent intent = new Intent();
                    // Branches on the local character rather than the stored server type. An
                    // unknown value leaves the intent without a target class.
                    switch (character) {
                        case 1:
                            intent.setClass(mContext, RemoteBlindActivity.class);
                            break;
                        case 2:
                            intent.setClass(mContext, VolunteerActivity.class);
                            break;
                        case 3:
                            intent.setClass(mContext, FriendActivity.class);
                            // Only friend accounts start the background service, and it starts
                            // before the friend screen opens.
                            bgService = new Intent(mContext, BGService.class);
                            bgService.putExtra("token", login.getToken());
                            startService(bgService);
                            break;
                        default:
                            break;
                    }

                    // An intent with no resolvable target, as in the default case, is skipped, so
                    // the activity stays open instead of failing to start.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            view.setClickable(true);
        }
    }

    @Event(R.id.btn_register_send)
    private void requestCode(View view) {
        // Stored only when a code is requested for it, and register compares the phone field
        // against this value.
        String phone = phoneEt.getText().toString().trim();

        // An invalid number only shows a toast; phoneNo and the timer are left untouched.
        boolean isMobile = VerificationCodeRequest.isMobile(phone);
        if (isMobile) {
            // While a request or countdown is active, further taps are silently ignored.
            if (!timerRunning) {
                timerRunning = true;
                // phoneNo is recorded before the request returns. If the request then fails, the
                // timer flag is cleared but phoneNo keeps this number, so register will still
                // accept it.
                phoneNo = phone;

                VerificationCodeRequest.codeRequest(phoneNo, new VerificationCodeRequest.RequestCallback() {
                    @Override
                    public void error(Throwable throwable) {
                        timerRunning = false;
                    }

                    @Override
                    public void success(boolean success) {
                        // The countdown starts whenever this callback runs, whatever the flag's
                        // value.
                        startCountDown();
                    }

                    @Override
                    public void failed(String errMsg) {
                        timerRunning = false;
                    }
                });
            }
        } else {
            ToastUtil.toast(getResources().getString(R.string.error_phone_number_wrong));
        }
    }

    /**
     * Makes the user agreement and privacy policy parts of the terms text clickable
     */
    private void setupTermsText() {
        // The spans below cover character offsets 7 to 14 and 16 to 21 of this fixed text (the end
        // index is exclusive), so changing the text means recomputing these offsets.
        SpannableString termsText = new SpannableString("\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b");
        termsText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, TermActivity.class);
                intent.putExtra("webview_url", "https://www.service.example/term.html");
                intent.putExtra("webview_title", getString(R.string.term_title_user_agreement));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Opaque ARGB for the same colour as the #ffd748 login link built in onCreate; the
                // underline is turned off so only the colour marks the link.
                ds.setColor(0xFFffd748);
                ds.setUnderlineText(false);
            }
        }, 7, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        termsText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, TermActivity.class);
                intent.putExtra("webview_url", "https://www.service.example/privacy.html");
                intent.putExtra("webview_title", getString(R.string.term_title_privacy_policy));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xffffd748);
                ds.setUnderlineText(false);
            }
        }, 16, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        termTv.setText(termsText);
        // ClickableSpan only receives taps when a LinkMovementMethod is set. The transparent
        // highlight hides the pressed-text background.
        termTv.setMovementMethod(LinkMovementMethod.getInstance());
        termTv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Counts down on the send button until a new code may be requested
     */
    private void startCountDown() {
        // The timer ticks on its own thread every 1000 ms with no initial delay, and each tick
        // posts to the UI thread because it changes views and fields. The first tick turns 60 into
        // 59, so the button shows 59 down to 1. The 60th tick, about 59 seconds in, reaches 0,
        // cancels the timer, resets the count and text, and allows a new request.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeCount--;
                        if (timeCount > 0) {
                            verCodeBtn.setText(String.format("%ds\u540e\u91cd\u65b0\u53d1\u9001", timeCount));
                        } else if (timeCount == 0) {
                            timer.cancel();
                            timeCount = 60;
                            verCodeBtn.setText(getResources().getString(R.string.regist_send));
                            timerRunning = false;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Event(R.id.tv_register_to_login)
    private void toLogin(View view) {
        // Finishing removes registration from the back stack once the user switches to login.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Event(R.id.iv_register_term)
    private void toTerm(View view) {
        // Opens the same user agreement page as the first span in the terms text.
        Intent intent = new Intent(this, TermActivity.class);
        intent.putExtra("webview_url", "https://www.service.example/term.html");
        intent.putExtra("webview_title", getString(R.string.term_title_user_agreement));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Missing extra falls back to 1, so registration then proceeds as the first character.
        character = getIntent().getIntExtra("character", 1);

        // Fills in the verification code from an incoming SMS
        smsReceiver = new SMSReceiver(new SMSCallback() {
            @Override
            public void received(String number, String content) {
                // Whatever getCode extracts from the message body overwrites the code field,
                // including the result for unrelated messages.
                String code = smsReceiver.getCode(content);
                verCodeEt.setText(code);
            }
        });

        // Starts unchecked to match isAgree's initial false. The listener is attached afterwards,
        // so this call does not fire it.
        regBtn.setChecked(false);
        regBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isAgree = isChecked;
            }
        });

        setupTermsText();

        String hasAccount = getResources().getString(R.string.register_has_count);
        String login = getResources().getString(R.string.regist_login);
        // Html.fromHtml renders the appended link text underlined in the accent colour after the
        // plain prompt.
        hasAccount += "<u><font color='#ffd748'>" + login + "</font></u>";
        loginTv.setText(Html.fromHtml(hasAccount));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while this
        // screen is in the foreground.
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority so this receiver is ordered first among receivers for the same
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);

        // The RECEIVER_NOT_EXPORTED flag overload exists only from API 33 (TIRAMISU), so older
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smsReceiver, filter);
        }
    }
}
