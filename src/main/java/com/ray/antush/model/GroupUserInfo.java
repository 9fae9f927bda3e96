/*
 * Maps one member of one group to a row of the GroupUserInfo table via ORMLite; rows are found
 * through the indexed groupId and memberId columns, and getScreenName picks the name shown for the
 * member. Unlike GroupInfo the table has no owner column, so a row is tied to its group only
 * through groupId.
 */
package com.ray.antush.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A member of a group.
 */
@DatabaseTable(tableName = "GroupUserInfo")
public class GroupUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 until ORMLite inserts the row and assigns the generated key.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    /**
     * Ties the member to a group by the group's id; the index lets a query fetch one group's
     * members without a full scan.
     */
    @DatabaseField(index = true)
    private String groupId;
    // The member's guid (IM id).
    @DatabaseField(index = true)
    private String memberId;
    @DatabaseField
    private String aaNo;
    @DatabaseField
    private String userName;
    // The member's nickname in this group.
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String headUrl;
    @DatabaseField
    private String sex;
    // Base64 public key material of the member, for encrypted pictures.
    @DatabaseField
    private String pubInfo;
    // 1 for the group's owner.
    @DatabaseField
    private int isMaster;
    // 1 when the member receives the group's messages.
    @DatabaseField
    private int isRecMsg = 1;
    // "1" while a member.
    @DatabaseField
    private String status = "1";
    @DatabaseField
    private long joinDate;

    public GroupUserInfo() {
    }

    /**
     * The nickname in the group when set, else the user's own name.
     */
    public String getScreenName() {
        // A nickname of only spaces counts as unset because trim() leaves it empty: nickName "  "
        // with userName "Lee" gives "Lee", and a null userName then yields "" so callers never get
        // null.
        if (nickName != null && nickName.trim().length() > 0) {
            return nickName;
        }
        return userName == null ? "" : userName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getAaNo() {
        return aaNo;
    }

    public void setAaNo(String aaNo) {
        this.aaNo = aaNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPubInfo() {
        return pubInfo;
    }

    public void setPubInfo(String pubInfo) {
        this.pubInfo = pubInfo;
    }

    public int getIsMaster() {
        return isMaster;
    }

    /**
     * A new member starts at 0, so it is not the owner until this is set to 1.
     */
    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    public int getIsRecMsg() {
        return isRecMsg;
    }

    /**
     * Defaults to 1, so a member built here receives the group's messages unless this is changed.
     */
    public void setIsRecMsg(int isRecMsg) {
        this.isRecMsg = isRecMsg;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Starts as "1", so a freshly built row already counts as a member.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public long getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(long joinDate) {
        this.joinDate = joinDate;
    }

    @Override
    public String toString() {
        // Shows the raw nickName, which may be null, not getScreenName's fallback.
        return "GroupUserInfo{groupId=" + groupId + ", memberId=" + memberId + ", nickName=" + nickName + "}";
    }
}
