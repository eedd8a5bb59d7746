/*
 * Builds GET requests through HttpsUtil, attaches the locally stored token and sends them with
 * xUtils. xUtils reports the outcome to the caller's callback, typed by T, and neither method
 * waits for the response.
 */
package com.valsato.help.common.utils;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CallRequestUtil {
    private Context mContext;

    public CallRequestUtil(Context context) {
        mContext = context;
    }

    /**
     * 通过key查询房间状态
     */
    public <T> void checkRequest(String key, Callback.CommonCallback<T> callback) {
        RequestParams params = HttpsUtil
                .requestParams("https://www.service.example/api/volunteer/checkRoom");
        params.addParameter("key", key);
        // getString yields an empty string when no token is stored, and the request is sent
        // anyway.
        params.addParameter("token", LocalDataUtils.getString(mContext, "token"));
        x.http().get(params, callback);
    }

    /**
     * 查询是否有新的求助信息
     */
    public <T> void queryRequestInfo(Callback.CommonCallback<T> callback) {
        RequestParams params = HttpsUtil
                .requestParams("https://www.service.example/api/volunteer/latestHelp");
        params.addParameter("token", LocalDataUtils.getString(mContext, "token"));
        // The stored phone_no value goes out under the parameter name "id".
        params.addParameter("id", LocalDataUtils.getString(mContext, "phone_no"));
        x.http().get(params, callback);
    }
}
