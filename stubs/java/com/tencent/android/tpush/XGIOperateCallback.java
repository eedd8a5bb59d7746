package com.tencent.android.tpush;

/**
 * Stand-in for XG push's operation callback; the stand-in XGPushManager answers it at once.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
