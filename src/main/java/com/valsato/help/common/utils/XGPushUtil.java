/*
 * Wraps the XG push SDK behind a process-wide singleton. The first getInstance call keeps its
 * context, and the constructor sets the Mi and Meizu vendor-channel settings and enables other
 * push before any registration. Device registration, account binding and tags are thin calls to
 * XGPushManager or XGPushConfig, each given the application context. A separate pair of methods
 * registers and unregisters an XGReceiver for XG_ACTION broadcasts on the stored context.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.valsato.help.receiver.XGReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XGPushUtil {
    /**
     * The action that the receiver set up by registerReceiver listens for.
     */
    public static final String XG_ACTION = "com.valsato.help.XG_NOTIFICATION";
    private static XGPushUtil xgPushUtil;

    private Context mContext;
    private XGReceiver xgReceiver;

    private XGPushUtil(Context mContext) {
        this.mContext = mContext;
        setMiConfig();
        setMeizuConfig();
        enableOtherPush(true);
    }

    private void enableOtherPush(boolean enable) {
        XGPushConfig.enableOtherPush(mContext.getApplicationContext(), enable);
    }

    /**
     * Later calls return the first instance and ignore their context argument; the second null
     * check inside the lock stops two threads that both saw null from each building an instance.
     */
    public static XGPushUtil getInstance(Context mContext) {
        if (xgPushUtil == null) {
            synchronized (XGPushUtil.class) {
                if (xgPushUtil == null) {
                    xgPushUtil = new XGPushUtil(mContext);
                }
            }
        }

        return xgPushUtil;
    }

    private void setMeizuConfig() {
        XGPushConfig.setMzPushAppId(mContext.getApplicationContext(),"");
        XGPushConfig.setMzPushAppKey(mContext.getApplicationContext(),"");
    }

    private void setMiConfig() {
        XGPushConfig.setMiPushAppId(mContext.getApplicationContext(), "YOUR_MI_PUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(mContext.getApplicationContext(), "YOUR_MI_PUSH_APP_KEY");
    }

    /**
     * 清除账户
     *
     * @param accountName
     */
    public void delAccount(String accountName) {
        XGPushManager.delAccount(mContext.getApplicationContext(), accountName);
    }

    /**
     * 清除标签
     *
     * @param tagName
     */
    public void deleteTag(String tagName) {
        XGPushManager.deleteTag(mContext.getApplicationContext(), tagName);
    }

    /**
     * 清除标签（一次多个）
     *
     * @param tagNames
     */
    public void deleteTag(String... tagNames) {
        // A single argument binds to the one-String overload instead, since Java prefers a
        // non-varargs match; a call with no arguments does nothing.
        for (String tagName : tagNames) {
            XGPushManager.deleteTag(mContext.getApplicationContext(), tagName);
        }
    }

    /**
     * 获取信鸽客户端的TOKEN
     */
    public String getXGToken() {
        return XGPushConfig.getToken(mContext.getApplicationContext());
    }

    /**
     * 客户端信鸽注册
     */
    public void register() {
        // Results only go to the log; on success, data is the device token.
        XGPushManager.registerPush(mContext.getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush", "注册成功，设备token为：" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
    }

    public void registerAccount(String account) {
        XGPushManager.bindAccount(mContext.getApplicationContext(), account);
    }

    /**
     * 设置标签
     *
     * @param tagName
     */
    public void setTag(String tagName) {
        XGPushManager.setTag(mContext.getApplicationContext(), tagName);
    }

    /**
     * 客户端信鸽反注册
     */
    public void unregister() {
        XGPushManager.unregisterPush(mContext.getApplicationContext());
    }

    /**
     * Each call creates a new receiver and overwrites the field, so only the latest one can be
     * unregistered. RECEIVER_NOT_EXPORTED, available from Android 13, keeps broadcasts from other
     * apps out.
     */
    public void registerReceiver(){
        xgReceiver = new XGReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(XG_ACTION);//接收广播的action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(xgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            mContext.registerReceiver(xgReceiver, filter);
        }
    }

    /**
     * Skipped if registerReceiver never ran; exceptions, such as Android rejecting a receiver that
     * is not registered, are printed and swallowed.
     */
    public void unregisterReceiver(){
        if (xgReceiver != null) {
            try {
                mContext.unregisterReceiver(xgReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void clearCache() {

    }
}
