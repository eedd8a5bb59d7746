/*
 * Receives AlipayUtil's results: the auth outcome with its code, the raw reply text, the raw
 * result map, or an error.
 */
package com.valsato.help.impl;

import java.util.Map;

/**
 * Results of AlipayUtil's authorisation and user-info requests.
 */
public interface AlipayUserCallBack {

    void onAuth(boolean isOk, String authCode);

    void onError(Throwable e);

    void onUserInfo(String result);

    void onAuthInfo(Map<String, String> info);
}
