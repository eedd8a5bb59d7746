package com.tencent.android.tpush;

/**
 * Stand-in for XG push's XGPushRegisterResult: no caller reads it, and the stand-in never delivers one.
 */
public class XGPushRegisterResult {
}
