/*
 * Stores through ORMLite one countdown row per encrypted picture, looked up by the indexed guid or
 * thumbUrl columns.
 */
package com.ray.antush.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Remaining view time (seconds) of one encrypted picture of a chat, keyed by its thumbnail URL
 * and the peer (sendTargetId, stored in column "ext").
 */
@DatabaseTable(tableName = "RyMessageFileInfo")
public class RyMessageFileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until ORMLite assigns the generated key on insert.
	 */
	@DatabaseField(columnName = "Id", generatedId = true)
	private int id;// 自增id
	/**
	 * Indexed but not unique, like thumbUrl, so two rows may share a value.
	 */
	@DatabaseField(index = true)
	private String guid;// 消息guid
	@DatabaseField(index = true)
	private String thumbUrl;// 缩略图地址
	@DatabaseField
	private String content;
	/**
	 * Starts at 0 on a new object; nothing here keeps it from going negative.
	 */
	@DatabaseField
	private int time;// 剩余查看时间
	/**
	 * The field is named sendTargetId but the column is ext, so raw queries or where-clauses on
	 * the peer must use "ext".
	 */
	@DatabaseField(columnName = "ext")
	private String sendTargetId;// 对方id
	@DatabaseField
	private String ext1;

	public RyMessageFileInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getSendTargetId() {
		return sendTargetId;
	}

	public void setSendTargetId(String sendTargetId) {
		this.sendTargetId = sendTargetId;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}
}
