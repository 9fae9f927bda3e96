package com.ray.antush.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ray.antush.utils.PinyinUtil;

import java.io.Serializable;

/**
 * A contact (friend, friend request or a user found by search) of the signed-in user.
 * userId is the owner's uid (column uId); guid is the contact's IM id.
 */
@DatabaseTable(tableName = "CtsInfo")
public class CtsInfo implements Serializable, Comparable<CtsInfo> {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    // Owner of this contact row (the signed-in user's uid).
    @DatabaseField(columnName = "uId", index = true)
    private String userId;
    // The contact's guid (IM target id).
    @DatabaseField(index = true)
    private String guid;
    // The contact's uid, sent back to the server for remark and delete.
    @DatabaseField
    private String friendId;
    @DatabaseField
    private String aaNo;
    @DatabaseField
    private String userName;
    // Remark the owner gave this contact.
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String tel;
    @DatabaseField
    private String headUrl;
    // "1" man, "2" woman.
    @DatabaseField
    private String sex;
    // Base64 public key material of the contact, for encrypted pictures.
    @DatabaseField
    private String pubInfo;
    // "1" friend, "0" waiting, "-1" asked me, "-5" stranger.
    @DatabaseField
    private String status;
    @DatabaseField(columnName = "ext1")
    private String location;
    // Pinyin sort key; the A-Z section is its first letter.
    @DatabaseField(columnName = "ext2")
    private String sortKey;

    // List-only values, not stored.
    private int resId;
    private int newNum;
    private boolean isChecked = false;
    private boolean checkable = true;

    public CtsInfo() {
    }

    /**
     * A list row that is not a stored contact; negative ids pick special row layouts.
     */
    public CtsInfo(int id) {
        this.id = id;
    }

    /**
     * The remark when set, else the user's own name.
     */
    public String getScreenName() {
        if (!TextUtils.isEmpty(nickName) && nickName.trim().length() > 0) {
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

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * The sort key under its older name.
     */
    public String getExt() {
        return sortKey;
    }

    public void setExt(String ext) {
        this.sortKey = ext;
    }

    /**
     * Version B's names: the owner's uid, the contact's uid, number, own name, head URL and
     * public key.
     */
    public String getUid() {
        return userId;
    }

    public String getFid() {
        return friendId;
    }

    public String getAid() {
        return aaNo;
    }

    public String getFname() {
        return userName;
    }

    public String getHead() {
        return headUrl;
    }

    public String getPub() {
        return pubInfo;
    }

    /**
     * The A-Z section of the contact (version B's list): the first character of the sort key,
     * or of the name's pinyin when there is no sort key.
     */
    public String getFirstChar() {
        if (TextUtils.isEmpty(sortKey)) {
            return PinyinUtil.getFirstChar(getScreenName());
        }
        return sortKey.substring(0, 1);
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getNewNum() {
        return newNum;
    }

    public void setNewNum(int newNum) {
        this.newNum = newNum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * A-Z list order: by sort key, then by name.
     */
    @Override
    public int compareTo(CtsInfo other) {
        String a = sortKey == null ? "" : sortKey;
        String b = other.sortKey == null ? "" : other.sortKey;
        int c = a.compareTo(b);
        return c != 0 ? c : getScreenName().compareTo(other.getScreenName());
    }

    @Override
    public String toString() {
        return "CtsInfo{guid=" + guid + ", aaNo=" + aaNo + ", name=" + getScreenName() + ", status=" + status + "}";
    }
}
