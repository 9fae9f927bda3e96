// Stand-in for the RongCloud IM SDK: a command (name + data) stored but not counted as unread.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encoded as JSON {"name","data"}.
 */
@MessageTag(value = "RC:CmdNtf", flag = MessageTag.ISPERSISTED)
public class CommandNotificationMessage extends MessageContent {
    private String name;
    private String data;

    public CommandNotificationMessage() {
    }

    public CommandNotificationMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            name = json.optString("name", null);
            data = json.optString("data", null);
        } catch (JSONException e) {
            name = null;
        }
    }

    public CommandNotificationMessage(Parcel in) {
        name = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
    }

    public static CommandNotificationMessage obtain(String name, String data) {
        CommandNotificationMessage message = new CommandNotificationMessage();
        message.name = name;
        message.data = data;
        return message;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, data);
    }

    public static final Creator<CommandNotificationMessage> CREATOR = new Creator<CommandNotificationMessage>() {
        @Override
        public CommandNotificationMessage createFromParcel(Parcel source) {
            return new CommandNotificationMessage(source);
        }

        @Override
        public CommandNotificationMessage[] newArray(int size) {
            return new CommandNotificationMessage[size];
        }
    };
}
