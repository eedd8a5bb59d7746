/*
 * Second step of the validation flow: it checks the typed ID card number locally with
 * IDCardValidate and, only if that passes, posts it with the stored token to the server. A JSON
 * reply that holds an "err" key is shown as a toast and leaves the user on this screen. Any other
 * reply marks the user as certified in local data and asks the host ValidateActivity to move
 * forward. The activity reference is captured in onAttach, so the button handler and back handling
 * need the fragment to be attached first.
 */
package com.valsato.help.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.R;
import com.valsato.help.ValidateActivity;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.IDCardValidate;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 验证流程的第2个界面，输入身份证号，进行实名认证。
*/

@ContentView(R.layout.fragment_validate_2)
public class ValidateFragment2 extends BaseFragment {

    @ViewInject(R.id.et_validate_id_card_no)
    private EditText IDCardNoEt;

    /**
     * Set in onAttach by casting the host activity, so this fragment can only be hosted by
     * ValidateActivity; any other host makes the cast throw ClassCastException.
     */
    private ValidateActivity validateActivity;

    private boolean isApplicationInstalled(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    @Event(R.id.btn_validate_next)
    private void toNextFragment(final View view) {
        // Disabling the button first stops a second tap from sending a duplicate request while one
        // is in flight; every path below turns it back on.
        view.setClickable(false);

        // Trimming and upper-casing normalise the input before validation, so surrounding spaces
        // are dropped and a trailing lowercase x becomes X before the check and the upload.
        String idCardNo = IDCardNoEt.getText().toString().trim().toUpperCase();

        // When the local check fails, nothing is sent and the button is simply made clickable
        // again; this method shows no message in that case.
        if (IDCardValidate.checkIDCard(idCardNo)) {

            RequestParams requestParams = HttpsUtil.requestParams("https://www.host.example/api/idcard");
            requestParams.addParameter("number", idCardNo);
            // The token is read from local storage and sent as a form parameter next to the
            // number.
            requestParams.addParameter("token", LocalDataUtils.getString(getContext(), "token"));

            // The post runs asynchronously, so the callbacks below run later, after toNextFragment
            // has already returned.
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    view.setClickable(true);

                    // If parsing yields null the else branch runs, so only a reply that contains
                    // "err" keeps the user on this step.
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null && jsonObject.containsKey("err")) {
                        ToastUtil.toast(jsonObject.getString("err"));
                    } else {
                        // The "is_certified" flag is stored before changeFragment is called.
                        LocalDataUtils.putValue(validateActivity, "is_certified", true);
                        String currentTag = ValidateFragment2.this.getTag();
                        // The activity gets this fragment's tag with true, meaning forward, and
                        // decides which step follows.
                        validateActivity.changeFragment(currentTag, true);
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
                    // xUtils calls onFinished after success, error or cancellation, so the button
                    // ends up clickable whatever the outcome.
                    view.setClickable(true);
                }
            });
        } else {
            view.setClickable(true);
        }
    }

    private void uploadAuthInfo() {
        RequestParams requestParams = HttpsUtil.requestParams("https://www.host.example");

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LocalDataUtils.putValue(validateActivity, "is_certified", false);
                String currentTag = ValidateFragment2.this.getTag();
                validateActivity.changeFragment(currentTag, true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast is made here, after super.onAttach, so validateActivity is ready before any
        // click or back press reaches this fragment.
        validateActivity = (ValidateActivity) getActivity();
    }

    @Override
    public boolean onBackPressed() {
        // The back key is consumed by returning true and becomes a changeFragment call with false,
        // leaving the choice of the previous step to the activity.
        String currentTag = ValidateFragment2.this.getTag();
        validateActivity.changeFragment(currentTag, false);
        return true;
    }
}
