/*
 * Finishes a third-party sign-in by proving a phone number with an SMS code. In login mode (type
 * 0) it logs in by phone and then binds the platform openid to that account. In any other mode it
 * registers a new account that carries the openid. The send button records phoneNo and starts a
 * 60-second countdown through VerCodeCallback, and commit only proceeds while the phone field
 * still equals phoneNo. Either path stores the session through LocalDataUtils and opens a
 * role-specific screen.
 */
package com.valsato.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.valsato.help.bean.Login;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.VerificationCodeRequest;
import com.valsato.help.remote.RemoteBlindActivity;
import com.valsato.help.service.BGService;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_three_part_bind)
public class ThreePartBindActivity extends BaseActivity {

    @ViewInject(R.id.pll_three_part_nickname)
    private PercentLinearLayout nickNameLayout;
    @ViewInject(R.id.et_three_part_bind_username)
    private EditText usernameEt;
    @ViewInject(R.id.et_three_part_bind_phone_number)
    private EditText phoneEt;
    @ViewInject(R.id.et_three_part_bind_ver_code)
    private EditText verCodeEt;
    @ViewInject(R.id.btn_three_part_bind_commit)
    private Button commitBtn;
    @ViewInject(R.id.btn_three_part_bind_send)
    private Button verCodeSendBtn;
    private Context mContext;
    /**
     * Blocks a second code request while one is pending or the countdown runs. It is cleared when
     * the request fails or when the countdown reaches zero.
     */
    private boolean timerRunning = false;
    /**
     * Seconds left on the send button's countdown. Every path that stops the countdown resets it
     * to 60.
     */
    private int timeCount = 60;
    /**
     * Read from the "three_part_type" extra. 0 selects login-and-bind, and anything else selects
     * registration. On the registration path it is also sent as user_type and picks the
     * destination screen.
     */
    private int type;
    private String userId;
    private String platformName;
    /**
     * Number the last code was requested for. It is null until a valid number is sent, so commit
     * fails its match check before then.
     */
    private String phoneNo;

    @Event(R.id.btn_three_part_bind_send)
    private void requestCode(View view) {
        String phone = phoneEt.getText().toString().trim();

        if (VerificationCodeRequest.isMobile(phone)) {
            if (!timerRunning) {
                phoneNo = phone;
                timerRunning = true;
                // The second argument is 1 in login mode and 2 otherwise, so the code request
                // differs between the two flows.
                if (type == 0) {
                    VerificationCodeRequest.codeRequest(phoneNo,
                            1, new VerCodeCallback());
                } else {
                    VerificationCodeRequest.codeRequest(phoneNo,
                            2, new VerCodeCallback());
                }
            }
            // A valid number always returns here, so a tap during the countdown does nothing and
            // shows no toast.
            return;
        }

        ToastUtil.toast(getResources().getString(R.string.error_phone_number_wrong));
    }

    @Event(R.id.btn_three_part_bind_commit)
    private void commitClick(View view) {
        // Disabled at once to stop double submits. Each early exit below re-enables it, and the
        // network callbacks re-enable it for the request paths.
        view.setClickable(false);
        String username = usernameEt.getText().toString().trim();
        String phoneNumber = phoneEt.getText().toString().trim();
        String verCode = verCodeEt.getText().toString().trim();

        // If a code was sent to 13800000000 and the field was then edited to another number, this
        // fails and the user is told to get a code first. The same happens while phoneNo is still
        // null.
        if (phoneNumber.equals(phoneNo)) {
            if ("".equals(verCode)) {
                ToastUtil.toast("请输入验证码");
                view.setClickable(true);
                return;
            }

            if (type == 0) {
                bindLogin(view, verCode);
            } else {
                if (checkRegisterData(username)) {
                    bindRegister(view, username, verCode);
                } else {
                    view.setClickable(true);
                }
            }
        } else {
            ToastUtil.toast("请先获取验证码");
            view.setClickable(true);
        }
    }

