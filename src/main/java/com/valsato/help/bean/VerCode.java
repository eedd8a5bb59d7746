/*
 * Carries two strings, err and suc, through plain getters and setters; both stay null until set.
 */
package com.valsato.help.bean;

public class VerCode {

    private String err;
    private String suc;

    public String getErr() {
        return err;
    }

    public String getSuc() {
        return suc;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setSuc(String suc) {
        this.suc = suc;
    }
}
