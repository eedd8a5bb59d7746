/*
 * First step of password recovery. It checks the typed phone number locally and asks the server
 * for a code through VerificationCodeRequest's default endpoint. On success it stores the number
 * in FindPwdActivity's shared data and moves the activity forward. The next button stays disabled
 * while the request runs.
 */
package com.valsato.help.fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;


import com.valsato.help.FindPwdActivity;
import com.valsato.help.R;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.VerificationCodeRequest;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_find_pass_1)
public class FindPwdFragment1 extends BaseFragment{
    private FindPwdActivity findPwdActivity;
    @ViewInject(R.id.et_find_pwd_phone_number)
    private EditText phoneEt;

    @Event(R.id.v_find_pwd_1_next_btn)
    private void toNextFragment(final View view){
        // Re-enabled on every path below, including failed and error, whose messages
        // VerificationCodeRequest has already toasted.
        view.setClickable(false);
        final String phoneNo = phoneEt.getText().toString().trim();
        if(VerificationCodeRequest.isMobile(phoneNo)){
            // Captured before the request so the callback advances from this fragment's tag.
            final String curTag = getTag();
            VerificationCodeRequest.codeRequest(phoneNo,new VerificationCodeRequest.RequestCallback() {
                @Override
                public void success(boolean success) {
                    view.setClickable(true);
                    if(success){
                        findPwdActivity.data.setPhoneNo(phoneNo);
                        findPwdActivity.changeFragment(curTag,true);
                    }
                }

                @Override
                public void failed(String msg) {
                    view.setClickable(true);

                }

                @Override
                public void error(Throwable ex) {
                    view.setClickable(true);

                }
            });
        }
        else{
            ToastUtil.toast(getString(R.string.error_phone_number_wrong));
            view.setClickable(true);

        }
    }


    @Override
    public boolean onBackPressed() {
        String curTag=getTag();
        // Asks the activity to move back from this tag and always returns true.
        findPwdActivity.changeFragment(curTag,false);
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be FindPwdActivity, or this cast throws ClassCastException.
        findPwdActivity=(FindPwdActivity) getActivity();
    }
}
