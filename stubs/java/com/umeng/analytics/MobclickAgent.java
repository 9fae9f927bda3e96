// Stand-in for the Umeng analytics SDK: does nothing (no usage statistics are sent anywhere).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
