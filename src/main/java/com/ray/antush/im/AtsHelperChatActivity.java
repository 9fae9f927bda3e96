/*
 * Chat screen for the helper conversation, built on the private chat screen and sharing its
 * message list, adapter, paging anchor and timestamp markers. A refresh loads history ten messages
 * at a time, older than the id in lastMsgId. On the first visit, signalled by a stored preference
 * flag, it also clears the flag and inserts a local welcome message shown as received. When the
 * user has stored receipt records, loaded pages pass through a filter that applies each helper
 * message's recorded state and turns command notifications into records. Sending checks the text,
 * forwards the replies 1 to 5 to the server, then sends and shows the message.
 */
package com.ray.antush.im;

import android.text.TextUtils;
import android.view.View;

import com.ray.antush.constants.Constants;
import com.ray.antush.db.MsgRecInfoDao;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.im.model.MsgRecInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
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

public class AtsHelperChatActivity extends PrivateChatActivity {


    @Override
    protected void setUpData() {
        super.setUpData();
    }

    @Override
    public void onRefresh(int mode) {
        // Index 0 holds the oldest shown message, so its id becomes the anchor and the fetch below
        // returns up to ten messages before it; with an empty list the anchor keeps its current
        // value.
        if (mDataList.size() > 0) {
            lastMsgId = mDataList.get(0).getMessageId();
        }
        boolean isShowAtsHelper = PrefInfoUtil.getShowAtsHelper(getApplicationContext());
        if (isShowAtsHelper) {
            // first visit: show what the helper sent before, then insert its welcome message locally
            PrefInfoUtil.setShowAtsHelper(getApplicationContext(), false);
            // History is loaded first, so the welcome message added next lands at the end of the
            // list, after any earlier messages.
            loadData((ArrayList<Message>) IMManager.getInstance().getMessageHistoryById(conversationType, targetId, lastMsgId, 10));
            AtsMessage sendMsg = new AtsMessage();
            sendMsg.setContent("哈喽~欢迎来到安途生世界！我是安途生小助手，需要了解更多？\n回复数字“1”【密聊体验小游戏】\n回复数字“2”【如何使用密相册】\n回复数字“3”【如何使用密聊】\n回复数字“4”【常见问题】\n回复数字“5”【人工服务】");
            sendMsg.setGuid("msg_0");
            sendMsg.setFlag(0);
            // The welcome message is only written to local storage under the helper id and the
            // user's guid, so its direction and conversation type are set by hand to render it as
            // an incoming private message.
            Message msg =
                    IMManager.getInstance().insertMessage(Constants.TARGET_ID_ANTUSHENG, user.getGuid(), sendMsg);
            msg.setMessageDirection(Message.MessageDirection.RECEIVE);
            msg.setConversationType(Conversation.ConversationType.PRIVATE);
            // A timestamp marker is always added for the welcome message, without the two-minute
            // gap rule that onSendMsg applies.
            mMarkedTimestamp.add(msg.getSentTime());
            mDataList.add(msg);
            adapter.notifyItemInserted(mDataList.size() - 1);
            PrefInfoUtil.setAtsDefaultMsgIndex(getApplicationContext(), 0);
            mtwentyFourRemoveMsgTv.setVisibility(View.GONE);
            // This branch closes the refresh itself, because loadData only does so when a page
            // comes back empty.
            recyclerView.onRefreshCompleted(1);
        } else {
            ArrayList<Message> msgList = (ArrayList<Message>) IMManager.getInstance().getMessageHistoryById(conversationType, targetId, lastMsgId, 10);
            loadData(msgList);
            mtwentyFourRemoveMsgTv.setVisibility(View.GONE);
        }

    }

