/*
 * A row showing a title and a content text, inflated from a layout into a PercentRelativeLayout.
 * The attribute constructor sets both texts and colors from XML, falling back to empty text,
 * #474747 for the title and #999999 for the content. The setters change each part afterwards.
 */
package com.valsato.help.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valsato.help.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * 用户信息条目
 */
public class UserInfoItem extends PercentRelativeLayout {

    /**
     * Both fields are filled by init, and every setter requires that it has already run.
     */
    private TextView mTitleTv, mContentTv;

    /**
     * This code-only constructor reads no attributes, so the texts and colors stay as the inflated
     * layout defines them.
     */
    public UserInfoItem(Context context) {
        super(context);
        init();
    }

    public UserInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init runs before the attributes are read because the values below are written into the
        // views it looks up.
        init();

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.UserInfoItem, defStyleAttr, 0);
        String title = ta
                .getString(R.styleable.UserInfoItem_uii_title);
        String content = ta
                .getString(R.styleable.UserInfoItem_uii_content);
        int titleColor = ta.getColor(R.styleable.UserInfoItem_uii_title_color,
                Color.parseColor("#474747"));
        int contentColor = ta.getColor(R.styleable.UserInfoItem_uii_content_color, Color
                .parseColor("#999999"));
        // The values are copied out first, so the pooled array can be returned here.
        ta.recycle();

        // Absent text attributes become empty strings, so the row shows blank text.
        if (title == null) {
            title = "";
        }
        if (content == null) {
            content = "";
        }

        mTitleTv.setText(title);
        mTitleTv.setTextColor(titleColor);
        mContentTv.setText(content);
        mContentTv.setTextColor(contentColor);
    }

    private void init() {
        // Inflating with this as root attaches the layout's children here, and the returned view
        // is this view itself.
        View view = View.inflate(getContext(), R.layout.item_user_info, this);
        mTitleTv = view.findViewById(R.id.tv_user_info_title);
        mContentTv = view.findViewById(R.id.tv_user_info_content);
    }

    /**
     * 设置条目内容
     *
     * @param content
     */
    public void setContent(String content) {
        mContentTv.setText(content);
    }

    /**
     * 设置条目内容颜色
     *
     * @param color
     */
    public void setContentColor(int color) {
        mContentTv.setTextColor(color);
    }

    /**
     * 设置条目标题
     *
     * @param title
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * 设置条目标题颜色
     *
     * @param color
     */
    public void setTitleColor(int color) {
        mTitleTv.setTextColor(color);
    }

}
