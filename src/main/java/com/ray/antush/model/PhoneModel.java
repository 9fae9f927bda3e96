package com.ray.antush.model;

import java.io.Serializable;

/**
 * A name and number from the phone's contacts, sent to the server (code 29) to learn which
 * numbers belong to users. The server answers with PhoneContact rows (same field names).
 */
public class PhoneModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contactName;

    private String tel;

    public PhoneModel() {
    }

    public PhoneModel(String contactName, String tel) {
        this.contactName = contactName;
        this.tel = tel;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
