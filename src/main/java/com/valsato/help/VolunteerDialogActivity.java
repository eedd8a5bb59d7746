/*
 * Asks a volunteer whether to accept a help request delivered as intent extras. onCreate, and
 * onNewIntent for a reused instance, read the "notification_extra_data" JSON string. They keep the
 * whole bundle and the request key, and they show the requester's name. Accepting sends the key to
 * the server to check that the request is still open. Only a valid reply opens
 * RemoteVolunteerActivity with the same bundle. Either button closes the dialog.
 */
package com.valsato.help;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.common.utils.CallRequestUtil;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.remote.RemoteVolunteerActivity;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_volunteer_dialog)
public class VolunteerDialogActivity extends BaseActivity
{
    private CallRequestUtil callRequestUtil;

    @ViewInject(R.id.tv_activity_dialog_msg)
    private TextView msgTv;

    @ViewInject(R.id.btn_activity_dialog_submit)
    private Button submitBtn;

    @ViewInject(R.id.btn_activity_dialog_cancel)
    private Button cancelBtn;

    /**
     * Carried on to RemoteVolunteerActivity unchanged when the request is accepted.
     */
    private Bundle bundle;

    /**
     * Request id sent to checkRequest. It is only set when the JSON holds a name key.
     */
    private String key;

    private Context mContext;

    private boolean canDestroy;

    @Event(R.id.btn_activity_dialog_submit)
    private void submit(View v)
    {
        // 检测有效性
        callRequestUtil.checkRequest(key, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result) {
                int valid; // 请求是否仍有效（是否被其他人接收）
                JSONObject jsonObject = JSON.parseObject(result);
                // A missing valid field reads as 0, so only an explicit 1 counts as still open.
                // Any other value means another volunteer took the request.
                valid = jsonObject.getIntValue("valid");

                if (valid == 1)
                {
                    Intent intent = new Intent(mContext, RemoteVolunteerActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    ToastUtil.toast("请求已被被人接收");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.requestError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        finish();
    }

    @Event(R.id.btn_activity_dialog_cancel)
    private void cancel(View v)
    {
        // 与服务器无交互
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.canDestroy = false;

        // 清除通知栏
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification of this app, including the one that opened this dialog.
        notificationManager.cancelAll();

        // 初始化工具类
        this.callRequestUtil = new CallRequestUtil(this);

        mContext = this;

        setTitle(""); //不显示activity的名称

        bundle = getIntent().getExtras();

        if (bundle != null)
        {
            String str = bundle.getString("notification_extra_data"); //获取推送传递过来的关键信息；
            // A missing or non-object string yields null, which leads to the toast-and-finish
            // branch.
            JSONObject jsonObject = JSON.isValidObject(str) ? JSON.parseObject(str) : null;
            String name;
            if (jsonObject != null)
            {
                // A valid object without a name key leaves the message and key unset and keeps the
                // dialog open.
                if (jsonObject.containsKey("name"))
                {
                    name = jsonObject.getString("name");
                    key = jsonObject.getString("key");
                    // htmlEncode escapes the name before Html.fromHtml, so markup inside a name
                    // shows as text within the red span. A null name shows as "null".
                    msgTv.setText(Html.fromHtml("是否接受来自视障者<font color='red'>" + TextUtils.htmlEncode(String.valueOf(name)) + "</font>的请求"));
                }
            }
            else
            {
                ToastUtil.toast("无法获取视障者信息");
                finish();
            }
        }
        else
        {
            ToastUtil.toast("无法获取视障者信息");
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setTitle(""); //不显示activity的名称

        // Replaces the bundle and key, so a later submit acts on the newest request rather than
        // the first one.
        bundle = intent.getExtras();

        if (bundle != null)
        {
            String str = bundle.getString("notification_extra_data"); //获取推送传递过来的关键信息；
            JSONObject jsonObject = JSON.isValidObject(str) ? JSON.parseObject(str) : null;
            String name;
            if (jsonObject != null)
            {
                if (jsonObject.containsKey("name"))
                {
                    name = jsonObject.getString("name");
                    key = jsonObject.getString("key");
                    msgTv.setText(Html.fromHtml("是否接受来自视障者<font color='red'>" + TextUtils.htmlEncode(String.valueOf(name)) + "</font>的请求"));
                }
            }
            else
            {
                ToastUtil.toast("无法获取视障者信息");
                finish();
            }
        }
        else
        {
            ToastUtil.toast("无法获取视障者信息");
            finish();
        }
    }
}
