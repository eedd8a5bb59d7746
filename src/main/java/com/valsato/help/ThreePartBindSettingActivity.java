/*
 * Lets the user link or unlink the account, identified by the stored token, to WeChat, QQ and
 * Alipay. Three int flags, where 1 means linked, are first loaded from local storage and then
 * refreshed from the profile endpoint; they decide whether a tap opens an unlink confirmation or
 * starts an authorization. WeChat and QQ authorize through ThreePartLogin and
 * ThreePartBindListener, Alipay through AlipayUtil callbacks, and all three end in bindThreePart
 * or unbindThreePart. Their success handlers update the matching flag, write it back under the
 * same storage key and call updateViews, keeping flags, stored values and button titles in step.
 */
package com.valsato.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.bean.AliPayUserInfo;
import com.valsato.help.bean.ThreePartBindInfo;
import com.valsato.help.common.SharePlatforms;
import com.valsato.help.common.utils.AlipayUtil;
import com.valsato.help.common.utils.HttpsUtil;
import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.ThreePartLogin;
import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.impl.AlipayUserCallBack;
import com.valsato.help.view.BindThreePartItem;
import com.valsato.help.view.NormalDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bind_three_part)
public class ThreePartBindSettingActivity extends BaseActivity {

    @ViewInject(R.id.btpi_bind_three_part_wechat)
    private BindThreePartItem wechatBindView;
    @ViewInject(R.id.btpi_bind_three_part_qq)
    private BindThreePartItem qqBindView;
    @ViewInject(R.id.btpi_bind_three_part_alipay)
    private BindThreePartItem alipayBindView;
    private Context mContext;
    /**
     * Session token read once in onCreate and sent with every request; a later change in storage
     * is not seen by this screen.
     */
    private String token;
    private ThreePartLogin threePartLogin;

    /**
     * Link flags per platform: 1 means linked, and any other value is treated as not linked by
     * updateViews and the bindAction methods. Each handler that changes a flag also stores it
     * under its three_part_platform key.
     */
    private int bindQQ;
    private int bindWechat;
    private int bindAlipay;
    /**
     * Built anew by initAlipayUtil on each Alipay link attempt, so it stays null until the first
     * one.
     */
    private AlipayUtil alipayUtil;

    @Event(R.id.imv_three_part_bind_settings_back)
    private void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        token = LocalDataUtils.getString(this, "token");
        // Cached flags default to 0, so before any profile response every row shows the link
        // title; updateBindInfo later overwrites them.
        bindQQ = LocalDataUtils.getInt(this, "three_part_platform_qq", 0);
        bindWechat = LocalDataUtils.getInt(this, "three_part_platform_wechat", 0);
        bindAlipay = LocalDataUtils.getInt(this, "three_part_platform_alipay", 0);

