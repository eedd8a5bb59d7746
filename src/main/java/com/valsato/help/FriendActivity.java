/*
 * Home screen for the friend role: its settings icon opens SettingActivity, and key speaking and
 * keyboard hiding come from BaseActivity.
 */
package com.valsato.help;

import android.content.Intent;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 亲友首页 (role 3)
 */
@ContentView(R.layout.activity_friend)
public class FriendActivity extends BaseActivity {

    @Event(R.id.iv_friend_setting)
    private void toSetting(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }
}
