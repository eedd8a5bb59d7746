package com.tencent.android.tpush;

/**
 * Stand-in for XG push's XGPushClickedResult: no caller reads it, and the stand-in never delivers one.
 */
public class XGPushClickedResult {
}
