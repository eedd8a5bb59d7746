/*
 * Gives every screen its shared setup. onCreate injects the layout, views and click handlers with
 * xUtils, then builds one speech engine and one page tracker for this activity. The tracker
 * follows onResume and onPause, and the speech engine is shut down in onDestroy. Key presses are
 * spoken only while the stored role is blind. A tap outside the focused input hides the soft
 * keyboard, and the touch is then passed on as usual.
 */
package com.valsato.help;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.valsato.help.common.utils.KeyListenerTTS;
import com.valsato.help.common.utils.KeyboardUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.MTAUtil;
import com.valsato.help.common.utils.TTSUtil;

import org.xutils.x;

/**
 * Base of every screen: xUtils injection (@ContentView, @ViewInject, @Event), speech, page
 * tracking, key speaking for blind users and hiding the soft keyboard on a touch outside the input.
 */
public class BaseActivity extends FragmentActivity {

    protected TTSUtil ttsUtil;

    protected MTAUtil mtaUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes after super.onCreate, and subclasses can use their injected fields only
        // once this onCreate has returned.
        x.view().inject(this);
        // Each activity gets its own speech engine, released in onDestroy, so a screen never
        // speaks through another screen's engine.
        ttsUtil = new TTSUtil(this);
        mtaUtil = new MTAUtil(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mtaUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mtaUtil.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 视障者按下按键时播报按键
        if (event.getAction() == KeyEvent.ACTION_DOWN && LocalDataUtils.getInt(this, "character") == 1) {
            // Only ACTION_DOWN is spoken, so one press is heard once rather than on both down and
            // up. The stored "character" value 1 is the blind role.
            KeyListenerTTS.speak(event, ttsUtil);
        }
        // The key is always handed on, so speaking it never takes it away from the views.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击输入框以外的区域时隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The focused view's window token tells the input method which window's keyboard
                // to close.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // The touch is still dispatched after the keyboard is hidden, so the tapped view reacts to
        // it normally.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ttsUtil.shutdown();
    }
}
