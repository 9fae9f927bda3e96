package com.ray.antush.im.model;

/**
 * The app's own view of a conversation type; getName() matches the IM SDK's type names
 * ("private", "group", "system"), which is what RyConversationinfo stores.
 */
public class IMConversation
{
	public enum ConversationType
	{
		PRIVATE("private"), GROUP("group"), SYSTEM("system");

		private final String name;

		ConversationType(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	private ConversationType conversationType;

	private String targetId;

	public ConversationType getConversationType()
	{
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType)
	{
		this.conversationType = conversationType;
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
