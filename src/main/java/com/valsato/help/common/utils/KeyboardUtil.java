/*
 * Decides whether a touch falls outside an EditText's on-screen box, returning false for any view
 * that is not an EditText.
 */
package com.valsato.help.common.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class KeyboardUtil {
    /**
     * 触摸的位置是否在输入框外
     *
     * @param v     视图
     * @param event 事件
     * @return 触摸的位置是否在输入框外
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds come from getLocationInWindow plus the view's size, and a point on an
            // edge counts as outside. For example, left 100 and width 300 give right 400, so x 250
            // is inside and x 400 is outside.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}
