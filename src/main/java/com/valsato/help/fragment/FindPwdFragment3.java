/*
 * Final step of password recovery. It checks the new password's length locally, then posts it with
 * the phone number and token saved by the earlier steps. Only a reply carrying suc moves the
 * activity forward; otherwise the err text is toasted and the user stays to try again.
 */
package com.valsato.help.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.FindPwdActivity;
import com.valsato.help.R;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_find_pass_3)
public class FindPwdFragment3 extends BaseFragment{
    private FindPwdActivity findPwdActivity;
    @ViewInject(R.id.et_find_pwd_new)
    private EditText newPwdEt;

    private void resetPwd(String newPwd,final View view){
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.toast(getString(R.string.error_pwd_empty));
            view.setClickable(true);
            return ;
        }
        // Length after trimming must be 8 to 16 inclusive: 7 characters are rejected, 16 accepted
        // and 17 rejected; the content itself is not checked.
        if (newPwd.length() < 8 || newPwd.length() > 16) {
            ToastUtil.toast(getString(R.string.error_pwd_length));
            view.setClickable(true);
            return ;
        }

        RequestParams params= HttpsUtil.requestParams("https://api.example/resetPassword");
        params.addParameter("phone",findPwdActivity.data.getPhoneNo());
        params.addParameter("password", newPwd);
        params.addParameter("token",findPwdActivity.data.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Also re-enabled in onFinished, which xUtils calls after success, error or
                // cancellation.
                view.setClickable(true);
                JSONObject rJsonObject=JSON.parseObject(result);
                // A reply without suc counts as a failure, and whatever err holds is toasted.
                if(rJsonObject.containsKey("suc")){
                    ToastUtil.toast(rJsonObject.getString("suc"));
                }
                else{
                    ToastUtil.toast(rJsonObject.getString("err"));
                    return;
                }
                String curTag=getTag();
                findPwdActivity.changeFragment(curTag,true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and HTTP errors get the generic toast, not VerificationCodeRequest's
                // status handling.
                ToastUtil.requestError(ex);
                view.setClickable(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                view.setClickable(true);
            }

            @Override
            public void onFinished() {
                view.setClickable(true);
            }
        });
    }

    @Event(R.id.v_find_pwd_3_next_btn)
    private void toNextFragment(View view){
        // Stays disabled until resetPwd's checks or its request finish.
        view.setClickable(false);
        String newPwd=newPwdEt.getText().toString().trim();
        resetPwd(newPwd,view);
    }


    @Override
    public boolean onBackPressed() {
        String curTag=getTag();
        findPwdActivity.changeFragment(curTag,false);
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        findPwdActivity=(FindPwdActivity) getActivity();
    }
}
