/*
 * Shows a list of banner ads as ViewPager pages and reports their show and close events. The pager
 * adapter serves the views in pageViews, and page selection drives the show callbacks and exposure
 * reports. reportAdsClosed sends a close event for each ad and then nulls adList, which also stops
 * any later reportAdEvent call. Both onDetachedFromWindow and release run it, so the close events
 * go out only once. release then drops the handler, pager, page and activity references.
 */
package com.welvaria.show.widget;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvaria.show.callback.OnAdHelper;
import com.welvaria.show.callback.OnSimpleAdCallback;

import adsdk.data.model.bean.AdBean;
import adsdk.internal.core.dialog.AdDialog;
import adsdk.internal.core.event.BannerDialogCallback;
import adsdk.internal.core.log.LogUtils;
import adsdk.internal.core.net.EventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * banner展示View
 */
public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Page display time in milliseconds; it stays 10000 until setDelay replaces it.
     */
    public long delayMillis = 10000;

    public BannerPagerAdapter pagerAdapter;
    public ViewGroup container;
    public AdDialog adDialog;
    public Handler handler;
    public NoDragViewPager viewPager;
    public Runnable scrollRunnable;
    public List<AdBean> adList;
    public WeakReference<Activity> activityRef;
    public List<View> pageViews;
    public OnSimpleAdCallback adCallback;
    public OnAdHelper adHelperCallback;


    public int currentPage = 0;
    public Set<String> clickedIds = new HashSet<>();
    public Set<String> exposedIds = new HashSet<>();

    public BannerView(Activity activity) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
        this.pageViews = new ArrayList<>();
    }

    /**
     * 设置展示秒数
     *
     * @param showSecond 秒数
     */

    public void setDelay(int showSecond) {
        // Zero or negative input falls back to 8 seconds: 0 gives 8000 ms, and 3 gives 3000 ms.
        showSecond = showSecond <= 0 ? 8 : showSecond;
        this.delayMillis = showSecond * 1000;
    }

    public void setOnAdHelperCallback(OnAdHelper callback) {
        this.adHelperCallback = callback;
    }

    public static void dispatchAdError(BannerView view, int code, String msg) {
        view.notifyAdError(code, msg);
    }

    /**
     * 回调广告错误
     */
    public final void notifyAdError(int code, String msg) {
        if (adCallback != null) {
            adCallback.onAdError("Quads", String.valueOf(code), msg);
        }
        if (adHelperCallback != null) {
            adHelperCallback.onAdError("Quads", String.valueOf(code), msg);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.print(LogUtils.TAG, "banner view 销毁");
        reportAdsClosed();
        super.onDetachedFromWindow();
    }

    /**
     * 上报广告展示回调，同时记录已展示过的广告
     *
     * @param pos 位置
     */

    @Override
    public void onPageSelected(int pos) {
        this.currentPage = pos;
        // The page index pos is used directly as an index into adList, so the two lists must line
        // up.
        if (adList != null && adList.size() > 0) {
            if (adCallback != null) {
                adCallback.onAdShow("Quads");
            }
            final AdBean item = adList.get(pos);

            // exposedIds makes the helper callback and the exposure report happen only the first
            // time each ad id is shown, while adCallback above fires on every selection.
            if (!exposedIds.contains(item.getId())) {
                LogUtils.debug("当前展示banner：" + item.getId() + " ,p=" + pos);
                exposedIds.add(item.getId());
                if (adHelperCallback != null) {
                    adHelperCallback.onAdShow("Quads");
                }
                //上报广告曝光接口
                reportAdEvent(1, item.getLicense());
            }
        }
    }

    /**
     * 显示广告弹窗
     */

    public static void showDialog(BannerView view) {
        // The dialog is built on the first call, using the weakly held activity, and is reused
        // afterwards; show is skipped while it is already showing.
        if (view.adDialog == null) {
            view.adDialog = new AdDialog(view.activityRef.get(), null);
            view.adDialog.adCallback = new BannerDialogCallback(view);

        }
        if (!view.adDialog.isShowing()) {
            view.adDialog.show();
        }
    }

    /**
     * 释放资源引用
     */

    public void release() {
        // Close events go out first because they need adList, which reportAdsClosed then clears.
        reportAdsClosed();
        if (handler != null) {
            handler.removeCallbacks(scrollRunnable);
            handler.removeCallbacksAndMessages(scrollRunnable);
            scrollRunnable = null;
            handler = null;
        }

        if (viewPager != null) {
            viewPager = null;
            this.pagerAdapter = null;
        }
        if (pageViews != null) {
            pageViews = null;

        }
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * 广告关闭
     */
    public final void reportAdsClosed() {
        if (adList != null) {
            // Each report is sent while adList is still set; nulling it before the loop would make
            // reportAdEvent drop every one.
            for (AdBean item : adList) {
                reportAdEvent(4, item.getLicense());
            }
            adList = null;
        }
    }

    /**
     * 上报广告事件
     *
     * @param event   1.展示 2.点击 4.关闭
     * @param license 业务数据
     */

    public final void reportAdEvent(int event, String license) {
        // A null adList means the ads were already closed, so the event is dropped.
        if (adList == null) {
            return;
        }
        // A new reporter is made per event, with a BannerReportCallback bound to this view.
        EventReporter apiManager = new EventReporter();
        apiManager.report(event, license, new BannerReportCallback(this));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 once release has dropped pageViews.
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so keys are compared by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View pageView = pageViews.get(position);
            // The click listener is set again on each instantiation and carries the page position.
            pageView.setOnClickListener(new BannerPageClickListener(this, position));
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
