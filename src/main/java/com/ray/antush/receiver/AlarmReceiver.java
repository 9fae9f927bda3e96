/*
 * Makes sure MyService is running each time a broadcast arrives. It searches the running services
 * for MyService by its fully qualified class name and starts it only when it is not found. The
 * name is matched as a string literal, so the literal must be updated if the service class is
 * moved or renamed.
 */
package com.ray.antush.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ray.antush.service.MyService;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	
        checkServiceIsRunning(context);
    }

    /**
     * 判断服务是否正在运行
     * @param context
     */
    public void checkServiceIsRunning(Context context){
        boolean isServiceRunning = false;
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number, so the
        // search cannot miss MyService because the list was cut short.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos)
            if ("com.ray.antush.service.MyService".equals(serviceInfo.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        // Calling startService on a service that is already running would deliver another start
        // command to it, so the search result decides whether to call it.
        if (!isServiceRunning) {
            Intent i = new Intent(context, MyService.class);
            context.startService(i);
        }
    }
}
