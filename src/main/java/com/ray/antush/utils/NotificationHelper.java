/*
 * Posts the message notification under one fixed id, so each post replaces the last, and keeps the
 * application context for cancelNotification, which takes no arguments. Until notification has
 * passed its reminder check once, appContext is null and cancelling does nothing.
 */
package com.ray.antush.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The app's single "new message" notification. Posting again replaces it; cancelNotification
 * removes it (BaseActivity does so whenever a screen comes to the front).
 */
public class NotificationHelper {

    /**
     * The same id is used by notify and cancel, so at most one of these notifications is shown.
     */
    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "ats_message";

    /**
     * Set by notification and read by cancelNotification; holding the application context does not
     * keep an activity alive.
     */
    private static Context appContext;

    /**
     * Shows title and content unless the profile tab's message reminder is off (state 1);
     * tapping it starts intent.
     */
    public static void notification(Context context, Intent intent, String title, String content) {
        // State 1 means reminders are off; it returns before appContext is set.
        if (context == null || PrefInfoUtil.fetchReminderState(context) == 1) {
            return;
        }
        appContext = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // From API 26 a notification needs an existing channel, so it is created once, on the
        // first post.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With request code 0 every post matches the same PendingIntent, and FLAG_UPDATE_CURRENT
        // swaps in the newest intent's extras; FLAG_IMMUTABLE is added only from API 23, where it
        // exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(appContext, 0, intent, flags);
        // The app's own launcher icon is used as the small icon.
        int icon = appContext.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pending);
        // Posting with the fixed id replaces the notification already shown.
        manager.notify(NOTIFY_ID, builder.build());
    }

    public static void cancelNotification() {
        if (appContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
