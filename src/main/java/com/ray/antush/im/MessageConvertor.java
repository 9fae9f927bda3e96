/*
 * Converts the Rong SDK's conversation and message objects into the app's own RyConversationinfo
 * and RyMessageFileInfo records. All converters are static and keep no state of their own.
 * convertConversationToRyConversationinfo also reads the current user's id and guid from
 * MyPubCache and writes sender locations into that cache. So it relies on the cache being filled
 * and changes it as a side effect.
 */
package com.ray.antush.im;

import com.ray.antush.core.MyPubCache;
import com.ray.antush.im.model.IMMessage;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.model.RyMessageFileInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class MessageConvertor {
	private static MessageConvertor instance;

	public static Message composeMsg(IMMessage msg) {
		return null;
	}

	public static IMMessage parseMsg(Message message) {
		return null;
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MessageConvertor getInstance() {
		if (instance == null) {
			instance = new MessageConvertor();
		}
		return instance;
	}

	/**
	 * Returns null when either argument is null; otherwise it copies the conversation field by
	 * field and stamps the caller-supplied uid on the record.
	 */
	public static RyConversationinfo conversationToRyConversationinfo(Conversation conversation, String uid) {
		if (conversation == null || uid == null) {
			return null;
		}
		RyConversationinfo ryConversationinfo = new RyConversationinfo();
		ryConversationinfo.setConversationTitle(conversation.getConversationTitle());
		// The conversation type is stored as its name string, and the pinned flag as the integer 1
		// or 0.
		ryConversationinfo.setConversationType(conversation.getConversationType().getName());
		ryConversationinfo.setIsTop(conversation.isTop() ? 1 : 0);
		ryConversationinfo.setLatestMessageId(conversation.getLatestMessageId());
		// Notification status is optional; when the SDK gives none, the field stays unset instead
		// of holding a placeholder.
		if (conversation.getNotificationStatus() != null) {
			ryConversationinfo.setNotificationStatus(conversation.getNotificationStatus().name());
		}
		ryConversationinfo.setObjectName(conversation.getObjectName());
		if (conversation.getReceivedStatus() != null) {
			// The receipt state is packed into one string "read,listened,download,flag". For
			// example, read true, the other two false and flag 1 give "1,0,0,1".
			String isRead = conversation.getReceivedStatus().isRead() ? "1" : "0";
			String isListened = conversation.getReceivedStatus().isListened() ? "1" : "0";
			String isDownload = conversation.getReceivedStatus().isDownload() ? "1" : "0";
			ryConversationinfo.setReceivedStatus(isRead + "," + isListened + "," + isDownload + ","
					+ conversation.getReceivedStatus().getFlag());
		}
		ryConversationinfo.setReceivedTime(conversation.getReceivedTime());
		ryConversationinfo.setSenderUserId(conversation.getSenderUserId());
		ryConversationinfo.setSenderUserName(conversation.getSenderUserName());
		ryConversationinfo.setSentStatus(conversation.getSentStatus().name());
		ryConversationinfo.setSentTime(conversation.getSentTime());
		ryConversationinfo.setTargetId(conversation.getTargetId());
		ryConversationinfo.setUnreadMessageCount(conversation.getUnreadMessageCount());
		ryConversationinfo.setUid(uid);
		return ryConversationinfo;
	}

	/**
	 * The thumbnail URL comes from the caller, and the time comes from the message's own effTime.
	 * The uid is stored as the send target.
	 */
	public static RyMessageFileInfo insertRyMessage(String uid, AtsMessage atsMessage, String thumbUrl) {
		if (atsMessage == null) {
			return null;
		}
		RyMessageFileInfo fileInfo = new RyMessageFileInfo();
		fileInfo.setGuid(atsMessage.getGuid());
		fileInfo.setThumbUrl(thumbUrl);
		fileInfo.setContent(atsMessage.getContent());
		fileInfo.setTime(atsMessage.getEffTime());
		fileInfo.setSendTargetId(uid);
		return fileInfo;
	}

	/**
	 * Unlike insertRyMessage, the thumbnail is the first entry of the message's thumbUrls, and the
	 * time is the effTime argument. The message must therefore carry at least one thumbnail URL.
	 */
	public static RyMessageFileInfo upOneRyMessage(String uid, AtsMessage atsMessage, int effTime) {
		if (atsMessage == null) {
			return null;
		}
		RyMessageFileInfo fileInfo = new RyMessageFileInfo();
		fileInfo.setGuid(atsMessage.getGuid());
		fileInfo.setThumbUrl(atsMessage.getThumbUrls().get(0));
		fileInfo.setContent(atsMessage.getContent());
		fileInfo.setTime(effTime);
		fileInfo.setSendTargetId(uid);
		return fileInfo;
	}

	/**
	 * Copies the same fields as conversationToRyConversationinfo, but the uid comes from
	 * MyPubCache. It then classifies the message content into the ext field and fills in the
	 * sender details.
	 */
	public static RyConversationinfo convertConversationToRyConversationinfo(Conversation conversation, Message message) {
		if (conversation == null) {
			return null;
		}
		RyConversationinfo ryConversationinfo = new RyConversationinfo();
		ryConversationinfo.setConversationTitle(conversation.getConversationTitle());
		ryConversationinfo.setConversationType(conversation.getConversationType().getName());
		ryConversationinfo.setIsTop(conversation.isTop() ? 1 : 0);
		ryConversationinfo.setLatestMessageId(conversation.getLatestMessageId());
		if (conversation.getNotificationStatus() != null) {
			ryConversationinfo.setNotificationStatus(conversation.getNotificationStatus().name());
		}
		ryConversationinfo.setObjectName(conversation.getObjectName());
		if (conversation.getReceivedStatus() != null) {
			String isRead = conversation.getReceivedStatus().isRead() ? "1" : "0";
			String isListened = conversation.getReceivedStatus().isListened() ? "1" : "0";
			String isDownload = conversation.getReceivedStatus().isDownload() ? "1" : "0";
			ryConversationinfo.setReceivedStatus(isRead + "," + isListened + "," + isDownload + ","
					+ conversation.getReceivedStatus().getFlag());
		}
		ryConversationinfo.setReceivedTime(conversation.getReceivedTime());
		ryConversationinfo.setSenderUserId(conversation.getSenderUserId());
		ryConversationinfo.setSenderUserName(conversation.getSenderUserName());
		ryConversationinfo.setSentStatus(conversation.getSentStatus().name());
		ryConversationinfo.setSentTime(conversation.getSentTime());
		ryConversationinfo.setTargetId(conversation.getTargetId());
		ryConversationinfo.setUnreadMessageCount(conversation.getUnreadMessageCount());
		ryConversationinfo.setUid(MyPubCache.getInstance().getUserId());
		// An explicit message takes priority; without one, the conversation's latest message
		// content is classified.
		MessageContent content;
		if (message == null) {
			content = conversation.getLatestMessage();
		} else {
			content = message.getContent();
		}
		// Sets ext to "1" for an AtsMessage with at least one thumbnail, "0" for an AtsMessage
		// without any, and "9" for a WebMessage. For any other content type, ext stays unset.
		if (content instanceof AtsMessage) {
			AtsMessage atsMsg = (AtsMessage) content;
			if (atsMsg != null && atsMsg.getThumbUrls() != null && !atsMsg.getThumbUrls().isEmpty()) {
				ryConversationinfo.setExt("1");
			} else {
				ryConversationinfo.setExt("0");
			}
			// In private chats, the head URL, name and location are overwritten only when the last
			// sender's id differs from the current user's guid, and that location is cached under
			// the sender id. In other conversation types, they are always overwritten and nothing
			// is cached.
			if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
				if (!conversation.getSenderUserId().equals(MyPubCache.getInstance().getGuid())) {
					ryConversationinfo.setHeadUrl(atsMsg.getSenderHeadUrl());
					ryConversationinfo.setSenderUserName(atsMsg.getSenderName());
					ryConversationinfo.setLocation(atsMsg.getSenderLocation());
					MyPubCache.getInstance().cacheLocation(conversation.getSenderUserId(), atsMsg.getSenderLocation());
				}
			} else {
				ryConversationinfo.setHeadUrl(atsMsg.getSenderHeadUrl());
				ryConversationinfo.setSenderUserName(atsMsg.getSenderName());
				ryConversationinfo.setLocation(atsMsg.getSenderLocation());
			}
		} else if (content instanceof WebMessage) {
			ryConversationinfo.setExt("9");
		}
		return ryConversationinfo;
	}
}
