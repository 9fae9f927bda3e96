/*
 * Wraps the Rong IM client as a process-wide singleton that connects with a token, sends and
 * receives chat messages, and relays SDK events to IMChanger listeners. init must run first to
 * create the instance and initialise the SDK, and connect(String) then starts the connection and
 * registers the custom message types and the receive and status listeners. Each incoming message
 * is first passed through saveRecMsg, which turns command messages into read, picture, undo,
 * screenshot and friend records in the local DAOs. It is then posted through the shared handler,
 * the same path used for connection states and send results. The static obtain methods build
 * outgoing AtsMessage wrappers, and sendImageMessage uploads an image and its thumbnail to Qiniu
 * before sending; many other methods do nothing or return null, 0 or false while mRongClient is
 * unset.
 */
package com.ray.antush.im.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.QiniuManager;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.GroupMsgRecInfoDao;
import com.ray.antush.db.MsgRecInfoDao;
import com.ray.antush.im.MessageConvertor;
import com.ray.antush.im.model.GroupMsgRecInfo;
import com.ray.antush.im.model.IMConversation;
import com.ray.antush.im.model.IMMessage;
import com.ray.antush.im.model.MsgRecInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.MessageSendStatus;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.model.FileInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.utils.NotificationHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.RongIMClient.OperationCallback;
import io.rong.imlib.RongIMClient.SendMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Registers itself as the SDK connection status listener in registRong, so onChanged receives
 * every status change after connect(String).
 */
public class RongManager implements ConnectionStatusListener {
	/**
	 * Handler what-codes: INSTANT carries a received message, SEND carries a MessageSendStatus and
	 * STATE carries a ConnectionStatus.
	 */
	private static final int MESSAGE_INSTANT = 0;
	private static final int MESSAGE_PUSH = 1;
	private final Context context;
	/**
	 * Last token given to connect(String); the delayed retry and reSendRec reconnect with it, and
	 * logout clears it.
	 */
	private String token;
	/**
	 * Becomes true once init has created the instance and never goes back to false.
	 */
	private static boolean isInit;

	/**
	 * Set true only by a successful connect callback; cleared by a bad token, a connect error, a
	 * DISCONNECTED status or logout.
	 */
	public boolean isRongAlive;// rong链接是否存活
	private static final int MESSAGE_SEND = 2;
	private static final int MESSAGE_STATE = 3;
	private static RongManager instance;

	/**
	 * Stays null until connect() runs with a non-blank token, which is why most calls below first
	 * check it.
	 */
	public RongIMClient mRongClient;
	/**
	 * Holds the latest status reported to onChanged.
	 */
	private ConnectionStatus status = ConnectionStatus.DISCONNECTED;

	/**
	 * Built without an explicit Looper, so it uses the looper of the thread that constructs the
	 * singleton, and IMChanger listeners run on that thread rather than on SDK callback threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MESSAGE_INSTANT:
					IMChanger.getInstance().notifyChanged((io.rong.imlib.model.Message) msg.obj);

					break;

				case MESSAGE_SEND:

					IMChanger.getInstance().notifyMessageSendStatus((MessageSendStatus) msg.obj);
					break;

				case MESSAGE_STATE:
					IMChanger.getInstance().notifyChanged((ConnectionStatusListener.ConnectionStatus) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Only the first call creates the instance, so later calls with another context are ignored,
	 * and getInstance returns null until this has run.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new RongManager(context);
			isInit = true;
		}
	}

	public static boolean isInit() {
		return isInit;
	}

	/**
	 * Runs only from init, so the SDK is initialised once per process with the first context
	 * given.
	 */
	private RongManager(Context context) {
		this.context = context;
		RongIMClient.init(context);
	}

	public synchronized static RongManager getInstance() {
		return instance;
	}

	/**
	 * The token must be stored before connect() runs because that method reads the field; listener
	 * registration follows the start of the connection.
	 */
	public void connect(String token) {
		this.token = token;
		connect();
		registRong();
	}

