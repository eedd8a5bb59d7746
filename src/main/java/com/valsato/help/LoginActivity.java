/*
 * Handles sign-in by phone number and password, along with a third-party login path, and gates
 * both behind a stored consent flag for the user agreement. A successful server reply is parsed
 * into Login, its session fields are written through LocalDataUtils, and the user is routed by
 * account type to one of three activities, with a background service started for two of them. The
 * "user_agreement_agreed" flag is read before login or registration and written by the startup
 * consent dialog and by the agreement radio button. Whenever consent is granted,
 * SdkInitManager.initAfterConsent runs. The agreement text carries two clickable spans that open
 * TermActivity with a URL and a title.
 */
package com.valsato.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsato.help.bean.Login;
import com.valsato.help.common.utils.BGUtil;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.SdkInitManager;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.VerificationCodeRequest;
import com.valsato.help.remote.RemoteBlindActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_login_username)
    private EditText usernameEt;

    @ViewInject(R.id.et_login_password)
    private EditText passwordEt;

    @ViewInject(R.id.tv_login_to_register)
    private TextView registerTv;

    @ViewInject(R.id.rb_btn)
    RadioButton radioButton; // 用户协议

    @ViewInject(R.id.textView4)
    TextView agreementTv; // 用户授权文字

    /**
     * Set in onCreate before any callback can run, so the network callbacks can use it as the
     * storage context.
     */
    private Context mContext; // 上下文

    /**
     * @describe：核对登录信息是否填写完整
     * @param username // 用户名
     * @param password // 密码
     */
    private boolean checkLoginData(String username, String password){
        // Callers pass trimmed text, so a field holding only spaces counts as empty here.
        if ("".equals(username) || "".equals(password)){
            ToastUtil.toast(getString(R.string.error_username_pwd_empty));
            return false;
        }
        // The username must pass the phone-number check. For example, a value like "abc" passes
        // the empty check but fails here and shows the wrong-phone toast.
        if(!VerificationCodeRequest.isMobile(username)){
            ToastUtil.toast(getString(R.string.error_phone_number_wrong));
            return false;
        }

        return true;
    }

    @Event(R.id.btn_login)
    private void doLogin(final View view){
        // This check happens before the button is disabled, so a refused tap leaves the button
        // clickable.
        if (!isAgreePrivacyPolicy()) {
            return;
        }
        // Disabling the button stops repeat taps from sending duplicate login requests; every
        // later exit path turns it back on.
        view.setClickable(false);
        final String username = usernameEt.getText().toString().trim();
        final String password = passwordEt.getText().toString().trim();

        if(checkLoginData(username, password)){
            /**
             * @describe：请求服务器登录
             */
            RequestParams params = HttpsUtil.requestParams("https://www.helpapp.example/login");
            params.addParameter("name", username);
            params.addParameter("password", password);

            // The callbacks run after the request completes, and onFinished follows success, error
            // or cancel, so the button is re-enabled even when parsing in onSuccess throws.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    view.setClickable(true);
                    /**
                     * @describe：获取登录信息
                     * 使用 fastjson 框架解析JSON数据
                     * @param：result // http响应的字符串
                     * @param：Login.class // json转换文件
                     */
                    final Login loginInfo = JSON.parseObject(result, Login.class);

                    // A non-null err field means the login failed, whatever the other fields hold;
                    // only the error toast is shown.
                    if (loginInfo.getErr() != null) {
                        ToastUtil.toast(loginInfo.getErr()); // 服务器返回的错误信息
                    }
                    else { // 一切正常
                        // The stored "phone_no" is read back in onCreate to prefill the username
                        // field the next time this screen opens.
                        LocalDataUtils.putValue(mContext, "token", loginInfo.getToken());
                        LocalDataUtils.putValue(mContext, "character", loginInfo.getType());
                        LocalDataUtils.putValue(mContext, "phone_no", loginInfo.getPhone());
                        LocalDataUtils.putValue(mContext, "is_certified", loginInfo.isCertified());
                        LocalDataUtils.putValue(mContext, "nickname", loginInfo.getName());

                        ToastUtil.toast(getString(R.string.success_login));
                        initThreeSDK();
                        BGUtil bgUtil = new BGUtil(mContext); // 使用后台Service

                        Intent i = new Intent();
                        // Type 1 opens RemoteBlindActivity, type 2 opens VolunteerActivity, and
                        // type 3 opens FriendActivity; any other value sets no target class.
                        switch (loginInfo.getType()){
                            case 1: // 盲人
                                i.setClass(mContext, RemoteBlindActivity.class);
                                break;
                            case 2: // 志愿者
                                i.setClass(LoginActivity.this, VolunteerActivity.class);
                                // The volunteer service is started with no argument, while the
                                // friend service in case 3 is given the login token.
                                bgUtil.startVolunteerBGService();
                                break;
                            case 3: // 朋友
                                i.setClass(LoginActivity.this, FriendActivity.class);
                                bgUtil.startFriendBGService(loginInfo.getToken());
                        }
                        // The activity is started and this screen finished only when a matching
                        // activity resolves; otherwise the user stays on the login screen.
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivity(i);
                            finish();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.requestError(ex);
                    view.setClickable(true);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    view.setClickable(true);
                }

                @Override
                public void onFinished() {
                    view.setClickable(true);
                }
            });
        }
        else{
            // Input that fails validation sends no request, so the button has to be re-enabled
            // here; no callback will do it.
            view.setClickable(true);
        }
    }

    @Event(R.id.tv_login_to_register)
    private void toRegister(View view){
        if (!isAgreePrivacyPolicy()) {
            return;
        }
        // Registration finishes this screen, so backing out of role selection does not return
        // here.
        Intent i = new Intent(this, SelectCharacterActivity.class);
        startActivity(i);
        finish();
    }

    @Event(R.id.tv_login_fgt_pwd)
    private void toFindPwd(View view){
        // The login screen is not finished here, so backing out of password recovery returns to
        // it.
        Intent i = new Intent(this, FindPwdActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        String uiStr1 = getResources().getString(R.string.login_st1);
        String uiStr2 = getResources().getString(R.string.login_register);

        // Builds the register prompt as HTML so the second string is underlined and coloured,
        // while the first stays plain.
        registerTv.setText(Html.fromHtml(uiStr1 + "<u><font color='#ffd748'>" + uiStr2 + "</font></u>"));
        usernameEt.setText(LocalDataUtils.getString(this, "phone_no", ""));

        // 设置用户协议和隐私政策文字，并添加点击事件
        setupAgreementText();
        
        // The consent dialog appears only until the flag is stored as true; declining writes
        // false, so the dialog shows again on the next launch.
        if (!LocalDataUtils.getBoolean(this, "user_agreement_agreed", false)) {
            StartupActivity.getInstace()
                    .message("")
                    .sure("同意")
                    .cancle("取消")
                    .setOnTipItemClickListener(new StartupActivity.OnTipItemClickListener() {
                        @Override
                        public void cancleClick() {
                            // Declining unchecks the radio button, which also fires its listener
                            // and writes false a second time.
                            radioButton.setChecked(false); // 取消协议
                            LocalDataUtils.putValue(LoginActivity.this, "user_agreement_agreed", false); // 更新本地存储
                        }

                        @Override
                        public void sureClick() {
                            // Agreeing in the dialog writes the flag but leaves the radio button
                            // unchecked.
                            LocalDataUtils.putValue(LoginActivity.this, "user_agreement_agreed", true); // 更新本地存储
                            // 用户同意隐私政策后，初始化相关SDK
                            SdkInitManager.getInstance().initAfterConsent(LoginActivity.this);
                        }

                        @Override
                        public void termsClick() {
                            Intent i = new Intent(LoginActivity.this, TermActivity.class);
                            i.putExtra("webview_url", "https://www.helpapp.example/privacy.html"); // 隐私政策URL
                            i.putExtra("webview_title", getString(R.string.term_title_privacy_policy));
                            startActivity(i);
                        }

                        @Override
                        public void userClick() {
                            Intent i = new Intent(LoginActivity.this, TermActivity.class);
                            i.putExtra("webview_url", "https://www.helpapp.example/term.html"); // 用户协议URL
                            i.putExtra("webview_title", getString(R.string.term_title_user_agreement));
                            startActivity(i);
                        }

                    })
                    .create(LoginActivity.this);
        }

        // 用户协议勾选事件
        radioButton.setChecked(false); // 重置
        // The button was reset before this listener was attached, so that reset writes nothing. A
        // stored true therefore survives with the box shown unchecked, and only a user toggle
        // changes the flag here.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 更新本地存储协议同意状态
                LocalDataUtils.putValue(LoginActivity.this, "user_agreement_agreed", isChecked);
                // 如果用户同意隐私政策，初始化相关SDK
                if (isChecked) {
                    SdkInitManager.getInstance().initAfterConsent(LoginActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initThreeSDK() {
    }

    /**
     * 检查是否同意隐私政策，如果没有则提示用户先同意
     * @return true 如果同意了隐私政策，false 否则
     */
    private boolean isAgreePrivacyPolicy() {
        // Defaults to false, so a fresh install counts as not agreed until one of the consent
        // paths writes true.
        boolean isAgreed = LocalDataUtils.getBoolean(this, "user_agreement_agreed", false);
        if (!isAgreed) {
            Toast.makeText(this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
        }
        return isAgreed;
    }

    // 检查应用是否已安装
    private boolean isApplicationInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that exception is the "not installed" signal.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 设置用户协议和隐私政策文字，并添加点击事件
     */
    private void setupAgreementText() {
        // 创建带样式的文本
        SpannableString spannableString = new SpannableString("我已阅读并同意《用户服务协议》和《隐私政策》");
        
        // 用户协议点击事件
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 跳转到用户协议页面
                Intent intent = new Intent(LoginActivity.this, TermActivity.class);
                intent.putExtra("webview_url", "https://www.helpapp.example/term.html");
                intent.putExtra("webview_title", getString(R.string.term_title_user_agreement));
                startActivity(intent);
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                // The links take their colour from here, and the underline is turned off to match
                // the register prompt's colour.
                ds.setColor(Color.parseColor("#ffd748"));
                ds.setUnderlineText(false);
            }
        };
        
        // 隐私政策点击事件
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 跳转到隐私政策页面
                Intent intent = new Intent(LoginActivity.this, TermActivity.class);
                intent.putExtra("webview_url", "https://www.helpapp.example/privacy.html");
                intent.putExtra("webview_title", getString(R.string.term_title_privacy_policy));
                startActivity(intent);
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ffd748"));
                ds.setUnderlineText(false);
            }
        };
        
        // 应用样式
        spannableString.setSpan(userAgreementClick, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The offsets index the fixed sentence above: 7 to 15 covers the first bracketed title
        // (characters 7 to 14), and 16 to 22 covers the second (16 to 21, the end of the
        // 22-character string), leaving the joining character at 15 unlinked. Editing the sentence
        // requires recomputing both ranges.
        spannableString.setSpan(privacyPolicyClick, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置到TextView
        agreementTv.setText(spannableString);
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from flashing a background colour.
        agreementTv.setHighlightColor(Color.TRANSPARENT);
    }

    private void threePartLogin(final String platform, final String userId, final String nickName) {
        RequestParams params = HttpsUtil.requestParams("https://www.helpapp.example/oauth/login");
        params.addParameter("oauth_type", platform);
        params.addParameter("openid", userId);
        // For the "weixin" platform, the request is dropped when the package "com.tencent.mm" is
        // not installed; other platforms skip this check.
        if ("weixin".equals(platform) && !isApplicationInstalled(this, "com.tencent.mm")) {
            ToastUtil.toast("未安装微信!");
            return;
        }
        // No button is disabled on this path, so the cancel and finish callbacks have nothing to
        // restore.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final Login loginInfo = JSON.parseObject(result, Login.class);
                // The exact server message for an unbound account sends the user to role selection
                // to bind it; any other error only shows the toast.
                if (loginInfo.getErr() != null) {
                    ToastUtil.toast(loginInfo.getErr()); // 服务器返回的错误信息
                    // 未在服务器上绑定三方账号
                    if ("您未绑定第三方账号".equals(loginInfo.getErr())) {
                        // 绑定三方账号，选择登录角色
                        toSelectCharacter(platform, userId, nickName);
                    }
                } else {
                    // 已在服务器上绑定三方账号
                    LocalDataUtils.putValue(mContext, "token", loginInfo.getToken());
                    LocalDataUtils.putValue(mContext, "character", loginInfo.getType());
                    LocalDataUtils.putValue(mContext, "phone_no", loginInfo.getPhone());
                    LocalDataUtils.putValue(mContext, "is_certified", loginInfo.isCertified());
                    LocalDataUtils.putValue(mContext, "nickname", loginInfo.getName());
                    // On top of the password-login fields, this path also stores the three
                    // linked-account values the server returned.
                    LocalDataUtils.putValue(mContext, "three_part_platform_qq", loginInfo.getQq());
                    LocalDataUtils.putValue(mContext, "three_part_platform_wechat", loginInfo.getWeixin());
                    LocalDataUtils.putValue(mContext, "three_part_platform_alipay", loginInfo.getAlipay());

                    ToastUtil.toast(getString(R.string.success_login));
                    initThreeSDK();
                    BGUtil bgUtil = new BGUtil(mContext); // 使用后台Service

                    Intent i = new Intent();
                    switch (loginInfo.getType()) {
                        case 1: // 盲人
                            i.setClass(mContext, RemoteBlindActivity.class);
                            break;
                        case 2: // 志愿者
                            i.setClass(LoginActivity.this, VolunteerActivity.class);
                            bgUtil.startVolunteerBGService();
                            break;
                        case 3: // 朋友
                            i.setClass(LoginActivity.this, FriendActivity.class);
                            bgUtil.startFriendBGService(loginInfo.getToken());
                    }
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.requestError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void toSelectCharacter(String platform, String userId, String nickName) {
        // The platform, user id and nickname travel as extras so the binding screen can attach
        // them to the chosen role.
        Bundle bundle=new Bundle();
        bundle.putString("three_part_platform",platform);
        bundle.putString("three_part_user_id",userId);
        bundle.putString("three_part_nickname",nickName);
        Intent intent = new Intent(this,BindSelectCharacterActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);
        // The login screen closes, so finishing or leaving the binding flow does not return here.
        finish();
    }
}
