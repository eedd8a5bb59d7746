/*
 * Lets a signed-in user change their nickname. It posts the trimmed name with the stored token,
 * and when the server reports no error it saves the name locally and closes. UserInfoActivity
 * re-reads the nickname in onResume, so the new name shows on return.
 */
package com.valsato.help;

import android.content.Context;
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

@ContentView(R.layout.activity_update_name)
public class UpdateNameActivity extends BaseActivity {

    @ViewInject(R.id.et_update_username)
    private EditText usernameEt;
    private Context mContext;

    @Event(R.id.rl_update_name_back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.btn_update_name_commit)
    private void updateUsername(final View view) {
        // Disabled while the request is in flight. Every callback turns it back on, and so does
        // the empty-input exit.
        view.setClickable(false);
        final String newName = usernameEt.getText().toString().trim();

        // A blank name is ignored without a message.
        if ("".equals(newName)) {
            view.setClickable(true);
            return;
        }

        // This token is the one written by ThreePartBindActivity at sign-in.
        String token = LocalDataUtils.getString(mContext, "token");

        RequestParams requestParams = HttpsUtil.requestParams(
                "https://www.service-host.example/api/updateName");
        requestParams.addParameter("token", token);
        requestParams.addParameter("name", newName);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                view.setClickable(true);
                // Parsed as a generic object, and only the presence of an "err" key marks failure.
                JSONObject result = JSON.parseObject(s);

                if (result.containsKey("err")) {
                    ToastUtil.toast(result.getString("err"));
                    return;
                }

                ToastUtil.toast("修改成功");
                // The local nickname changes only after the server accepts it, so a failed update
                // leaves the old name shown.
                LocalDataUtils.putValue(mContext, "nickname", newName);
                finish();
            }

            // Network errors are silent here and only re-enable the button.
            @Override
            public void onError(Throwable throwable, boolean b) {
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
    }
}
