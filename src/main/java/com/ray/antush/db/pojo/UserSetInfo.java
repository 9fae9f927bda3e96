package com.ray.antush.db.pojo;

/**
 * A row of the UserSetInfo table (UserSetInfoDao): one setting of a user, key and value.
 */
public class UserSetInfo {

    private Integer id;
    private String uId;
    private String key;
    private String value;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
