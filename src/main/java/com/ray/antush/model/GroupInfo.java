/*
 * Maps one group of the signed-in user to a row of the GroupInfo table through ORMLite, indexed by
 * owner uId and by groupId; the member list exists only in memory and in Java serialization, since
 * it has no column.
 */
package com.ray.antush.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group the signed-in user belongs to. The members (list) are stored in GroupUserInfo.
 */
@DatabaseTable(tableName = "GroupInfo")
public class GroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Left at 0 on a new object; ORMLite treats that as unset and fills in the generated key when
     * the row is created.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    // Owner of this row (the signed-in user's uid).
    @DatabaseField(columnName = "uId", index = true)
    private String uId;
    // The group's id, also its IM target id.
    @DatabaseField(index = true)
    private String groupId;
    @DatabaseField
    private String groupName;
    @DatabaseField
    private String headUrl;
    // The signed-in user's nickname in this group.
    @DatabaseField
    private String nickName;
    // Number of members.
    @DatabaseField
    private int num;
    // "1" while the user is a member.
    @DatabaseField
    private String status = "1";
    /**
     * Zero until set; nothing in this class fills it in.
     */
    @DatabaseField
    private long createTime;

    /**
     * Has no DatabaseField annotation, so a GroupInfo loaded from the table comes back with a null
     * list until setList is called.
     */
    private ArrayList<GroupUserInfo> list;

    public GroupInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getNum() {
        return num;
    }

    /**
     * Independent of list: setting the list leaves num alone, so the count and the list size can
     * differ.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Hands back the held list itself, so the caller's edits change this object's members.
     */
    public ArrayList<GroupUserInfo> getList() {
        return list;
    }

    public void setList(ArrayList<GroupUserInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Prints only the group's id, name and count, leaving out owner, status and the member
        // list.
        return "GroupInfo{groupId=" + groupId + ", groupName=" + groupName + ", num=" + num + "}";
    }
}
