/*
 * Plain holder for version-check data: the latest version string, a version name and an int update
 * flag.
 */
package com.ray.antush.model;

public class VersionModel {

	private String lastVer;
	private String verName;//versionName
	private int isNeedUpdate;// 0 否 1 是
	public String getLastVer() {
		return lastVer;
	}
	public void setLastVer(String lastVer) {
		this.lastVer = lastVer;
	}
	/**
	 * Returns the raw flag for callers to compare; an unset field reads 0.
	 */
	public int getIsNeedUpdate() {
		return isNeedUpdate;
	}
	public void setIsNeedUpdate(int isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	
	
}
