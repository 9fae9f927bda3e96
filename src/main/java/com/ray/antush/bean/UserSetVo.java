/*
 * Holder for one user setting as a setupName/setupValue string pair, linked to a userId and a
 * userFlag and identified by atsUserSetId. All fields are reference types that start null. The
 * one-argument constructor fills only atsUserSetId, and every other member is a plain getter or
 * setter.
 */
package com.ray.antush.bean;

public class UserSetVo {

	private Long atsUserSetId;
	
	private Long userId;
	
	private String userFlag;
	
	private String setupName;
	
	private String setupValue;
	
	public UserSetVo() {
		
	}
	
	public UserSetVo(Long atsUserSetId) {
		this.atsUserSetId = atsUserSetId;
	}

	public Long getAtsUserSetId() {
		return atsUserSetId;
	}

	public void setAtsUserSetId(Long atsUserSetId) {
		this.atsUserSetId = atsUserSetId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserFlag() {
		return userFlag;
	}

	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}

	public String getSetupName() {
		return setupName;
	}

	public void setSetupName(String setupName) {
		this.setupName = setupName;
	}

	public String getSetupValue() {
		return setupValue;
	}

	public void setSetupValue(String setupValue) {
		this.setupValue = setupValue;
	}
	
}
