/*
 * File entry (id, guid, thumbnail URL, time, size, send type) that can move between components
 * either by Java serialization or as an Android Parcelable. A Parcel is a positional stream, so
 * writeToParcel and the private Parcel constructor must handle the six fields in the same order:
 * id, guid, thumbUrl, time, size, sendType. CREATOR is the hook Android calls to rebuild an
 * instance from that stream.
 */
package com.ray.antush.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SFileVo implements Parcelable,Serializable {
	
	private static final long serialVersionUID = -108892183756292951L;

	private int id;
	
	private String guid;
	
	private String thumbUrl;
	
	/**
	 * Starts at 0 because writeToParcel unboxes it with writeInt; a null passed through a
	 * constructor or setTime would throw NullPointerException when parcelled.
	 */
	private Integer time = Integer.valueOf(0);
	
	private int size;
	
	/**
	 * No public constructor sets this; it stays 0 unless setSendType or the Parcel supplies it.
	 */
	private int sendType = 0;
	
	public SFileVo() {
		
	}
	
	public SFileVo(int id, String guid, String thumbUrl) {
		this.id = id;
		this.guid = guid;
		this.thumbUrl = thumbUrl;
	}
	
	public SFileVo(int id, String guid, String thumbUrl, Integer time) {
		this.id = id;
		this.guid = guid;
		this.thumbUrl = thumbUrl;
		this.time = time;
	}
	
	public SFileVo(int id, String guid, String thumbUrl, Integer time, int size) {
		this.id = id;
		this.thumbUrl = thumbUrl;
		this.time = time;
		this.guid = guid;
		this.size = size;
	}
	
	private SFileVo(Parcel in) {
		this.id = in.readInt();
		this.guid = in.readString();
		this.thumbUrl = in.readString();
		this.time = in.readInt();
		this.size = in.readInt();
		this.sendType = in.readInt();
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

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(guid);
		dest.writeString(thumbUrl);
		dest.writeInt(time);
		dest.writeInt(size);
		dest.writeInt(sendType);
	}
	
	public static final Parcelable.Creator<SFileVo> CREATOR = new Parcelable.Creator<SFileVo>()
	{
	    public SFileVo[] newArray(int size)
	    {
	        return new SFileVo[size];
	    }
	    
	    public SFileVo createFromParcel(Parcel in)
	    {
	        return new SFileVo(in);
	    }
	};

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	
	
}
