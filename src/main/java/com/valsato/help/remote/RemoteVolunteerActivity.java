/*
 * Shows the name of the blind user being helped, read from the launch extras, and closes on the
 * end button.
 */
package com.valsato.help.remote;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valsato.help.BaseActivity;
import com.valsato.help.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The accepted request: opened with VolunteerDialogActivity's extras, whose
 * "notification_extra_data" JSON names the blind user being helped.
 */
@ContentView(R.layout.activity_remote_volunteer)
public class RemoteVolunteerActivity extends BaseActivity {

    @ViewInject(R.id.tv_remote_volunteer_name)
    private TextView nameTv;

    @Event(R.id.btn_remote_volunteer_end)
    private void end(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a JSON object, and its "name" field is shown after the label.
        String data = getIntent().getStringExtra("notification_extra_data");
        nameTv.setText("正在帮助：" + JSON.parseObject(data).getString("name"));
    }
}
