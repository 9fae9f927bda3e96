/*
 * Base share screen that adds a helper for sending a picture notice to one Rongyun contact as a
 * private command notification.
 */
package com.ray.antush.ui;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.util.RongIMUtil;

import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;

public class ShareBaseActivity extends MyGuardActivity {

	/**
	 * 发送消息
	 * @param guid 发送者的guid
	 * @param time 时间
	 * @param url 图片的地址
	 * @param targetId 接收者
	 */
	public void sendRevicePicMsg(String guid, String time,
			String url, String targetId) {
		//格式为 pic:guid:time
		String name = "pic:" + guid + ":" + time;
		// The command name packs sender and time. For guid "g1" and time "1700" it is
		// "pic:g1:1700", and the picture URL goes in as the data.
		CommandNotificationMessage notification = CommandNotificationMessage
				.obtain(name, url);
		// All callbacks are empty, so the caller learns nothing about success, progress or
		// failure.
		RongIMUtil.getInstance(context).getClient().sendMessage(RongIMClient.ConversationType.PRIVATE, targetId,
				notification, new RongIMClient.SendMessageCallback() {

					@Override
					public void onSuccess(int arg0) {
					}

					@Override
					public void onProgress(int arg0, int arg1) {
					}

					@Override
					public void onError(int arg0, RongIMClient.SendMessageCallback.ErrorCode arg1) {
					}
				});

	}

}
