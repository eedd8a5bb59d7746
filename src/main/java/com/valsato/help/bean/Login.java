/*
 * Holds the reply of login, registration and third-party login as plain fields with getters and
 * setters. A reply either has err set, or carries the session token, the role, the phone,
 * certification, the display name and the three binding flags. The class does no checks, and a
 * field missing from the reply keeps Java's default.
 */
package com.valsato.help.bean;

/**
 * Login, registration and third-party login reply. err is set only when the request failed. type
 * is the role (1 blind, 2 volunteer, 3 friend); qq, weixin and alipay are 1 when bound.
 */
public class Login {
    private String err;
    private String token;
    /**
     * A missing role stays 0, which matches none of the roles 1 to 3.
     */
    private int type;
    private String phone;
    /**
     * Defaults to false when the reply omits it.
     */
    private boolean certified;
    private String name;
    /**
     * The bindings are ints rather than booleans, so anything other than 1 means the account is
     * not bound.
     */
    private int qq;
    private int weixin;
    private int alipay;

    public String getErr() {
        return err;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isCertified() {
        return certified;
    }

    public String getName() {
        return name;
    }

    public int getQq() {
        return qq;
    }

    public int getWeixin() {
        return weixin;
    }

    public int getAlipay() {
        return alipay;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public void setWeixin(int weixin) {
        this.weixin = weixin;
    }

    public void setAlipay(int alipay) {
        this.alipay = alipay;
    }
}
