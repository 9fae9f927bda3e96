package com.ray.antush.im.core;

import android.content.Context;

import com.ray.antush.core.QiniuManager;
import com.ray.antush.db.RymessageFileInfoDAO;
import com.ray.antush.im.MessageConvertor;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.model.RyMessageFileInfo;
import com.ray.core.util.StringUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' entry to IM: wraps RongManager (connection, sending, local history) and keeps the
 * IMWatchers that hear about received messages, send results and connection changes. init must
 * run on the main thread before getInstance returns anything; startWork connects with the user's
 * IM token and stopWork disconnects.
 */
public class IMManager
{
	private static IMManager instance;

	/**
	 * The token of the running connection; null when stopped, kicked or disconnected, so the next
	 * startWork connects again.
	 */
	private String token;

	private final IMWatcher statusWatcher = new IMWatcher()
	{
		@Override
		protected void onConnectionChanged(ConnectionStatus status)
		{
			if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT || status == ConnectionStatus.DISCONNECTED
					|| status == ConnectionStatus.TOKEN_INCORRECT)
			{
				token = null;
			}
		}
	};

	private IMManager(Context context)
	{
		RongManager.init(context);
		IMChanger.getInstance().addWatcher(statusWatcher);
	}

	/**
	 * Only the first call creates the instance.
	 */
	public static synchronized void init(Context context)
	{
		if (instance == null)
		{
			instance = new IMManager(context.getApplicationContext());
		}
	}

	public static synchronized IMManager getInstance()
	{
		return instance;
	}

	private RongManager rong()
	{
		return RongManager.getInstance();
	}

	private RongIMClient client()
	{
		RongManager rm = rong();
		return rm == null ? null : rm.mRongClient;
	}

	/**
	 * Connects with the IM token unless a live connection with the same token already runs. A
	 * blank token does nothing.
	 */
	public void startWork(String imToken)
	{
		if (StringUtils.isBlank(imToken))
		{
			return;
		}
		if (imToken.equals(token) && rongAlive())
		{
			return;
		}
		token = imToken;
		rong().connect(imToken);
	}

	/**
	 * Disconnects, also a connect still under way.
	 */
	public void stopWork()
	{
		token = null;
		RongManager rm = rong();
		if (rm == null)
		{
			return;
		}
		if (!rm.isRongAlive && rm.mRongClient != null)
		{
			rm.mRongClient.disconnect(false);
		}
		rm.logout();
	}

	public boolean rongAlive()
	{
		RongManager rm = rong();
		return rm != null && rm.isRongAlive;
	}

	// ---- watchers ----

	public void addWatcher(IMWatcher watcher)
	{
		IMChanger.getInstance().addWatcher(watcher);
	}

	public void delWatcher(IMWatcher watcher)
	{
		IMChanger.getInstance().delWatcher(watcher);
	}

	// ---- sending ----

	public void sendMessage(ConversationType conversationType, Message message, String targetId)
	{
		rong().sendMessage(conversationType, message, targetId);
	}

	/**
	 * Sends with the caller's own callback; IMWatchers hear nothing of the result.
	 */
	public void sendMessage(ConversationType conversationType, Message message, String targetId,
			RongIMClient.SendMessageCallback callback)
	{
		RongIMClient client = client();
		if (client != null)
		{
			client.sendMessage(conversationType, targetId, message.getContent(), "密信", "密信", callback);
		}
	}

	/**
	 * Sends a receipt command (read, undo, ...) carrying data to the target.
	 */
	public void sendReviceMsg(ConversationType conversationType, String data, String targetId,
			RongManager.RecMsgType msgType)
	{
		rong().sendReviceMsg(conversationType, data, targetId, msgType);
	}

	public void reSendRec(ConversationType conversationType, CommandNotificationMessage noticeMsg, String targetId)
	{
		rong().reSendRec(conversationType, noticeMsg, targetId);
	}

	/**
	 * Tells a group that members were invited or removed.
	 */
	public void addOrDelteGpMemberSendReviceMsg(RongManager.RecMsgType recMsgType, String groupId, String data)
	{
		rong().addGpMemberSendReviceMsg(recMsgType, groupId, data);
	}

	/**
	 * Stores a message locally in the private conversation with targetId; nothing is sent.
	 */
	public Message insertMessage(String targetId, String senderUserId, MessageContent content)
	{
		return rong().insertMessage(targetId, senderUserId, content);
	}

	// ---- local history ----

	/**
	 * Newest first: the latest messages when lastMsgId is 0, otherwise those older than lastMsgId.
	 */
	public List<Message> getMessageHistoryById(ConversationType conversationType, String targetId, int lastMsgId,
			int count)
	{
		return rong().getHistoryMessage(conversationType, targetId, lastMsgId, count);
	}

	public List<Message> getLatestMessages(ConversationType conversationType, String targetId, int count)
	{
		return rong().getLatestMessages(conversationType, targetId, count);
	}

	public int getUnReadMsgCount(ConversationType conversationType, String targetId)
	{
		return rong().getUnReadMsgCount(conversationType, targetId);
	}

	public boolean clearMsgUnRead(ConversationType conversationType, String targetId)
	{
		RongIMClient client = client();
		return client != null && client.clearMessagesUnreadStatus(conversationType, targetId);
	}

	public boolean clearMessage(ConversationType conversationType, String targetId)
	{
		RongIMClient client = client();
		return client != null && client.clearMessages(conversationType, targetId);
	}

	public boolean deleteMessage(int messageId)
	{
		return rong().deleteMessage(messageId);
	}

	public boolean deleteMsg(int messageId)
	{
		return rong().deleteMessage(messageId);
	}

	/**
	 * For an AtsMessage the peer also gets a read receipt (see RongManager.deleteMsg).
	 */
	public boolean deleteMsg(Message message)
	{
		return rong().deleteMsg(message);
	}

	/**
	 * Marks the message withdrawn locally and deletes its first picture from the store.
	 */
	public boolean undoMessage(int messageId, ArrayList<String> urls)
	{
		return rong().undoMessage(messageId, urls);
	}

	public boolean undoMsg(int messageId, ArrayList<String> urls)
	{
		return rong().undoMessage(messageId, urls);
	}

	// ---- conversations ----

	public boolean removeConversation(ConversationType conversationType, String targetId)
	{
		return rong().removeConversation(conversationType, targetId);
	}

	/**
	 * Removes the local conversation row and the IM conversation.
	 */
	public void deleteOneConversation(String targetId, String conversationType)
	{
		rong().deleteOneConversation(targetId, conversationType);
	}

	// ---- blacklist ----

	public void addBlackList(String targetId, RongIMClient.OperationCallback callback)
	{
		rong().addToBlacklist(targetId, callback);
	}

	public void removeFromBlacklist(String targetId, RongIMClient.OperationCallback callback)
	{
		rong().removeFromBlacklist(targetId, callback);
	}

	// ---- encrypted pictures: remaining view time per (peer, thumbnail) ----

	/**
	 * Seconds left to view the picture; 0 when no record exists.
	 */
	public int quryOneMsgEffiTime(String targetId, String thumbUrl)
	{
		RyMessageFileInfo info = RymessageFileInfoDAO.getInstance().queryOneMsgEffTime(targetId, thumbUrl);
		return info != null ? info.getTime() : 0;
	}

	/**
	 * Records a picture with its full view time (the message's effTime).
	 */
	public void insertOneImageMsg(String targetId, AtsMessage atsMessage, String thumbUrl)
	{
		RyMessageFileInfo info = MessageConvertor.insertRyMessage(targetId, atsMessage, thumbUrl);
		if (info != null)
		{
			RymessageFileInfoDAO.getInstance().addOrUpdate(info);
		}
	}

	public void upOneImageEffTime(String targetId, AtsMessage atsMessage, int time)
	{
		if (atsMessage == null || atsMessage.getThumbUrls() == null || atsMessage.getThumbUrls().isEmpty())
		{
			return;
		}
		RymessageFileInfoDAO.getInstance().addOrUpdate(MessageConvertor.upOneRyMessage(targetId, atsMessage, time));
	}

	/**
	 * From a peer's picture receipt: sets the time left on the sender's record of that picture.
	 */
	public void upOneMsgEffiTime(String targetId, String thumbUrl, int time)
	{
		if (thumbUrl == null)
		{
			return;
		}
		RyMessageFileInfo info = RymessageFileInfoDAO.getInstance().queryOneMsgEffTime(targetId, thumbUrl);
		if (info == null)
		{
			info = new RyMessageFileInfo();
			info.setThumbUrl(thumbUrl);
			info.setSendTargetId(targetId);
		}
		info.setTime(time);
		RymessageFileInfoDAO.getInstance().addOrUpdate(info);
	}

	/**
	 * Deletes an uploaded picture (by key or URL) from the cloud store.
	 */
	public void deletServiceImage(String key)
	{
		QiniuManager.getInstance().deletServiceImage(key);
	}
}
