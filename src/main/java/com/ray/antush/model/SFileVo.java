/*
 * Describes one file (id, guid, cover URL, duration, size and a send type), and it can pass
 * between Android components either as a Parcel or by Java serialization. writeToParcel and the
 * private Parcel constructor must handle the six fields in the same order: id, guid, thumbUrl,
 * time, size, sendType. CREATOR calls that constructor when a parcel is read back.
 */
package com.ray.antush.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SFileVo implements Parcelable, Serializable {
	
	/**
	 * The id is fixed, so serialized instances stay readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -108892183756292951L;
	
	private int id;//自编自增id
	private String guid;//文件唯一id
	private String thumbUrl;//图片或视频封面url
	private Integer time= 0;//视频播放时长
	private int size;//文件大小
	
	/**
	 * Defaults to 0; no public constructor sets it, so it changes only through setSendType or by
	 * unparcelling.
	 */
	private int sendType=0;
	
	public SFileVo(int id,String guid, String thumbUrl) {
		super();
		this.id=id;
		this.guid = guid;
		this.thumbUrl = thumbUrl;
	}

	public SFileVo(int id,String guid, String thumbUrl, Integer time) {
		super();
		this.id=id;
		this.guid =guid;
		this.thumbUrl = thumbUrl;
		this.time = time;
	}

	public SFileVo(int id,String guid, String thumbUrl, Integer time, int size) {
		super();
		this.id=id;
		this.thumbUrl = thumbUrl;
		this.time = time;
		this.guid = guid;
		this.size = size;
	}
	public SFileVo() {
		super();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public Integer getTime() {
		return time;
	}
	public void setTime(Integer time) {
		this.time = time;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(guid);
        dest.writeString(thumbUrl);
        // time is unboxed here, so the Integer is written as a plain int.
        dest.writeInt(time);
        dest.writeInt(size);
        dest.writeInt(sendType);
    }
	
	private SFileVo(Parcel in) {
		id = in.readInt();
		guid = in.readString();
		thumbUrl = in.readString();
		time = in.readInt();
		size = in.readInt();
		sendType = in.readInt();
    }
	
	public static final Parcelable.Creator<SFileVo> CREATOR = new Creator<SFileVo>() {

		@Override
		public SFileVo[] newArray(int size) {
			return new SFileVo[size];
		}
		@Override
		public SFileVo createFromParcel(Parcel source) {
			return new SFileVo(source);
		}
	};

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	
	
	
}
