/*
 * Wraps VideoView playback of a reward video ad and ties it to a play-time timer and to the reward
 * screen. The constructor attaches the player listeners once. When the player is prepared, it
 * starts playback, sets maxCountTime from the video duration and updates the reward activity. When
 * the first frame renders, the timer is created. Pause and resume save and restore the position
 * and freeze or restart the timer, while error and completion clear that state, cancel the timer
 * and notify the static ad callbacks.
 */
package com.welvaria.show.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.welvaria.show.callback.OnRewardVideoAdCallback;
import com.welvaria.show.callback.OnSimpleAdCallback;
import com.welvaria.show.ui.RewardShowActivity;
import com.welvaria.show.ui.RewardShowAdCallback;
import com.welvaria.show.util.DialogUtils;

import adsdk.internal.core.event.CountTimer;
import adsdk.internal.core.event.PlayCountTimer;
import adsdk.internal.core.listener.FinishDialogListener;
import adsdk.internal.core.storage.SpStore;

/**
 * 对VideoView的封装
 */
public class ADVideoView extends VideoView {

    public interface InnerCallback {

    }

    /**
     * Set only through setOnADVideoViewInnerCallback; when null, the prepared, error and
     * completion handlers skip all activity and callback work. Any value must be a
     * RewardShowAdCallback, since the prepared and completion handlers cast it.
     */
    public InnerCallback innerCallback;
    public boolean listenersAttached = false;
    public CountTimer countTimer;
    /**
     * Timer length in milliseconds; while it is 0, no timer is created on rendering start.
     */
    public long maxCountTime = 0;
    /**
     * Position in milliseconds saved by pausePlayback; -1 means nothing to restore, and error and
     * completion reset it to that.
     */
    public int pausedPosition = -1;
    public String adTag;

    public ADVideoView(Context context) {
        this(context, null);
    }

