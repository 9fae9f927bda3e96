/*
 * Drives a one-to-one chat screen on top of BaseChatActivity. It loads the contact's info from the
 * local DAO, or from the server on a miss, and pages message history in blocks of 10 from
 * IMManager. Each page is filtered against local receipt records: messages are dropped, deleted or
 * marked withdrawn, and incoming command notifications are turned into receipt records. The field
 * lastMsgId is the shared paging cursor: onRefresh, loadData and getMsg all read or move it.
 * Sending is forced to be encrypted, except for the service account.
 */
package com.ray.antush.im;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.FriendDetailActivity;
import com.ray.antush.core.LocationTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.MsgRecInfoDao;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.im.model.MsgRecInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.DateUtil;
import com.ray.core.util.DigitUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatActivity extends BaseChatActivity {
	/**
	 * Paging cursor holding the id of the message that the next history fetch starts before; 0
	 * means no page has been loaded yet.
	 */
	int lastMsgId = 0;
	/**
	 * Comes from the "intent_flag" extra and defaults to 1; the value 1 makes isInsertConversation
	 * write a conversation record.
	 */
	public int friendSource;

	@Override
	protected void setUpTitle(int isUseCache) {
		// The contact's screen name takes priority over the targetName passed to the screen.
		if (ctsInfo != null) {
			targetName = ctsInfo.getScreenName();
		}
		toolbar_title.setText(targetName);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		mtwentyFourRemoveMsgTv.setImageResource(R.drawable.chat_deault_word);
	}

	@Override
	protected void setUpData() {
		// Both fields are assigned before super.setUpData() runs.
		friendSource = getIntent().getIntExtra("intent_flag", 1);
		conversationType = Conversation.ConversationType.PRIVATE;
		super.setUpData();
		fetchCtsInfo();
		recyclerView.setRefreshing();
	}

	/**
	 * Looks up the contact by current user id and targetId. On a miss, it requests the contact
	 * from the server, stores the reply locally and redraws the title. A failed request leaves
	 * ctsInfo null, which other methods check before using it.
	 */
	protected void fetchCtsInfo() {
		ctsInfo = CtsInfoDAO.getInstance().fetchInfoByTargetId(MyPubCache.getInstance().getUserId(), targetId);
		setUpTitle(-1);
		if (ctsInfo != null) {
			Trace.d("------ctsInfo------" + ctsInfo.toString());
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("uid", user.getUserId());
				json.put("targetId", targetId);
				json.put("type", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Request request = RequestHelper.getRequest(30, json);
			request.setCallback(new AtsJsonCallback<CtsInfo>() {
				@Override
				public void onSuccess(CtsInfo ctsInfo) {
					PrivateChatActivity.this.ctsInfo = ctsInfo;
					CtsInfoDAO.getInstance().addOrUpdate(PrivateChatActivity.this.ctsInfo);
					setUpTitle(-1);
				}

				@Override
				public void onFailure(AppException ex) {

				}
			});
			RequestManager.getInstance().performRequest(request);
		}
	}

	@Override
	protected Message obtainMessage(String targetId, String content, String extra, int encryptFlag) {
		RongManager.getInstance();
		// The static obtainMessage attaches the sender's name, head URL and current location to
		// the outgoing message.
		Message message = RongManager.obtainMessage(targetId, content, extra, encryptFlag, user.getUserName(),
				user.getHeadUrl(), LocationTracker.getInstance().getLocation());
		return message;
	}

	@Override
	public void onRefresh(int pageIndex) {
		// The first item in mDataList is the oldest one shown, so its id becomes the cursor for
		// fetching the next 10 older messages.
		if (mDataList.size() > 0) {
			lastMsgId = mDataList.get(0).getMessageId();
		}
		ArrayList<Message> msgList = (ArrayList<Message>) IMManager.getInstance().getMessageHistoryById(
				conversationType, targetId, lastMsgId, 10);
		loadData(msgList);
		// If nothing could be shown and neither side is the service account, a stored screenshot
		// time above 0 is shown once and its record deleted. Otherwise the 24-hour hint is shown.
		if (mDataList != null && mDataList.size() == 0) {
			if (!Constants.TARGET_ID_ANTUSHENG.equals(targetId)
					&& !Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())) {
				String tmpId = RongManager.RecMsgType.SCREENSHOT.getName() + "_" + targetId;
				String timeStr = MsgRecInfoDao.getInstance().queryOneMsgRecState(tmpId);
				// A missing or unparsable timestamp falls back to the default of 0, which selects
				// the 24-hour hint branch.
				Long time = DigitUtil.parseToLong(timeStr, (long) 0);
				if (time > 0) {
					String tm = DateUtil.getDateByLongTime(time);
					mScreenshotTv.setVisibility(View.VISIBLE);
					mScreenshotTv.setText("对方截屏了    " + tm);
					MsgRecInfoDao.getInstance().deletOneMsgRec(tmpId);
				} else {
					mtwentyFourRemoveMsgTv.setVisibility(View.VISIBLE);
				}
				setHistoryMsgData(null, lastMsgId == 0);
			}
		} else {
			mtwentyFourRemoveMsgTv.setVisibility(View.GONE);
		}
	}

	private void loadData(ArrayList<Message> msgList) {
		// asked before getMsg moves lastMsgId
		boolean isFirstPage = lastMsgId == 0;
		if (msgList != null && !msgList.isEmpty()) {
			// When the current user has no receipt records at all, the page is shown unfiltered
			// and getMsg is skipped.
			int count = MsgRecInfoDao.getInstance().queryAllMsgRecConunt(user.getUserId());
			if (count == 0) {
				setHistoryMsgData(msgList, isFirstPage);
			} else {
				ArrayList<Message> messageList = getMsg(msgList);
				setHistoryMsgData(messageList, isFirstPage);
			}

			// After filtering, a first page can hold fewer than 10 messages. In that case one more
			// page older than the oldest shown message is fetched and passed through the same
			// path.
			if (isFirstPage) {
				if (mDataList.size() < 10) {
					if (mDataList.size() > 0) {
						lastMsgId = mDataList.get(0).getMessageId();
					}
					ArrayList<Message> olderMsgList = (ArrayList<Message>) IMManager.getInstance()
							.getMessageHistoryById(conversationType, targetId, lastMsgId, 10);
					loadData(olderMsgList);
				}
			}
		} else {
			// An empty fetch ends the refresh spinner; this is also how the nested top-up call
			// stops.
			recyclerView.onRefreshCompleted(1);
		}
	}

	/**
	 * Walks the page from its last element to its first and inserts each kept message at index 0,
	 * so the output keeps the input order. lastMsgId ends as the id of the first non-null input
	 * element.
	 */
	private ArrayList<Message> getMsg(ArrayList<Message> msgList) {
		ArrayList<Message> messagesList = new ArrayList<Message>();
		if (msgList != null && !msgList.isEmpty()) {
			for (int i = msgList.size() - 1; i >= 0; i--) {
				Message message = msgList.get(i);
				if (message != null) {
					lastMsgId = message.getMessageId();
					MessageContent content = message.getContent();
					Message.SentStatus status = message.getSentStatus();
					final int msgId = message.getMessageId();
					if (content instanceof TextMessage) {
						messagesList.add(0, message);
					} else if (content instanceof AtsMessage) {
						AtsMessage atsMsg = (AtsMessage) content;
						String atsMsgGuid = atsMsg.getGuid();
						// 86400000 ms is 24 hours. The service account's messages, and all
						// messages when the current user is that account, are exempt from expiry.
						long difTime = System.currentTimeMillis() - message.getSentTime();
						// 超过24小时的消息被删除
						if (!Constants.TARGET_ID_ANTUSHENG.equals(message.getTargetId())
								&& !Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())
								&& difTime > 86400000L) {
							IMManager.getInstance().deleteMessage(msgId);
							MsgRecInfoDao.getInstance().deletOneMsgRec(atsMsgGuid);
						} else {
							// The receipt state is matched by prefix. A withdrawn message is
							// marked DESTROYED but still shown, and a read one is deleted. A
							// picture is kept only while its effective time for the first
							// thumbnail is above 0. A screenshot record drops the message from the
							// list without deleting it.
							String msgRecState = MsgRecInfoDao.getInstance().queryOneMsgRecState(atsMsgGuid);
							if (msgRecState == null) {
								messagesList.add(0, message);
							} else {
								if (msgRecState.startsWith(RongManager.RecMsgType.MSG_UNDO.getName())) { // 撤回消息
									message.setSentStatus(Message.SentStatus.DESTROYED);
									IMManager.getInstance().undoMessage(msgId, atsMsg.getThumbUrls());
									messagesList.add(0, message);
								} else if (msgRecState.startsWith(RongManager.RecMsgType.MSG_READ.getName())) { // 已读消息
									IMManager.getInstance().deleteMessage(msgId);
								} else if (msgRecState.startsWith(RongManager.RecMsgType.MSG_PIC.getName())) {
									int effTime = IMManager.getInstance().quryOneMsgEffiTime(message.getTargetId(),
											atsMsg.getThumbUrls().get(0));
									if (effTime > 0) {
										messagesList.add(0, message);
									} else {
										IMManager.getInstance().deleteMessage(msgId);
									}
								} else if (msgRecState.startsWith(RongManager.RecMsgType.SCREENSHOT.getName())) { // 截屏消息，不需要处理

								}
							}
						}
					} else if (content instanceof WebMessage) {
						messagesList.add(0, message);
					} else if (content instanceof CommandNotificationMessage) {
						// Command notifications are never shown: failed sends are resent, and
						// received ones are stored as receipt records. Every one of them is then
						// deleted from the SDK store.
						CommandNotificationMessage msg = (CommandNotificationMessage) content;
						String data = msg.getData();
						if (Message.MessageDirection.SEND == message.getMessageDirection()) {
							if (status == Message.SentStatus.FAILED) {
								IMManager.getInstance().reSendRec(conversationType, msg, targetId);
							}
						} else {
							MsgRecInfo info = RongManager.getInstance().getMsgRecInfo(data, message.getMessageId(),
									"msg", message.getSenderUserId());
							MsgRecInfoDao.getInstance().msgRecInsertOrUpdata(info);
						}
						IMManager.getInstance().deleteMsg(message);
					}
				}

			}
		}
		return messagesList;
	}

	@Override
	protected void showHeadImg(String senderHeadUrl, String guid, ImageView img) {
		// A blank head URL on the message falls back to the contact's stored head URL.
		if (StringUtils.isBlank(senderHeadUrl) && ctsInfo != null) {
			senderHeadUrl = ctsInfo.getHeadUrl();
		}
		ImageLoader.getInstance().displayImage(senderHeadUrl, img);
	}

	@Override
	public void onImgPluginClicked() {
		// The share screen needs the contact's public key info, so without ctsInfo only a failure
		// toast is shown. The result comes back under request code 101.
		if (ctsInfo == null) {
			showToast("发送图片失败");
		} else {
			Intent mIntent = new Intent(PrivateChatActivity.this, ChatShareImageActivity.class);
			mIntent.putExtra("conversationtype", conversationType.getName());
			mIntent.putExtra("key_chat_target_id", targetId);
			mIntent.putExtra("key_chat_sender_name", user.getUserName());
			mIntent.putExtra("key_chat_sender_head", user.getHeadUrl());
			ArrayList<String> pubs = new ArrayList<>();
			pubs.add(ctsInfo.getPubInfo());
			mIntent.putStringArrayListExtra(Constants.ENCRYPT_PUB, pubs);
			startActivityForResult(mIntent, 101);
		}
	}

	@Override
	protected void showWithdrawMsg(String senderName, Button mEncryptLeftItemWithdrawBtn,
			TextView mEncryptLeftItemContentTv, ImageView mEncryptLeftItemHeadImg, String time) {
		// The withdraw notice replaces the bubble: content and avatar are hidden, and the button
		// reads the sender name plus the withdraw text.
		mEncryptLeftItemWithdrawBtn.setVisibility(View.VISIBLE);
		if (mEncryptLeftItemContentTv != null) {
			mEncryptLeftItemContentTv.setVisibility(View.GONE);
		}
		if (mEncryptLeftItemHeadImg != null) {
			mEncryptLeftItemHeadImg.setVisibility(View.GONE);
		}
		mEncryptLeftItemWithdrawBtn.setText(senderName + getResources().getString(R.string.mWithdrawOneMsg));
	}

	@Override
	protected void showGroupRecMsg(String senderName, String content, Button mEncryptLeftItemWithdrawBtn,
			TextView mEncryptLeftItemMsgTimeTv, String time) {

	}

	@Override
	protected void checkLinkManDeatil(String activedGuid) {
		// Opens the contact detail for this chat's targetId, with intent_flag 2; the activedGuid
		// argument is not passed on.
		Intent mIntent = new Intent(PrivateChatActivity.this, FriendDetailActivity.class);
		mIntent.putExtra("key_chat_target_id", targetId);
		mIntent.putExtra("intent_flag", 2);
		startActivity(mIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isFirst skips the initial start, because the first page load covers it. On later starts,
		// exactly the unread count of latest messages is fetched and appended.
		if (!isFirst) {
			int unReadNum = IMManager.getInstance().getUnReadMsgCount(conversationType, targetId);
			if (unReadNum > 0) {
				ArrayList<Message> msgList = (ArrayList<Message>) IMManager.getInstance().getLatestMessages(
						conversationType, targetId, unReadNum);
				setUnReadMsgData(msgList);
			}
		}
		isFirst = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 returns an edited nickname; the title is recomputed from the screen name
		// after the nickname changes.
		if (requestCode == 1001 && data != null) {
			String nickName = data.getStringExtra("nickname");
			if (ctsInfo != null) {
				ctsInfo.setNickName(nickName);
				toolbar_title.setText(ctsInfo.getScreenName());
			}
		}
	}

	@Override
	protected void isInsertConversation() {
		// Runs only for friendSource 1 and requires ctsInfo to be non-null. The conversation
		// record is keyed by the contact's guid, with ext "0" and the current time.
		if (friendSource == 1) {
			RyConversationinfo info = new RyConversationinfo();
			info.setConversationTitle(ctsInfo.getNickName());
			info.setHeadUrl(ctsInfo.getHeadUrl());
			info.setHeadUrl(ctsInfo.getHeadUrl());
			info.setSentTime(System.currentTimeMillis());
			info.setTargetId(ctsInfo.getGuid());
			info.setExt("0");
			info.setConversationType(conversationType.getName());
			info.setUid(MyPubCache.getInstance().getUserId());
			ConversationDao.getInstance().addOrUpdateInfo(info);
		}
	}

	@Override
	public void onSendMsg(CharSequence content, boolean isEncrypted) {
		// The isEncrypted argument is ignored: the service account always sends plain text, and
		// every other user always sends encrypted.
		if (Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())) {
			super.onSendMsg(content, false);
		} else {
			super.onSendMsg(content, true);
		}
	}
}
