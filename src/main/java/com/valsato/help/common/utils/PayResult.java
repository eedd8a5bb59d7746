/*
 * Copies resultStatus, result and memo out of the Alipay payment result map once, in the
 * constructor. Keys that are missing stay null, and the getters only read.
 */
package com.valsato.help.common.utils;

import java.util.Map;

/**
 * Alipay payment result: resultStatus, result and memo from the result map.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