        // updateViews must follow the flag loads. updateBindInfo is asynchronous, so its result is
        // applied only after onCreate returns.
        updateViews();
        updateBindInfo();
        // Created before any click listener is attached, since bindActionWechat and bindActionQQ
        // call it.
        threePartLogin = new ThreePartLogin();
        // With no stored character the default 1 applies. Only then does a tap anywhere on a row
        // act; the button listeners below are attached for every character, and both routes run
        // the same bind action.
        if (LocalDataUtils.getInt(mContext, "character", 1) == 1) {
            wechatBindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindActionWechat();
                }
            });
            qqBindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindActionQQ();
                }
            });
            alipayBindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindActionAlipay();
                }
            });
        }
        wechatBindView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindActionWechat();
            }
        });
        qqBindView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindActionQQ();
            }
        });
        alipayBindView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindActionAlipay();
            }
        });
    }

    /**
     * When linked, asks for confirmation and on confirm logs out of WeChat and asks the server to
     * unlink weixin; when not linked, starts a platform login whose user-info result reaches
     * ThreePartBindListener.
     */
    private void bindActionWechat() {
        if (bindWechat == 1) {
            final NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.hideTitle(true);
            normalDialog.setContent("您是否确认要解绑微信?");
            normalDialog.setDoubleBtnLeftText("确定");
            normalDialog.setDoubleBtnRightText("取消");
            normalDialog.setBorder(DensityUtil.dip2px(1), Color.parseColor("#999999"));
            // The left button confirms and the right one only dismisses, matching the texts set
            // above.
            normalDialog.setDoubleBtnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout runs before the server call and regardless of its result, so a failed
                    // unlink still ends the local platform session.
                    threePartLogin.logout(SharePlatforms.WECHAT);
                    unbindThreePart(token, "weixin");
                    normalDialog.dismiss();
                }
            });
            normalDialog.setDoubleBtnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
            normalDialog.show();
        } else {
            threePartLogin.login(SharePlatforms.WECHAT, new ThreePartBindListener());
        }
    }

    /**
     * Same flow as bindActionWechat for QQ, sending qq as the platform name.
     */
    private void bindActionQQ() {
        if (bindQQ == 1) {
            final NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.hideTitle(true);
            normalDialog.setContent("您是否确认要解绑QQ?");
            normalDialog.setDoubleBtnLeftText("确定");
            normalDialog.setDoubleBtnRightText("取消");
            normalDialog.setBorder(DensityUtil.dip2px(1), Color.parseColor("#999999"));
            normalDialog.setDoubleBtnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    threePartLogin.logout(SharePlatforms.QQ);
                    unbindThreePart(token, "qq");
                    normalDialog.dismiss();
                }
            });
            normalDialog.setDoubleBtnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
            normalDialog.show();
        } else {
            threePartLogin.login(SharePlatforms.QQ, new ThreePartBindListener());
        }
    }

    /**
     * Unlinking here makes no SDK logout call and only asks the server to unlink alipay.
     */
    private void bindActionAlipay() {
        if (bindAlipay == 1) {
            final NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.hideTitle(true);
            normalDialog.setContent("您是否确认要解绑支付宝?");
            normalDialog.setDoubleBtnLeftText("确定");
            normalDialog.setDoubleBtnRightText("取消");
            normalDialog.setBorder(DensityUtil.dip2px(1), Color.parseColor("#999999"));
            normalDialog.setDoubleBtnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindThreePart(token, "alipay");
                    normalDialog.dismiss();
                }
            });
            normalDialog.setDoubleBtnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
            normalDialog.show();
        } else {
            // Linking needs the Alipay app installed; when isApplicationInstalled finds no
            // matching package, the tap does nothing and shows no message.
            if (isApplicationInstalled(mContext, "com.eg.android.AlipayGphone")) {
                // initAlipayUtil must run first, because alipayAuthV2 calls authV2 on the field it
                // sets.
                initAlipayUtil();
                alipayAuthV2();
            }
        }
    }

    /**
     * Receives WeChat and QQ login results and, once user info is available, forwards the
     * platform's user id as openid to bindThreePart.
     */
    private class ThreePartBindListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Only the user-info action triggers binding; other action codes, errors and
            // cancellations leave the flags and the server untouched.
            if (i == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                String headimgurl = platDB.getUserIcon(); //获取用户头像
                String openid = platDB.getUserId();
                String username = platDB.getUserName(); //获取用户名字
                String plat = "qq";
                // Maps the platform to the server's oauth_type: a name of exactly QQ gives qq, and
                // any other name, WeChat included, gives weixin.
                if ("QQ".equals(platDB.getPlatformNname())) {
                    plat = "qq";
                } else {
                    plat = "weixin";
                }
                bindThreePart(token, plat, openid);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(Platform platform, int i) {
        }
    }

    /**
     * Fetches the profile with the token. When the parsed reply has no err, the three oauth flags
     * replace the fields and the stored values before the rows are redrawn; a server err is
     * toasted and leaves the cached flags showing. Network errors and cancellation are ignored
     * without a message.
     */
    private void updateBindInfo() {
        RequestParams params = HttpsUtil.requestParams("https://www.service-host.example/api/user/profile");
        params.addParameter("token", token);

        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ThreePartBindInfo threePartBindInfo = JSON.parseObject(result, ThreePartBindInfo.class);
                if (threePartBindInfo.getErr() != null) {
                    ToastUtil.toast(threePartBindInfo.getErr());
                } else {
                    bindQQ = threePartBindInfo.getOauth_qq();
                    bindWechat = threePartBindInfo.getOauth_weixin();
                    bindAlipay = threePartBindInfo.getOauth_alipay();
                    LocalDataUtils.putValue(mContext, "three_part_platform_qq", bindQQ);
                    LocalDataUtils.putValue(mContext, "three_part_platform_wechat", bindWechat);
                    LocalDataUtils.putValue(mContext, "three_part_platform_alipay", bindAlipay);
                    updateViews();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the link request. A success changes a flag only when platformName is qq, weixin or
     * alipay.
     */
    private void bindThreePart(String token, String platformName, String openid) {
        RequestParams params = HttpsUtil.requestParams("https://www.service-host.example/api/oauth/bind");
        params.addParameter("token", token);
        params.addParameter("oauth_type", platformName);
        params.addParameter("openid", openid);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);

                // Any err key in the reply, even with a null value, counts as failure and is
                // toasted; the flags stay as they were.
                if (jsonObject.containsKey("err")) {
                    ToastUtil.toast(jsonObject.getString("err"));
                } else {
                    ToastUtil.toast("绑定成功");
                    // Example: platformName alipay on success sets bindAlipay to 1, stores it
                    // under three_part_platform_alipay, and updateViews then shows the unlink
                    // title on the Alipay row. An unknown name changes no flag but still redraws.
                    switch (platformName) {
                        case "qq":
                            bindQQ = 1;
                            LocalDataUtils.putValue(mContext, "three_part_platform_qq", bindQQ);
                            break;
                        case "weixin":
                            bindWechat = 1;
                            LocalDataUtils.putValue(mContext, "three_part_platform_wechat", bindWechat);
                            break;
                        case "alipay":
                            bindAlipay = 1;
                            LocalDataUtils.putValue(mContext, "three_part_platform_alipay", bindAlipay);
                            break;
                        default:
                            break;
                    }
                    updateViews();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport failures are reported through ToastUtil.requestError and leave the
                // flags unchanged.
                ToastUtil.requestError(throwable);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Mirror of bindThreePart: a reply without an err key sets the matching flag to 0 and stores
     * it, so the next tap on that row starts a new link instead of a confirmation.
     */
    private void unbindThreePart(String token, String platformName) {
        RequestParams params = HttpsUtil.requestParams("https://www.service-host.example/api/oauth/unbind");
        params.addParameter("token", token);
        params.addParameter("oauth_type", platformName);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);

                if (jsonObject.containsKey("err")) {
                    ToastUtil.toast(jsonObject.getString("err"));
                } else {
                    ToastUtil.toast("解绑成功");
                    switch (platformName) {
                        case "qq":
                            bindQQ = 0;
                            LocalDataUtils.putValue(mContext, "three_part_platform_qq", bindQQ);
                            break;
                        case "weixin":
                            bindWechat = 0;
                            LocalDataUtils.putValue(mContext, "three_part_platform_wechat", bindWechat);
                            break;
                        case "alipay":
                            bindAlipay = 0;
                            LocalDataUtils.putValue(mContext, "three_part_platform_alipay", bindAlipay);
                            break;
                        default:
                            break;
                    }
                    updateViews();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.requestError(throwable);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sets each row's button title from its flag alone: exactly 1 shows the unlink text, every
     * other value the link text. It reads only the fields, so every change to them must be
     * followed by a call here.
     */
    private void updateViews() {
        if (bindQQ == 1) {
            qqBindView.setButtonTitle("解绑");
        } else {
            qqBindView.setButtonTitle("绑定");
        }
        if (bindWechat == 1) {
            wechatBindView.setButtonTitle("解绑");
        } else {
            wechatBindView.setButtonTitle("绑定");
        }
        if (bindAlipay == 1) {
            alipayBindView.setButtonTitle("解绑");
        } else {
            alipayBindView.setButtonTitle("绑定");
        }
    }

    /**
     * Starts Alipay authorization from this activity; the outcome returns through the callbacks
     * set up in initAlipayUtil.
     */
    private void alipayAuthV2() {
        alipayUtil.authV2(this);
    }
    /**
     * Callback chain: a successful onAuth fetches user info from the auth code, and onUserInfo
     * then binds the returned openid as alipay. Toasts here are posted with runOnUiThread so they
     * run on the main thread whichever thread calls back.
     */
    private void initAlipayUtil() {

        alipayUtil = new AlipayUtil(new AlipayUserCallBack() {
            @Override
            public void onAuth(boolean isOk, String auth_code) {
                if (isOk) {
                    alipayUtil.getUserInfoWithoutToken(auth_code);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toast("授权失败!");
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast("支付宝授权异常!");
                    }
                });
            }

            @Override
            public void onUserInfo(String result) {
                // A null err means the lookup succeeded; only the openid goes to the server, the
                // nickname is not sent.
                final AliPayUserInfo userInfo = JSON.parseObject(result,AliPayUserInfo.class);
                final String err = userInfo.getErr();
                if (err == null) {
                    String openid = userInfo.getOpenid();
                    String username = userInfo.getNickname();
                    bindThreePart(token,"alipay",openid);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toast(err);
                        }
                    });
                }
            }

            // Not used by this flow; authorization results arrive through onAuth.
            @Override
            public void onAuthInfo(Map<String, String> info) {

            }
        });
    }

    /**
     * Scans the installed package list for an exact name match. A null list or no match gives
     * false; a name that is absent makes the loop walk every entry before returning false.
     */
    private boolean isApplicationInstalled(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                if (packageName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
