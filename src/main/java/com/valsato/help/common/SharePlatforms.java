/*
 * Collects the ShareSDK platform names for QQ, Sina Weibo and WeChat, which are passed to
 * ShareSDK.getPlatform.
 */
package com.valsato.help.common;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class SharePlatforms {
    public static final String QQ = cn.sharesdk.tencent.qq.QQ.NAME;
    public static final String WEIBO = SinaWeibo.NAME;
    public static final String WECHAT = Wechat.NAME;
}
