package com.ray.antush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ray.antush.utils.Trace;

/**
 * Logs each broadcast action it receives, and for a screen-off broadcast only, reports it with
 * AppStatusTracker.onScreenOff(true).
 */
public class DaemonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Trace.d("onReceive:" + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppStatusTracker.getInstance().onScreenOff(true);
        }
    }
}
