/*
 * A compound row view holding an optional icon, a title and a button, inflated from a layout into
 * this view. The attribute constructor reads the icon, both texts and three colors from XML, with
 * fixed fallbacks, and the setters change each part afterwards. The button background is a shape
 * drawable whose fill color is changed in place. Both the constructor and setButtonBgColor
 * therefore require that background to be a GradientDrawable.
 */
package com.valsato.help.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.help.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * 关联第三方账号条目
 */
public class BindThreePartItem extends PercentRelativeLayout {

    // 标题左边的图标
    private ImageView mIcon;
    // 标题
    private TextView mTitleTv;
    // 标题右边按钮
    private Button mButton;

    /**
     * This code-only constructor reads no attributes, so the icon, texts and colors stay as the
     * inflated layout defines them.
     */
    public BindThreePartItem(Context context) {
        super(context);
        init();
    }

    public BindThreePartItem(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0 to the full constructor, so XML use goes through attribute
        // parsing.
        this(context, attrs, 0);
    }

    public BindThreePartItem(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init must run first because the attribute values below are written into the views it
        // looks up.
        init();

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.BindThreePartItem, defStyleAttr, 0);
        Drawable icon = ta
                .getDrawable(R.styleable.BindThreePartItem_btpi_icon);
        String title = ta
                .getString(R.styleable.BindThreePartItem_btpi_title);
        String buttonTitle = ta
                .getString(R.styleable.BindThreePartItem_btpi_button_text);
        // Fallbacks when an attribute is absent: title #474747, button text #FFFFFF, button fill
        // #09B29B.
        int titleColor = ta.getColor(R.styleable.BindThreePartItem_btpi_title_color,
                Color.parseColor("#474747"));
        int buttonColor = ta.getColor(R.styleable.BindThreePartItem_btpi_button_text_color, Color
                .parseColor("#FFFFFF"));
        int buttonBgColor = ta.getColor(R.styleable.BindThreePartItem_btpi_button_bg_color, Color
                .parseColor("#09B29B"));
        // The TypedArray is returned to the pool once all values are copied out; it must not be
        // read after this.
        ta.recycle();

        // A missing title or button text becomes an empty string, so the view shows blank text.
        if (title == null) {
            title = "";
        }
        if (buttonTitle == null) {
            buttonTitle = "";
        }

        // Without an icon attribute the icon is GONE and takes no space; the setIcon methods only
        // change the image and leave this visibility as it is.
        if (icon != null) {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageDrawable(icon);
        } else {
            mIcon.setVisibility(GONE);
        }

        mTitleTv.setText(title);
        mTitleTv.setTextColor(titleColor);
        mButton.setText(buttonTitle);
        mButton.setTextColor(buttonColor);
        // The background is replaced with bg_bind_btn before the next line casts it, so that
        // resource has to resolve to a GradientDrawable or the cast throws.
        mButton.setBackground(getResources().getDrawable(R.drawable.bg_bind_btn));
        ((GradientDrawable) mButton.getBackground()).setColor(buttonBgColor);
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to this view, and the
        // returned view is this, so the lookups below search those children.
        View view = View.inflate(getContext(), R.layout.item_bind_three_part_account, this);
        mIcon = view.findViewById(R.id.iv_bind_three_part_icon);
        mTitleTv = view.findViewById(R.id.tv_bind_three_part_title);
        mButton = view.findViewById(R.id.tv_bind_three_part_content);
    }

    /**
     * 设置按钮的背景色
     *
     * @param color
     */
    public void setButtonBgColor(int color) {
        ((GradientDrawable) mButton.getBackground()).setColor(color);
    }

    /**
     * 设置按钮点击事件
     *
     * @param l
     */
    public void setButtonClickListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    /**
     * 设置按钮标题
     *
     * @param title
     */
    public void setButtonTitle(String title) {
        mButton.setText(title);
    }

    /**
     * 设置按钮标题颜色
     *
     * @param color
     */
    public void setButtonTitleColor(int color) {
        mButton.setTextColor(color);
    }

    /**
     * 设置标题左边的图标
     *
     * @param resId
     */
    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * 设置标题颜色
     *
     * @param color
     */
    public void setTitleColor(int color) {
        mTitleTv.setTextColor(color);
    }


    public void setIcon(Bitmap bitmap) {
        mIcon.setImageBitmap(bitmap);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

}
