/*
 * Plain data holder for one log row, with a private field and accessors for each column. It does
 * no validation or conversion, so every value is stored exactly as callers set it.
 */
package com.ray.antush.db.pojo;

/**
 * A row of the LogInfo table (LogInfoDao): one logged operation of a user on a device.
 */
public class LogInfo {

    /**
     * Has a setter but no getter in this class.
     */
    private Integer id;
    private String uId;
    /**
     * Kept as text, so the date's format is whatever the caller writes.
     */
    private String optDate;
    private String optType;
    private String objName;
    private String content;
    private String devFlag;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getOptDate() {
        return optDate;
    }

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDevFlag() {
        return devFlag;
    }

    public void setDevFlag(String devFlag) {
        this.devFlag = devFlag;
    }
}
