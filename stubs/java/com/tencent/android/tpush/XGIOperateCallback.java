// Stand-in for the Tencent XG push SDK: the registration callback (never called, see XGPushManager).
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
