// Stand-in for the Tencent XG push SDK: does nothing (no push service is reached; messages arrive
// through the IM relay's poll).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context, String account) {
    }

    public static void registerPush(Context context) {
    }
}
