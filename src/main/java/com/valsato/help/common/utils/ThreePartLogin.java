/*
 * Runs third-party login through ShareSDK. login first clears any valid stored authorization, sets
 * SSOSetting(false), attaches the listener and calls showUser(null), so the user data arrives at
 * that listener. getUserInfo makes the same showUser call without clearing the stored account.
 */
package com.valsato.help.common.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class ThreePartLogin {
    public void login(String platformName, PlatformActionListener listener) {
        // Clearing first means login always starts a fresh authorization, even when a valid token
        // is already stored.
        logout(platformName);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }

    public void getUserInfo(String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }

    public void logout(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // removeAccount runs only while the stored authorization is valid; otherwise logout does
        // nothing.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
    }
}
