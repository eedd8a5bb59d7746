/*
 * Holder for the Alipay user lookup: openid and nickname on success, err when the request failed,
 * with plain getters and setters and no checks.
 */
package com.valsato.help.bean;

/**
 * Alipay user info. err is set only when the request failed.
 */
public class AliPayUserInfo {
    private String err;
    private String openid;
    private String nickname;

    public String getErr() {
        return err;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
