package com.ray.antush.im.core;

import com.ray.antush.im.model.rong.MessageSendStatus;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Message;

/**
 * Observer of IM events, registered through IMManager.addWatcher and removed with delWatcher.
 * IMChanger calls these on the thread that initialised RongManager (the main thread). Override
 * only what is needed; the defaults do nothing.
 */
public abstract class IMWatcher
{
	/**
	 * A message arrived and has been stored.
	 */
	protected void onMessageReceived(Message message)
	{
	}

	/**
	 * The result of a send: errorCode 0 is success, 405 means the receiver blacklisted the sender.
	 */
	protected void onMessageSend(MessageSendStatus status)
	{
	}

	protected void onConnectionChanged(ConnectionStatus status)
	{
	}
}
