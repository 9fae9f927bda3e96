package com.ray.antush.db.pojo;

/**
 * A row of the UserSetInfo table (UserSetInfoDao): one setting of a user, key and value.
 */
public class UserSetInfo {

    private Integer id;
    private String uId;
    private String key;
    private String value;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
