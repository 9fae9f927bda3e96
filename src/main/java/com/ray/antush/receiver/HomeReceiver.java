/*
 * Listens for the broadcast that closes system dialogs and reads its reason extra. When the reason
 * is the home key, it records the current time twice: once through MyLocalInfo.setHomeDownTime,
 * which takes a Context, and once in the static MyLocalInfo.backgroundTime field. A recent-apps
 * reason is recognised but does nothing.
 */
package com.ray.antush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ray.antush.MyApplication;
import com.ray.antush.MyLocalInfo;

public class HomeReceiver extends BroadcastReceiver {
	private MyApplication myApp;
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		myApp = (MyApplication) context.getApplicationContext();
		if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) 
	    { 
	        //按下Home键会有此logcat输出，但是如果长按Home键，则不会有＂homekey＂出现
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY); 
	        
	        // The reason extra can be missing from the intent, so it is checked for null before
	        // the string comparisons.
	        if (reason != null) 
	        {
	            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) 
	            { 
	            	//按了home键  
	            	//记录按下的时间
	            	MyLocalInfo.setHomeDownTime(context, System.currentTimeMillis());
	            	// This reads the clock a second time, so it can differ by a few milliseconds
	            	// from the value passed to setHomeDownTime.
	            	MyLocalInfo.backgroundTime = System.currentTimeMillis();
	            } 
	            else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) 
	            { 
	            	//最近历史被按下
	            } 
	        } 
	    } 
	}
}
