/*
 * Builds the splash ad screen in code: a full-screen ad image, a skip button at the top right and
 * a logo at the bottom right. Clicking the image notifies the callbacks and, when an activity is
 * set and not finishing, opens the ad's link in H5Activity or passes it to DownloadService. Click,
 * skip and close go to reportEvent as codes 2, 3 and 4, and nothing is reported while adItem is
 * null. Detaching cancels the countdown, reports the close and drops the activity reference.
 */
package com.welvaria.show.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaria.show.R;
import com.welvaria.show.callback.OnAdHelper;
import com.welvaria.show.callback.OnScreenAdCallback;
import com.welvaria.show.service.DownloadService;
import com.welvaria.show.ui.H5Activity;

import adsdk.data.model.bean.AdBean;
import adsdk.internal.core.log.LogUtils;
import adsdk.internal.core.net.EventReporter;

/**
 * 开屏广告view,主要负责广告点击、跳过和上报广告回调等
 */
public class SplashScreenView extends RelativeLayout {

    public long countdownMillis = 5000;
    public CountDownTimer countDownTimer;
    /**
     * Set on the first click so that the helper callback and the click report fire once, while
     * screenAdCallback still hears every click.
     */
    public boolean clicked = false;
    public AdBean adItem;
    public TextView skipButton;
    public ImageView logoImage, backgroundImage;

    /**
     * Must be set and not finishing for a click to navigate; it is cleared on detach.
     */
    public Activity activity;

    public OnScreenAdCallback screenAdCallback;
    public  OnAdHelper adHelper;

    public SplashScreenView(Context context) {
        this(context, null);

    }

    public void setOnAdHelperCallback(OnAdHelper callback) {
        this.adHelper=callback;
    }


    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    /**
     * 初始化skip按钮
     */
    public final void initSkipButton(Context context) {
        // 22 dp converted to pixels for the current display density, used as the top and right
        // margin.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics());

        this.skipButton = new TextView(context);

        // The button is 48 by 22 dp, converted to pixels the same way.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics()));
        skipButton.setLayoutParams(lp);
        // Rules and margins are added after setLayoutParams and still apply, because the view
        // keeps this same params object.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, margin, margin, 0);
        skipButton.setBackgroundResource(R.drawable.gray_circle_shape);
        skipButton.setTextSize(11);
        skipButton.setTextColor(Color.parseColor("#FFFFFF"));
        skipButton.setGravity(Gravity.CENTER);

        skipButton.setText("5 跳过");
        skipButton.setOnClickListener(SplashScreenView.this::onSkipClicked);

        addView(skipButton);
    }


    public final void initViews(Context context) {
        // The background is added first so that the skip button and logo, added after it, draw
        // above it.
        initBackground(context);
        initSkipButton(context);
        //设置logo
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics());
        this.logoImage = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, margin, margin);
        logoImage.setLayoutParams(layoutParams);
        logoImage.setScaleType(ImageView.ScaleType.CENTER);
        logoImage.setImageResource(R.drawable.ic_logo);
        addView(logoImage);
    }

    /**
     * 初始化广告图view
     */
    public final void initBackground(Context context) {
        this.backgroundImage = new ImageView(context);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImage.setLayoutParams(imageLayoutParams);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.setOnClickListener(SplashScreenView.this::onAdClick);
        addView(backgroundImage);
    }

    @Override
    public void onDetachedFromWindow() {
        cancelCountDown();
        reportEvent(4);
        this.activity = null;
        super.onDetachedFromWindow();
    }

    public final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 点击回调
     */
    private void onAdClick(View v) {
        if (screenAdCallback != null) {
            screenAdCallback.onAdClicked("Quads");
        }
        if (!clicked) {
            clicked = true;
            if (adHelper != null) {
                adHelper.onAdClicked("Quads");
            }
            reportEvent(2);//开屏点击上报回调
        }

        if (activity != null && !activity.isFinishing()) {
            // adItem is read here without a null check, so it must be set before the image can be
            // clicked. Skip type 0 opens the URL in H5Activity; any other value sends it to
            // DownloadService along with a toast.
            if (adItem.getSkipType() == 0) {    //H5
                Intent intent = new Intent(activity, H5Activity.class);
                intent.putExtra("webUrl", adItem.getSkipUrlAndroid());
                activity.startActivity(intent);
            } else {  //下载安装
                Toast.makeText(activity.getApplicationContext(), "开始下载apk在顶部任务栏中", Toast.LENGTH_SHORT).show();
                Intent service = new Intent(activity, DownloadService.class);
                service.putExtra("url", adItem.getSkipUrlAndroid());
                activity.startService(service);
            }
        }


    }

    /**
     * 跳过按钮点击回调
     */

    private void onSkipClicked(View v) {
        // Unlike a click, a skip reaches only screenAdCallback, not adHelper.
        cancelCountDown();
        if (screenAdCallback != null) {
            screenAdCallback.onAdTimeSkip("Quads");
        }
        reportEvent(3);
    }


    /**
     * 上报开屏事件
     */
    public final void reportEvent(int eventType) {
        // Returning early with no adItem makes the detach report do nothing on a view that never
        // got an ad.
        if (adItem == null) {
            return;
        }
        LogUtils.debug("开屏回调type：" + eventType);
        // A new reporter is made per event, with a SplashReportCallback bound to this view.
        EventReporter apiManager = new EventReporter();
        apiManager.report(eventType, adItem.getLicense(), new SplashReportCallback(this));
    }
}
