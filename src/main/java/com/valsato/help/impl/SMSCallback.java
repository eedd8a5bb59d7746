/*
 * Receives an incoming text message as its sender address and body.
 */
package com.valsato.help.impl;

public interface SMSCallback {

    void received(String sender, String body);
}
