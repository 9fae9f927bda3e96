package com.ray.antush.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A receipt for one message (by guid): readTime holds the receipt kind ("msg", "pic", "undo",
 * ...) or, for screenshot notices, the time in milliseconds.
 */
@DatabaseTable(tableName = "MsgRecInfo")
public class MsgRecInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "Id", generatedId = true)
	private int id;// 自增id
	@DatabaseField(index = true)
	private String uid;// 所属用户id
	@DatabaseField(index = true)
	private String guid;// 消息guid
	@DatabaseField
	private String readTime;
	@DatabaseField
	private String sendTargetId;// 回执发送者

	public MsgRecInfo() {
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

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getSendTargetId() {
		return sendTargetId;
	}

	public void setSendTargetId(String sendTargetId) {
		this.sendTargetId = sendTargetId;
	}
}
