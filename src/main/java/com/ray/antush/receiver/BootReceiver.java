/*
 * Responds to the boot-completed broadcast by asking the ActivityManager to restart this app's own
 * package. Any other action that reaches the receiver is ignored.
 */
package com.ray.antush.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机启动广播
 *
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		 if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
			 
	            //———重新启动程序———-  
	            ActivityManager activityMgr= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	            activityMgr.restartPackage(context.getPackageName());  
	        }    
	}

}
