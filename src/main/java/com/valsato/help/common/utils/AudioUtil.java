/*
 * Wraps the system AudioManager for one stream type fixed at construction, so each call reads or
 * changes that stream only. The constructor caches the stream's maximum, which setVolumeValue uses
 * for clamping. If the service lookup returns null, the maximum stays -1 and an error is logged.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioUtil {
    private final String TAG = "AudioUtil";
    private AudioManager mAudioManager;
    private final int mStreamType;
    private int mMaxVolume = -1;

    public AudioUtil(Context mContext, int mStreamType) {
        this.mStreamType = mStreamType;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mMaxVolume = mAudioManager.getStreamMaxVolume(this.mStreamType);
        } else {
            Log.e(TAG, "Can Not Get AudioManager", new Throwable("Can Not Get AudioManager"));
        }
    }

    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(mStreamType);
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    public boolean isMute() {
        return mAudioManager.getStreamVolume(mStreamType) == 0;
    }

    public void setMute(boolean state) {
        mAudioManager.setStreamMute(mStreamType, state);
    }

    /**
     * With a maximum of 15, a request of 20 is set as 15 and a request of -3 as 0; flag 0 shows no
     * volume UI.
     */
    public void setVolumeValue(int volumeValue) {
        if (volumeValue > mMaxVolume) {
            volumeValue = mMaxVolume;
        } else if (volumeValue < 0) {
            volumeValue = 0;
        }
        mAudioManager.setStreamVolume(mStreamType, volumeValue, 0);
    }

    public void toggleMute() {
        // Mutes when the level is nonzero and unmutes when it is 0, so the choice follows the
        // current level, not a stored mute state.
        mAudioManager.setStreamMute(mStreamType, mAudioManager.getStreamVolume(mStreamType) != 0);
    }

    public void volumeDown() {
        mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeUp() {
        mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }
}
