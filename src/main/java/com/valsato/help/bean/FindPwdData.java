/*
 * Carries state between the password recovery steps: the phone number entered in step 1 and the
 * token received in step 2, through plain getters and setters.
 */
package com.valsato.help.bean;

/**
 * Shared by the password recovery steps: the phone number of step 1 and the token of step 2.
 */
public class FindPwdData {
    private String phoneNo;
    private String token;

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getToken() {
        return token;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
