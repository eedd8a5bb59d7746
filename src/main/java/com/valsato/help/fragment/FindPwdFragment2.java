/*
 * Second step of password recovery. It takes a 6-character code, typed or filled in from an
 * incoming SMS, and validates it with the server against the phone number stored by the first
 * step. A valid code's token is saved in FindPwdActivity's shared data for the reset step, and the
 * activity moves forward. The SMS receiver is built in onAttach, registered in onResume and
 * unregistered in onPause.
 */
package com.valsato.help.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;


import com.valsato.help.FindPwdActivity;
import com.valsato.help.R;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.VerificationCodeRequest;
import com.valsato.help.impl.SMSCallback;
import com.valsato.help.receiver.SMSReceiver;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_find_pass_2)
public class FindPwdFragment2 extends BaseFragment{
    private FindPwdActivity findPwdActivity;
    @ViewInject(R.id.et_find_pwd_verification_code)
    private EditText verCodeEt;
    private SMSReceiver smsReceiver;

    /**
     * Returns true once the request starts, not when the code is accepted; the outcome arrives
     * later in the callback, which re-enables the button. The early returns re-enable it
     * themselves because no request is made.
     */
    private boolean checkCode(String verCode,final View view){
        if (TextUtils.isEmpty(verCode)) {
            view.setClickable(true);
            ToastUtil.toast(getString(R.string.error_code_empty));
            return false;
        }
        if (verCode.length() != 6) {
            ToastUtil.toast(getString(R.string.error_code_wrong));
            view.setClickable(true);
            return false;
        }
        VerificationCodeRequest.validate(findPwdActivity.data.getPhoneNo(), verCode, new VerificationCodeRequest.ValidateCallback() {
            @Override
            public void validate(boolean validate, String token) {
                view.setClickable(true);
                if(validate){
                    findPwdActivity.data.setToken(token);
                    String curTag=getTag();
                    findPwdActivity.changeFragment(curTag,true);
                }
                else{
                    // Shown after VerificationCodeRequest has already toasted the server's err
                    // text.
                    ToastUtil.toast(getString(R.string.error_code_wrong));
                }
            }

            @Override
            public void error(Throwable ex) {
                view.setClickable(true);
            }
        });
        return true;
    }

    @Event(R.id.v_find_pwd_2_next_btn)
    private void toNextFragment(View view){
        view.setClickable(false);
        String verCode=verCodeEt.getText().toString().trim();
        checkCode(verCode,view);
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
        smsReceiver=new SMSReceiver(new SMSCallback() {
            @Override
            public void received(String address, String body) {
                // The value SMSReceiver.getCode returns for the body replaces whatever is in the
                // field.
                String verifyCode = smsReceiver.getCode(body);
                verCodeEt.setText(verifyCode);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the receiver is registered only while this fragment is resumed.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority, so among ordered-broadcast receivers this one gets the SMS first.
        filter.setPriority(Integer.MAX_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(smsReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(smsReceiver, filter);
        }
    }
}