    public ADVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupListeners();
    }

    /**
     * 暂停播放
     */

    public void pausePlayback() {
        // The position is saved before pausing so that resumePlayback and onPrepared can seek back
        // to it.
        pausedPosition = this.getCurrentPosition();
        if (this.isPlaying()) {
            this.pause();
        }
        CountTimer timer = this.countTimer;
        if (timer != null) {
            // Freezes the timer by removing pending message 1 and adding the time since its last
            // tick to elapsedTime before passing the total to updateElapsed; a last tick at 10000
            // ms and a current time of 10400 ms adds 400 ms.
            synchronized (timer) {
                timer.handler.removeMessages(1);
                long lastTime = timer.lastTickTime;
                timer.lastTickTime = SystemClock.elapsedRealtime();
                timer.elapsedTime += timer.lastTickTime - lastTime;
                timer.updateElapsed(timer.elapsedTime);
            }
        }
    }


    /**
     * 绑定监听器，只会执行一次
     */
    @SuppressLint("NewApi")
    public final void setupListeners() {
        if (listenersAttached) {
            return;
        }
        listenersAttached = true;
        this.setOnPreparedListener(this::onPrepared);
        this.setOnInfoListener(this::onPlayingInfo);
        this.setOnErrorListener(this::onPlaybackError);
        this.setOnCompletionListener(this::onPlaybackCompleted);
    }

    /**
     * 恢复播放，回到暂停的位置并继续计时
     */
    public void resumePlayback() {
        // With -1 there is no seek and playback continues from the player's current position.
        if (pausedPosition >= 0) {
            this.seekTo(pausedPosition);
        }
        this.start();
        if (countTimer != null) {
            countTimer.start();
        }
    }

    public void setMaxCountTimeDuration(long duration) {
        this.maxCountTime = duration;
    }

    /**
     * onInfo回调中，what是状态码，extra是附加码；
     * 收到 3 (MEDIA_INFO_VIDEO_RENDERING_START) 时开始计时
     */
    private boolean onPlayingInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // The timer is built once per playback and stays until cancelTimer clears the field;
            // it also needs maxCountTime already set, which onPrepared does from the duration.
            if (countTimer == null && maxCountTime > 0) {
                countTimer = new PlayCountTimer(this, maxCountTime, 1000);
                countTimer.start();
            }
        }
        return false;
    }

    /**
     * 取消计时狗
     */
    public void cancelTimer() {
        CountTimer timer = this.countTimer;
        if (timer != null) {
            // The flag and the message removal happen under the timer's lock, the same lock
            // pausePlayback takes. The field is then nulled so a later rendering start can build a
            // new timer.
            synchronized (timer) {
                timer.cancelled = true;
                timer.handler.removeMessages(1);
            }
            countTimer = null;
        }
    }

    /**
     * 准备就绪
     */
    private void onPrepared(MediaPlayer mediaPlayer) {
        // A saved position above 0 means playback is coming back after a pause, so it only resumes
        // and skips the first-show setup and reporting below.
        if (pausedPosition > 0) {
            this.resumePlayback();
            return;
        }
        this.start();
        if (innerCallback != null) {
            RewardShowActivity activity = ((RewardShowAdCallback) innerCallback).activity;
            activity.loadingView.setVisibility(View.GONE);
            // The duration is cut to whole seconds and that value sets the timer length: 15800 ms
            // gives 15 s and a maxCountTime of 15000 ms.
            activity.videoSeconds = activity.videoView.getDuration() / 1000;
            activity.videoView.setMaxCountTimeDuration(activity.videoSeconds * 1000);
            activity.countdownText.setVisibility(View.VISIBLE);
            activity.countdownText.setText("倒计时 " + activity.videoSeconds + "s");
            activity.closeView.setVisibility(View.INVISIBLE);
            activity.setPlayState(2);
            OnSimpleAdCallback rewardCallback = RewardShowActivity.rewardVideoCallback;
            if (rewardCallback != null) {
                rewardCallback.onAdShow("Quads");
            }
            OnSimpleAdCallback helperCallback = RewardShowActivity.adHelperCallback;
            if (helperCallback != null) {
                helperCallback.onAdShow("Quads");
            }
            activity.reportEvent(1);
            SpStore.save("last_reward_id", activity.adInfo.getId());
        }
    }

    /**
     * @return false表示未处理，系统会继续回调onCompletion
     */
    private boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        // Clearing the position and the timer keeps a later prepare from resuming or timing the
        // failed playback.
        pausedPosition = -1;
        cancelTimer();
        // The message stays empty for codes not matched below, such as MEDIA_ERROR_UNKNOWN with
        // another extra; every case is reported as error code 1003.
        String msg = "";
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) { //100
            msg = "网络服务错误";
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {   //1
            if (extra == MediaPlayer.MEDIA_ERROR_IO) {  //-1004
                msg = "网络文件错误";
            } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) { //-110
                msg = "网络超时";
            } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                msg = "不支持的视频类型";
            }
        }
        if (innerCallback != null) {
            OnSimpleAdCallback rewardCallback = RewardShowActivity.rewardVideoCallback;
            if (rewardCallback != null) {
                rewardCallback.onAdError("Quads", String.valueOf(1003), msg);
            }
            OnSimpleAdCallback helperCallback = RewardShowActivity.adHelperCallback;
            if (helperCallback != null) {
                helperCallback.onAdError("Quads", String.valueOf(1003), msg);
            }
        }
        return false;
    }

    /**
     * Resets the saved position and timer. Only when innerCallback is set does it tell the reward
     * activity, hide its close view, replace its info dialog with the finish dialog built from the
     * ad's logo, name, detail and star values, and call onVideoComplete.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        pausedPosition = -1;
        cancelTimer();
        if (innerCallback != null) {
            RewardShowActivity activity = ((RewardShowAdCallback) innerCallback).activity;
            RewardShowActivity.onVideoEnd(activity);
            activity.closeView.setVisibility(View.INVISIBLE);
            activity.infoDialog.dismiss();
            DialogUtils.VideoFinishDialog(activity, activity.adInfo.getLogo(), activity.adInfo.getContentName(),
                    activity.adInfo.getContentDetail(), activity.adInfo.getStar(), new FinishDialogListener(activity));
            OnRewardVideoAdCallback rewardCallback = RewardShowActivity.rewardVideoCallback;
            if (rewardCallback != null) {
                rewardCallback.onVideoComplete("Quads");
            }
        }
    }

    public void setOnADVideoViewInnerCallback(InnerCallback callback) {
        this.innerCallback = callback;
    }


    public static int getPlaySeconds(ADVideoView view) {
        return view.getCurrentPlaySeconds();
    }

    /**
     * 获得当前播放秒数
     */
    private int getCurrentPlaySeconds() {
        // Whole seconds played: 75000 ms gives 75.
        return this.getCurrentPosition() / 1000;
    }


}