	/**
	 * Does nothing when the token is blank. On a connect error it posts DISCONNECTED to listeners
	 * and retries five seconds later with the same token. An incorrect token only clears the alive
	 * flag and does not retry.
	 */
	private void connect() {
		try {
			if (!StringUtils.isBlank(token)) {
				// Every attempt, including the delayed retries, replaces mRongClient with the
				// client that the SDK returns.
				mRongClient = RongIMClient.connect(token, new ConnectCallback() {
					@Override
					public void onTokenIncorrect() {
						isRongAlive = false;
					}

					@Override
					public void onSuccess(String userId) {
						Trace.d("RongIMClient.connect: onSuccess---" + userId);
						isRongAlive = true;
					}

					@Override
					public void onError(ErrorCode errorCode) {
						Trace.d("RongIMClient.connect: onError---" + errorCode);
						Message msg = Message.obtain();
						msg.what = MESSAGE_STATE;
						msg.obj = ConnectionStatus.DISCONNECTED;
						handler.sendMessage(msg);
						isRongAlive = false;
						// The retry re-reads the token field when it fires, so once logout has
						// cleared the token the next attempt does nothing and the loop ends.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								connect();
							}
						}, 5000);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void registRong() {
		try {
			RongIMClient.registerMessageType(AtsMessage.class);
			RongIMClient.registerMessageType(WebMessage.class);
			RongIMClient.setOnReceiveMessageListener(new OnReceiveMessageListener() {
				@Override
				public boolean onReceived(io.rong.imlib.model.Message message, int left) {
					saveRecMsg(message);
					Message msg = Message.obtain();
					msg.what = MESSAGE_INSTANT;
					msg.obj = message;
					handler.sendMessage(msg);
					return true;
				}
			});
			RongIMClient.setConnectionStatusListener(this);
		} catch (AnnotationNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 消息已读回执
	public enum RecMsgType {
		/**
		 * Each name is matched in saveRecMsg as a prefix of a command message name, e.g.
		 * "pic:g1:10" starts with "pic"; the int values are not read in this file.
		 */
		MSG_READ("msg", 0), MSG_PIC("pic", 1), MSG_UNDO("undo", 2), SCREENSHOT("Screenshot", 3),INVITE_FRIEND("inviteFriend",4),REMOVE_FRIEND("removeFriend",5);;
		private final String name;
		private final int value;

		RecMsgType(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public int getValue() {
			return value;
		}
	}

	// 保存已读回執到数据库
	public void saveRecMsg(io.rong.imlib.model.Message message) {
		MessageContent msgContent = message.getContent();
		int msgId = message.getMessageId();
		String sendUserId = message.getSenderUserId();
		if (msgContent instanceof AtsMessage) {
			// 不在前台时发通知提示
			if (!AppStatusTracker.getInstance().isForeground()) {
				// A result of 0 for this target suppresses the notification, and the method
				// returns without further work.
				int isSendNotice = MyPubCache.getInstance().canNotifyGroup(message.getTargetId());
				if (isSendNotice == 0) {
					return;
				}
				Intent mIntent = new Intent(context, WelcomeActivity.class);
				mIntent.putExtra("key_home_action", 3);
				// NEW_TASK is required when an activity is started from a non-Activity context
				// such as the one held here.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NotificationHelper.notification(context, mIntent, "安图生有新消息啦", "");
			}

		} else if (msgContent instanceof CommandNotificationMessage) {
			CommandNotificationMessage notification = (CommandNotificationMessage) msgContent;
			if (notification == null) {
				return;
			}

			String name = notification.getName();
			if (name == null) {
				return;
			}
			String data = notification.getData();
			ConversationType conversationType = message.getConversationType();

			if (ConversationType.GROUP.equals(conversationType)) {
				// A group read receipt carries the message guid in its data and lowers that
				// message's stored count by one.
				if (name.startsWith(RecMsgType.MSG_READ.getName())) {
					upGroupMsgRecInfo(data, "0", sendUserId, message.getTargetId());
				} else if (name.startsWith(RecMsgType.MSG_PIC.getName())) {
					// Picture receipts are named pic:guid:time, so "pic:g1:10" splits into
					// ["pic","g1","10"] and arr[1] is the guid; a guid containing ':' breaks the
					// length check and the receipt is dropped.
					String[] arr = name.split(":");
					if (arr != null && arr.length == 3) {
						upGroupMsgRecInfo(arr[1], "0", sendUserId, message.getTargetId());
					}
				}else if (name.startsWith(RecMsgType.INVITE_FRIEND.getName()) ) {
					// Friend invite and removal commands reuse the read-time field to store the
					// type label.
					MsgRecInfo info = getMsgRecInfo(data, msgId, "inviteFriend", sendUserId);
					MsgRecInfoDao.getInstance().msgRecInsertOrUpdata(info);
				}else if (name.startsWith(RecMsgType.REMOVE_FRIEND.getName())) {
					MsgRecInfo info = getMsgRecInfo(data, msgId, "removeFriend", sendUserId);
					MsgRecInfoDao.getInstance().msgRecInsertOrUpdata(info);
				}
			} else if (ConversationType.PRIVATE.equals(conversationType)) {
				MsgRecInfo info = null;
				// In a private chat the read receipt's data is the guid and the read-time field is
				// set to the label "msg".
				if (name.startsWith(RecMsgType.MSG_READ.getName())) {
					info = getMsgRecInfo(data, msgId, "msg", sendUserId);
				} else if (name.startsWith(RecMsgType.MSG_PIC.getName())) {
					String[] arr = name.split(":");
					if (arr != null && arr.length == 3) {
						// The third name part is the picture's effective time; the data, which
						// sendRevicePicMsg fills with the image URL, is passed with it to
						// IMManager.
						String msgEffiTime = arr[2];
						try {
							int effiTime = Integer.valueOf(msgEffiTime);
							IMManager.getInstance().upOneMsgEffiTime(message.getSenderUserId(), data, effiTime);
							info = getMsgRecInfo(arr[1], msgId, "pic", sendUserId);
						} catch (NumberFormatException e) {
							// A non-numeric time is only logged, and info stays null.
							Trace.d("------pic receipt time invalid---name---" + name);
						}
					}
				}
				MsgRecInfoDao.getInstance().msgRecInsertOrUpdata(info);
			}
			// This check runs after the type-specific branch rather than as an else, so undo and
			// screenshot commands are stored in both group and private chats.
			if (name.startsWith(RecMsgType.MSG_UNDO.getName())) { // 消息撤消
				MsgRecInfo info = getMsgRecInfo(data, msgId, "undo", sendUserId);
				MsgRecInfoDao.getInstance().msgRecInsertOrUpdata(info);
			} else if (name.startsWith(RecMsgType.SCREENSHOT.getName())) { // 截屏通知
				Trace.d("------截屏通知---name---" + name + "--data--" + data);
				// The guid is built as Screenshot_ plus the conversation target, so the record is
				// keyed by conversation rather than by message, and its time field holds the
				// received time.
				MsgRecInfo info = getMsgRecInfo(RecMsgType.SCREENSHOT.getName() + "_" + message.getTargetId(), msgId, message.getReceivedTime() + "", sendUserId);
				MsgRecInfoDao.getInstance().msgRecInsertOrUpdata(info);
			}
		} else if (msgContent instanceof WebMessage) {
		}
	}


	/**
	 * Builds a receipt record for the current user; the time argument holds either a real time or
	 * a type label, depending on the caller.
	 */
	public MsgRecInfo getMsgRecInfo(String guid, int msgId, String time, String sendUserId) {
		MsgRecInfo info = new MsgRecInfo();
		info.setGuid(guid);
		info.setUid(MyPubCache.getInstance().getUserId());
		info.setReadTime(time);
		info.setSendTargetId(sendUserId);
		return info;
	}

	/**
	 * Here readTime acts as a counter: a stored 3 becomes 2 on each receipt; if no record matches
	 * the guid and group, nothing happens.
	 */
	public void upGroupMsgRecInfo(String guid, String time, String sendUserId, String groupTargetId) {
		GroupMsgRecInfo gpMsgRecInfo = GroupMsgRecInfoDao.getInstance().queryByGuidAndMemberId(guid, groupTargetId, 0);

		if (gpMsgRecInfo != null) {
			int count = gpMsgRecInfo.getReadTime() - 1;
			gpMsgRecInfo.setReadTime(count);
			GroupMsgRecInfoDao.getInstance().update(gpMsgRecInfo);

		}
	}

	/**
	 * Acts only while the connection is alive and a client exists; otherwise the token and flag
	 * stay as they are.
	 */
	public void logout() {
		if (isRongAlive && mRongClient != null) {
			mRongClient.disconnect(false);
			token = null;
			isRongAlive = false;
		}
	}

	/**
	 * Returns null whenever the connection is not alive, even if a client object exists.
	 */
	public List<Conversation> getConversationList() {
		if (isRongAlive) {
			return mRongClient.getConversationList();
		}
		return null;
	}

	public Conversation getConversation(ConversationType conversationType, String targetId) {
		if (mRongClient != null) {
			return mRongClient.getConversation(conversationType, targetId);
		}
		return null;
	}

	@Override
	public void onChanged(ConnectionStatusListener.ConnectionStatus status) {
		Trace.d(" onConnectionStatusChanged:" + status.name());
		RongManager.this.status = status;
		if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
			AppStatusTracker.getInstance().setAppStatus(2);
		}
		if (status == ConnectionStatus.DISCONNECTED) {
			isRongAlive = false;
		}
		Message msg = Message.obtain();
		msg.what = MESSAGE_STATE;
		msg.obj = status;
		handler.sendMessage(msg);
	}

	public void checkIfNeedToReconnect() {
	}

	public void sendMessage(ConversationType conversationType, IMMessage message, String targetid) {
		// Image messages return silently here, because they are sent through sendImageMessage
		// after upload.
		if (message.getContentType() == IMMessage.MessageContentType.IMAGE) {
			return;
		}
		sendMessage(conversationType, MessageConvertor.composeMsg(message), targetid);
	}

	public void sendMessage(ConversationType conversationType, final io.rong.imlib.model.Message message, String targetid) {
		if (mRongClient != null) {
			// The two fixed strings go to the SDK as push content and push data; the send result
			// is reported through MESSAGE_SEND.
			mRongClient.sendMessage(conversationType, targetid, message.getContent(), "密信", "密信", new SendMessageCallback() {
				@Override
				public void onSuccess(Integer messageId) {
					// The guid is read from the custom content so listeners can match the result
					// to the local message; other content types leave it null, and errorCode 0
					// marks success.
					Message msg = Message.obtain();
					msg.what = MESSAGE_SEND;
					MessageSendStatus status = new MessageSendStatus();
					if (message.getContent() instanceof AtsMessage) {
						status.guid = ((AtsMessage) message.getContent()).getGuid();
					} else if (message.getContent() instanceof WebMessage) {
						status.guid = ((WebMessage) message.getContent()).getGuid();
					}
					status.messageid = messageId;
					status.errorCode = 0;
					msg.obj = status;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(Integer messageId, ErrorCode errorCode) {
					Message msg = Message.obtain();
					msg.what = MESSAGE_SEND;
					MessageSendStatus status = new MessageSendStatus();
					if (message.getContent() instanceof AtsMessage) {
						status.guid = ((AtsMessage) message.getContent()).getGuid();
					} else if (message.getContent() instanceof WebMessage) {
						status.guid = ((WebMessage) message.getContent()).getGuid();
					}
					status.messageid = messageId;
					status.errorCode = errorCode.getValue();
					msg.obj = status;
					handler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * Holds the last image message that sendImageMessage handed to sendMessage, replaced on each
	 * successful upload.
	 */
	io.rong.imlib.model.Message atsMsg = null;

	/**
	 * The guid is a random UUID with dashes removed (32 hex characters) and is used as both guid
	 * and extra; no target id is set because sendMessage takes the target separately.
	 */
	public static io.rong.imlib.model.Message obtainImageMessage(String content, final String extra, int effTime, final ArrayList<String> thumbUrls, final int flag, String senderName, String senderHeadUrl, String senderLocation) {
		final String guid = UUID.randomUUID().toString().replaceAll("-", "");
		AtsMessage message = new AtsMessage(guid, content, flag);
		message.setEffTime(effTime);
		message.setThumbUrls(thumbUrls);
		message.setExtra(guid);
		message.setGuid(guid);
		message.setFlag(flag);
		message.setSenderName(senderName);
		message.setSenderLocation(senderLocation);
		message.setSenderHeadUrl(senderHeadUrl);
		final io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
		msg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
		msg.setContent(message);
		msg.setConversationType(ConversationType.PRIVATE);
		msg.setSenderUserId(MyPubCache.getInstance().getUserId());
		msg.setSentTime(System.currentTimeMillis());
		msg.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
		msg.setContent(message);
		return msg;

	}

	/**
	 * Text variant that does set the target id and carries no effective time or thumbnails.
	 */
	public static io.rong.imlib.model.Message obtainMessage(String targetid, String content, final String extra, final int flag) {
		final String guid = UUID.randomUUID().toString().replaceAll("-", "");
		AtsMessage message = new AtsMessage(guid, content, flag);
		message.setExtra(guid);
		message.setFlag(flag);
		message.setGuid(guid);
		final io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
		msg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
		msg.setContent(message);
		msg.setConversationType(ConversationType.PRIVATE);
		msg.setTargetId(targetid);
		msg.setSenderUserId(MyPubCache.getInstance().getUserId());
		msg.setSentTime(System.currentTimeMillis());
		msg.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
		return msg;

	}

	/**
	 * Same as the text variant, plus sender name, avatar URL and location on the content.
	 */
	public static io.rong.imlib.model.Message obtainMessage(String targetid, String content, final String extra, final int flag, String senderName, String senderHeadUrl, String senderLocation) {
		final String guid = UUID.randomUUID().toString().replaceAll("-", "");
		AtsMessage message = new AtsMessage(guid, content, flag);
		message.setExtra(guid);
		message.setFlag(flag);
		message.setGuid(guid);
		message.setSenderName(senderName);
		message.setSenderLocation(senderLocation);
		message.setSenderHeadUrl(senderHeadUrl);
		final io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
		msg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
		msg.setContent(message);
		msg.setConversationType(ConversationType.PRIVATE);
		msg.setTargetId(targetid);
		msg.setSenderUserId(MyPubCache.getInstance().getUserId());
		msg.setSentTime(System.currentTimeMillis());
		msg.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
		return msg;

	}

	/**
	 * Image variant without sender profile fields, used by sendImageMessage with effective time 10
	 * and flag 1.
	 */
	public static io.rong.imlib.model.Message obtainImageMessage(String content, final String extra, int effTime, final ArrayList<String> thumbUrls, final int flag) {
		final String guid = UUID.randomUUID().toString().replaceAll("-", "");
		AtsMessage message = new AtsMessage(guid, content, flag);
		message.setEffTime(effTime);
		message.setThumbUrls(thumbUrls);
		message.setExtra(guid);
		message.setGuid(guid);
		message.setFlag(flag);
		final io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
		msg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
		msg.setContent(message);
		msg.setConversationType(ConversationType.PRIVATE);
		msg.setSenderUserId(MyPubCache.getInstance().getUserId());
		msg.setSentTime(System.currentTimeMillis());
		msg.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
		msg.setContent(message);
		return msg;

	}


	/**
	 * Reuses a non-blank caller guid, so a resend keeps the same id that receipts refer to; a
	 * blank guid gets a fresh random one.
	 */
	public static io.rong.imlib.model.Message obtainImageMessage(String guid, String content, final String extra, int effTime, final ArrayList<String> thumbUrls, final int flag, String senderName, String senderHeadUrl, String senderLocation) {
		if(StringUtils.isBlank(guid)){
			guid = UUID.randomUUID().toString().replaceAll("-", "");
		}
		AtsMessage message = new AtsMessage(guid, content, flag);
		message.setEffTime(effTime);
		message.setThumbUrls(thumbUrls);
		message.setExtra(guid);
		message.setGuid(guid);
		message.setFlag(flag);
		message.setSenderName(senderName);
		message.setSenderLocation(senderLocation);
		message.setSenderHeadUrl(senderHeadUrl);

		final io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
		msg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
		msg.setContent(message);
		msg.setConversationType(ConversationType.PRIVATE);
		msg.setSenderUserId(MyPubCache.getInstance().getUserId());
		msg.setSentTime(System.currentTimeMillis());
		msg.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
		msg.setContent(message);
		return msg;

	}



	/**
	 * Returns the SENDING placeholder at once, while the uploads run asynchronously; the image
	 * goes to fkey, then the thumbnail goes to the same key plus ".t", and the message is sent
	 * only if both uploads succeed, otherwise it stays in SENDING.
	 */
	public io.rong.imlib.model.Message sendImageMessage(final String upPath, final String fkey, final FileInfo info, ConversationType conversationType, io.rong.imlib.model.Message message, String targetid) {
		final String thumb = info.getEncryptThumb();
		final io.rong.imlib.model.Message imageMsg = obtainImageMessage(null, "", 10, new ArrayList<String>(), 1);
		QiniuManager.getInstance().uploadAts(upPath, fkey, new UpCompletionHandler() {
			@Override
			public void complete(String fKey, ResponseInfo responseInfo, JSONObject jsonObject) {
				Trace.d("----responseInfo----==" + responseInfo.toString());
				if (responseInfo.isOK()) {
					final String tkey = fKey.concat(".t");
					QiniuManager.getInstance().uploadAts(thumb, tkey, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
							if (responseInfo.isOK()) {

								String domain = QiniuManager.QiniuConfig.ANTUSH.getDomain();
								// A missing trailing slash is added, so key k yields domain/k.t as
								// the only thumbnail URL.
								if (domain != null && !domain.endsWith("/")) {
									domain = domain.concat("/");
								}
								ArrayList<String> upThubPath = new ArrayList<>();
								upThubPath.add(domain.concat(tkey));
								((AtsMessage) imageMsg.getContent()).setThumbUrls(upThubPath);
								atsMsg = imageMsg;
								sendMessage(conversationType, imageMsg, targetid);
							}
						}
					});
				}
			}
		});
		return imageMsg;
	}


	/**
	 * A lastMsgId of 0 means the first page, so the newest messages are returned; otherwise the
	 * page is read relative to that id.
	 */
	public List<io.rong.imlib.model.Message> getHistoryMessage(ConversationType conversationType, String targetid, int lastMsgId, int number) {
		List<io.rong.imlib.model.Message> list = null;
		if (mRongClient != null) {
			if (lastMsgId == 0) {
				list = mRongClient.getLatestMessages(conversationType, targetid, number);
			} else {
				list = mRongClient.getHistoryMessages(conversationType, targetid, lastMsgId, number);
			}
		}
		return list;
	}


	/**
	 * Deletes one locally stored message through the SDK's array form.
	 */
	public boolean deleteMessage(final int messageId) {
		if (mRongClient != null) {
			return mRongClient.deleteMessages(new int[]{messageId});
		}
		return false;
	}

	// 发送回执命令消息
	public void sendReviceMsg(ConversationType conversationType, String data, String targetId, RecMsgType msgType) {
		if (mRongClient != null) {
			// The command name is the bare type name and the data carries the guid, which is the
			// form saveRecMsg parses on the receiving side.
			CommandNotificationMessage noticeMsg = CommandNotificationMessage.obtain(msgType.getName(), data);
			mRongClient.sendMessage(conversationType, targetId, noticeMsg, "", "", new SendMessageCallback() {
				@Override
				public void onSuccess(Integer messageId) {
					Trace.d("----发送回执消息成功----");
				}

				@Override
				public void onError(Integer messageId, ErrorCode errorCode) {
					// Error code 405 first marks the message SENT; every failure then deletes the
					// local copy of the command message.
					if (errorCode.getValue() == 405) {
						mRongClient.setMessageSentStatus(messageId, io.rong.imlib.model.Message.SentStatus.SENT);
					}
					deleteMessage(messageId);
				}
			});
		}

	}


	// 发送图片回执，名称格式为 pic:guid:time
	public void sendRevicePicMsg(ConversationType conversionType, String guid, String time, String url, String targetId) {
		if (mRongClient != null) {
			// With guid g1 and time 10 the name becomes "pic:g1:10", and the URL travels as data,
			// matching the parsing of arr[1], arr[2] and data in saveRecMsg.
			String name = RecMsgType.MSG_PIC.getName() + ":" + guid + ":" + time;
			CommandNotificationMessage commandNotificationMessage = CommandNotificationMessage.obtain(name, url);
			mRongClient.sendMessage(conversionType, targetId, commandNotificationMessage, "", "", new SendMessageCallback() {
				@Override
				public void onSuccess(Integer messageId) {

				}

				@Override
				public void onError(Integer messageId, ErrorCode errorCode) {

				}
			});
		}
	}


	/**
	 * Marks the local message DESTROYED and deletes only the first given URL from storage; returns
	 * the status-change result, or false without a client.
	 */
	public boolean undoMessage(int messageId, ArrayList<String> urls) {
		boolean bool = false;
		if (mRongClient != null) {
			 bool = mRongClient.setMessageSentStatus(messageId, io.rong.imlib.model.Message.SentStatus.DESTROYED);
			if (urls != null && urls.size() > 0) {
				QiniuManager.getInstance().deletServiceImage(urls.get(0));
			}
		}

		return bool;
	}



	public boolean removeConversation(ConversationType type, String targetId) {
		if (mRongClient != null) {
			return mRongClient.removeConversation(type, targetId);
		}
		return false;
	}

	public void deleteOneConversation(RyConversationinfo info) {
		if (mRongClient != null) {
			// 先删除本地记录,再从融云删除
			ConversationDao.getInstance().deleteByGuid(MyPubCache.getInstance().getUserId(),info.getTargetId());
			// Case-insensitive match on the group type name; any other value, including null, is
			// treated as private.
			ConversationType conversationType = IMConversation.ConversationType.GROUP.getName().equalsIgnoreCase(info.getConversationType()) ? ConversationType.GROUP : ConversationType.PRIVATE;
			mRongClient.removeConversation(conversationType, info.getTargetId());

		}
	}

	public void deleteOneConversation(String targetid, String conversationTypes) {
		if (mRongClient != null) {
			// 先删除本地记录,再从融云删除
			ConversationDao.getInstance().deleteByGuid(MyPubCache.getInstance().getUserId(),targetid);
			ConversationType conversationType = IMConversation.ConversationType.GROUP.getName().equalsIgnoreCase(conversationTypes) ? ConversationType.GROUP : ConversationType.PRIVATE;
			mRongClient.removeConversation(conversationType, targetid);

		}
	}

	public List<io.rong.imlib.model.Message> getHistoryMessages(ConversationType conversationType, String targetId, int latestMsgId, int number) {
		List<io.rong.imlib.model.Message> messageList = null;
		if (mRongClient != null) {
			// The id is shifted up by one before the query, so 50 is passed as 51, unlike
			// getHistoryMessage, which passes it unchanged.
			messageList = mRongClient.getHistoryMessages(conversationType, targetId, latestMsgId + 1, number);
		}
		return messageList;
	}

	public List<io.rong.imlib.model.Message> getLatestMessages(ConversationType conversationType, String targetid, int number) {
		return mRongClient == null ? null : getInstance().mRongClient.getLatestMessages(conversationType, targetid, number);
	}

	public int getUnReadMsgCount(ConversationType conversationType, String targetid) {
		// Returns 0 when there is no client, so callers cannot tell it apart from no unread
		// messages.
		return mRongClient == null ? 0 : mRongClient.getUnreadCount(conversationType, targetid);
	}

	public void addToBlacklist(String targetId, OperationCallback callback) {
		if (mRongClient != null) {
			mRongClient.addToBlacklist(targetId, callback);
		}
	}

	public void removeFromBlacklist(String targetId, OperationCallback callback) {
		if (mRongClient != null) {
			mRongClient.removeFromBlacklist(targetId, callback);
		}
	}

	public void setConversationToTop(ConversationType conversationType, String targetId, boolean b) {
		// Requires connect to have set mRongClient, since this call is not guarded.
		mRongClient.setConversationToTop(conversationType, targetId, b);
	}

	// 向群组发送通知命令消息，失败时删除本地消息
	public void addGpMemberSendReviceMsg(RecMsgType recMsgType, String groupId, String data) {
		if (mRongClient != null) {
			CommandNotificationMessage noticeMsg = CommandNotificationMessage.obtain(recMsgType.getName(), data);
			// Group members receive this in the group branch of saveRecMsg, where names such as
			// inviteFriend or removeFriend are stored as receipt records.
			mRongClient.sendMessage(ConversationType.GROUP, groupId, noticeMsg, "", "", new SendMessageCallback() {
				@Override
				public void onSuccess(Integer messageId) {

				}

				@Override
				public void onError(Integer messageId, ErrorCode errorCode) {
					deleteMessage(messageId);

				}
			});
		}
	}

	// 已读回执重发
	public void reSendRec(final ConversationType conversationType, CommandNotificationMessage noticeMsg, final String targetId) {
		// Requires an existing client; on code 405 the message is marked SENT, and on any other
		// error it is marked FAILED before a reconnect and one resend.
		mRongClient.sendMessage(conversationType, targetId, noticeMsg, "", "", new SendMessageCallback() {
			@Override
			public void onSuccess(Integer messageId) {

			}

			@Override
			public void onError(Integer messageId, ErrorCode errorCode) {
				if (errorCode.getValue() == 405) {
					mRongClient.setMessageSentStatus(messageId, io.rong.imlib.model.Message.SentStatus.SENT);
				} else {
					mRongClient.setMessageSentStatus(messageId, io.rong.imlib.model.Message.SentStatus.FAILED);
					connect();
					// connect() only starts an asynchronous attempt, so this flag still reflects
					// the state before that attempt finishes.
					if (isRongAlive && !TextUtils.isEmpty(targetId)) {
						mRongClient.sendMessage(conversationType, targetId, noticeMsg, "", "", new SendMessageCallback() {
							@Override
							public void onSuccess(Integer messageId) {
							}

							@Override
							public void onError(Integer messageId, ErrorCode errorCode) {
								deleteMessage(messageId);
							}
						});
						// The failed original is deleted right after the resend is queued,
						// whatever the resend's outcome.
						deleteMessage(messageId);
					}

				}
			}
		});
	}

	public boolean deleteMsg(io.rong.imlib.model.Message msg) {
		boolean isSuccess = false;
		if (msg == null) {
			return false;
		}
		// Before a custom message is deleted locally, a read receipt with its guid is sent to the
		// peer; the result reflects only the local delete.
		if (msg.getContent() instanceof AtsMessage) {
			AtsMessage atsMsg = (AtsMessage) msg.getContent();
			sendReviceMsg(msg.getConversationType(), atsMsg.getGuid(), msg.getTargetId(), RecMsgType.MSG_READ);
			isSuccess = deleteMessage(msg.getMessageId());
		} else {
			isSuccess = deleteMessage(msg.getMessageId());
		}
		return isSuccess;
	}

	public io.rong.imlib.model.Message insertMessage(String targetId, String senderUserId, MessageContent messageContent) {
		// Always stores the message under a private conversation, using the given sender id.
		io.rong.imlib.model.Message msg = mRongClient.insertMessage(ConversationType.PRIVATE, targetId, senderUserId, messageContent);
		return msg;
	}
}
