/*
 * Lets a logged-in user change the password by posting the stored token with the old and new
 * passwords to the update endpoint. Input is validated locally first, and the submit view stays
 * disabled while the request runs. The screen closes only when the response has no "err" key.
 */
package com.valsato.help;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reset_pwd)
public class ResetPwdActivity extends BaseActivity {

    @ViewInject(R.id.et_reset_old_pwd)
    private EditText oldPwdEt;

    @ViewInject(R.id.et_reset_new_pwd)
    private EditText newPwdEt;

    @Event(R.id.tv_back_bar_back)
    private void back(View view) {
        finish();
    }

    /**
     * Both trimmed values must be non-empty, but only the new password gets the 8 to 16 character
     * length rule, the same range registration uses.
     */
    private boolean checkResetData(String oldPwd, String newPwd) {
        if ("".equals(oldPwd) || "".equals(newPwd)) {
            ToastUtil.toast(getString(R.string.error_reset_pwd_empty));
            return false;
        } else if (newPwd.length() < 8 || newPwd.length() > 16) {
            ToastUtil.toast(getString(R.string.error_pwd_length));
            return false;
        }
        return true;
    }

    @Event(R.id.iv_login_login)
    private void resetPwd(final View view) {
        // Prevents duplicate submits; both the validation failure branch and every callback
        // re-enable the view.
        view.setClickable(false);

        final String oldPwd = oldPwdEt.getText().toString().trim();
        final String newPwd = newPwdEt.getText().toString().trim();
        if (checkResetData(oldPwd, newPwd)) {
            RequestParams params = HttpsUtil.requestParams("https://www.service.example/api/updatePassword");
            // Uses the token stored under "token" at login or registration.
            params.addParameter("token", LocalDataUtils.getString(this, "token"));
            params.addParameter("password", oldPwd);
            params.addParameter("newPassword", newPwd);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                    view.setClickable(true);
                }

                @Override
                public void onError(Throwable exception, boolean isOnCallback) {
                    ToastUtil.requestError(exception);
                    view.setClickable(true);
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the view is re-enabled even when
                    // other callbacks return early.
                    view.setClickable(true);
                }

                @Override
                public void onSuccess(String result) {
                    view.setClickable(true);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // Failure is detected by the presence of the "err" key, not its value; its
                    // text is shown as the toast.
                    if (jsonObject.containsKey("err")) {
                        ToastUtil.toast(jsonObject.getString("err"));
                    } else {
                        ToastUtil.toast(getResources().getString(R.string.reset_pwd_success));
                        finish();
                    }
                }
            });
        } else {
            view.setClickable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and views come from the class annotations, so nothing else is set up here.
        super.onCreate(savedInstanceState);
    }
}
