/*
 * Drives Alipay login and payment. authV2 fetches an auth string from the app server and runs the
 * Alipay AuthTask on a new thread. It hands the raw result map to the callback and then to
 * getAuthCode, which reports success or failure along with the auth code. getUserInfo or
 * getUserInfoWithoutToken then send that code to the server and pass the raw reply body to
 * onUserInfo. payTask runs PayTask.payV2 on its own thread and wraps the result map in a PayResult
 * for a PayListener.
 */
package com.valsato.help.common.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.valsato.help.bean.AuthResult;
import com.valsato.help.impl.AlipayUserCallBack;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AlipayUtil {
    /**
     * onResult is called on the background pay thread, not the UI thread, so any UI work in a
     * listener has to be posted to the main thread.
     */
    public interface PayListener {
        void onResult(PayResult result);
    }


    /**
     * Stays null when the no-argument constructor is used. authV2, getAuthCode and both user-info
     * methods dereference it, while payTask does not.
     */
    private AlipayUserCallBack callBack;

    public AlipayUtil() {
    }

    public AlipayUtil(AlipayUserCallBack callback) {
        callBack = callback;
    }

    /**
     * 获取授权登录实体
     */
    public void authV2(Activity activity) {
        RequestParams params = HttpsUtil.requestAliParams("https://pay.service.example/apis/pay/alipayauth");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server reply is parsed as JSON, and its "url" field carries the auth info
                // string that is passed to AuthTask.
                JSONObject jsonObject = JSON.parseObject(result);
                final String info = jsonObject.getString("url");
                Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AuthTask authTask = new AuthTask(activity);
                        Map<String, String> result = authTask.authV2(info, true);
                        callBack.onAuthInfo(result);
                        getAuthCode(result);
                    }
                };
                // AuthTask.authV2 waits while the Alipay auth UI is open, so it runs on a fresh
                // thread. As a result, onAuthInfo and onAuth reach the callback off the UI thread,
                // and onAuthInfo always fires before onAuth.
                new Thread(authRunnable).start();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failure of this auth-info request reaches onError. A failed or cancelled
                // AuthTask is reported through onAuth(false, ...) instead.
                callBack.onError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 处理授权登录结果
     */
    public String getAuthCode(Map<String, String> result) {
        // Success needs both resultStatus "9000" and result code "200". For example, status 9000
        // with code 202 reports false. Both branches read the auth code, so the callback receives
        // whatever code the result carries even on failure, and only the boolean tells the two
        // cases apart.
        AuthResult authResult = new AuthResult(result, true);
        String resultStatus = authResult.getResultStatus();
        String authCode = "";
        // resultStatus 为“9000”且result_code 为“200”代表授权成功
        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
            authCode = authResult.getAuthCode();
            callBack.onAuth(true, authCode);
        } else {
            authCode = authResult.getAuthCode();
            callBack.onAuth(false, authCode);
        }
        return authCode;
    }

    /**
     * 获取支付宝用户信息
     */
    public void getUserInfo(String authCode, String token) {
        // authCode goes out as the "code" parameter together with the app token. onUserInfo
        // receives the raw response body unparsed.
        RequestParams params = HttpsUtil.requestAliParams("https://pay.service.example/apis/pay/getUserInfo");
        params.addParameter("token", token);
        params.addParameter("code", authCode);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onUserInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callBack.onError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same exchange as getUserInfo, but it calls the authInfo endpoint and sends only the code,
     * with no token.
     */
    public void getUserInfoWithoutToken(String authCode) {
        RequestParams params = HttpsUtil.requestAliParams("https://pay.service.example/apis/pay/authInfo");
        params.addParameter("code", authCode);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onUserInfo(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callBack.onError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 支付宝支付业务
     */
    public void payTask(final Activity activity, final String orderInfo, final PayListener listener) {
        // payV2 waits until the Alipay payment UI returns, so payTask starts it on a new thread
        // and returns to its caller at once.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // PayResult is built from the raw status map; the listener receives only this
                // wrapper.
                PayResult payResult = new PayResult(result);
                listener.onResult(payResult);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
