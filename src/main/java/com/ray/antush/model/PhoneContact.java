package com.ray.antush.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A number from the phone's contacts with what the server says about it (code 29).
 * status: -9 not a user (invite), -5 a user who is not a friend (add), 0 / -1 waiting for
 * verification, 1 already a friend.
 */
@DatabaseTable(tableName = "PhoneContact")
public class PhoneContact implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    // Owner (the signed-in user's uid).
    @DatabaseField(index = true)
    private String uid;
    @DatabaseField(index = true)
    private String tel;
    // Name in the phone book.
    @DatabaseField
    private String contactName;
    // The user's own name on the server.
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String headUrl;
    @DatabaseField
    private String aaNo;
    @DatabaseField
    private String guid;
    @DatabaseField
    private int status = -9;

    public PhoneContact() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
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

    public String getAaNo() {
        return aaNo;
    }

    public void setAaNo(String aaNo) {
        this.aaNo = aaNo;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PhoneContact{tel=" + tel + ", contactName=" + contactName + ", status=" + status + "}";
    }
}
