// Stand-in for the RongCloud IM SDK: user id, name and portrait attached to a content.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private String userId;
    private String name;
    private Uri portraitUri;

    /**
     * Only a Parcel constructor and no getters here; the SDK adds a public (userId, name,
     * portraitUri) constructor and getters.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        String uri = in.readString();
        portraitUri = uri == null ? null : Uri.parse(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(portraitUri == null ? null : portraitUri.toString());
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
