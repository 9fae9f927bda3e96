package com.ray.antush.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The signed-in user as the backend returns it from register (4), WeChat/QQ sign-in (10) and
 * login (11). toString() is the Gson JSON that PrefInfoUtil saves and WelcomeActivity reads back.
 */
@DatabaseTable(tableName = "User")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Gson GSON = new Gson();

	@DatabaseField(id = true)
	private String userId;
	/** Public id used in group and message payloads. */
	@DatabaseField
	private String guid;
	/** The 8-digit account number others search for. */
	@DatabaseField
	private String aaNo;
	@DatabaseField
	private String tel;
	@DatabaseField
	private String userName;
	/** "1" male, "2" female, "" or "0" unknown. */
	@DatabaseField
	private String sex;
	@DatabaseField
	private String headUrl;
	/** IM token for RongManager.connect. */
	@DatabaseField
	private String token;
	/** Base64 of the user's PKCS#8 private key, for CryptManager.init. */
	@DatabaseField
	private String key;
	/** Password of the key material, for CryptManager.init. */
	@DatabaseField
	private String pwd;
	/** Base64 of the user's X.509 public key. */
	@DatabaseField
	private String pubInfo;
	/** md5 of the gesture; empty until one is set. */
	@DatabaseField
	private String gesturePwd;
	/** Kept on the device only: what the user logged in with. */
	@DatabaseField
	private String loginName;
	/** Kept on the device only: md5 of the login password. */
	@DatabaseField
	private String loginPwd;

	public User() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getAaNo() {
		return aaNo;
	}

	public void setAaNo(String aaNo) {
		this.aaNo = aaNo;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPubInfo() {
		return pubInfo;
	}

	public void setPubInfo(String pubInfo) {
		this.pubInfo = pubInfo;
	}

	public String getGesturePwd() {
		return gesturePwd;
	}

	public void setGesturePwd(String gesturePwd) {
		this.gesturePwd = gesturePwd;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	/** The JSON form saved by PrefInfoUtil.setUserInfo. */
	@Override
	public String toString() {
		return GSON.toJson(this);
	}
}
