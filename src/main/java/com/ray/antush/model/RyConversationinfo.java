/*
 * Holds one conversation of one local user as an ORMLite row in RyConversationInfo: the indexed
 * uId and targetId columns pick out a conversation, while the other fields cache what the list
 * shows, such as title, head picture, unread count, pin flag, and the newest message's sender,
 * times and states. The class only stores values; no method computes or checks them.
 */
package com.ray.antush.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Local row of one conversation of the current user (uId), kept in sync with the IM SDK's
 * conversation list. isTop is 1 for pinned; ext is the preview kind: "0" text, "1" picture,
 * "9" web message.
 */
@DatabaseTable(tableName = "RyConversationInfo")
public class RyConversationinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated by ORMLite when the row is created; 0 on an object not yet stored.
	 */
	@DatabaseField(columnName = "Id", generatedId = true)
	private int id;// 自增id
	@DatabaseField(index = true)
	private String uId;// 所属用户id
	@DatabaseField
	private String conversationType;// private / group
	/**
	 * Indexed but not unique: the table itself does not stop two rows with the same uId and
	 * targetId, so keeping one row per conversation rests on callers updating an existing row
	 * instead of inserting.
	 */
	@DatabaseField(index = true)
	private String targetId;// 对方id或群id
	@DatabaseField
	private String conversationTitle;
	@DatabaseField
	private int unreadMessageCount;// 未读数
	@DatabaseField
	private int isTop;// 置顶 1是 0否
	@DatabaseField
	private String tel;
	@DatabaseField
	private String headUrl;
	@DatabaseField
	private String receivedStatus;// "read,listened,download,flag"
	@DatabaseField
	private String sentStatus;
	@DatabaseField
	private long receivedTime;
	@DatabaseField
	private long sentTime;
	@DatabaseField
	private String objectName;
	@DatabaseField
	private String senderUserId;
	@DatabaseField
	private String senderUserName;
	@DatabaseField
	private int latestMessageId;
	@DatabaseField
	private String notificationStatus;
	@DatabaseField
	private String location;
	@DatabaseField
	private String ext;// 消息类型
	@DatabaseField
	private String ext1;
	@DatabaseField
	private String ext2;

	public RyConversationinfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The accessors are named Uid while the field is uId; ORMLite maps the field, so the column
	 * stays uId.
	 */
	public String getUid() {
		return uId;
	}

	public void setUid(String uId) {
		this.uId = uId;
	}

	public String getConversationType() {
		return conversationType;
	}

	public void setConversationType(String conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	/**
	 * Stored as given: no check keeps it at or above 0.
	 */
	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	/**
	 * Boxes the primitive field, so it never returns null; a row that was never pinned gives 0.
	 */
	public Integer getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getReceivedStatus() {
		return receivedStatus;
	}

	/**
	 * Several flags in one string; this class stores it whole and never splits it.
	 */
	public void setReceivedStatus(String receivedStatus) {
		this.receivedStatus = receivedStatus;
	}

	public String getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(String sentStatus) {
		this.sentStatus = sentStatus;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public String getSenderUserName() {
		return senderUserName;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public int getLatestMessageId() {
		return latestMessageId;
	}

	public void setLatestMessageId(int latestMessageId) {
		this.latestMessageId = latestMessageId;
	}

	public String getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(String notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getExt() {
		return ext;
	}

	/**
	 * Holds the preview kind as a string, so compare it with equals, not ==.
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
}
