package com.ray.core.component;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The open screens of version B, in the order they were created: each MyActivity adds itself in
 * onCreate and leaves in onDestroy, so the top of the stack is the screen in front.
 */
public class MyActivityManager {

    private static MyActivityManager instance;

    private Stack<Activity> activityStack = new Stack<Activity>();

    private MyActivityManager() {
    }

    public static synchronized MyActivityManager getAppManager() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The screen created last that is still open.
     */
    public Activity currentActivity() {
        return activityStack.lastElement();
    }

    /**
     * Finishes every open screen of this class. Each one leaves the stack in its own onDestroy.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
    }
}
