/*
 * Settings screen that opens user info, password change, about, privacy policy and an email
 * feedback draft, and handles logout and account cancellation. Logout and a successful
 * cancellation both go through quit(). quit() removes push registration for non-blind users,
 * clears all local data, stops the background service, opens login and finishes the blind and
 * volunteer home screens through their static instance fields. Cancellation needs a confirmation
 * dialog first, then a POST with the stored token whose JSON "code" must be 0.
 */
package com.valsato.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.common.utils.BGUtil;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.XGPushUtil;
import com.valsato.help.remote.RemoteBlindActivity;
import com.valsato.help.view.NormalDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    /**
     * Set in onCreate; used for intents, dialogs and local storage reads.
     */
    private Context mContext;

    @Event(R.id.tv_back_bar_back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.rl_setting_user)
    private void userInfo(View view) {
        startActivity(new Intent(mContext, UserInfoActivity.class));
    }

    @Event(R.id.rl_setting_change_password)
    private void changePwd(View view) {
        startActivity(new Intent(mContext, ResetPwdActivity.class));
    }

    // Opens a mail client for user feedback
    @Event(R.id.rl_setting_feedback)
    private void feedback(View view) {
        // ACTION_SENDTO with a mailto URI limits handlers to email apps. The resolveActivity check
        // shows a toast instead of letting startActivity fail when none is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "\u5c0f\u827e\u5e2e\u5e2e \u7528\u6237\u53cd\u9988");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.toast("\u8bf7\u5b89\u88c5\u90ae\u4ef6\u5ba2\u6237\u7aef\u540e\u91cd\u8bd5");
        }
    }

    @Event(R.id.rl_setting_about)
    private void about(View view) {
        startActivity(new Intent(mContext, AboutActivity.class));
    }

    @Event(R.id.rl_setting_privacy_policy)
    private void privacyPolicy(View view) {
        // TermActivity reads these two extras, the same keys the registration terms links use.
        Intent intent = new Intent(mContext, TermActivity.class);
        intent.putExtra("webview_url", "https://www.service.example/privacy.html");
        intent.putExtra("webview_title", getString(R.string.term_title_privacy_policy));
        startActivity(intent);
    }

    // Asks for confirmation before requesting account cancellation
    @Event(R.id.rl_setting_account_cancellation)
    private void accountCancellation(View view) {
        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.hideTitle(true);
        dialog.setContent("\u6ce8\u9500\u540e\u60a8\u7684\u8d26\u53f7\u5c06\u572815\u5929\u5185\u81ea\u52a8\u5220\u9664\uff0c\u671f\u95f4\u53ef\u91cd\u65b0\u767b\u5f55\u53d6\u6d88\u6ce8\u9500\u3002\u786e\u8ba4\u7ee7\u7eed\uff1f");
        dialog.setDoubleBtnLeftText("\u786e\u8ba4");
        dialog.setDoubleBtnRightText("\u53d6\u6d88");
        dialog.setDoubleBtnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request so it does not stay open during the
                // network call.
                dialog.dismiss();
                submitCancelAccount();
            }
        });
        dialog.setDoubleBtnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Event(R.id.tv_setting_exit)
    private void quit(View view) {
        quit();
    }

    // Sends the account cancellation request and logs out on success
    private void submitCancelAccount() {
        // Falls back to null when no token is stored; the request is still sent.
        String token = LocalDataUtils.getString(mContext, "token", null);

        RequestParams params = HttpsUtil.requestParams("https://www.service.example/api/account/cancel");
        params.addParameter("token", token);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int errCode = jsonObject.getIntValue("code");
                    // A code of 0 means the request was accepted and the user is logged out; any
                    // other code shows the server's msg.
                    if (errCode == 0) {
                        ToastUtil.toast("\u6ce8\u9500\u7533\u8bf7\u5df2\u63d0\u4ea4\uff0c15\u5929\u540e\u8d26\u53f7\u5c06\u88ab\u6c38\u4e45\u5220\u9664");
                        quit();
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtil.toast("\u6ce8\u9500\u7533\u8bf7\u5931\u8d25\uff1a" + msg);
                    }
                } catch (Exception e) {
                    ToastUtil.toast("\u6ce8\u9500\u7533\u8bf7\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toast("\u6ce8\u9500\u7533\u8bf7\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    private void quit() {
        // Users other than blind ones drop their push tag and bound account
        int character = LocalDataUtils.getInt(this, "character", 1);
        if (character != 1) {
            XGPushUtil xgPushUtil = XGPushUtil.getInstance(getApplicationContext());
            // The "volunteer" tag is removed for every character other than 1, including 3.
            xgPushUtil.deleteTag("volunteer");
            String account = LocalDataUtils.getString(mContext, "phone_no", null);
            // The push account is the phone number stored at registration; it is skipped when
            // absent.
            if (account != null) {
                xgPushUtil.delAccount(account);
            }
        }

        // Runs only after character and phone_no have been read above, since it wipes them along
        // with the token.
        LocalDataUtils.deleteAll(this);

        BGUtil bgUtil = new BGUtil(mContext);
        // Stops the background service that registration started for friend accounts.
        bgUtil.stopBGService();

        startActivity(new Intent(this, LoginActivity.class));

        // The static instance fields are null when those screens are not alive, hence the checks
        // before finishing them.
        Activity blindActivity = RemoteBlindActivity.instance;
        if (blindActivity != null) {
            blindActivity.finish();
        }

        Activity volunteerActivity = VolunteerActivity.instance;
        if (volunteerActivity != null) {
            volunteerActivity.finish();
        }
        finish();
    }
}
