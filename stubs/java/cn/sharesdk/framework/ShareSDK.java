package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's entry point (third-party sign-in and sharing service, not rebuilt):
 * one Platform per name for the process, so an authorisation lasts until removeAccount.
 */
public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        return PLATFORMS.computeIfAbsent(name, Platform::new);
    }
}
