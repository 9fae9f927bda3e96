package com.ray.antush.bean;

/**
 * A contact of the phone book with the state of its number on the server (status) and that
 * user's nick name and head picture.
 */
public class Telephonelinkman {

	private int contactId;

	private String name;

	private String sortKey;

	private String phonenumber;

	private String status;

	private String nickName;

	private String headUrl;

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
