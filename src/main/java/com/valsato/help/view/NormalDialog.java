/*
 * A dialog configured through chained setters that only store values; updateData pushes them into
 * the views. updateData runs in onCreate right after the layout is set and again on every show.
 * Setter calls made before show therefore take effect on that show, while calls on a dialog
 * already showing wait for the next show. Exactly one button mode is visible at a time, either a
 * pair of buttons or a single button, chosen by showDoubleBtn or showSingleBtn.
 */
package com.valsato.help.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsato.help.R;

public class NormalDialog extends Dialog {
    private String content = "";
    private String doubleBtnLeftTitle = "";
    private String doubleBtnRightTitle = "";
    private String singleBtnTitle = "";
    private View.OnClickListener doubleBtnLeftListener = null;
    private View.OnClickListener doubleBtnRightListener = null;
    private View.OnClickListener singleBtnListener = null;
    private LinearLayout rootView;
    private TextView titleTv;
    /**
     * A width of -1, or any value not above 0, means no border stroke.
     */
    private int borderWidth = -1;
    private int borderColor = Color.TRANSPARENT;
    private TextView msgTv;
    /**
     * The two-button layout is the default until showSingleBtn is called.
     */
    private boolean showDoubleBtn = true;
    private LinearLayout doubleBtnLayout;
    private Button doubleBtnLeft;
    private Button doubleBtnRight;
    private Button singleBtn;
    private boolean hideTitle = false;
    private LinearLayout titleBar;
    private String title = "";
    /**
     * The message text is centered unless setContentGravity gives another Gravity value.
     */
    private int contentGravity = Gravity.CENTER;

    public NormalDialog(Context context) {
        super(context, R.style.NormalDialog);
    }

    /**
     * The views exist only after setContentView, so this is called from onCreate and must precede
     * updateData.
     */
    private void initView() {
        rootView = findViewById(R.id.normal_dialog_root);
        titleBar = findViewById(R.id.tv_normal_dialog_titlebar);
        titleTv = findViewById(R.id.tv_normal_dialog_title);
        msgTv = findViewById(R.id.tv_normal_dialog_msg);
        doubleBtnLayout = findViewById(R.id.btn_normal_dialog_double);
        doubleBtnLeft = findViewById(R.id.btn_normal_dialog_btn1);
        doubleBtnRight = findViewById(R.id.btn_normal_dialog_btn2);
        singleBtn = findViewById(R.id.btn_normal_dialog_single);
    }

    /**
     * Requires initView to have run; the view fields are null before the dialog's first onCreate.
     */
    private void updateData() {

        // 按钮
        if (showDoubleBtn) {
            doubleBtnLayout.setVisibility(View.VISIBLE);
            singleBtn.setVisibility(View.GONE);
        } else {
            doubleBtnLayout.setVisibility(View.GONE);
            singleBtn.setVisibility(View.VISIBLE);
        }

        // border
        if (borderWidth > 0) {
            if (borderColor == -1) {
                borderColor = Color.parseColor("#e0e0e0");
            }

            ((GradientDrawable) rootView.getBackground()).setStroke(borderWidth, borderColor);
        } else {
            ((GradientDrawable) rootView.getBackground()).setStroke(0, 0);
        }

        // 标题、内容、按钮
        titleTv.setText(title);
        msgTv.setText(content);
        doubleBtnLeft.setText(doubleBtnLeftTitle);
        doubleBtnRight.setText(doubleBtnRightTitle);
        singleBtn.setText(singleBtnTitle);
        msgTv.setGravity(contentGravity);

        // 按钮点击事件
        if (doubleBtnLeftListener != null) {
            doubleBtnLeft.setOnClickListener(doubleBtnLeftListener);
        }
        if (doubleBtnRightListener != null) {
            doubleBtnRight.setOnClickListener(doubleBtnRightListener);
        }
        if (singleBtnListener != null) {
            singleBtn.setOnClickListener(singleBtnListener);
        }

        // Hiding removes the whole title bar, not just the title text.
        if (hideTitle) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void hide() {
        super.hide();
    }

    public NormalDialog hideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal);
        initView();
        updateData();
    }

    /**
     * The width is in pixels, as GradientDrawable.setStroke takes it.
     */
    public NormalDialog setBorder(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        return this;
    }

    public NormalDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Takes a Gravity constant, which is applied to the message text.
     */
    public NormalDialog setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
        return this;
    }

    public NormalDialog setDoubleBtnLeftClickListener(View.OnClickListener doubleBtnLeftListener) {
        this.doubleBtnLeftListener = doubleBtnLeftListener;
        return this;
    }

    public NormalDialog setDoubleBtnLeftText(String doubleBtnLeftText) {
        this.doubleBtnLeftTitle = doubleBtnLeftText;
        return this;
    }

    public NormalDialog setDoubleBtnRightClickListener(View.OnClickListener doubleBtnRightListener) {
        this.doubleBtnRightListener = doubleBtnRightListener;
        return this;
    }

    public NormalDialog setDoubleBtnRightText(String doubleBtnRightText) {
        this.doubleBtnRightTitle = doubleBtnRightText;
        return this;
    }

    public NormalDialog setSingleBtnClickListener(View.OnClickListener singleBtnListener) {
        this.singleBtnListener = singleBtnListener;
        return this;
    }

    public NormalDialog setSingleBtnText(String singleBtnText) {
        this.singleBtnTitle = singleBtnText;
        return this;
    }

    public NormalDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * This mode and showSingleBtn set the same flag, so the last call before show wins.
     */
    public NormalDialog showDoubleBtn() {
        showDoubleBtn = true;
        return this;
    }

    public NormalDialog showSingleBtn() {
        showDoubleBtn = false;
        return this;
    }

    @Override
    public void show() {
        // super.show comes first because on the first show it runs onCreate, which builds the
        // views updateData writes into; on that first show updateData therefore runs twice.
        super.show();
        updateData();
    }

}
