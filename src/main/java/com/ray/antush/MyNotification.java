/*
 * Shows a single status-bar notification for new messages, spaced at least ten seconds apart.
 * notification reads the user's alert choice from MyLocalInfo.getNotification to pick sound,
 * vibration and lights. It also keeps the NotificationManager in a static field.
 * cancelNotification removes the notification with that manager and clears the throttle.
 */
package com.ray.antush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class MyNotification {
    /**
     * Every notification uses this one ID, so each new one replaces the previous one instead of
     * stacking.
     */
    private static int Notification_ID_BASE = 1;

    /**
     * Stays null until notification first shows something; cancelNotification checks for that.
     */
    private static NotificationManager nm;

    private static Notification baseNF;

    private static PendingIntent pd;
    public static int type = 0;

    /**
     * Time of the last shown notification; the 10000 ms gap in notification is measured from it.
     */
    public static long lastNotificationTime = 0;

    public static void notification(Context mycontext, Intent intent, String title, String content) {
        long curTime = System.currentTimeMillis();
        // Calls within 10000 ms of the last shown notification are dropped: last at t, a call at t
        // + 5000 shows nothing.
        if ((curTime - lastNotificationTime) > 10000L) {
            lastNotificationTime = curTime;
            nm = (NotificationManager) mycontext.getSystemService(mycontext.NOTIFICATION_SERVICE);
            // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so a tap opens the
            // newest intent with its extras.
            pd = PendingIntent.getActivity(mycontext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            baseNF = new Notification();
            baseNF.icon = R.drawable.ic_launcher;// 程序的logo
            baseNF.tickerText = "您有新的消息，请注意查收！";

            // This local variable shadows the static field type, which is left unchanged.
            int type = MyLocalInfo.getNotification(mycontext);

            // 0 and 4 both give sound and vibration, 1 vibration only, 2 sound only, 3 neither, 5
            // adds lights; any other value sets no defaults.
            switch (type) {
                case 0:
                    baseNF.defaults |= Notification.DEFAULT_VIBRATE; // 默认震动
                    baseNF.defaults |= Notification.DEFAULT_SOUND; // 默认声音
                    break;
                case 1:
                    baseNF.sound = null;
                    baseNF.defaults |= Notification.DEFAULT_VIBRATE; // 默认震动
                    break;
                case 2:
                    baseNF.vibrate = null;
                    baseNF.defaults |= Notification.DEFAULT_SOUND; // 默认声音
                    break;
                case 3:
                    baseNF.vibrate = null;
                    baseNF.sound = null;
                    break;
                case 4:
                    baseNF.defaults |= Notification.DEFAULT_VIBRATE; // 默认震动
                    baseNF.defaults |= Notification.DEFAULT_SOUND; // 默认声音
                    break;
                case 5:
                    baseNF.defaults |= Notification.DEFAULT_VIBRATE;// 默认震动、声音和灯光
                    baseNF.defaults |= Notification.DEFAULT_SOUND;
                    baseNF.defaults |= Notification.DEFAULT_LIGHTS;
                    break;
                default:
                    break;
            }
            baseNF.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后,通知自动消失
            // 点击时，反馈的intent
            baseNF.setLatestEventInfo(mycontext, title, content, pd);

            // 弹出一个通知
            nm.notify(Notification_ID_BASE, baseNF);
        }
    }
    /**
     * Clearing lastNotificationTime lets the next notification show at once, without waiting out
     * the 10000 ms gap.
     */
    public static void cancelNotification(){
        lastNotificationTime =0;
        if(nm!=null){
            nm.cancel(Notification_ID_BASE);
        }
    }

}
