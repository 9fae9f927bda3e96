/*
 * Runs a group chat screen on top of BaseChatActivity. It shows the locally stored group record
 * first, then replaces it with the server's copy. From the group's member list it builds two maps:
 * one of all members, used for avatars and names, and one that leaves out the current user's guid
 * and tracks who should receive messages. Loading history filters Rong messages: old or fully read
 * AtsMessage items are deleted, and command notifications are stored as receipt records and then
 * removed. Outgoing encrypted messages save a GroupMsgRecInfo with a pending-read counter, which
 * getMsg and groupMsgRead later compare against recUserInfos to decide when to delete the message.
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
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.GroupInfoDAO;
import com.ray.antush.db.GroupMsgRecInfoDao;
import com.ray.antush.db.GroupUserInfoDAO;
import com.ray.antush.db.MsgRecInfoDao;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.im.model.GroupMsgRecInfo;
import com.ray.antush.im.model.MsgRecInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.GroupUserInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.Base64;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group variant of the chat screen; groupInfo, targetId, user, mDataList and adapter come from
 * BaseChatActivity.
 */
public class GroupChatActivity extends BaseChatActivity {

    /**
     * Read from the "intent_flag" extra, defaulting to 1; isInsertConversation writes a
     * conversation row only when it is 1.
     */
    public int friendSource;
    /**
     * Keyed by member id and rebuilt by fetchGroupUserInfo; it stays empty until a group record
     * with members has been loaded.
     */
    private HashMap<String, GroupUserInfo> userInfos = new HashMap<>();
    // 专用于存放接收消息的人员信息
    public HashMap<String, GroupUserInfo> recUserInfos = new HashMap<>();
    /**
     * Current user id from MyPubCache, used as the owner key when deleting this user's
     * conversation and group rows.
     */
    private String uid;

    @Override
    protected void setUpTitle(int titleResId) {
        // Nothing is set until groupInfo exists, and titleResId is ignored; a group named "Team"
        // with num 5 shows "Team(5)".
        if (groupInfo != null) {
            targetName = groupInfo.getGroupName();
            int num = groupInfo.getNum();
            toolbar_title.setText(targetName + "(" + num + ")");
        }
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        mtwentyFourRemoveMsgTv.setImageResource(R.drawable.chat_group_deault_word);
    }


    @Override
    protected void setUpData() {
        // The conversation type is set to GROUP before the base setup runs, and the group is
        // loaded only after it.
        uid = MyPubCache.getInstance().getUserId();
        friendSource = getIntent().getIntExtra("intent_flag", 1);
        conversationType = Conversation.ConversationType.GROUP;
        super.setUpData();
        // 获取群信息
        fetchGroupInfo();
        recyclerView.setRefreshing();
    }

    @Override
    protected void showHeadImg(String senderHeadUrl, String senderUserId, ImageView img) {
        // The senderHeadUrl argument is not used; the avatar comes only from the member map, so an
        // unknown sender leaves the image view unchanged.
        if (StringUtils.isValidate(userInfos)) {
            if (userInfos.containsKey(senderUserId)) {
                String headUrl = userInfos.get(senderUserId).getHeadUrl();
                ImageLoader.getInstance().displayImage(headUrl, img);
            }
        }
    }

