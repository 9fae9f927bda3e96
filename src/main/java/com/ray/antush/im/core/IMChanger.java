package com.ray.antush.im.core;

import com.ray.antush.im.model.rong.MessageSendStatus;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans IM events out to the registered IMWatchers, in registration order. A watcher may add or
 * remove watchers while being notified.
 */
public class IMChanger
{
	private static IMChanger instance;

	private final CopyOnWriteArrayList<IMWatcher> watchers = new CopyOnWriteArrayList<IMWatcher>();

	private IMChanger()
	{
	}

	public static synchronized IMChanger getInstance()
	{
		if (instance == null)
		{
			instance = new IMChanger();
		}
		return instance;
	}

	/**
	 * Adding the same watcher twice keeps one registration.
	 */
	public void addWatcher(IMWatcher watcher)
	{
		if (watcher != null)
		{
			watchers.addIfAbsent(watcher);
		}
	}

	public void delWatcher(IMWatcher watcher)
	{
		watchers.remove(watcher);
	}

	public void notifyChanged(Message message)
	{
		for (IMWatcher watcher : watchers)
		{
			watcher.onMessageReceived(message);
		}
	}

	public void notifyChanged(ConnectionStatus status)
	{
		for (IMWatcher watcher : watchers)
		{
			watcher.onConnectionChanged(status);
		}
	}

	public void notifyMessageSendStatus(MessageSendStatus status)
	{
		for (IMWatcher watcher : watchers)
		{
			watcher.onMessageSend(status);
		}
	}
}
