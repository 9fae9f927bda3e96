// Stand-in for the RongCloud IM SDK: base class of message contents.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Contents travel as the bytes of encode(); the receiving side rebuilds them through the
 * subclass's (byte[]) constructor.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public MessageContent() {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
