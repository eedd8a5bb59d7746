/*
 * Shows a web page such as the user agreement inside a WebView, with a title bar and a back
 * control that closes the screen. The URL and title come from the launching intent's extras, and
 * each falls back to the fixed terms page and the user-agreement string when it is missing.
 */
package com.valsato.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_term)
public class TermActivity extends BaseActivity {

    @ViewInject(R.id.wv_term)
    private WebView termView;
    @ViewInject(R.id.tv_term_title)
    private TextView titleTv;

    @Event(R.id.rl_term_back)
    private void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("webview_url");
        String title = getIntent().getStringExtra("webview_title");

        // Lets a plain start with no extras still open the terms page; ThreePartBindActivity
        // passes this same URL explicitly.
        if (url == null) {
            url = "https://www.service-host.example/term.html";
        }

        if (title == null) {
            title = getString(R.string.term_title_user_agreement);
        }

        titleTv.setText(title);

        // Loading the URL itself and returning true keeps every followed link inside this WebView
        // instead of handing it to another app.
        termView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;
            }
        });

        // Drop the JavaScript bridges the system WebView may expose by default
        termView.removeJavascriptInterface("searchBoxJavaBridge_");
        termView.removeJavascriptInterface("accessibility");
        termView.removeJavascriptInterface("accessibilityTraversal");
        // Stops the WebView from offering to save form passwords and from reading local files.
        termView.getSettings().setSavePassword(false);
        termView.getSettings().setAllowFileAccess(false);
        termView.loadUrl(url);
    }
}