    /**
     * Works in two phases: the cached record fills the title and member maps at once, then a
     * server request (code 59, with uid and groupId) either removes the group locally or replaces
     * groupInfo.
     */
    private void fetchGroupInfo() {
        groupInfo = GroupInfoDAO.getInstance().fetchInfoByGroupId(targetId, true);
        fetchGroupUserInfo();
        setUpTitle(-1);
        // A JSONException here is only printed, and the request is still sent with whatever fields
        // were added.
        JSONObject json = new JSONObject();
        try {
            json.put("code", 59);
            json.put("uid", user.getUserId());
            json.put("groupId", targetId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Request request = RequestHelper.getRequest(59, json);
        request.setCallback(new AtsJsonCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo mGroupInfoR) {
                // Status "-1" means the user is no longer in the group: the IM conversation and
                // its messages, the local conversation, the group row and its member rows are all
                // deleted, and the screen closes.
                if ("-1".equals(mGroupInfoR.getStatus())) {
                    showToast("你已经被移除群");
                    IMManager.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId);
                    IMManager.getInstance().clearMessage(Conversation.ConversationType.GROUP, targetId);
                    ConversationDao.getInstance().deleteByGuid(uid, targetId);
                    GroupInfoDAO.getInstance().deleteByGroupId(uid, targetId);
                    GroupUserInfoDAO.getInstance().deleteByGroupId(targetId);
                    finish();
                } else {
                    // Captured before the maps are rebuilt; if no members were known, rows drawn
                    // earlier had no avatars, so the whole list is redrawn, otherwise the redraw
                    // is skipped.
                    boolean needRefresh = false;
                    if (!StringUtils.isValidate(userInfos)) {
                        needRefresh = true;
                    }
                    groupInfo = mGroupInfoR;
                    fetchGroupUserInfo();
                    if (needRefresh) {
                        adapter.notifyDataSetChanged();
                    }
                    setUpTitle(-1);
                    // The server object is stamped with the current user id before saving, so the
                    // stored row belongs to this user.
                    mGroupInfoR.setuId(MyPubCache.getInstance().getUserId());
                    GroupInfoDAO.getInstance().addOrUpdate(mGroupInfoR);
                }
            }

            @Override
            public void onFailure(AppException e) {
                // Failures are only logged, and the cached groupInfo stays in use.
                Trace.e("FETCH_GROUP_INFO" + e.getMessage());
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * userInfos is always cleared, but recUserInfos is replaced only when the member list is
     * non-empty, so otherwise it keeps its earlier contents. A duplicate member id keeps the last
     * entry. For members A, B and self, userInfos holds 3 entries and recUserInfos holds 2.
     * Replacing the map also discards entries that showGroupRecMsg added or removed.
     */
    private void fetchGroupUserInfo() {
        userInfos.clear();
        if (groupInfo != null) {
            if (StringUtils.isValidate(groupInfo.getList())) {
                for (GroupUserInfo userInfo : groupInfo.getList()) {
                    userInfos.put(userInfo.getMemberId(), userInfo);
                }
                recUserInfos = new HashMap<>(userInfos);
                // 接收消息人员除自己
                recUserInfos.remove(MyPubCache.getInstance().getGuid());
            }
        }
    }

    @Override
    protected Message obtainMessage(String targetId, String content, String extra, int encryptFlag) {
        // Returns null while groupInfo is not loaded; the public obtainMessage then sends nothing
        // and returns null.
        Message message = null;
        if (groupInfo != null) {
            message = RongManager.getInstance().obtainMessage(targetId, content, extra, encryptFlag, groupInfo.getGroupName(), groupInfo.getHeadUrl(), null);
        }
        return message;
    }

    @Override
    public void onRefresh(int mode) {
        // Paging anchor: 0 when the list is empty loads the newest page; otherwise the id of the
        // oldest shown message (index 0) loads up to 10 older ones, and lastMsgId == 0 marks the
        // first page.
        int lastMsgId = 0;
        if (mDataList.size() > 0) {
            lastMsgId = mDataList.get(0).getMessageId();
        }
        ArrayList<Message> msgList = (ArrayList<Message>) IMManager.getInstance().getMessageHistoryById(conversationType, targetId, lastMsgId, 10);
        ArrayList<Message> messageList = getMsg(msgList);
        setHistoryMsgData(messageList, (lastMsgId == 0));
        // 本地没有聊天记录时显示提示
        if (mDataList != null && mDataList.size() == 0) {
            // The empty-history hint is never shown for the TARGET_ID_ANTUSHENG conversation; for
            // other targets the hint appears and the history setter is called again with null.
            if (!Constants.TARGET_ID_ANTUSHENG.equals(targetId)) {
                mtwentyFourRemoveMsgTv.setVisibility(View.VISIBLE);
                setHistoryMsgData(null, lastMsgId == 0);
            }
        }else{
            mtwentyFourRemoveMsgTv.setVisibility(View.GONE);

        }
    }


    /**
     * Walks the list from end to start and inserts each kept message at index 0, so the output
     * keeps the input order minus dropped items; for input [m1, m2, m3] with m2 dropped, the
     * visits go m3, m2, m1 and the result is [m1, m3].
     */
    private ArrayList<Message> getMsg(ArrayList<Message> msgList) {
        ArrayList<Message> messagesList = new ArrayList<Message>();
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = msgList.size() - 1; i >= 0; i--) {
                Message message = msgList.get(i);
                if (message == null) {
                    continue;
                }
                MessageContent content = message.getContent();
                Message.SentStatus status = message.getSentStatus();
                int msgId = message.getMessageId();
                // Plain text messages are always kept.
                if (content instanceof TextMessage) {
                    messagesList.add(0, message);

                } else if (content instanceof AtsMessage) {
                    AtsMessage atsMsg = (AtsMessage) content;
                    String atsMsgGuid = atsMsg.getGuid();
                    // 大于24小时删除消息
                    if (System.currentTimeMillis() - message.getSentTime() > 86400000L) {
                        // An AtsMessage sent more than 86,400,000 ms (24 hours) ago is deleted
                        // from the IM store and from the receipt table and is not shown.
                        IMManager.getInstance().deleteMessage(msgId);
                        MsgRecInfoDao.getInstance().deletOneMsgRec(atsMsgGuid);
                        continue;
                    }
                    // 判断当前消息的已读未读状态
                    GroupMsgRecInfo gpMsgRecInfo = GroupMsgRecInfoDao.getInstance()
                            .queryByGuidAndMemberId(atsMsgGuid, targetId, 0);
                    // A record with msgType 0 is the one obtainMessage saves for an encrypted
                    // message this device sent; readTime counts members who have not yet read it,
                    // and 0 means all have read it.
                    if (gpMsgRecInfo != null) {
                        int count = gpMsgRecInfo.getReadTime();
                        // 全部已读，清除该消息
                        if (count == 0) {
                            GroupMsgRecInfoDao.getInstance().delete(gpMsgRecInfo);
                            IMManager.getInstance().deleteMessage(msgId);
                        } else {
                            // Each listed recipient no longer in recUserInfos lowers the count.
                            // With readTime 2 and recUserIds "a,b," where b has left, split gives
                            // [a, b], the count becomes 1 and the message is kept; if both have
                            // left it reaches 0 and the message is deleted. When recUserIds is
                            // null the message is not added to the list.
                            String recUserIds = gpMsgRecInfo.getRecUserIds();
                            if (recUserIds != null) {
                                String recUserId[] = recUserIds.split(",");
                                for (String ids : recUserId) {
                                    if (!(recUserInfos.containsKey(ids))) {
                                        count--;
                                    }
                                }
                                if (count == 0) {
                                    GroupMsgRecInfoDao.getInstance().delete(gpMsgRecInfo);
                                    IMManager.getInstance().deleteMessage(msgId);
                                } else {
                                    messagesList.add(0, message);
                                }
                            }
                        }
                    } else {
                        // Without a send record, the receipt state decides: none means show; an
                        // undo state marks the message DESTROYED, undoes it with its thumbnails
                        // and shows it as withdrawn; a screenshot state shows it; any other state
                        // leaves it out.
                        String msgRecState = MsgRecInfoDao.getInstance().queryOneMsgRecState(atsMsgGuid);
                        if (msgRecState == null) {
                            messagesList.add(0, message);
                        } else if (msgRecState.startsWith(RongManager.RecMsgType.MSG_UNDO.getName())) {
                            message.setSentStatus(Message.SentStatus.DESTROYED);
                            IMManager.getInstance().undoMessage(msgId, atsMsg.getThumbUrls());
                            messagesList.add(0, message);
                        } else if (msgRecState.startsWith(RongManager.RecMsgType.SCREENSHOT.getName())) {
                            messagesList.add(0, message);
                        }
                    }
                } else if (content instanceof CommandNotificationMessage) {
                    // Command notifications are never shown. A failed outgoing one is resent, an
                    // incoming one is saved as a receipt record keyed by its message id, and both
                    // kinds are then deleted from the IM store.
                    CommandNotificationMessage msg = (CommandNotificationMessage) content;
                    String data = msg.getData();
                    if (Message.MessageDirection.SEND == message.getMessageDirection()) {
                        if (status == Message.SentStatus.FAILED) {
                            // 重新发送撤回消息逻辑
                            IMManager.getInstance().reSendRec(conversationType, msg, targetId);
                        }
                    } else {
                        MsgRecInfo info = RongManager.getInstance().getMsgRecInfo(data, message.getMessageId(), "msg",
                                message.getSenderUserId());
                        MsgRecInfoDao.getInstance().msgRecInsertOrUpdata(info);
                    }
                    IMManager.getInstance().deleteMsg(message);
                }
            }
        }
        return messagesList;
    }

    @Override
    public void onImgPluginClicked() {
        // Needs a loaded member list, because every member's pubInfo is passed to the share
        // screen; target ids come from recUserInfos.
        if (groupInfo == null || !StringUtils.isValidate(groupInfo.getList())) {
            showToast("没有证书发送图片失败，稍后重试!");
        } else {
            Intent mIntent = new Intent(this, ChatShareImageActivity.class);
            mIntent.putExtra("conversationtype", conversationType.getName());
            mIntent.putExtra("key_chat_target_id", targetId);
            mIntent.putExtra("key_chat_sender_name", groupInfo.getGroupName());
            mIntent.putExtra("key_chat_sender_head", groupInfo.getHeadUrl());
            ArrayList<String> pubs = new ArrayList<>();
            ArrayList<String> targetIds = new ArrayList<>();
            for (GroupUserInfo userInfo : groupInfo.getList()) {
                pubs.add(userInfo.getPubInfo());
            }
            for (Map.Entry<String, GroupUserInfo> userInfo : recUserInfos.entrySet()) {
                targetIds.add(userInfo.getKey()+"");
            }
            targetIds.remove(MyPubCache.getInstance().getGuid());
            mIntent.putStringArrayListExtra(Constants.GROUPMEM_TARGETUDS, targetIds);
            mIntent.putStringArrayListExtra(Constants.ENCRYPT_PUB, pubs);
            startActivityForResult(mIntent, 101);
        }
    }

    @Override
    protected void showWithdrawMsg(String username, Button mEncryptLeftItemWithdrawBtn,
                                   TextView mEncryptLeftItemContentTv, ImageView mEncryptLeftItemHeadImg, String sendUserId) {
        String name = "";
        // The withdraw notice reads "你" (you) plus the message text when the sender is the current
        // user, the member's screen name otherwise, and an empty prefix when the sender is not in
        // userInfos.
        if (user.getGuid().equals(sendUserId)) {
            name = "你";
        } else {
            if (userInfos != null) {
                GroupUserInfo gUserInfo = userInfos.get(sendUserId);
                if (gUserInfo != null) {
                    name = gUserInfo.getScreenName();
                }
            }
        }
        mEncryptLeftItemWithdrawBtn.setVisibility(View.VISIBLE);
        if (mEncryptLeftItemContentTv != null) {
            mEncryptLeftItemContentTv.setVisibility(View.GONE);
        }
        if (mEncryptLeftItemHeadImg != null) {
            mEncryptLeftItemHeadImg.setVisibility(View.GONE);
        }
        mEncryptLeftItemWithdrawBtn.setText(name + getResources().getString(R.string.mWithdrawOneMsg));
    }

    @Override
    protected void showGroupRecMsg(String data, String name,
                                   Button mEncryptLeftItemWithdrawBtn, TextView mEncryptLeftItemMsgTimeTv, String sendUserId) {

        // data is colon-separated: inviter id, Base64 inviter name, invited id, and an optional
        // Base64 invited name; with fewer than three parts nothing is shown or changed.
        String inviteId[] = data.split(":");
        if (inviteId.length < 3) {
            return;
        }
        String inviteTargetId = inviteId[0];
        String inviteName = Base64.decodeToString(inviteId[1]);
        String invitedTargetId = inviteId[2];
        String invitedName = "";
        if(inviteId.length > 3){
            invitedName = Base64.decodeToString(inviteId[3]);
        }
        if (name.startsWith(RongManager.RecMsgType.INVITE_FRIEND.getName())) {
            // The inviter is compared with the user's AaNo, not the guid, to show "你" (you) in its
            // place.
            if (user.getAaNo().equals(inviteTargetId)) {
                inviteName = "你";
            }
            mEncryptLeftItemWithdrawBtn.setText(inviteName + "邀请了" + invitedName + "加入该群");
            // The invited id is stored with a null value so containsKey counts it as a recipient,
            // and a removal drops it; these changes last only until fetchGroupUserInfo replaces
            // the map.
            recUserInfos.put(invitedTargetId, null);
        } else if (name.startsWith(RongManager.RecMsgType.REMOVE_FRIEND.getName())) {
            mEncryptLeftItemWithdrawBtn.setText(invitedName
                    + "被移出该群");
            recUserInfos.remove(invitedTargetId);
        }
    }

    @Override
    protected void checkLinkManDeatil(String id) {
        Intent mIntent = new Intent(this, FriendDetailActivity.class);
        mIntent.putExtra("key_chat_target_id", id);
        mIntent.putExtra("intent_flag", 2);
        startActivity(mIntent);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The first start is skipped because the initial refresh loads history; on later starts,
        // the newest messages up to the unread count are passed to setUnReadMsgData.
        if(!isFirst){
            int unReadNum = IMManager.getInstance().getUnReadMsgCount(conversationType, targetId);
            if(unReadNum>0){
                ArrayList<Message> msgList = (ArrayList<Message>) IMManager.getInstance()
                        .getLatestMessages(conversationType, targetId, unReadNum);
                setUnReadMsgData(msgList);
            }
        }
        isFirst = false;
    }

    @Override
    protected void onNavigationBtnClicked() {
        super.onNavigationBtnClicked();
    }

    @Override
    protected void isInsertConversation() {
        // Writes a conversation row only for the default source 1, and only once groupInfo is
        // loaded, with the current time, the group type and ext "0".
        if (friendSource == 1) {
            RyConversationinfo info = new RyConversationinfo();
            if (groupInfo != null) {
                info.setConversationTitle(groupInfo.getNickName());
                info.setHeadUrl(groupInfo.getHeadUrl());
                info.setHeadUrl(groupInfo.getHeadUrl());
                info.setSentTime(System.currentTimeMillis());
                info.setTargetId(groupInfo.getGroupId());
                info.setConversationType(conversationType.getName());
                info.setExt("0");
                info.setUid(MyPubCache.getInstance().getUserId());
                ConversationDao.getInstance().addOrUpdateInfo(info);
            }
        }
    }

    /**
     * Builds a Message only for local display, holding a CommandNotificationMessage made from the
     * "invite" extra, appends it at the end and scrolls; it is neither sent nor stored.
     */
    private void showResltData(Intent data) {
        data.getStringExtra("data");
        String resulType = data.getStringExtra("invite");
        Message inviteMsg = new Message();
        inviteMsg.setSentTime(System.currentTimeMillis());
        // 本地显示数据添加，刷新列表
        inviteMsg.setContent(CommandNotificationMessage.obtain(resulType, null));
        mDataList.add(inviteMsg);
        adapter.notifyItemInserted(mDataList.size() - 1);
        scrollToBottom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001, a positive member count is added to the title and stored in groupInfo;
        // a count of 0 or a missing count shows the name alone and leaves num unchanged.
        if (requestCode == 1001 && data != null) {
            String groupName = data.getStringExtra("groupName");
            int memberNum = data.getIntExtra(Constants.KEY_GROUP_USER_COUNT, 0);
            if (memberNum > 0) {
                groupName = groupName + "(" + memberNum + ")";
                groupInfo.setNum(memberNum);
            }
            toolbar_title.setText(groupName);
        }
    }

    @Override
    public Message obtainMessage(CharSequence content, int isEncrypt) {
        // The message is built and sent at once; for an AtsMessage the plaintext is set on the
        // local content object after the send call, and its guid keys the read record.
        Message sendMsg = obtainMessage(targetId, content.toString(), "", isEncrypt);
        if (sendMsg == null) {
            return null;
        }
        IMManager.getInstance().sendMessage(conversationType, sendMsg, targetId);
        MessageContent con = sendMsg.getContent();
        String msgGuid = null;

        if (con instanceof AtsMessage) {
            AtsMessage message = (AtsMessage) con;
            msgGuid = message.getGuid();
            message.setContent(content.toString());

        }
        // For an encrypted message the pending-read counter starts at num - 1, the members other
        // than the sender: a group of 5 starts at 4. Recipient ids are joined with a trailing
        // comma, as in "a,b,c,". If the content is not an AtsMessage the guid stays null.
        if (isEncrypt == 1) {
            GroupMsgRecInfo groupMsgRecInfo = new GroupMsgRecInfo();
            groupMsgRecInfo.setGroupId(targetId);
            groupMsgRecInfo.setMemberId(MyPubCache.getInstance().getGuid());
            groupMsgRecInfo.setMsgType(0);
            groupMsgRecInfo.setReadTime(groupInfo.getNum() - 1);
            groupMsgRecInfo.setUid(MyPubCache.getInstance().getUserId());
            groupMsgRecInfo.setGuid(msgGuid);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, GroupUserInfo> userInfo : recUserInfos.entrySet()) {
                sb.append((userInfo.getKey()) + ",");
            }
            groupMsgRecInfo.setRecUserIds(sb.toString());
            GroupMsgRecInfoDao.getInstance().saveOrUpdata(groupMsgRecInfo);
        }
        return sendMsg;
    }

