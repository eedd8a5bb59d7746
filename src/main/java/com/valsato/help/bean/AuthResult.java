/*
 * Reads an Alipay authorisation result map once, in the constructor, and keeps three strings for
 * the getters. Keys that are missing leave their fields null.
 */
package com.valsato.help.bean;

import java.util.Map;

/**
 * Alipay authorisation result: resultStatus from the result map, and result_code and auth_code
 * parsed from its result, a key=value&... text. With removeBrackets the quotes
 * around a value are removed.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result != null) {
            // Each &-separated pair is tested by its prefix. For example,
            // result_code="200"&auth_code="abc" with removeBrackets gives resultCode 200 and
            // authCode abc, and other keys are ignored.
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = getValue(pair, removeBrackets);
                } else if (pair.startsWith("auth_code=")) {
                    authCode = getValue(pair, removeBrackets);
                }
            }
        }
    }

    private String getValue(String pair, boolean removeBrackets) {
        // The value starts after the first '=', so any later '=' stays in the value.
        String value = pair.substring(pair.indexOf('=') + 1);
        // The length check keeps a lone quote character as it is, instead of stripping it to an
        // empty string.
        if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
