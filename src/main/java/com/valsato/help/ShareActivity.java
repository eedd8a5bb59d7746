/*
 * Offers sharing to QQ, WeChat and Weibo, choosing ShareUtil.blindShare when the stored character
 * value is 1 and volunteerShare otherwise. All three share calls use one callback, which logs the
 * matching share event through mtaUtil and closes the screen on success; the same character test
 * decides in onCreate whether the commit button is shown.
 */
package com.valsato.help;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;

import com.valsato.help.common.SharePlatforms;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ShareUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {

    /**
     * Visible only when character is not 1; onCreate sets this.
     */
    @ViewInject(R.id.btn_share_commit)
    private Button commitBtn;

    /**
     * Tapping the comment commit image only closes the screen; nothing is sent from here.
     */
    @Event(R.id.imv_comment_commit)
    private void commentCommit(View v) {
        finish();
    }

    @Event(R.id.imv_share_qq)
    private void shareToQQ(View v) {
        // A character of 1 selects the blind share content; any other stored value takes the
        // volunteer path.
        if (LocalDataUtils.getInt(this, "character") == 1){
            ShareUtil.blindShare(SharePlatforms.QQ,callback);
        } else {
            ShareUtil.volunteerShare(SharePlatforms.QQ,callback);
        }
    }

    @Event(R.id.imv_share_weixin)
    private void shareToWechat(View v) {
        if (LocalDataUtils.getInt(this, "character") == 1){
            ShareUtil.blindShare(SharePlatforms.WECHAT,callback);
        } else {
            ShareUtil.volunteerShare(SharePlatforms.WECHAT,callback);
        }
    }

    @Event(R.id.imv_share_weibo)
    private void shareToWeibo(View v) {
        if (LocalDataUtils.getInt(this, "character") == 1){
            ShareUtil.blindShare(SharePlatforms.WEIBO,callback);
        } else {
            ShareUtil.volunteerShare(SharePlatforms.WEIBO,callback);
        }
    }

    /**
     * Shared by all three share methods. character is read again when the share succeeds, so the
     * logged event follows the value stored at that moment rather than at tap time.
     */
    private ShareUtil.ShareCallback callback = new ShareUtil.ShareCallback() {
        @Override
        public void onSuccess(Platform platform) {
            if (LocalDataUtils.getInt(ShareActivity.this, "character") == 1) {
                mtaUtil.onBlindShared();
            } else {
                mtaUtil.onVolunteerShared();
            }
            ShareActivity.this.finish();
        }

        // Cancel and error do nothing, so the screen stays open and another platform can be tried.
        @Override
        public void onCancel(Platform platform) {

        }

        @Override
        public void onError(Platform platform, Throwable t) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same test as the share methods, so the commit button appears only alongside the
        // volunteer share path.
        if (LocalDataUtils.getInt(this, "character") == 1) {
            commitBtn.setVisibility(View.GONE);
        } else {
            commitBtn.setVisibility(View.VISIBLE);
        }
    }
}