    @Override
    protected void groupMsgRead(int msgIndex, String guid, Message msg, Message message) {
        GroupMsgRecInfo gpMsgRecInfo = GroupMsgRecInfoDao.getInstance()
                .queryByGuidAndMemberId(guid, targetId, 0);
        if (gpMsgRecInfo != null) {
            // 判断消息阅读数量和服务器群成员对比，清除相关未让用户查看的消息
            int count = gpMsgRecInfo.getReadTime();
            // 全部已读，清除该消息
            if (count == 0) {
                GroupMsgRecInfoDao.getInstance().delete(gpMsgRecInfo);
                mDataList.remove(msgIndex);// 移除数据列表中的这一项
                adapter.notifyItemRemoved(msgIndex);
                IMManager.getInstance().deleteMsg(msg.getMessageId());
                IMManager.getInstance().deleteMsg(message.getMessageId());
            } else {
                // The adjusted count is only used for the decision and is never stored.
                String recUserId[] = gpMsgRecInfo.getRecUserIds().split(",");
                for (String ids : recUserId) {
                    if (!(recUserInfos.containsKey(ids))) {
                        count--;
                    }
                }
                if (count == 0) {
                    GroupMsgRecInfoDao.getInstance().delete(gpMsgRecInfo);
                    mDataList.remove(msgIndex);
                    adapter.notifyItemRemoved(msgIndex);
                    IMManager.getInstance().deleteMsg(msg.getMessageId());
                    IMManager.getInstance().deleteMsg(message.getMessageId());
                }
            }
        }
    }


}
