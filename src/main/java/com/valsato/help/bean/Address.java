/*
 * Plain holder for a sender's name, cellphone, city and address plus an err string. Each field is
 * read and written through a matching getter and setter with no checks, so any field never set
 * stays null.
 */
package com.valsato.help.bean;

public class Address {
    private String sentName;
    private String sentCellphone;
    private String sentCity;
    private String sentAddress;
    private String err;

    public String getErr() {
        return err;
    }

    public String getSentAddress() {
        return sentAddress;
    }

    public String getSentCellphone() {
        return sentCellphone;
    }

    public String getSentCity() {
        return sentCity;
    }

    public String getSentName() {
        return sentName;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setSentAddress(String sentAddress) {
        this.sentAddress = sentAddress;
    }

    public void setSentCellphone(String sentCellphone) {
        this.sentCellphone = sentCellphone;
    }

    public void setSentCity(String sentCity) {
        this.sentCity = sentCity;
    }

    public void setSentName(String sentName) {
        this.sentName = sentName;
    }
}
