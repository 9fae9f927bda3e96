/*
 * Builds AtsMessage objects for image and text messages, and copies a RongIMClient conversation
 * into a RyConversationinfo record tagged with the local user id.
 */
package com.ray.core.util;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.im.model.rong.AtsMessage;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.UUID;

public class RongyunUtil {
	/**
	 * 构造图片消息
	 */
	public static AtsMessage obtainMessage(String sph, String thumbUrl,int effTime,ArrayList<String> urls) {
		// Each message gets a fresh id: a random UUID with its hyphens removed, leaving 32 hex
		// characters.
		String tmp = UUID.randomUUID().toString();
		tmp = tmp.replaceAll("-", "");
		AtsMessage message = new AtsMessage(tmp,sph);
		message.setEffTime(effTime);
		message.setThumbUrls(urls);
		// thumbUrl is stored as the message's extra field, in both overloads.
		message.setExtra(thumbUrl);
		message.setPushContent("图片消息");
		return message;
	}
	
	public static AtsMessage obtainMessage(String txt,String thumbUrl) {
		String tmp = UUID.randomUUID().toString();
		tmp = tmp.replaceAll("-", "");
		AtsMessage message = new AtsMessage(tmp,txt);
		message.setExtra(thumbUrl);
		message.setPushContent("文字消息");
		return message;
	}
	
	public static RyConversationinfo converConversationToInfo(RongIMClient.Conversation conversation) {
		if(conversation == null) return null;
		RyConversationinfo info = new RyConversationinfo();
		info.setConversationTitle(conversation.getConversationTitle());
		// The type is always recorded as PRIVATE, whatever type the conversation has.
		info.setConversationType(RongIMClient.ConversationType.PRIVATE.getName());  //only private
		// Stored as 1 when isTop is true, else 0.
		info.setIsTop(conversation.isTop()?1:0);
		info.setLatestMessageId(conversation.getLatestMessageId());
		info.setNotificationStatus(conversation.getNotificationStatus().name());
		info.setObjectName(conversation.getObjectName());
		// Received status is copied only when present, leaving the field unset otherwise.
		if(conversation.getReceivedStatus() != null)
		info.setReceivedStatus(conversation.getReceivedStatus().toString());
		info.setReceivedTime(conversation.getReceivedTime());
		info.setSenderUserId(conversation.getSenderUserId());
		info.setSenderUserName(conversation.getSenderUserName());
		info.setSentStatus(conversation.getSentStatus().name());
		info.setSentTime(conversation.getSentTime());
		info.setTargetId(conversation.getTargetId());
		info.setUnreadMessageCount(conversation.getUnreadMessageCount());
		// uid is read from MyLocalInfo at conversion time.
		info.setUid(MyLocalInfo.uid);
		return info;
	}
}
