/*
 * Holds one decoded user-info reply: the success part and the error part share the AliPayUserInfo
 * type, and the sign string travels with them. Renaming a getter or setter changes the property
 * name that a bean-style JSON binder matches against.
 */
package com.valsato.help.bean;

public class AlipayUserResult {
    private AliPayUserInfo alipay_user_info_share_response;
    /**
     * An error reply fills this field, which has the same bean shape as the success field. This
     * lets a caller test which of the two is non-null.
     */
    private AliPayUserInfo error_response;
    private String sign;

    public AliPayUserInfo getAlipay_user_info_share_response() {
        return alipay_user_info_share_response;
    }

    public AliPayUserInfo getError_response() {
        return error_response;
    }

    public String getSign() {
        return sign;
    }

    public void setAlipay_user_info_share_response(AliPayUserInfo alipay_user_info_share_response) {
        this.alipay_user_info_share_response = alipay_user_info_share_response;
    }

    public void setError_response(AliPayUserInfo error_response) {
        this.error_response = error_response;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
