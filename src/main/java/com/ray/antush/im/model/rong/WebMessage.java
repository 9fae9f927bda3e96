/*
 * A custom IM message content registered under the tag RC:WebMessage, which moves in two forms.
 * encode and the byte[] constructor turn it into JSON and back, while writeToParcel, the Parcel
 * constructor and CREATOR pass it as a Parcelable. Both forms carry the six string fields, but
 * only the parcel also carries the sender's user info.
 */
package com.ray.antush.im.model.rong;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页消息: a card with a title, an optional picture and a link, sent by the helper account.
 * Encoded as JSON {"guid","title","content","url","picUrl","extra"}.
 */
@MessageTag(value = "RC:WebMessage", flag = 3)
public class WebMessage extends MessageContent
{
	private String guid;

	private String title;

	private String content;

	private String url;

	private String picUrl;

	private String extra;

	public WebMessage()
	{
	}

	public WebMessage(Parcel in)
	{
		// Reads in the order writeToParcel writes, the six strings and then the user info; a new
		// field must go at the same place in both.
		setGuid(ParcelUtils.readFromParcel(in));
		setTitle(ParcelUtils.readFromParcel(in));
		setContent(ParcelUtils.readFromParcel(in));
		setUrl(ParcelUtils.readFromParcel(in));
		setPicUrl(ParcelUtils.readFromParcel(in));
		setExtra(ParcelUtils.readFromParcel(in));
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}

	public WebMessage(byte[] data)
	{
		try
		{
			// The bytes are read as UTF-8; on malformed data the error is logged and any field not
			// yet read stays null.
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			guid = optString(json, "guid");
			title = optString(json, "title");
			content = optString(json, "content");
			url = optString(json, "url");
			picUrl = optString(json, "picUrl");
			extra = optString(json, "extra");
		}
		catch (Exception e)
		{
			Log.e("WebMessage", "json转换失败" + e.getMessage());
		}
	}

	private static String optString(JSONObject json, String name)
	{
		// isNull is true both for a missing key and for JSON null, so either gives null, not the
		// empty string or the text "null" that optString would return.
		return json.isNull(name) ? null : json.optString(name);
	}

	public static final Parcelable.Creator<WebMessage> CREATOR = new Parcelable.Creator<WebMessage>()
	{
		@Override
		public WebMessage createFromParcel(Parcel source)
		{
			return new WebMessage(source);
		}

		@Override
		public WebMessage[] newArray(int size)
		{
			return new WebMessage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		ParcelUtils.writeToParcel(dest, getGuid());
		ParcelUtils.writeToParcel(dest, getTitle());
		ParcelUtils.writeToParcel(dest, getContent());
		ParcelUtils.writeToParcel(dest, getUrl());
		ParcelUtils.writeToParcel(dest, getPicUrl());
		ParcelUtils.writeToParcel(dest, getExtra());
		ParcelUtils.writeToParcel(dest, getUserInfo());
	}

	@Override
	public byte[] encode()
	{
		JSONObject json = new JSONObject();
		try
		{
			// put with a null value removes the key, so null fields are left out, and optString
			// above turns them back into null.
			json.put("guid", guid);
			json.put("title", title);
			json.put("content", content);
			json.put("url", url);
			json.put("picUrl", picUrl);
			json.put("extra", extra);
			return json.toString().getBytes("UTF-8");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Reached only when a put or the UTF-8 conversion throws.
		return null;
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

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}

	public String getExtra()
	{
		return extra;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}
}
