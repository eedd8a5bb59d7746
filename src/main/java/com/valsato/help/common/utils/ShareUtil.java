/*
 * Shares app content in two ways. The share2Platform overloads and their wrappers go through
 * ShareSDK: they fill a ShareParams with title, text, image and link, attach a listener that
 * toasts the outcome and forwards it to an optional ShareCallback, then call share on the named
 * platform. share instead sends a plain ACTION_SEND intent straight to a QQ, WeChat, Moments or
 * Weibo activity, after isAvilible confirms the target package is installed. The CHANNEL_ and
 * TYPE_ constants are used only by that intent path.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;
import java.util.List;

public class ShareUtil {
    /**
     * These values are read only by share(); the ShareSDK path names its platforms by string
     * instead.
     */
    public static final int CHANNEL_QQ = 1;
    public static final int CHANNEL_WECHAT = 2;
    public static final int CHANNEL_WEIBO = 3;
    public static final int CHANNEL_WECHAT_MOMENTS = 4;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    private static final String SHARE_TITLE = "小艾帮帮 Eye-Coming";
    private static final String SHARE_CONTENT_DEFAULT = "小艾帮帮，爱与你同行\nEye-Coming，让我来做你的眼";
    private static final String SHARE_CONTENT_BLIND = "我是视障者，正在使用小艾帮帮，与所有视障朋友一起分享";
    private static final String SHARE_CONTENT_VOLUNTEER = "我是小艾帮帮志愿者，一起来协助视障者独立自由地工作生活";

    /**
     * This value starts with "http", so the wrappers always pass it to setImageUrl and never treat
     * it as a local path.
     */
    private static final String SHARE_LOGO_PATH = "https://www.app.example/img/share-log.png";

    private static final String SHARE_LINK = "http://a.app.qq.com/o/simple.jsp?pkgname=com.valsato.help";

    /**
     * The three wrappers differ only in body text; title, logo and link are the same for all of
     * them.
     */
    public static void defaultShare(String platform, ShareCallback callback) {
        share2Platform(platform, SHARE_TITLE, SHARE_CONTENT_DEFAULT, SHARE_LOGO_PATH, SHARE_LINK, callback);
    }

    public static void blindShare(String platform, ShareCallback callback) {
        share2Platform(platform, SHARE_TITLE, SHARE_CONTENT_BLIND, SHARE_LOGO_PATH, SHARE_LINK, callback);
    }

    public static void volunteerShare(String platform, ShareCallback callback) {
        share2Platform(platform, SHARE_TITLE, SHARE_CONTENT_VOLUNTEER, SHARE_LOGO_PATH, SHARE_LINK, callback);
    }

    /**
     * imageUrlOrPath must not be null, because startsWith chooses how the image is sent. A value
     * beginning "http" or "https" goes to setImageUrl, and anything else, such as a file path,
     * goes to setImagePath.
     */
    public static void share2Platform(String platform, String title, String text, String imageUrlOrPath, String url, final ShareCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        if (imageUrlOrPath.startsWith("http")) {
            sp.setImageUrl(imageUrlOrPath);
        } else {
            sp.setImagePath(imageUrlOrPath);
        }
        sp.setTitleUrl(url);
        sp.setUrl(url);
        sp.setShareType(4);

        Platform platformImpl = ShareSDK.getPlatform(platform);
        // The toast shows for every outcome even when callback is null, so the user gets feedback
        // whether or not the caller passed a callback.
        platformImpl.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
                Log.i("share", "onComplete: ");
                ToastUtil.toast("分享成功");
                if (callback != null) {
                    callback.onSuccess(plat);
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable throwable) {
                Log.i("share", "onError: ");
                // A missing or outdated WeChat client is recognised only by that class name
                // appearing in the throwable's toString(); every other error gets the generic
                // failure toast.
                if (throwable.toString().contains("WechatClientNotExistException")) {
                    ToastUtil.toast("未安装微信或微信版本过低");
                } else {
                    ToastUtil.toast("分享失败");
                }
                if (callback != null) {
                    callback.onError(plat, throwable);
                }
            }

            @Override
            public void onCancel(Platform plat, int action) {
                Log.i("share", "onCancel: ");
                ToastUtil.toast("取消分享");
                if (callback != null) {
                    callback.onCancel(plat);
                }
            }
        });
        // The outcome arrives later through the listener set above, not as a return value.
        platformImpl.share(sp);

    }

    /**
     * Same flow as the String overload, but the image is passed as an in-memory Bitmap, so there
     * is no URL-or-path test.
     */
    public static void share2Platform(String platform, String title, String text, Bitmap imageData, String url, final ShareCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageData(imageData);
        sp.setTitleUrl(url);
        sp.setUrl(url);
        sp.setShareType(4);

        Platform platformImpl = ShareSDK.getPlatform(platform);
        platformImpl.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform1, int i, HashMap<String, Object> hashMap) {
                Log.i("share", "onComplete: ");
                ToastUtil.toast("分享成功");
                if (callback != null) {
                    callback.onSuccess(platform1);
                }
            }

            @Override
            public void onError(Platform platform1, int i, Throwable throwable) {
                Log.i("share", "onError: ");
                if (throwable.toString().contains("WechatClientNotExistException")) {
                    ToastUtil.toast("未安装微信或微信版本过低");
                } else {
                    ToastUtil.toast("分享失败");
                }
                if (callback != null) {
                    callback.onError(platform1, throwable);
                }
            }

            @Override
            public void onCancel(Platform platform1, int i) {
                Log.i("share", "onCancel: ");
                ToastUtil.toast("取消分享");
                if (callback != null) {
                    callback.onCancel(platform1);
                }
            }
        });
        platformImpl.share(sp);

    }

    public interface ShareCallback {
        void onSuccess(Platform platform);

        void onError(Platform platform, Throwable throwable);

        void onCancel(Platform platform);
    }

    /**
     * Each known channel checks its package first and returns after a toast if it is missing. Any
     * other channel value leaves the intent without a package or class, so any installed app that
     * accepts the type can receive it.
     */
    public static void share(Context context, int channel, int type, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        switch (channel) {
            case CHANNEL_QQ:
                if (!isAvilible(context, "com.tencent.mobileqq")) {
                    ToastUtil.toast("未安装QQ!");
                    return;
                }
                intent.setPackage("com.tencent.mobileqq");
                // setClassName pins the exact activity that receives the share, rather than
                // leaving the choice to the system within that package.
                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

                break;
            case CHANNEL_WECHAT:
                if (!isAvilible(context, "com.tencent.mm")) {
                    ToastUtil.toast("未安装微信!");
                    return;
                }
                intent.setPackage("com.tencent.mm");
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                break;
            case CHANNEL_WECHAT_MOMENTS:
                if (!isAvilible(context, "com.tencent.mm")) {
                    ToastUtil.toast("未安装微信!");
                    return;
                }
                intent.setPackage("com.tencent.mm");
                // WeChat chat and Moments use the same package and install check, and differ only
                // in the target activity class.
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                break;
            case CHANNEL_WEIBO:
                if (!isAvilible(context, "com.sina.weibo")) {
                    ToastUtil.toast("未安装微博!");
                    return;
                }
                intent.setPackage("com.sina.weibo");
                intent.setClassName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
                break;
            default:
                break;
        }
        switch (type) {
            case TYPE_TEXT:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                break;
            case TYPE_IMAGE:
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(content));
                break;
            default:
        }
        // When nothing resolves, for example when the named class does not exist in the installed
        // app version, the method starts nothing and shows no toast.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 检查是否安装软件
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @return 是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager
                .getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            String name = packageInfos.get(i).packageName;
            if (name.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