    @Event(R.id.rl_term)
    private void toTerm(View view) {
        Intent intent = new Intent(this, TermActivity.class);
        intent.putExtra("webview_url", "https://www.service-host.example/term.html");
        intent.putExtra("webview_title", getString(R.string.term_title_user_agreement));
        startActivity(intent);
    }

    /**
     * Only the nickname is validated. The phone and code are already checked by commitClick.
     */
    private boolean checkRegisterData(String username) {
        if ("".equals(username)) {
            ToastUtil.toast("昵称不能为空");
            return false;
        }

        return true;
    }

    private void bindRegister(final View view,
                              String username,
                              String verCode) {
        // Registers with the nickname, the mode as user_type, the verified phone and code, and the
        // platform name and openid taken from onCreate.
        RequestParams requestParams = HttpsUtil.requestParams(
                "https://www.service-host.example/oauth/register");
        requestParams.addParameter("name", username);
        requestParams.addParameter("user_type", type);
        requestParams.addParameter("phone", phoneNo);
        requestParams.addParameter("code", verCode);
        requestParams.addParameter("oauth_type", platformName);
        requestParams.addParameter("openid", userId);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                view.setClickable(true);
                Login result = JSON.parseObject(s, Login.class);

                // A non-null err in the response means the server refused. The message is shown
                // and nothing is stored.
                if (result.getErr() != null) {
                    ToastUtil.toast(result.getErr());
                    return;
                }

                // These keys are what other screens read: UserInfoActivity shows nickname,
                // character and phone_no, and UpdateNameActivity sends token.
                LocalDataUtils.putValue(mContext, "token", result.getToken());
                LocalDataUtils.putValue(mContext, "nickname", result.getName());
                LocalDataUtils.putValue(mContext, "character", result.getType());
                LocalDataUtils.putValue(mContext, "phone_no", phoneNo);
                LocalDataUtils.putValue(mContext, "three_part_platform_qq", result.getQq());
                LocalDataUtils.putValue(mContext, "three_part_platform_wechat", result.getWeixin());

                ToastUtil.toast("登录成功");

                Intent intent = new Intent();
                // Type 3 also starts BGService with the new token before its screen opens.
                switch (type) {
                case 1:
                    intent.setClass(mContext, RemoteBlindActivity.class);
                    break;
                case 2:
                    intent.setClass(mContext, VolunteerActivity.class);
                    break;
                case 3:
                    intent.setClass(mContext, FriendActivity.class);
                    Intent friendIntent = new Intent(mContext, BGService.class);
                    friendIntent.putExtra("token", result.getToken());
                    startService(friendIntent);

                    break;
                }

                // The intent is only started, and this screen finished, when it resolves to an
                // activity.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.requestError(throwable);
                view.setClickable(true);
            }

            @Override
            public void onCancelled(CancelledException e) {
                view.setClickable(true);
            }

