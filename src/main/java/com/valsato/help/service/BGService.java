/*
 * Runs a background service that registers the device with a push helper under the "volunteer" tag
 * and reports online status to a server once a minute while a login token is stored. The push
 * registration uses the stored phone number as the account when one exists. onStartCommand sets up
 * the push registration and starts a fresh timer, and each tick calls updateOnlineInfo. That
 * method stops the timer itself once the token is missing or empty. A server error matching one
 * fixed message removes the push registration and opens the login screen, and onDestroy cancels
 * the timer and removes the tag and account.
 */
package com.valsato.help.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.LoginActivity;
import com.valsato.help.VolunteerActivity;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.XGPushUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BGService extends Service {
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private NotificationManager notificationManager = null;
    boolean isCreateChannel = false;
    private Timer onlineTimer;
    /**
     * Holds the service itself, so the anonymous HTTP callback below can reach a Context where
     * `this` would mean the callback.
     */
    private Context mContext = this;
    private boolean isCalled = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("restart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes any foreground notification together with the foreground
        // state.
        stopForeground(true);
        onlineTimer.cancel();
        // Read with a null default so that account removal is skipped when no phone number was
        // ever stored.
        String phoneNo = LocalDataUtils.getString(mContext, "phone_no", null);
        XGPushUtil xgInstance = XGPushUtil.getInstance(getApplicationContext());
        xgInstance.deleteTag("volunteer");
        if (phoneNo != null) {
            xgInstance.delAccount(phoneNo);
        }
        LogUtil.i("bg destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XGPushUtil xgPushUtil = XGPushUtil.getInstance(getApplicationContext());
        xgPushUtil.setTag("volunteer");
        xgPushUtil.registerReceiver();
        String phoneNo = LocalDataUtils.getString(this, "phone_no", null);
        // With a stored phone number the device is registered under that account; without one it
        // gets a plain device registration.
        if (phoneNo != null) {
            xgPushUtil.registerAccount(phoneNo);
        } else {
            xgPushUtil.register();
        }
        // A new Timer is built on every start command, replacing the previous one. The delay of 0
        // sends the first report at once, then repeats every 60000 ms.
        if (onlineTimer != null) {
            onlineTimer.cancel();
        }
        onlineTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.e("online");
                updateOnlineInfo();
            }
        };
        // report online status every minute
        onlineTimer.schedule(timerTask, 0, 60000);

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            int tag;
            if (bundle != null) {
                // getInt returns 0 when the extra is absent, so only an intent carrying tag 3
                // resets isCalled.
                tag = bundle.getInt("tag");
                if (tag == 3) {
                    isCalled = false;
                    LocalDataUtils.getString(this, "token");
                }
            }
        }
        // If the system kills the service, it restarts it and delivers the last intent again, so
        // push setup and the timer are rebuilt.
        return START_REDELIVER_INTENT;
    }

    private void updateOnlineInfo() {
        String token = LocalDataUtils.getString(this, "token", null);
        // A null or empty token means nobody is logged in; cancelling ends the minute loop until a
        // later start command builds a new timer.
        if (token == null || "".equals(token)) {
            if (onlineTimer != null) {
                LogUtil.e("cancel");
                onlineTimer.cancel();
            }
            return;
        }
        String id = LocalDataUtils.getString(this, "phone_no");
        RequestParams requestParams = HttpsUtil.requestParams("https://service.example/api/volunteer/online");
        requestParams.addParameter("token", token);
        requestParams.addParameter("id", id);
        requestParams.addParameter("region", "hangzhou");
        requestParams.addParameter("type", "Android");
        // The post runs asynchronously, so this method returns before any callback below fires.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                JSONObject object = JSON.parseObject(result);
                // A response without an "err" key counts as success and is only logged.
                if (object.containsKey("err")) {
                    String err = object.getString("err");
                    ToastUtil.toast(err);
                    // Only this exact error text leads to logout; any other error is just shown as
                    // a toast.
                    if (err.equals("token \u8fc7\u671f\u8bf7\u91cd\u65b0\u767b\u5f55")) {
                        String phoneNo = LocalDataUtils.getString(mContext, "phone_no", null);
                        XGPushUtil xgInstance = XGPushUtil.getInstance(getApplicationContext());
                        xgInstance.deleteTag("volunteer");
                        if (phoneNo != null) {
                            xgInstance.delAccount(phoneNo);
                        }
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // Starting an activity from a service, which is not an activity context,
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Closes the volunteer screen through its static instance, when one is
                        // set, so the login screen is what remains.
                        if (VolunteerActivity.instance != null) {
                            VolunteerActivity.instance.finish();
                        }
                    }
                }
                LogUtil.e("ok");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only shown to the user; the timer keeps running, so the
                // next attempt comes on the next tick.
                ToastUtil.requestError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
