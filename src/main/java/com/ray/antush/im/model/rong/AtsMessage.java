/*
 * Custom Rong IM message content under the tag RC:AtsMessage, with two forms. It travels as UTF-8
 * JSON through encode and the byte[] constructor, and as a Parcel through writeToParcel and the
 * Parcel constructor. The String constructors DES-encode the text before storing it, and encode
 * serialises the stored content unchanged. The byte[] constructor decodes it again, so the
 * receiving side holds the decoded text. Whenever encoding or decoding yields a blank result, the
 * input text is kept as it was.
 */
package com.ray.antush.im.model.rong;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ray.antush.utils.DesEnc;
import com.ray.core.util.GsonUtil;
import com.ray.core.util.StringUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 融云通信自定义消息
 *
 */
@MessageTag(value = "RC:AtsMessage", flag = 3)
public class AtsMessage extends MessageContent
{
	private String content;
	
	private String guid;
	
	private String extra;
	
	private Integer effTime = 0;
	
	/**
	 * Defaults to 1, and the byte[] constructor restores 1 when the parsed flag is null.
	 */
	private Integer flag = 1;
	
	private String senderName;
	
	private String senderHeadUrl;
	
	private String senderLocation;
	
	private ArrayList<String> thumbUrls;
	
	public AtsMessage()
	{
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, with user info last, so the two
	 * methods must change together.
	 */
	public AtsMessage(Parcel in)
	{
		setExtra(ParcelUtils.readFromParcel(in));
		setContent(ParcelUtils.readFromParcel(in));
		setGuid(ParcelUtils.readFromParcel(in));
		setThumbUrls(ParcelUtils.readListFromParcel(in, String.class));
		setEffTime(ParcelUtils.readIntFromParcel(in));
		setFlag(ParcelUtils.readIntFromParcel(in));
		setSenderHeadUrl(ParcelUtils.readFromParcel(in));
		setSenderName(ParcelUtils.readFromParcel(in));
		setSenderLocation(ParcelUtils.readFromParcel(in));
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}
	
	/**
	 * Version B's message: its guid and the content, kept DES-encoded like the constructor below.
	 */
	public AtsMessage(String guid, String content)
	{
		this.guid = guid;
		// Blank input leaves an empty string, so null content becomes "". The three-argument
		// constructor keeps null as null.
		String ct = "";
		if(!StringUtils.isBlank(content))
		{
			ct = DesEnc.encode(content);
			// If DES encoding gives a blank result, the plain text is stored instead.
			if(StringUtils.isBlank(ct))
			{
				ct = content;
			}
		}
		this.content = ct;
	}
	
	public AtsMessage(String extra, String content, int flag)
	{
		this.extra = extra;
		// Blank content, including null, is stored without encoding.
		if(!StringUtils.isBlank(content))
		{
			String ret = DesEnc.encode(content);
			if(StringUtils.isBlank(ret))
			{
				ret = content;
			}
			this.content = ret;
		}
		else
		{
			this.content = content;
		}
		
		this.flag = flag;
	}
	
	/**
	 * Parses the JSON into a temporary AtsMessage and copies its fields across. If parsing throws,
	 * or returns null, every field keeps its default: effTime 0, flag 1, the rest null.
	 */
	public AtsMessage(byte[] data)
	{
		try
		{
			String jsonStr = new String(data, "UTF-8");
			AtsMessage am = GsonUtil.toObject(jsonStr, AtsMessage.class);
			
			if(am != null)
			{
				this.flag = am.getFlag();
				if(this.flag == null)
				{
					this.flag = 1;
				}
				
				if(!StringUtils.isBlank(am.getContent()))
				{
					// Mirrors the sending side. Stored content is DES-decoded, and a blank result
					// keeps the received text.
					String ret = DesEnc.decode(am.getContent());
					if(StringUtils.isBlank(ret))
					{
						ret = am.getContent();
					}
					this.content = ret;
				}
				else
				{
					this.content = am.getContent();
				}
				// effTime is copied without a null guard, unlike flag.
				this.effTime = am.getEffTime();
				this.guid = am.getGuid();
				this.thumbUrls = am.getThumbUrls();
				this.extra = am.getExtra();
				this.senderHeadUrl = am.getSenderHeadUrl();
				this.senderName = am.getSenderName();
				this.senderLocation = am.getSenderLocation();
			}
		}
		catch (Exception e)
		{
			Log.e("AtsMessage", "json转换失败"+e.getMessage());
			
		}
	}
	
	public static final Parcelable.Creator<AtsMessage> CREATOR = new Parcelable.Creator<AtsMessage>()
	{
		@Override
		public AtsMessage createFromParcel(Parcel source)
		{
			return new AtsMessage(source);
		}
		
		@Override
		public AtsMessage[] newArray(int size)
		{
			return new AtsMessage[size];
		}
	};
	
	/**
	 * The write order here must match the read order in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		ParcelUtils.writeToParcel(dest, getExtra());
		ParcelUtils.writeToParcel(dest, getContent());
		ParcelUtils.writeToParcel(dest, getGuid());
		ParcelUtils.writeToParcel(dest, getThumbUrls());
		ParcelUtils.writeToParcel(dest, getEffTime());
		ParcelUtils.writeToParcel(dest, getFlag());
		ParcelUtils.writeToParcel(dest, getSenderHeadUrl());
		ParcelUtils.writeToParcel(dest, getSenderName());
		ParcelUtils.writeToParcel(dest, getSenderLocation());
		ParcelUtils.writeToParcel(dest, getUserInfo());
	}
	@Override
	public byte[] encode()
	{
		
		// User info is never set on the copy that is serialised. Content goes out as stored, which
		// is already encoded when it was built through a String constructor.
		AtsMessage am = new AtsMessage();
		String encContent = content;
		
		am.setContent(encContent);
		am.setExtra(extra);
		am.setGuid(guid);
		am.setThumbUrls(thumbUrls);
		am.setEffTime(effTime);
		am.setFlag(flag);
		am.setSenderHeadUrl(senderHeadUrl);
		am.setSenderLocation(senderLocation);
		am.setSenderName(senderName);
		
		String s = GsonUtil.toJson(am);
		byte[] bytes= null;
		try
		{
			bytes = s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Null if the UTF-8 conversion threw.
		return bytes;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	
	public String getGuid()
	{
		return guid;
	}
	
	public void setGuid(String guid)
	{
		this.guid = guid;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public String getExtra()
	{
		return extra;
	}
	
	public void setExtra(String extra)
	{
		this.extra = extra;
	}
	
	public ArrayList<String> getThumbUrls()
	{
		return thumbUrls;
	}
	
	public void setThumbUrls(ArrayList<String> thumbUrls)
	{
		this.thumbUrls = thumbUrls;
	}
	
	public Integer getEffTime()
	{
		return effTime;
	}
	
	public void setEffTime(Integer effTime)
	{
		this.effTime = effTime;
	}
	
	public Integer getFlag()
	{
		return flag;
	}
	
	public void setFlag(Integer flag)
	{
		this.flag = flag;
	}
	
	public String getSenderHeadUrl()
	{
		return senderHeadUrl;
	}
	
	public void setSenderHeadUrl(String senderHeadUrl)
	{
		this.senderHeadUrl = senderHeadUrl;
	}
	
	public String getSenderName()
	{
		return senderName;
	}
	
	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}
	
	public String getSenderLocation()
	{
		return senderLocation;
	}
	
	public void setSenderLocation(String senderLocation)
	{
		this.senderLocation = senderLocation;
	}
}
