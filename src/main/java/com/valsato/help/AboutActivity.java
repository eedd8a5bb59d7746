/*
 * Shows the app's label and its version name, both read from the installed package, and closes
 * when the bar's back arrow is tapped.
 */
package com.valsato.help;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于: the app's name and version name, read from the package.
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_about_name)
    private TextView nameTv;

    @ViewInject(R.id.tv_about_version)
    private TextView versionTv;

    @Event(R.id.tv_back_bar_back)
    private void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call must come first, because BaseActivity.onCreate injects the layout and the two
        // TextViews, and they are null until then.
        super.onCreate(savedInstanceState);
        nameTv.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // Flag 0 asks for no extra package data. If the lookup fails, the stack trace is
            // printed and the version view keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTv.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
