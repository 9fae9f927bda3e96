/*
 * Plain data holder for one user row, with a private field per column and bean-style accessors. It
 * does no validation, encoding or hashing, so each value, including the password, key and token
 * fields, is stored exactly as the caller sets it. Reading and writing the row is left to the DAO
 * named in the class comment.
 */
package com.ray.antush.db.pojo;

/**
 * A row of the UserInfo table (UserInfoDao): the signed-in user of version B, with the key
 * material, the gesture password and the IM token.
 */
public class UserInfo {

    /**
     * Can be set but has no getter in this class.
     */
    private Integer id;
    private String uId;
    private String aaNo;
    private String loginName;
    /**
     * Held as given; any hashing or encoding happens in the callers, not here.
     */
    private String loginPwd;
    private String userName;
    private String email;
    private String guid;
    /**
     * The private and public key fields are plain strings, with no parsing or format check here.
     */
    private String priKeyInfo;
    private String pubKeyInfo;
    /**
     * Unlike most fields here, it has a setter but no getter in this class.
     */
    private String keyPwd;
    private String devFlag;
    /**
     * Stored exactly as set. Matching a drawn pattern against it is done outside this class.
     */
    private String gesturePwd;
    private String wxId;
    private String qq;
    private String tel;
    private String headUrl;
    private String sex;
    private String area;
    /**
     * The IM token, held as a plain string like the other fields.
     */
    private String token;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getAaNo() {
        return aaNo;
    }

    public void setAaNo(String aaNo) {
        this.aaNo = aaNo;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPriKeyInfo() {
        return priKeyInfo;
    }

    public void setPriKeyInfo(String priKeyInfo) {
        this.priKeyInfo = priKeyInfo;
    }

    public String getPubKeyInfo() {
        return pubKeyInfo;
    }

    public void setPubKeyInfo(String pubKeyInfo) {
        this.pubKeyInfo = pubKeyInfo;
    }

    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }

    public String getDevFlag() {
        return devFlag;
    }

    public void setDevFlag(String devFlag) {
        this.devFlag = devFlag;
    }

    public String getGesturePwd() {
        return gesturePwd;
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
