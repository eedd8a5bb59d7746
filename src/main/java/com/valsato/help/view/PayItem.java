/*
 * A selectable payment row showing an icon, a title and a checkbox, inflated into a
 * ConstraintLayout. XML attributes give the initial icon, title and checked state. A click on the
 * row checks the box but does not uncheck it. Any one-of-many choice across several rows must be
 * handled by the owner through the checked-change listener.
 */
package com.valsato.help.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valsato.help.R;

/**
 * 支付条目
 */
public class PayItem extends ConstraintLayout {

    // 支付图标
    private ImageView payIconView;
    // 支付标题
    private TextView payTitleView;
    // 选中CheckBox
    private CheckBox payCheckBox;

    public PayItem(Context context) {
        // Passing null attributes leads to the full constructor reading no values, so the icon and
        // title are null and the box starts unchecked.
        this(context, null);
    }

    public PayItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * An absent checked attribute reads as false. A missing icon or title passes null, which clears
     * the image or shows empty text.
     */
    public PayItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The views must be looked up before the setters below write into them.
        init(context);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PayItem, defStyleAttr, 0);
        Drawable icon = ta.getDrawable(R.styleable.PayItem_pi_icon);
        String title = ta.getString(R.styleable.PayItem_pi_title);
        boolean isChecked = ta.getBoolean(R.styleable.PayItem_pi_checked, false);
        // The pool-backed TypedArray is released once all three values are read.
        ta.recycle();

        setIcon(icon);
        setTitle(title);
        // This runs before any listener can be attached, so the initial state never reaches a
        // checked-change listener.
        setChecked(isChecked);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View container = inflater.inflate(R.layout.item_pay, this);

        payIconView = container.findViewById(R.id.iv_pay_icon);
        payTitleView = container.findViewById(R.id.tv_pay_title);
        payCheckBox = container.findViewById(R.id.cb_pay_check);

        // A row click sets the box to checked, and CompoundButton notifies its listener only when
        // the state actually changes. A click on an already checked row therefore fires nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payCheckBox.setChecked(true);
            }
        });
    }

    /**
     * 返回是否选中
     *
     * @return true-选中; false-反选
     */
    public boolean isChecked() {
        return payCheckBox.isChecked();
    }

    /**
     * 设置是否选中
     *
     * @param isChecked true-选中; false-反选
     */
    public void setChecked(boolean isChecked) {
        payCheckBox.setChecked(isChecked);
    }

    public void setIcon(Bitmap bitmap) {
        payIconView.setImageBitmap(bitmap);
    }

    public void setIcon(Drawable drawable) {
        payIconView.setImageDrawable(drawable);
    }

    public void setIcon(int payIconId) {
        payIconView.setImageResource(payIconId);
    }

    /**
     * The listener fires on row clicks, on direct taps on the box, and on setChecked calls that
     * change the state.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        payCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setTitle(String title) {
        payTitleView.setText(title);
    }

    /**
     * Takes a string resource id, not a number to display.
     */
    public void setTitle(int payTitle) {
        payTitleView.setText(payTitle);
    }

}
