/*
 * An ORMLite row in the table GroupMsgRecInfo, with plain getters and setters. The owning user,
 * the group and the message guid are indexed columns, so a lookup by any of them avoids a full
 * scan.
 */
package com.ray.antush.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Read count of one encrypted group message: readTime counts down the members that have not
 * read it yet; recUserIds lists the receivers as "id1,id2,".
 */
@DatabaseTable(tableName = "GroupMsgRecInfo")
public class GroupMsgRecInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this on insert and stores it in the column "Id"; a new record holds 0
	 * until it is saved.
	 */
	@DatabaseField(columnName = "Id", generatedId = true)
	private int id;// 自增id
	@DatabaseField(index = true)
	private String uid;// 所属用户id
	@DatabaseField(index = true)
	private String groupId;// 群id
	@DatabaseField
	private String memberId;// 发送者
	@DatabaseField(index = true)
	private String guid;// 消息guid
	@DatabaseField
	private int msgType;// 0 加密消息
	@DatabaseField
	private int readTime;// 未读人数
	@DatabaseField
	private String recUserIds;

	/**
	 * ORMLite needs this no-argument constructor to build the objects for the rows it reads.
	 */
	public GroupMsgRecInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getReadTime() {
		return readTime;
	}

	public void setReadTime(int readTime) {
		this.readTime = readTime;
	}

	public String getRecUserIds() {
		return recUserIds;
	}

	public void setRecUserIds(String recUserIds) {
		this.recUserIds = recUserIds;
	}
}
