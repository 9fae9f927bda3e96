package com.ray.antush.bean;

/**
 * A user as the server sends it (sign-in, finding a user by number): result "1" is success;
 * token is the IM token, ext the relation to the asking user.
 */
public class UserVo {

	private String result;

	private String atsUserId;

	private String aaNo;

	private String guid;

	private String userName;

	private String headPic;

	private String sex;

	private String phone;

	private String token;

	private String ext;

	public String getResult() {
		return result;
	}

	public String getAtsUserId() {
		return atsUserId;
	}

	public String getAaNo() {
		return aaNo;
	}

	public String getGuid() {
		return guid;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getSex() {
		return sex;
	}

	public String getPhone() {
		return phone;
	}

	public String getToken() {
		return token;
	}

	public String getExt() {
		return ext;
	}
}
