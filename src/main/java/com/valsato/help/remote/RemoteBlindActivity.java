/*
 * Home screen for the blind role. The static instance points at the live screen from onCreate to
 * onDestroy, so SettingActivity can reach it.
 */
package com.valsato.help.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsato.help.BaseActivity;
import com.valsato.help.R;
import com.valsato.help.SettingActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 视障者首页 (role 1). instance lets SettingActivity finish it on quit.
 */
@ContentView(R.layout.activity_remote_blind)
public class RemoteBlindActivity extends BaseActivity {

    public static RemoteBlindActivity instance;

    @Event(R.id.iv_remote_blind_setting)
    private void toSetting(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check matters when an older screen is destroyed after a newer one was
        // created: the newer reference is kept instead of being cleared to null.
        if (instance == this) {
            instance = null;
        }
    }
}
