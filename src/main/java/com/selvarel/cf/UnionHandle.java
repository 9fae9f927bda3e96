/*
 * Pairs a status code with the native handle returned by CFJni.Open; that handle is then passed to
 * CFJni's other calls.
 */
package com.selvarel.cf;

public class UnionHandle {
    //状态 和 句柄
    public int ret;
    public long handle;

    public int GetRet() { return ret;  }

    public void SetRet(int v) { ret = v;  }

    public long GetHandle() { return handle;  }

    public void SetHandle(long v) {  handle = v;  }
}
