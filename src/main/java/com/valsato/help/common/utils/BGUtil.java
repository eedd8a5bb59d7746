/*
 * Starts and stops one background service through a single reusable Intent. An int "tag" extra
 * picks the mode: 3 with a friend token, 2 without one.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsato.help.service.BGService;

public class BGUtil {
    private Context mContext;
    private Intent bgService;

    public BGUtil(Context context) {
        this.mContext = context;
        bgService = new Intent(mContext, BGService.class);
    }

    /**
     * Catches the exceptions startService can throw, such as when the system refuses a start from
     * the background, and only prints them.
     */
    private void safeStart() {
        try {
            mContext.startService(bgService);
        } catch (IllegalStateException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启视障的好友间通话后台服务
     *
     * @param aimToken 当前视障需要发起通话的好友的token
     */
    public void startFriendBGService(String aimToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", 3);
        bundle.putString("token", aimToken);
        bgService.putExtras(bundle);
        safeStart();
    }

    /**
     * 开启视障的志愿者通话后台服务
     */
    public void startVolunteerBGService() {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", 2);
        // putExtras merges into the shared Intent, so a "token" left by an earlier friend call is
        // still present when this call starts the service.
        bgService.putExtras(bundle);
        safeStart();
    }

    /**
     * 停止后台服务
     */
    public void stopBGService() {
        mContext.stopService(bgService);
    }
}
