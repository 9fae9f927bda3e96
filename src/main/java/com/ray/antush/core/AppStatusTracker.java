package com.ray.antush.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ray.antush.utils.Trace;

/**
 * Keeps the app status and whether the app is in front.
 * Status: -1 the process was (re)started by the system without going through the start screen
 * (screens are protected and sent back to the start), 0 normal start / logged out,
 * 1 logged in and unlocked, 2 kicked off by a login elsewhere.
 * While logged in (1), a screen-off asks for the gesture again.
 */
public class AppStatusTracker implements Application.ActivityLifecycleCallbacks {

    public static final int STATUS_PROTECT = -1;
    public static final int STATUS_START = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_KICK_OFF = 2;

    private static AppStatusTracker tracker;

    private final Application application;
    private int appStatus = STATUS_PROTECT;
    private int startedCount;
    private boolean isForeground;
    private boolean isScreenOff;

    private AppStatusTracker(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * One tracker per Application; a new Application (a new process) starts a new tracker with
     * status -1.
     */
    public static synchronized void init(Application application) {
        if (tracker == null || tracker.application != application) {
            if (tracker != null) {
                tracker.application.unregisterActivityLifecycleCallbacks(tracker);
            }
            tracker = new AppStatusTracker(application);
        }
    }

    public static AppStatusTracker getInstance() {
        return tracker;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int status) {
        Trace.d("AppStatusTracker status " + appStatus + " -> " + status);
        this.appStatus = status;
        // A fresh status (unlocked, logged out, kicked) starts with no pending re-lock.
        isScreenOff = false;
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Called with true when the screen goes off (DaemonReceiver).
     */
    public void onScreenOff(boolean isScreenOff) {
        this.isScreenOff = isScreenOff;
    }

    /**
     * True once when a logged-in user has to draw the gesture again after the screen went off.
     * The pending state is cleared by the call.
     */
    public boolean shouldShowGesture() {
        if (appStatus != STATUS_RUNNING) {
            return false;
        }
        boolean show = isScreenOff;
        isScreenOff = false;
        return show;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        isForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            isForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
