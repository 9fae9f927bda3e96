// Stand-in for the RongCloud IM SDK: base class of message contents.
package io.rong.imlib.model;

import io.rong.imlib.RongIMClient;

/**
 * Contents travel as the bytes of encode(); the receiving side rebuilds them through the
 * subclass's (byte[]) constructor. It extends the older API's RongIMClient.MessageContent (which
 * declares encode() and the Parcelable contract), so every content serves both forms.
 */
public abstract class MessageContent extends RongIMClient.MessageContent {
    private UserInfo userInfo;

    public MessageContent() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
