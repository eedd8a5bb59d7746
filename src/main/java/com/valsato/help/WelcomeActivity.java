/*
 * Routes the app at launch based on a stored login token. With no token it opens login. Otherwise
 * it posts the token to the server. An error reply shows the message, speaks it for role 1,
 * removes the push tag and account, and opens login. A success reply opens the screen for the
 * stored role and starts that role's background service. A network failure also opens login.
 */
package com.valsato.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.common.utils.BGUtil;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.common.utils.XGPushUtil;
import com.valsato.help.remote.RemoteBlindActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity
{
    private Context mContext;

    private void checkToken()
    {
        // Null, not an empty string, marks a missing login and skips the server call.
        String token = LocalDataUtils.getString(mContext, "token", null);
        if (token != null)
        {
            RequestParams requestParams = HttpsUtil.requestParams("https://www.api-host.example/token");
            requestParams.addParameter("token", token);
            x.http().post(requestParams, new Callback.CommonCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    Intent intent = new Intent();
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.containsKey("err"))
                    {
                        String err = jsonObject.getString("err");
                        ToastUtil.toast(err);

                        // 播报
                        if (ttsUtil != null)
                        {
                            int character = LocalDataUtils.getInt(mContext, "character", -1);
                            if (1 == character)
                            {
                                ttsUtil.speak(err, 1.0f, 2.0f);
                            }
                        }
                        // 移除推送TAG
                        XGPushUtil pushUtil = XGPushUtil.getInstance(getApplicationContext());
                        // Removes the push tag set by VolunteerActivity, and the account too when
                        // a phone number is stored.
                        pushUtil.deleteTag("volunteer");
                        String phone = LocalDataUtils.getString(mContext, "phone_no", null);
                        if (phone != null)
                        {
                            pushUtil.delAccount(phone);
                        }
                        intent.setClass(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        BGUtil bgUtil = new BGUtil(mContext);
                        // 根据角色启动相应activity
                        int character;
                        character = LocalDataUtils.getInt(mContext, "character");
                        // Role 1 opens RemoteBlindActivity, role 2 opens VolunteerActivity and
                        // starts the volunteer service, and role 3 opens FriendActivity and starts
                        // the friend service with the token.
                        switch (character)
                        {
                            case 1:
                                intent.setClass(mContext, RemoteBlindActivity.class);
                                break;
                            case 2:
                                intent.setClass(mContext, VolunteerActivity.class);
                                bgUtil.startVolunteerBGService();
                                break;
                            case 3:
                                intent.setClass(mContext, FriendActivity.class);
                                bgUtil.startFriendBGService(token);
                                break;
                            default:
                                break;
                        }
                        // For any other role the intent has no target and resolves to null, so
                        // nothing starts and this screen stays open.
                        if (intent.resolveActivity(getPackageManager()) != null)
                        {
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    // A network or server failure goes to login whatever the token was, so a valid
                    // token is not reused after an offline launch.
                    ToastUtil.toast("校验账号信息失败");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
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
        else
        {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Runs once per creation, and all navigation out of this screen depends on its result.
        checkToken();
    }
}