    private void loadData(ArrayList<Message> msgList) {
        if (msgList != null && !msgList.isEmpty()) {
            // With no receipt records for this user, the page is shown as fetched and the
            // per-message receipt lookups in getMsg are skipped.
            int count = MsgRecInfoDao.getInstance().queryAllMsgRecConunt(user.getUserId());
            if (count == 0) {
                // The second argument is true only while no paging anchor exists, that is, for the
                // first page.
                setHistoryMsgData(msgList, lastMsgId == 0 ? true : false);
            } else {
                ArrayList<Message> messageList = getMsg(msgList);
                setHistoryMsgData(messageList, lastMsgId == 0 ? true : false);
            }

            // keep loading on the first page until at least 10 messages are shown
            if (lastMsgId == 0 && mDataList.size() < 10) {
                // The anchor is set before the nested call, so that call's own check passes again
                // only if the new anchor is 0. If filtering left nothing on screen, the smallest
                // id among the fetched non-null messages is used instead.
                if (mDataList.size() > 0) {
                    lastMsgId = mDataList.get(0).getMessageId();
                } else {
                    for (Message m : msgList) {
                        if (m != null && (lastMsgId == 0 || m.getMessageId() < lastMsgId)) {
                            lastMsgId = m.getMessageId();
                        }
                    }
                }
                ArrayList<Message> msgList1 = (ArrayList<Message>) IMManager.getInstance().getMessageHistoryById(conversationType, targetId, lastMsgId, 10);
                loadData(msgList1);
            }
        } else {
            // A null or empty page means there is no older history, so the refresh indicator is
            // closed here.
            recyclerView.onRefreshCompleted(1);
        }
    }

