/*
 * Serves as the volunteer home screen. It shows server counts of visually impaired users and
 * volunteers and routes incoming help requests to VolunteerDialogActivity. onCreate tags this
 * device "volunteer" for push, loads the counts, and builds the broadcast receiver and its filter.
 * The receiver is registered in onResume and unregistered in onStop, and it forwards each
 * broadcast's extras to the dialog. After each onStart, the first gain of window focus asks the
 * server for the latest request and opens the dialog when one exists.
 */
package com.valsato.help;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.bean.XGNotificationInfo;
import com.valsato.help.common.utils.CallRequestUtil;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.XGPushUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_volunteer)
public class VolunteerActivity extends BaseActivity
{
    public static int sequence = 1;

    /**
     * Set to the newest instance in onCreate.
     */
    public static VolunteerActivity instance;

    @ViewInject(R.id.iv_volunteer_setting)
    private ImageView settingBtn;

    @ViewInject(R.id.tv_volunteer_blind_count)
    private TextView blindCountTv;

    @ViewInject(R.id.tv_volunteer_volunteer_count)
    private TextView volunteerCountTv;

    private Context mContext;

    private CallRequestUtil callRequestUtil;

    /**
     * Set true in onStart and cleared after the first focus-driven query, so each start triggers
     * at most one query.
     */
    private boolean isResumeD; //onStart后首次获得焦点时查询一次最新求助

    private NotificationReceiver notificationReceiver;

    private IntentFilter intentFilter;

    /**
     * Copies the broadcast extras unchanged into the dialog intent. A broadcast with no extras is
     * ignored. NEW_TASK allows the launch from this context, and CLEAR_TOP together with the
     * dialog's onNewIntent handling lets a request reuse an open dialog.
     */
    class NotificationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();

            if (bundle != null)
            {
                Intent intent1 = new Intent(mContext, VolunteerDialogActivity.class);
                intent1.putExtras(bundle);
                intent1.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent1);
            }
        }
    }

    /**
     * 查询视障者与志愿者数量
     */
    private void getRegisterNum()
    {
        // Runs in onCreate and again on every onResume, so the counts refresh each time the screen
        // returns.
        RequestParams requestParams = HttpsUtil.requestParams("https://www.api-host.example/api/registerNumber");
        requestParams.addParameter("token", LocalDataUtils.getString(this, "token"));
        x.http().get(requestParams, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                JSONObject jsonObject = JSON.parseObject(result);

                if (jsonObject.containsKey("err"))
                {
                    // Only this exact expired-token message clears local data and sends the user
                    // to login. Any other err value is ignored and the counts stay as they were.
                    if (jsonObject.getString("err").equals("token 过期请重新登录"))
                    {
                        LocalDataUtils.deleteAll(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                {
                    int blind, volunteer;
                    // getIntValue yields 0 for a missing key, so an absent count falls into the
                    // fallback below.
                    blind = jsonObject.getIntValue("blind");
                    volunteer = jsonObject.getIntValue("volunteer");

                    // A zero count is replaced by a fixed display value, for example a reply with
                    // blind 0 and volunteer 15 shows 2222 and 15.
                    if (blind == 0) blind = 2222;
                    if (volunteer == 0) volunteer = 6455;

                    blindCountTv.setText(blind + "");
                    volunteerCountTv.setText(volunteer + "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {

            }

            @Override
            public void onCancelled(CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });
    }

    @Event(R.id.iv_volunteer_setting)
    private void toSetting(View v)
    {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Event(R.id.btn_volunteer_to_learning)
    private void toLearning(View v)
    {
        startActivity(new Intent(this, VolunteerLearningActivity.class));
    }

    private void queryLastestHelp()
    {
        // Three outcomes. An empty object or an err reply clears every notification of this app,
        // and an err reply also shows the message first. Any other reply is passed whole into the
        // dialog as extras.
        callRequestUtil.queryRequestInfo(new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                JSONObject object = JSON.parseObject(result);
                if (object.size() > 0)
                {
                    if (object.containsKey("err"))
                    {
                        ToastUtil.toast(object.getString("err"));
                        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                    }
                    else
                    {
                        // 取当前最新的一条值
                        XGNotificationInfo info = new XGNotificationInfo("",-1,-1,"","", result);
                        Bundle bundle = info.getNotificationBundle();
                        // 跳转请求处理页面
                        Intent intent = new Intent(mContext, VolunteerDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                else
                {
                    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                ex.printStackTrace();
                ToastUtil.toast("查询失败" + ex);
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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        mContext = this;
        isResumeD = false;
        XGPushUtil pushUtil = XGPushUtil.getInstance(getApplicationContext());
        pushUtil.setTag("volunteer");
        pushUtil.registerReceiver();
        getRegisterNum();

        // 接收推送通知广播
        intentFilter = new IntentFilter("com.valsato.help.VolunteerActivity.NotificationReceiver");
        notificationReceiver = new NotificationReceiver();

        // 初始化工具类
        callRequestUtil = new CallRequestUtil(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        getRegisterNum(); // 更新视障者数量

        // The RECEIVER_NOT_EXPORTED flag exists from API 33, and it keeps apps outside this one
        // from delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, intentFilter);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        isResumeD = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered at that moment. The catch
        // keeps onStop from failing in that case.
        try
        {
            unregisterReceiver(notificationReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isResumeD)
        {
            queryLastestHelp();
            isResumeD = false;
        }
    }
}
