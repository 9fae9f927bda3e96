/*
 * An ORMLite row in the table MsgDraftInfo that holds one chat's draft text, with plain getters
 * and setters; uid and targetId are indexed, so a draft is found by owning user and chat.
 */
package com.ray.antush.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The unsent text of one chat; time is the save time in milliseconds as a string.
 */
@DatabaseTable(tableName = "MsgDraftInfo")
public class MsgDraftInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on insert and stored in the column "Id".
	 */
	@DatabaseField(columnName = "Id", generatedId = true)
	private int id;// 自增id
	@DatabaseField(index = true)
	private String uid;// 所属用户id
	@DatabaseField(index = true)
	private String targetId;
	@DatabaseField
	private String content;
	@DatabaseField
	private String time;

	/**
	 * ORMLite needs this to create instances when it reads rows.
	 */
	public MsgDraftInfo() {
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

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