    private ArrayList<Message> getMsg(ArrayList<Message> msgList) {
        ArrayList<Message> messagesList = new ArrayList<>();
        if (msgList != null && !msgList.isEmpty()) {
            // Walking from the end and inserting at index 0 keeps the kept messages in fetched
            // order. Commands later in the page are handled before earlier messages, so a receipt
            // stored from a later command is already visible when an earlier helper message in the
            // same page is checked.
            for (int i = msgList.size() - 1; i >= 0; i--) {
                Message message = msgList.get(i);
                if (message != null) {
                    MessageContent content = message.getContent();
                    Message.SentStatus status = message.getSentStatus();
                    int msgId = message.getMessageId();
                    // Text and web messages are always kept. Any content type not tested in this
                    // chain is left out of the result without being deleted.
                    if (content instanceof TextMessage) {
                        messagesList.add(0, message);
                    } else if (content instanceof AtsMessage) {
                        AtsMessage atsMsg = (AtsMessage) content;
                        String atsMsgGuid = atsMsg.getGuid();
                        String msgRecState = MsgRecInfoDao.getInstance().queryOneMsgRecState(atsMsgGuid);
                        // No recorded state means the helper message is shown unchanged.
                        if (msgRecState == null) {
                            messagesList.add(0, message);
                        } else {
                            // An undo state keeps the message as a destroyed placeholder after
                            // undoing it with its thumbnail urls; a read state deletes it and
                            // leaves it out.
                            if (msgRecState.startsWith(RongManager.RecMsgType.MSG_UNDO.getName())) {
                                message.setSentStatus(Message.SentStatus.DESTROYED);
                                IMManager.getInstance().undoMessage(msgId, atsMsg.getThumbUrls());
                                messagesList.add(0, message);

                            } else if (msgRecState.startsWith(RongManager.RecMsgType.MSG_READ.getName())) {
                                IMManager.getInstance().deleteMessage(msgId);
                            } else if (msgRecState.startsWith(RongManager.RecMsgType.MSG_PIC.getName())) {
                                // Only the first thumbnail url is looked up, so a picture state
                                // needs a non-empty url list; an effective time above 0 keeps the
                                // message, and 0 or less deletes it.
                                int effTime = IMManager.getInstance().quryOneMsgEffiTime(message.getTargetId(), atsMsg.getThumbUrls().get(0));
                                if (effTime > 0) {
                                    messagesList.add(0, message);
                                } else {
                                    IMManager.getInstance().deleteMessage(msgId);
                                }

                            } else if (msgRecState.startsWith(RongManager.RecMsgType.SCREENSHOT.getName())) {


                            }
                        }
                    } else if (content instanceof WebMessage) {
                        messagesList.add(0, message);
                    } else if (content instanceof CommandNotificationMessage) {
                        CommandNotificationMessage msg = (CommandNotificationMessage) content;
                        String data = msg.getData();
                        // Command notifications are never shown. Our own failed ones are resent,
                        // received ones are stored as receipt records built from their data, id
                        // and sender, and each one is then deleted locally.
                        if (Message.MessageDirection.SEND == message.getMessageDirection()) {
                            if (status == Message.SentStatus.FAILED) {
                                IMManager.getInstance().reSendRec(conversationType, msg, targetId);
                            }
                        } else {
                            MsgRecInfo info = RongManager.getInstance().getMsgRecInfo(data, message.getMessageId(), "msg", message.getSenderUserId());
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
    public void onSendMsg(CharSequence content, boolean isEncrypt) {
        // Nothing is sent or shown while the connection is down.
        if (!IMManager.getInstance().rongAlive()) {
            showToast("网络连接失败，请稍后再试");
            return;
        }
        // Whitespace-only input, such as three spaces, is rejected as well as empty input.
        if (TextUtils.isEmpty(content) || content.toString().trim().length() == 0) {
            showToast("不能发送空消息");
            return;
        }
        String code = content.toString().trim();
        // Matching uses the trimmed text, so " 3 " counts as a menu reply but "12" or "3a" do not.
        // A match also sends request 33, whose result is only logged, and the message is still
        // sent normally below.
        if ("1".equals(code) || "2".equals(code) || "3".equals(code) || "4".equals(code) || "5".equals(code)) {
            JSONObject json = new JSONObject();
            try {
                json.put("guid", user.getGuid());
                json.put("uid", user.getUserId());
                json.put("devType", 1);
                json.put("msgInfo", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(33, json);
            request.setCallback(new AtsJsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Trace.d("---result----"+result);
                }

                @Override
                public void onFailure(AppException e) {

                    Trace.d("----AppException---"+e);
                }
            });
            RequestManager.getInstance().performRequest(request);
            recyclerView.onRefreshCompleted(1);
        }
        // The untrimmed text is sent; the trimmed text is what the report below carries in ext.
        Message sendMsg = obtainMessage(targetId, content.toString(), "", 0);
        IMManager.getInstance().sendMessage(conversationType, sendMsg, targetId);
        MessageContent con = sendMsg.getContent();
        // Only helper-type content is reported, with its text set to the full input and its guid
        // tying the report to the sent message.
        if (con instanceof AtsMessage) {
            AtsMessage message = (AtsMessage) con;
            message.setContent(content.toString());
            sendRequest(code, message.getGuid());
        }
        mDataList.add(sendMsg);
        // A marker starts on the first message or when more than 120,000 ms have passed since the
        // last marker: a gap of 90,000 ms adds none, and 121,000 ms adds one.
        if (mMarkedTimestamp.size() == 0) {
            mMarkedTimestamp.add(sendMsg.getSentTime());
        } else if (sendMsg.getSentTime() - mMarkedTimestamp.get(mMarkedTimestamp.size() - 1) > 120 * 1000) {
            mMarkedTimestamp.add(sendMsg.getSentTime());
        }
        mtwentyFourRemoveMsgTv.setVisibility(View.GONE);
        adapter.notifyItemInserted(mDataList.size() - 1);
        scrollToBottom();
    }


    /**
     * Reports a message sent to the helper account to the server.
     */
    private void sendRequest(String text, String msgGuid) {
        // Any other target skips the report entirely. Both callbacks ignore the outcome, so a
        // failed report is neither retried nor shown to the user.
        if (Constants.TARGET_ID_ANTUSHENG.equals(targetId)) {
            JSONObject json = new JSONObject();
            try {
                json.put("msgGuid", msgGuid);
                json.put("uid", user.getUserId());
                json.put("guid", user.getGuid());
                json.put("devType", 1);
                json.put("msgType", 1);
                json.put("optType", 1);
                json.put("ext", text);
                json.put("lookTime", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(32, json);
            request.setCallback(new AtsJsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onFailure(AppException e) {
                }
            });
            RequestManager.getInstance().performRequest(request);
        }

    }
}
