package com.ray.antush.im.model;

/**
 * The app's own message form: a content of one kind for one conversation. Images never go out
 * through this form (RongManager.sendMessage returns at once for them).
 */
public class IMMessage
{
	public enum MessageContentType
	{
		TEXT, IMAGE, COMMAND, SYSTEM
	}

	private MessageContentType contentType = MessageContentType.TEXT;

	private IMMessageContent content;

	private String targetId;

	public MessageContentType getContentType()
	{
		return contentType;
	}

	public void setContentType(MessageContentType contentType)
	{
		this.contentType = contentType;
	}

	public IMMessageContent getContent()
	{
		return content;
	}

	public void setContent(IMMessageContent content)
	{
		this.content = content;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public void setTargetId(String targetId)
	{
		this.targetId = targetId;
	}
}
