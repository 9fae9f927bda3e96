/*
 * Plain holder for one setting row: the owning user id, a numeric setup type, and a name/value
 * string pair. All fields are references, so any field left unset is null.
 */
package com.ray.antush.model;

/**
 * 设置项
 */
public class UserSet {

	private Long userId;
	private Integer setupType;
	private String setupName;
	private String setupValue;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getSetupType() {
		return setupType;
	}

	public void setSetupType(Integer setupType) {
		this.setupType = setupType;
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
