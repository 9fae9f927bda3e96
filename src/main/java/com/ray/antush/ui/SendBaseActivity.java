package com.ray.antush.ui;

import com.ray.antush.MyGuardActivity;

/**
 * 发送基类
 */
public class SendBaseActivity extends MyGuardActivity {

	/**
	 * 发送数据
	 */
	public void sendData(String targetId, String path, String thumbPath, int effTime) {

	}
}
