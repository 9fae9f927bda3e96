/*
 * Defines a custom RongIM message content that carries a guid, text, thumbnail URLs, an effTime
 * value and extra data. It moves between processes in two ways. encode turns a fresh copy into
 * UTF-8 JSON through GsonUtil, and the byte[] constructor parses that JSON back. writeToParcel and
 * the Parcel constructor move the object through a Parcel. The guid/content constructor passes the
 * text through DesEnc.encode, and the byte[] constructor passes it through DesEnc.decode.
 */
package com.ray.antush.share.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ray.antush.DesEnc;
import com.ray.core.util.GsonUtil;
import com.ray.core.util.StringUtils;
import com.sea_monster.core.utils.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@MessageTag(value = "RC:AtsMessage", flag = 3)
public class AtsMessage extends RongIMClient.MessageContent {

    // Message内容字段
    private String guid;
    private String content;// 消息的内容
    private ArrayList<String> thumbUrls;// 缩略图Url
    /**
     * Starts at 0, and setEffTime turns null into 0. The byte[] constructor copies the parsed
     * value directly and does not apply that mapping.
     */
    private Integer effTime = 0;// 阅读时间
    private String extra;


    public AtsMessage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: extra, content, extra
     * again, guid, thumbUrls, effTime, pushContent. Both extra slots must stay paired with the
     * writer, or every later field shifts by one.
     */
    public AtsMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setGuid(ParcelUtils.readFromParcel(in));
        setThumbUrls((ArrayList<String>) ParcelUtils.readListFromParcel(in, String.class));
        setEffTime(ParcelUtils.readIntFromParcel(in));
        setPushContent(ParcelUtils.readFromParcel(in));
    }

    public AtsMessage(String guid, String content) {
        this.guid = guid;
        String ct = "";
        if(!StringUtils.isBlank(content)){
            // If encoding returns a blank string, the plain content is stored instead. Blank input
            // leaves content as an empty string.
            ct = DesEnc.encode(content);
            if(StringUtils.isBlank(ct)){
                ct = content;
            }
        }
        this.content = ct;
    }

    public AtsMessage(byte[] data){
        try {
            // Any exception here, such as malformed JSON, is only logged. The object then keeps
            // its default field values.
            String jsonStr = new String(data, "UTF-8");
            AtsMessage am = (AtsMessage) GsonUtil.toObject(jsonStr, AtsMessage.class);
            if (am != null){
                String ct = am.getContent();
                if(!StringUtils.isBlank(ct)){
                    // A blank decode result falls back to the stored text as it arrived, for
                    // example content that was sent without being encoded.
                    ct = DesEnc.decode(ct);
                    if(StringUtils.isBlank(ct)){
                        ct = am.getContent();
                    }
                }
                this.content = ct;
                this.effTime = am.getEffTime();
                this.guid = am.getGuid();
                this.thumbUrls = am.getThumbUrls();
                this.extra = am.getExtra();
                this.pushContent = am.getPushContent();
            }
        }catch (Exception e){
            Log.e("AtsMessage", "json转换失败"+e.getMessage());
        }
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getThumbUrls() {
        return thumbUrls;
    }

    public void setThumbUrls(ArrayList<String> thumbUrls) {
        this.thumbUrls = thumbUrls;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getEffTime() {
        return effTime;
    }

    public void setEffTime(Integer effTime) {
        // Turns null into 0, so readers of effTime get a number after any call to setEffTime.
        this.effTime = effTime==null?0:effTime;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    public static final Parcelable.Creator<AtsMessage> CREATOR = new Parcelable.Creator<AtsMessage>() {
        @Override
        public AtsMessage createFromParcel(Parcel source) {
            return new AtsMessage(source);
        }

        @Override
        public AtsMessage[] newArray(int size) {
            return new AtsMessage[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.extra);
        ParcelUtils.writeToParcel(dest, this.guid);
        ParcelUtils.writeToParcel(dest, this.thumbUrls);
        ParcelUtils.writeToParcel(dest, this.effTime);
        ParcelUtils.writeToParcel(dest, this.pushContent);
    }

    @Override
    public byte[] encode() {
        // Serialising a fresh instance puts only these six fields into the JSON. Content is copied
        // as it stands, with no further encoding.
        AtsMessage am = new AtsMessage();
        am.setContent(this.content);
        am.setExtra(this.extra);
        am.setGuid(this.guid);
        am.setThumbUrls(this.thumbUrls);
        am.setPushContent(this.pushContent);
        am.setEffTime(this.effTime);
        String s = GsonUtil.toJson(am);
        byte[] bytes = null;
        try {
            // Java always supports UTF-8, so the null return after the catch is not reached in
            // practice.
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
