/*
 * Holds an err string and three ints, oauth_weixin, oauth_qq and oauth_alipay, set and read
 * through plain accessors. Ints never set read as 0, and err reads as null.
 */
package com.valsato.help.bean;

public class ThreePartBindInfo {
    private String err;
    private int oauth_weixin;
    private int oauth_qq;
    private int oauth_alipay;

    public String getErr() {
        return err;
    }

    public int getOauth_alipay() {
        return oauth_alipay;
    }

    public int getOauth_qq() {
        return oauth_qq;
    }

    public int getOauth_weixin() {
        return oauth_weixin;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setOauth_alipay(int oauth_alipay) {
        this.oauth_alipay = oauth_alipay;
    }

    public void setOauth_qq(int oauth_qq) {
        this.oauth_qq = oauth_qq;
    }

    public void setOauth_weixin(int oauth_weixin) {
        this.oauth_weixin = oauth_weixin;
    }
}