            @Override
            public void onFinished() {
                view.setClickable(true);
            }
        });
    }

    /**
     * Two chained requests. The login returns the session, the bind attaches the openid to that
     * token, and nothing is stored unless both succeed.
     */
    private void bindLogin(final View view, String verCode) {
        RequestParams requestParams = HttpsUtil.requestParams(
                "https://www.service-host.example/msg/mobileLogin");
        requestParams.addParameter("phone", phoneNo);
        requestParams.addParameter("code", verCode);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Final so the nested bind callback can read the login session.
                final Login result = JSON.parseObject(s, Login.class);

                if (result.getErr() != null) {
                    ToastUtil.toast(result.getErr());
                    return;
                }

                RequestParams bindParams = HttpsUtil.requestParams(
                        "https://www.service-host.example/api/oauth/bind");
                bindParams.addParameter("token", result.getToken());
                bindParams.addParameter("oauth_type", platformName);
                bindParams.addParameter("openid", userId);

                x.http().post(bindParams, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String s) {
                        view.setClickable(true);

                        // The bind response is read only for its err. The stored session comes
                        // entirely from the login response.
                        Login bindResult = JSON.parseObject(s, Login.class);
                        if (bindResult.getErr() != null) {
                            ToastUtil.toast(bindResult.getErr());
                            return;
                        }

                        LocalDataUtils.putValue(mContext, "token",
                                result.getToken());
                        LocalDataUtils.putValue(mContext, "nickname",
                                result.getName());
                        // The destination here comes from the role the server returned, not from
                        // this screen's mode.
                        int character = result.getType();
                        LocalDataUtils.putValue(mContext, "character", character);
                        LocalDataUtils.putValue(mContext, "phone_no", phoneNo);
                        // Only this login path stores the certification flag; registration does
                        // not.
                        LocalDataUtils.putValue(mContext, "is_certified",
                                result.isCertified());
                        LocalDataUtils.putValue(mContext,
                                "three_part_platform_qq",
                                result.getQq());
                        LocalDataUtils.putValue(mContext,
                                "three_part_platform_wechat",
                                result.getWeixin());

                        ToastUtil.toast("登录成功");

                        Intent intent = new Intent();
                        switch (character) {
                        case 1:
                            intent.setClass(mContext, RemoteBlindActivity.class);
                            break;
                        case 2:
                            intent.setClass(mContext, VolunteerActivity.class);
                            break;
                        case 3:
                            intent.setClass(mContext, FriendActivity.class);
                            Intent friendIntent = new Intent(
                                    mContext, BGService.class);
                            friendIntent.putExtra("token", result.getToken());
                            startService(friendIntent);
                            break;
                        }

                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        ToastUtil.requestError(throwable);
                        view.setClickable(true);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        view.setClickable(true);
                    }

                    @Override
                    public void onFinished() {
                        view.setClickable(true);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.requestError(throwable);
                view.setClickable(true);
            }

            @Override
            public void onCancelled(CancelledException e) {
                view.setClickable(true);
            }

            @Override
            public void onFinished() {
                view.setClickable(true);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Bundle data = getIntent().getExtras();
        // getExtras() must be non-null, because this screen needs its launching extras. A missing
        // type key reads as 0, which is login mode.
        type = data.getInt("three_part_type");
        if (type == 0) {
            nickNameLayout.setVisibility(View.GONE);
            usernameEt.setText("");
            commitBtn.setText("确认登录");
        } else {
            nickNameLayout.setVisibility(View.VISIBLE);
            // Registration pre-fills the nickname from the platform so the user can edit it.
            usernameEt.setText(data.getString("three_part_nickname"));
            commitBtn.setText("确认注册");
        }
        // The openid and platform name are sent with either the register or the bind request.
        userId = data.getString("three_part_user_id");
        platformName = data.getString("three_part_platform");
    }

    /**
     * Reports the outcome of a code request. Failures free the send button for a retry, and
     * success runs the countdown.
     */
    private class VerCodeCallback implements VerificationCodeRequest.RequestCallback {

        @Override
        public void error(Throwable throwable) {
            timerRunning = false;
            timeCount = 60;
        }

        @Override
        public void failed(String err) {
            timerRunning = false;
            timeCount = 60;
        }

        @Override
        public void success(boolean result) {
            // Ticks start immediately and repeat every 1000 ms. Each tick is posted to the UI
            // thread, so timeCount and the button change only there.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Trace from 60: the first tick shows 60s and leaves 59, and the
                            // sixtieth shows 1s and leaves 0. The sixty-first tick stops the
                            // timer, restores the label and allows a new request.
                            if (timeCount > 0) {
                                verCodeSendBtn.setText(String.format("%ds后重新发送",
                                        timeCount));
                                timeCount--;
                            } else if (timeCount == 0) {
                                timer.cancel();
                                timeCount = 60;
                                verCodeSendBtn.setText(
                                        getResources().getString(R.string.regist_send));
                                timerRunning = false;
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

}
