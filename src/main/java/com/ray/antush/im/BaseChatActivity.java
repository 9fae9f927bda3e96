/*
 * Drives one chat screen over a RecyclerView, sharing two lists: mDataList with the shown messages
 * and mMarkedTimestamp with the sent times whose rows carry a time header. Rows arrive from the
 * IMWatcher active between onStart and onStop, from the editor's send callback, from history and
 * unread loading, and from onActivityResult. Peer commands for undo, read, picture view and
 * screenshot change or remove existing rows, which are found by guid. getDataViewType picks one of
 * eight row kinds, and the inner holders bind them, run read countdowns and route taps and long
 * presses to view, copy, delete, resend and withdraw. Subclasses build messages and draw avatars,
 * withdrawn rows and command notices.
 */
package com.ray.antush.im;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.FriendDetailActivity;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.core.LocationTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.GroupMsgRecInfoDao;
import com.ray.antush.db.GroupUserInfoDAO;
import com.ray.antush.db.MsgDraftInfoDao;
import com.ray.antush.db.MsgRecInfoDao;
import com.ray.antush.group.GroupMemberDetailActivity;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.IMWatcher;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.im.model.GroupMsgRecInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.MessageSendStatus;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.GroupUserInfo;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.DateUtil;
import com.ray.core.util.DigitUtil;
import com.ray.antush.utils.EmoParser;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.CheckChatImagePopuwindow;
import com.ray.antush.widgets.MsgOperateDialog;
import com.ray.antush.widgets.ProgressWheel;
import com.ray.antush.widgets.chat.ChatEditorView;
import com.ray.antush.widgets.chat.ChatMenuActionBarDialog;
import com.ray.antush.widgets.dialog.CommonDialog;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面基类
 */
public abstract class BaseChatActivity extends BaseListActivity<Message> implements ChatEditorView.OnPluginListener {

    /**
     * 未加密文本左侧记录
     */
    public static final int ITEM_TYPE_TXT_LEFT = 0;

    /**
     * 未加密文本右侧记录
     */
    public static final int ITEM_TYPE_TXT_RIGHT = 1;
    /**
     * Group details of the open conversation, assigned outside this class. The blacklist paths
     * show a failure toast while it is null, and opening group member details dereferences it
     * directly.
     */
    protected GroupInfo groupInfo;
    /**
     * 加密文本左侧记录
     */
    public static final int ITEM_TYPE_ENCRYPT_TXT_LEFT = 2;

    /**
     * 加密文本右侧记录
     */
    public static final int ITEM_TYPE_ENCRYPT_TXT_RIGHT = 3;

    /**
     * 加密图片左侧记录
     */
    public static final int ITEM_TYPE_ENCRYPT_PIC_LEFT = 4;

    /**
     * 加密图片右侧记录
     */
    public static final int ITEM_TYPE_ENCRYPT_PIC_RIGHT = 5;

    /**
     * 接消息命令消息通知界面
     */
    public static final int ITEM_TYPE_GROUP_REC = 6;

    /**
     * 网页消息
     */
    public static final int ITEM_TYPE_WEB_MSG = 7;

    /**
     * 截屏布局
     */
    protected RelativeLayout mScreenshotLayout;
    /**
     * 截屏提示文字
     */
    protected TextView mScreenshotTv;
    /**
     * 消息清空提示
     */
    protected ImageView mtwentyFourRemoveMsgTv;
    protected boolean isFirst = true;
    /**
     * 需要显示时间的消息时间戳
     */
    protected ArrayList<Long> mMarkedTimestamp = new ArrayList<>();

    /**
     * Toolbar image used as the anchor view for the chat menu dialog opened from onMenuItemClick.
     */
    protected ImageView toolbar_menu;
    /**
     * Id of the chat partner or group, read from the key_chat_target_id extra in setUpData. It
     * filters incoming messages, keys drafts and unread counters, and addresses every send,
     * receipt and command sent from this screen.
     */
    protected String targetId;
    /**
     * Display name from the key_chat_target_name extra. It is only used in the blacklist
     * confirmation text.
     */
    protected String targetName;

    /**
     * 聊天类型
     */
    public Conversation.ConversationType conversationType;
    /**
     * 编辑类
     */
    public ChatEditorView mChatPluginView;
    /**
     * Keyboard service, fetched in setUpView and handed to the editor in setUpData. onTouch uses
     * it to hide the soft keyboard.
     */
    public InputMethodManager mKeyboardManager;
    /**
     * Last image type returned through onActivityResult under Constants.KEY_CURIMAGE_TYPE. It
     * falls back to 0 when the extra is absent.
     */
    private int curImageType;


    /**
     * 联系人属性类
     */
    protected CtsInfo ctsInfo;

    /**
     * Current user from MyPubCache, loaded in setUpData. readHelperMsg reads its user id and guid
     * when it builds the view report.
     */
    protected User user;

    /**
     * Listener that IMManager holds only between onStart and onStop, so incoming messages and send
     * results reach this screen only while it is started.
     */
    private IMWatcher watcher = new IMWatcher() {
        @Override
        protected void onMessageReceived(Message message) {
            // Messages for this conversation go into the list. Anything from another conversation
            // only reaches the onNewMessageTips hook, which does nothing here.
            if (targetId.equals(message.getTargetId()))
                onNewMessage(message);
            else
                onNewMessageTips();
        }

        @Override
        protected void onMessageSend(MessageSendStatus status) {
            // Error code 405 only raises an information dialog whose buttons do nothing. The
            // status is still applied to the matching row below, like any other failure.
            if (status.errorCode == 405) {
                CommonDialog mDialog = new CommonDialog(BaseChatActivity.this,
                        "温馨提示",
                        "你已不在对方的联系人列表中，对方无法接收到你发送的消息。", new CommonDialog.OnDialogBtnClick() {
                    @Override
                    public void confirmClick() {

                    }

                    @Override
                    public void cancelClick() {

                    }
                });
                mDialog.show();
            }
            // Send results are matched to rows by the guid carried in AtsMessage, and the message
            // id from the result is then copied onto the matched row.
            int msgId = status.getMessageid();
            String guid = status.getGuid();
            int error = status.getErrorCode();

            // Scans from the newest row back and stops at the first guid match. Error 0 marks the
            // row SENT and any other value marks it FAILED; only that row is redrawn. Null entries
            // and non-AtsMessage content are skipped, and an empty list changes nothing.
            int size = mDataList.size();
            if (size != 0) {
                for (int i = size - 1; i >= 0; i--) {
                    Message msg = mDataList.get(i);
                    if (msg == null) {
                        continue;
                    }
                    MessageContent con = msg.getContent();
                    if (con instanceof AtsMessage) {
                        AtsMessage atsMsg = (AtsMessage) con;
                        String msgGuid = atsMsg.getGuid();
                        if (guid.equals(msgGuid)) {
                            msg.setMessageId(msgId);
                            if (error == 0) {
                                msg.setSentStatus(Message.SentStatus.SENT);
                            } else {
                                msg.setSentStatus(Message.SentStatus.FAILED);
                            }
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * 接收到新消息，在界面上显示
     *
     * @param message
     */
    protected void onNewMessage(Message message) {
        // Command notifications are not shown as chat text. Only invite and remove names become
        // rows; every other command name goes to recMsg to alter an existing row.
        MessageContent content = message.getContent();
        if (content instanceof CommandNotificationMessage) {
            CommandNotificationMessage notification = (CommandNotificationMessage) content;
            String name = notification.getName();
            String guid = notification.getData();
            //如果是邀请消息或者被移除群消息
            if (name.startsWith(RongManager.RecMsgType.INVITE_FRIEND.getName()) || name.startsWith
                    (RongManager.RecMsgType.REMOVE_FRIEND.getName())) {
                // Invite and remove notifications are recreated as a new Message stamped with the
                // original sent time, carrying only the target id and the name/data pair.
                Message inviteMsg = new Message();
                inviteMsg.setTargetId(message.getTargetId());
                inviteMsg.setSentTime(message.getSentTime());
                inviteMsg.setContent(CommandNotificationMessage.obtain(name, guid));
                mDataList.add(inviteMsg);
                // Time header rule shared by every append path: the first mark is always added,
                // and later messages get one only when more than 120000 ms have passed since the
                // last mark. Example: with the last mark at 1000000, a message at 1100000 is
                // 100000 later and gets no header, while one at 1130000 is 130000 later and is
                // marked.
                if (mMarkedTimestamp.size() == 0) {
                    mMarkedTimestamp.add(message.getSentTime());
                } else if ((message.getSentTime() - mMarkedTimestamp.get(mMarkedTimestamp.size() - 1)) > 120000) {
                    mMarkedTimestamp.add(message.getSentTime());
                }
                // The insert is notified for the last index after the add, and scrollToBottom then
                // posts a delayed scroll to that row.
                adapter.notifyItemInserted(mDataList.size() - 1);
                scrollToBottom();

            } else {
                recMsg(name, guid, message);
            }
        } else {
            // Any other content, including AtsMessage and WebMessage, is appended unchanged under
            // the same header rule.
            mDataList.add(message);
            if (mMarkedTimestamp.size() == 0) {
                mMarkedTimestamp.add(message.getSentTime());
            } else if ((message.getSentTime() - mMarkedTimestamp.get(mMarkedTimestamp.size() - 1)) > 120000) {
                mMarkedTimestamp.add(message.getSentTime());
            }
            adapter.notifyItemInserted(mDataList.size() - 1);
            scrollToBottom();
        }
        // On every path, including commands handled by recMsg, a new arrival hides the
        // cleared-history notice.
        mtwentyFourRemoveMsgTv.setVisibility(View.GONE);
    }

    /**
     * 收到对方消息发送命令的处理
     *
     * @param name
     * @param guid
     * @param message
     */
    public void recMsg(String name, String guid, Message message) {
        // Screenshot commands touch no row. They fill and show the banner with the formatted sent
        // time of the command. In groups the sender's name comes from the current user's contact
        // entry for that sender, then from the group member record, and stays empty when neither
        // exists.
        if (name.startsWith(RongManager.RecMsgType.SCREENSHOT.getName())) {
            long screenShotTime = message.getSentTime();
            String tm = DateUtil.getDateByLongTime(screenShotTime);
            if (Conversation.ConversationType.GROUP.equals(conversationType)) {
                String userId = message.getSenderUserId();
                String nickName = "";
                CtsInfo cInfo = CtsInfoDAO.getInstance().fetchInfoByTargetId(MyPubCache.getInstance().getUserId(),
                        userId);
                if (cInfo != null) {
                    nickName = cInfo.getScreenName();
                } else {
                    GroupUserInfo memberInfo = GroupUserInfoDAO.getInstance().fetchInfoByTargetId(message
                                    .getTargetId(), userId);
                    if (memberInfo != null) {
                        nickName = memberInfo.getScreenName();
                    }
                }

                mScreenshotTv.setText(nickName + "截屏了    " + tm);
            } else {
                mScreenshotTv.setText("对方截屏了    " + tm);
            }

            mScreenshotLayout.setVisibility(View.VISIBLE);
        } else {
            // Picture-viewed commands carry their data in the name, split on colons. Field 1 is
            // the target guid and field 2 the remaining view time, parsed with 0 as the fallback.
            // Example: a name of the form prefix:g1:4 gives guid g1 and time 4. The name must hold
            // at least three fields for these array reads.
            int time = 0;
            if (name.startsWith(RongManager.RecMsgType.MSG_PIC.getName())) {
                String[] arr = name.split(":");
                guid = arr[1];
                time = DigitUtil.parseToInt(arr[2], 0);
            }
            // Searches from the newest row for the AtsMessage whose guid the command names. Rows
            // with other content types are passed over, and nothing happens if no row matches.
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                Message msg = mDataList.get(i);
                MessageContent con = msg.getContent();
                if (con instanceof AtsMessage) {
                    AtsMessage atsMsg = (AtsMessage) con;
                    String msgGuid = atsMsg.getGuid();
                    if (guid.equals(msgGuid)) {
                        // An undo from the peer keeps the row but marks it DESTROYED, so the
                        // holders draw the withdrawn notice. The local message is undone, and the
                        // command message itself is deleted from storage.
                        if (name.startsWith(RongManager.RecMsgType.MSG_UNDO.getName())) {
                            msg.setSentStatus(Message.SentStatus.DESTROYED);
                            IMManager.getInstance().undoMessage(msg.getMessageId(), null);
                            IMManager.getInstance().deleteMsg(message.getMessageId());
                            adapter.notifyItemChanged(i);
                            break;
                        } else if (name.startsWith(RongManager.RecMsgType.MSG_READ.getName())) {
                            // In groups, read receipts go to the groupMsgRead hook. In private
                            // chats, the read message and the receipt are both deleted from
                            // storage and the row is removed.
                            if (Conversation.ConversationType.GROUP.equals(conversationType)) {
                                groupMsgRead(i, guid, msg, message);
                            } else {
                                IMManager.getInstance().deleteMsg(msg.getMessageId());
                                IMManager.getInstance().deleteMsg(message.getMessageId());
                                // Header repair used by every removal path. If the removed row
                                // carried a time header, its mark is replaced at the same index by
                                // a neighbour's sent time: row 1 when the removed row is first,
                                // otherwise the row just above. That neighbour is redrawn so it
                                // shows the header. With a single row, nothing is substituted.
                                if (mMarkedTimestamp.contains(msg.getSentTime())) {
                                    int index = mMarkedTimestamp.indexOf(msg.getSentTime());
                                    mMarkedTimestamp.remove(index);
                                    if (mDataList.size() > 1) {
                                        if (i == 0) {
                                            adapter.notifyItemChanged(1);
                                            mMarkedTimestamp.add(index, mDataList.get(1).getSentTime());
                                        } else {
                                            adapter.notifyItemChanged(i - 1);
                                            mMarkedTimestamp.add(index, mDataList.get(i - 1).getSentTime());
                                        }
                                    }
                                }

                                // The row is removed only after the header repair, because the
                                // repair reads its neighbours by index from the unchanged list.
                                mDataList.remove(i);
                                adapter.notifyItemRemoved(i);
                            }
                        } else if (name.startsWith(RongManager.RecMsgType.MSG_PIC.getName())) {
                            // In groups, picture-viewed commands are handed to groupMsgRead and
                            // end the method.
                            if (Conversation.ConversationType.GROUP.equals(conversationType)) {
                                groupMsgRead(i, guid, msg, message);
                                return;
                            }
                            // Unless the current user's guid equals TARGET_ID_ANTUSHENG, the
                            // stored view time of the picture is set to the reported value. A time
                            // of 0 removes the row; any other value redraws it with the new
                            // progress. The method returns after this branch in every case.
                            if (!Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())) {
                                IMManager.getInstance().upOneImageEffTime(msg.getTargetId(), atsMsg, time);
                                if (time == 0) {
                                    mDataList.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    break;
                                } else {
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                            return;
                        } else if (name.startsWith(RongManager.RecMsgType.SCREENSHOT.getName())) {
                            long screenShotTime = msg.getSentTime();
                            String tm = DateUtil.getDateByLongTime(screenShotTime);
                            if (Conversation.ConversationType.GROUP.equals(conversationType)) {
                                msg.getSenderUserId();
                            } else {
                                mScreenshotTv.setText("对方截屏了    " + tm);
                            }
                            mScreenshotLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 群消息已读的处理，由子类实现
     *
     * @param guid
     * @param i
     * @param msg
     * @param message
     */
    protected void groupMsgRead(int i, String guid, Message msg, Message message) {

    }

    /**
     * 成功接到对方读取信息的处理方式
     *
     * @param guid
     * @param i
     * @param msg
     * @param message
     */
    private void recGroupMsgRead(String guid, int i, Message msg, Message message) {
        // Looks up the group read record by this guid, with targetId and 0 as the other keys. When
        // its read time is 0, the record, the row and both stored messages are deleted; otherwise
        // nothing changes.
        GroupMsgRecInfo gpMsgRecInfo = GroupMsgRecInfoDao.getInstance().queryByGuidAndMemberId(guid,
                targetId, 0);
        if (gpMsgRecInfo != null) {
            int count = gpMsgRecInfo.getReadTime();
            if (count == 0) {
                GroupMsgRecInfoDao.getInstance().delete(gpMsgRecInfo);
                mDataList.remove(i);
                adapter.notifyItemRemoved(i);
                IMManager.getInstance().deleteMsg(msg.getMessageId());
                IMManager.getInstance().deleteMsg(message.getMessageId());
            }
        }
    }

    /**
     * Hook for messages from other conversations. It does nothing unless a subclass overrides it.
     */
    protected void onNewMessageTips() {
    }

    @Override
    protected void setUpContentView() {
        // The list is created here, ahead of setContentView, so it exists before any later setup
        // step reads it.
        mDataList = new ArrayList<>();
        setContentView(R.layout.base_chat_activity, 1);
        // When Constants.IS_SCREEN is set, FLAG_SECURE keeps the window out of screenshots and off
        // non-secure displays.
        if (Constants.IS_SCREEN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void setUpView() {
        // Views are looked up after super.setUpView, so base-class fields such as recyclerView are
        // ready for the touch listener below.
        super.setUpView();
        mChatPluginView = (ChatEditorView) findViewById(R.id.editorView);
        mtwentyFourRemoveMsgTv = (ImageView) findViewById(R.id.mtwentyFourRemoveMsgTv);
        mScreenshotLayout = (RelativeLayout) findViewById(R.id.mScreenshotLayout);
        mScreenshotTv = (TextView) findViewById(R.id.mScreenshotTv);
        toolbar_menu = (ImageView) findViewById(R.id.toolbar_menu);
        mKeyboardManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any touch on the list closes the editor panel. Returning false leaves the event to the
        // list, so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mChatPluginView.closePannel();
                return false;
            }
        });

        // Tapping the screenshot banner only hides it again.
        mScreenshotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScreenshotLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setUpMenu(int menuId) {
        // The menuId argument is ignored; the private chat menu is always inflated.
        super.setUpMenu(R.menu.menu_private_chat);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only chat_menu opens the dialog, anchored at toolbar_menu and with no destroy-notice
        // view. Every item click reports as handled by returning true.
        switch (item.getItemId()) {
            case R.id.chat_menu:
                menuActionBar(toolbar_menu,
                        null, targetId, conversationType);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 弹出聊天菜单
     */
    protected void menuActionBar(ImageView coordinateView, final TextView destroynotice_tv, final String targetId, final
    Conversation.ConversationType conversationType) {
        // The dialog width is half of Constants.SCREEWIDTH, and its height is 204 dp converted to
        // pixels for this device.
        ChatMenuActionBarDialog dialog_ActionBar = new ChatMenuActionBarDialog(this,
                coordinateView, Constants.SCREEWIDTH / 2,
                DigitUtil.dip2px(getApplicationContext(), 204.0F), targetId, conversationType);
        dialog_ActionBar.actionBarListListener(new ChatMenuActionBarDialog.ActionBarBtnClick() {
            @Override
            public void checkLinkmanDat() {
                // Private chats open the contact detail screen with ctsInfo and flag 3; group
                // chats open the member list with the group id. Both use request code 1001, so
                // returning comes back through onActivityResult, which reloads recent messages.
                if (Conversation.ConversationType.PRIVATE.equals(conversationType)) {
                    Intent intent = new Intent(getApplicationContext(), FriendDetailActivity.class);
                    intent.putExtra("key_cts_info", ctsInfo);
                    intent.putExtra("intent_flag", 3);
                    startActivityForResult(intent, 1001);
                } else if (Conversation.ConversationType.GROUP.equals(conversationType)) {
                    Intent mIntent = new Intent(getApplicationContext(), GroupMemberDetailActivity.class);
                    mIntent.putExtra("groupId", groupInfo.getGroupId());
                    startActivityForResult(mIntent, 1001);
                }
            }

            @Override
            public void emptyData() {
                // The list, the cleared notice and the unread count change only when IMManager
                // reports that the clear succeeded.
                if (IMManager.getInstance().clearMessage(conversationType, targetId)) {
                    mDataList.clear();
                    adapter.notifyDataSetChanged();
                    mtwentyFourRemoveMsgTv.setVisibility(View.VISIBLE);
                    IMManager.getInstance().clearMsgUnRead(conversationType, targetId);
                }
            }

            @Override
            public void addBlackList() {
                // The blacklist path needs both ctsInfo and groupInfo to be set. Otherwise it
                // stops with a failure toast before showing the confirmation.
                if (ctsInfo == null || groupInfo == null) {
                    showToast("加入黑名单失败");
                } else {
                    DisterbOrPullBlackList("提示", "拉黑后将永远再无法看到Ta发布的图贴并与他私聊。确定拉黑:" + targetName + "?");
                }
            }

            @Override
            public void disTerb() {
                // Reporting uses the same dialog. Its title differs from the blacklist title, so
                // confirming it only shows a success toast.
                DisterbOrPullBlackList("举报", "骚扰消息");
            }
        });
    }

    /**
     * 加入黑名单
     */
    public void addBlackList() {
        // Blacklists targetId with the IM client. On success, the local conversation, contact and
        // message record rows for that id are deleted and the screen closes. On error nothing
        // happens, so the screen stays open and local data is kept.
        IMManager.getInstance().addBlackList(targetId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ConversationDao.getInstance().deleteByGuid(MyPubCache.getInstance().getUserId(), targetId);
                CtsInfoDAO.getInstance().deleteByGuid(MyPubCache.getInstance().getUserId(), targetId);
                MsgRecInfoDao.getInstance().deletOneMsgRec(targetId);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 举报或者拉黑弹框
     *
     * @param title
     * @param context
     */
    private void DisterbOrPullBlackList(final String title, String context) {
        // The title string doubles as the mode switch. The blacklist title sends server request 24
        // with the user and friend ids and, only on success, calls addBlackList for the IM side
        // and local cleanup. Any other title just shows a toast. A JSON error is printed, and the
        // request is still sent with whatever was put.
        final CommonDialog mCommonDialog = new CommonDialog(this,
                title, context,
                new CommonDialog.OnDialogBtnClick() {
                    @Override
                    public void confirmClick() {
                        if (title.equals("提示")) {
                            if (ctsInfo == null || groupInfo == null) {
                                showToast("加入黑名单失败");
                                return;
                            }


                            JSONObject json = new JSONObject();
                            try {
                                json.put("uid", MyPubCache.getInstance().getUserId());
                                json.put("friendId", ctsInfo.getFriendId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Request request = RequestHelper.getRequest(24, json);
                            request.setCallback(new AtsJsonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    addBlackList();
                                }

                                @Override
                                public void onFailure(AppException e) {
                                    Trace.e("+++++++加入黑名单失败++++++++" + e.getMessage());
                                }
                            });
                            RequestManager.getInstance().performRequest(request);
                        } else {
                            showToast("举报成功");
                        }
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
        // Touches outside the dialog do not dismiss it.
        mCommonDialog.setCanceledOnTouchOutside(false);
        mCommonDialog.show();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    /**
     * 发送文本消息
     *
     * @param content 输入框中的数据
     */
    @Override
    public void onSendMsg(CharSequence content, boolean isEncrypt) {
        // The connection check runs first, so offline input is rejected before any message is
        // built. Blank or whitespace-only text is then refused with its own toast.
        if (!IMManager.getInstance().rongAlive()) {
            showToast("网络连接失败，请稍后再试");
            return;
        }
        if (TextUtils.isEmpty(content) || content.toString().trim().length() == 0) {
            showToast("不能发送空消息");
            return;
        }
        // The editor's boolean becomes the int flag that obtainMessage expects: 1 for encrypted, 0
        // for plain.
        int msgEncryptFlag = 0;
        if (isEncrypt) {
            msgEncryptFlag = 1;
        }
        // obtainMessage builds and sends in one step, so the row is added after the send has been
        // requested. Its status changes later through the watcher's onMessageSend.
        Message sendMsg = obtainMessage(content, msgEncryptFlag);
        if (sendMsg == null) {
            showToast("网络连接失败，请稍后再试");
            return;
        }
        mDataList.add(sendMsg);

        // Same header rule as for incoming messages, using the sent time set on the new message.
        if (mMarkedTimestamp.size() == 0) {
            mMarkedTimestamp.add(sendMsg.getSentTime());
        } else if ((sendMsg.getSentTime() - mMarkedTimestamp.get(mMarkedTimestamp.size() - 1)) > 120000) {
            mMarkedTimestamp.add(sendMsg.getSentTime());
        }
        mtwentyFourRemoveMsgTv.setVisibility(View.GONE);
        adapter.notifyItemInserted(mDataList.size() - 1);
        scrollToBottom();
    }


    /**
     * 生成并发送一条文本消息
     *
     * @param emo
     * @param isEncrypt
     * @return
     */
    public Message obtainMessage(CharSequence emo, int isEncrypt) {
        // Builds the message through the subclass with an empty extra and hands it to IMManager
        // for sending. It then writes the plain input text back into the AtsMessage content, so
        // the row shows what was typed. The message is returned as built, whatever the later send
        // result.
        Message sendMsg = obtainMessage(targetId, emo.toString(), "", isEncrypt);
        IMManager.getInstance().sendMessage(conversationType, sendMsg, targetId);
        MessageContent con = sendMsg.getContent();
        if (con instanceof AtsMessage) {
            AtsMessage message = (AtsMessage) con;
            message.setContent(emo.toString());
        }
        return sendMsg;
    }


    /**
     * Subclass factory for an outgoing text message to targetId. extra arrives as an empty string
     * and isEncrypt as 1 or 0. Send results and peer commands find rows by AtsMessage guid, so the
     * returned content needs to carry one to be updated later.
     */
    protected abstract Message obtainMessage(String targetId, String content, String extra, int isEncrypt);

    /**
     * 重新发送消息
     *
     * @param msg
     */
    private void reSendMsg(Message msg, int position) {
        // Deletes the stored copy of the failed message, marks it SENDING and sends the same
        // object again, then redraws the row at the given position. The new result arrives through
        // onMessageSend, matched by guid.
        IMManager.getInstance().deleteMsg(msg.getMessageId());
        msg.setSentStatus(Message.SentStatus.SENDING);
        IMManager.getInstance().sendMessage(conversationType, msg, targetId);
        adapter.notifyItemChanged(position);
    }

    /**
     * 发送表情消息
     *
     * @param emoToSend
     */
    @Override
    public void onSendEmo(String emoToSend) {
        //暂不处理
    }

    /**
     * 底部布局弹出,聊天列表滚动至底部
     */
    @Override
    public void scrollBottom() {
        scrollToBottom();
    }

    @Override
    protected void setUpData() {
        // super.setUpData runs first. conversationType is read here when the editor is
        // initialised, so it has to be assigned before this point.
        super.setUpData();
        user = MyPubCache.getInstance().getUser();
        LocationTracker.getInstance().start(); // 开始定位
        targetId = getIntent().getStringExtra("key_chat_target_id");
        targetName = getIntent().getStringExtra("key_chat_target_name");
        mChatPluginView.initializeData(mKeyboardManager, conversationType);
        mChatPluginView.setOnPluginListener(this);

        // The saved draft is put back into the editor and deleted at once. saveDraft writes it
        // again on pause or exit if text remains, so each saved draft is restored once.
        String draft = MsgDraftInfoDao.getInstance().queryDarft(targetId);
        mChatPluginView.setChatEdtText(draft);
        MsgDraftInfoDao.getInstance().deletDraft(targetId);
        // Opening the chat clears its unread counters in both the IM client and the local
        // conversation table.
        clearMsgUnRead();
    }

    /**
     * 滚到底部代码
     */
    protected void scrollToBottom() {
        // Scrolling is skipped for an empty list. Otherwise message 0 is posted with a 200 ms
        // delay. The handler reads the list size only when it runs, so rows added in the meantime
        // are included.
        if (StringUtils.isValidate(mDataList)) {
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that built the activity. It ignores the
     * message contents and scrolls the last row into view 10 px from the top.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(mDataList.size() - 1, 10);
        }
    };

    @Override
    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        // A LinearLayoutManager is required here because the scroll handler casts layoutManager to
        // it.
        return new LinearLayoutManager(getApplicationContext());
    }

    @Override
    protected int getDataViewType(int position) {
        // The row kind depends on direction, thumbnails and the AtsMessage flag. Received:
        // non-empty thumbnails give a left picture, a non-zero flag gives left encrypted text,
        // anything else gives plain left text. Sent: any non-null thumbnail list gives a right
        // picture, flag 0 gives plain right text, and a non-zero flag gives encrypted right text
        // only outside private chats. Example: a sent private message with flag 1 yields
        // ITEM_TYPE_TXT_RIGHT, which is 1.
        Message message = mDataList.get(position);
        Message.MessageDirection direction = message.getMessageDirection();
        MessageContent content = message.getContent();
        int i = 0;
        if (content instanceof AtsMessage) {
            if (Message.MessageDirection.RECEIVE == direction) {
                AtsMessage atsMessage = (AtsMessage) content;
                Integer msgFlag = atsMessage.getFlag();
                if (atsMessage.getThumbUrls() != null && atsMessage.getThumbUrls().size() > 0) {
                    i = ITEM_TYPE_ENCRYPT_PIC_LEFT;
                } else if (msgFlag != 0) {
                    i = ITEM_TYPE_ENCRYPT_TXT_LEFT;
                } else {
                    i = ITEM_TYPE_TXT_LEFT;
                }
            } else {
                AtsMessage atsMessage = (AtsMessage) content;
                Integer msgFlag = atsMessage.getFlag();
                if (atsMessage.getThumbUrls() != null) {
                    i = ITEM_TYPE_ENCRYPT_PIC_RIGHT;
                } else if (msgFlag == 0) {
                    i = ITEM_TYPE_TXT_RIGHT;
                } else {
                    if (Conversation.ConversationType.PRIVATE.equals(conversationType)) {
                        i = ITEM_TYPE_TXT_RIGHT;
                    } else {
                        i = ITEM_TYPE_ENCRYPT_TXT_RIGHT;
                    }
                }
            }
        } else if (content instanceof CommandNotificationMessage) {
            CommandNotificationMessage notification = (CommandNotificationMessage) content;
            String name = notification.getName();
            notification.getData();
            if (name.startsWith(RongManager.RecMsgType.INVITE_FRIEND.getName())) {
            } else if (name.startsWith(RongManager.RecMsgType.REMOVE_FRIEND.getName())) {
            }
            // Every command notification maps to ITEM_TYPE_GROUP_REC, whatever its name.
            i = ITEM_TYPE_GROUP_REC;
        } else if (content instanceof WebMessage) {
            i = ITEM_TYPE_WEB_MSG;
        }
        // Content of any other type falls back to 0, the plain left text row.
        return i;
    }

    @Override
    protected BaseViewHolder getDataHolder(ViewGroup parent, int viewType) {
        // Inflates the layout for the row kind from getDataViewType and wraps it in the matching
        // holder. An unknown type returns null.
        BaseViewHolder holder = null;
        switch (viewType) {
            // 未加密文本左侧记录
            case ITEM_TYPE_TXT_LEFT:
                View unEncryptTextLeftView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.unencrypt_text_left_item, parent, false);
                holder = new unEncryptedTxtLeftViewHolder(unEncryptTextLeftView);
                break;
            // 未加密文本右侧记录
            case ITEM_TYPE_TXT_RIGHT:
                View unEncryptTextRightView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.unencrypt_text_right_item, parent, false);
                holder = new unEncryptedTxtRightViewHolder(unEncryptTextRightView);
                break;
            // 加密文本左侧记录
            case ITEM_TYPE_ENCRYPT_TXT_LEFT:
                View encryptTextLeftView;
                // Encrypted left text uses encrypt_text_left_group_item in private chats and
                // encrypt_text_left_item otherwise.
                if (Conversation.ConversationType.PRIVATE.equals(conversationType)) {
                    encryptTextLeftView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.encrypt_text_left_group_item, parent, false);
                } else {
                    encryptTextLeftView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.encrypt_text_left_item, parent, false);
                }
                holder = new EncryptTxtLeftViewHolder(encryptTextLeftView);
                break;

            case ITEM_TYPE_ENCRYPT_TXT_RIGHT:
                View encryptTxtLeftView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.encrypt_text_right_item, parent, false);
                holder = new EncryptTxtRightViewHolder(encryptTxtLeftView);
                break;

            case ITEM_TYPE_ENCRYPT_PIC_LEFT:
                View encryptPicLeftView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.encrypt_pic_left_item, parent, false);
                holder = new EncryptPicLeftViewHolder(encryptPicLeftView);
                break;

            case ITEM_TYPE_ENCRYPT_PIC_RIGHT:
                View encryptPicRightView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.encrypt_pic_right_item, parent, false);
                holder = new EncryptPicRightViewHolder(encryptPicRightView);
                break;

            case ITEM_TYPE_GROUP_REC:
                View recCommandMsgView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_reccommandmsg_item, parent, false);
                holder = new GroupRecCommandMsg(recCommandMsgView);
                break;

            case ITEM_TYPE_WEB_MSG:
                View webMsgView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.webmsg_item, parent, false);
                holder = new WebMsg(webMsgView);
            default:
                break;
        }
        return holder;
    }

    /**
     * 获取其他类型需要处理的数据
     *
     * @param data
     * @param name
     * @param withdrawBtn
     * @param timeTv
     * @param senderUserId
     */
    protected abstract void showGroupRecMsg(String data, String name, Button withdrawBtn, TextView
            timeTv, String senderUserId);

    /**
     * 命令通知消息view
     */
    class GroupRecCommandMsg extends BaseViewHolder<Message> {

        /**
         * Time header view, and a button handed to showGroupRecMsg together with that view for the
         * subclass to fill.
         */
        private TextView mGroupRecCommandMsgTimeTv;
        private Button mGroupRecCommandMsgWithdrawBtn;

        public GroupRecCommandMsg(View itemView) {
            super(itemView);
            mGroupRecCommandMsgTimeTv = (TextView) itemView.findViewById(R.id.mGroupRecCommandMsgTimeTv);
            mGroupRecCommandMsgWithdrawBtn = (Button) itemView.findViewById(R.id.mGroupRecCommandMsgWithdrawBtn);
        }

        @Override
        public void onBind(Message msg) {
            // The time header is shown only when this message's sent time is in mMarkedTimestamp.
            // Every holder below applies the same check.
            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                mGroupRecCommandMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                mGroupRecCommandMsgTimeTv.setVisibility(View.VISIBLE);
                mGroupRecCommandMsgTimeTv.setText(msgTime);
            }

            // The command name and data, plus the sender id, go to the subclass, which draws the
            // notice into the passed views.
            MessageContent content = msg.getContent();
            if (content instanceof CommandNotificationMessage) {
                CommandNotificationMessage notification = (CommandNotificationMessage) content;
                String data = notification.getData();
                String name = notification.getName();
                showGroupRecMsg(data, name, mGroupRecCommandMsgWithdrawBtn, mGroupRecCommandMsgTimeTv,
                        msg.getSenderUserId());
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * 网页消息view
     */
    class WebMsg extends BaseViewHolder<Message> {

        private TextView mWebMsgTimeTv;
        private ImageView mWebHeadImg;
        private ImageView mWebImagIv;
        private TextView mWebTitleTv;
        private Button mWebMsgWithdrawBtn;
        private TextView mWebContentTv;
        private TextView mWebDetailTv;
        private LinearLayout mMsgLayout;
        private LinearLayout mWebMsgLayout;
        /**
         * Content from the latest onBind. The click listener reads it when tapped; a tap before
         * any bind opens the screen without a title or url.
         */
        private WebMessage webMsg;


        public WebMsg(View itemView) {
            super(itemView);
            mWebMsgTimeTv = (TextView) itemView.findViewById(R.id.mWebMsgTimeTv);
            mWebHeadImg = (ImageView) itemView.findViewById(R.id.mWebHeadImg);
            mWebImagIv = (ImageView) itemView.findViewById(R.id.mWebImagIv);
            mWebTitleTv = (TextView) itemView.findViewById(R.id.mWebTitleTv);
            mWebMsgWithdrawBtn = (Button) itemView.findViewById(R.id.mWebMsgWithdrawBtn);
            mWebContentTv = (TextView) itemView.findViewById(R.id.mWebContentTv);
            mWebDetailTv = (TextView) itemView.findViewById(R.id.mWebDetailTv);
            mMsgLayout = (LinearLayout) itemView.findViewById(R.id.mMsgLayout);
            mWebMsgLayout = (LinearLayout) itemView.findViewById(R.id.mWebMsgLayout);

            mWebMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the message needs a live IM connection. The title and url of the
                    // bound WebMessage go to AtsMsgAcitivy as extras.
                    if (!IMManager.getInstance().rongAlive()) {
                        showToast("网络连接失败，查看消息失败!");
                        return;
                    }
                    Intent mIntent = new Intent(getApplicationContext(), AtsMsgAcitivy.class);
                    if (webMsg != null) {
                        mIntent.putExtra("atsMsgTitle", webMsg.getTitle());
                        mIntent.putExtra("atsMsgPath", webMsg.getUrl());
                    }
                    startActivity(mIntent);
                }
            });

            mWebHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current adapter position selects the message, so the tap follows
                    // the row even after inserts above it. The other avatar listeners use the same
                    // lookup.
                    Message message = mDataList.get(WebMsg.this.getAdapterPosition());
                    checkLinkManDeatil(message.getSenderUserId());
                }
            });
        }

        @Override
        public void onBind(Message msg) {
            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                mWebMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                mWebMsgTimeTv.setVisibility(View.VISIBLE);
                mWebMsgTimeTv.setText(msgTime);
            }

            MessageContent content = msg.getContent();
            if (content instanceof WebMessage) {
                webMsg = (WebMessage) content;
                // A non-null picture url loads the image; otherwise the trimmed content text is
                // shown. For web messages, the avatar comes from the cached contact entry for
                // TARGET_ID_ANTUSHENG rather than from the sender.
                String thumbPath = webMsg.getPicUrl();
                webMsg.getGuid();
                String title = webMsg.getTitle();
                mWebTitleTv.setText(title);
                if (thumbPath != null) {
                    ImageLoader.getInstance().displayImage(thumbPath, mWebImagIv);
                } else {
                    String contentText = webMsg.getContent().toString().trim();
                    mWebContentTv.setText(contentText);
                }
                CtsInfo info = MyPubCache.getInstance().fetchCtsInfo(Constants.TARGET_ID_ANTUSHENG);
                showHeadImg(info.getHeadUrl(), Constants.TARGET_ID_ANTUSHENG, mWebHeadImg);
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * 显示头像
     *
     * @param headUrl           头像地址
     * @param userid            用户ID
     * @param mEncryptItemImage 自身的头像
     */
    protected abstract void showHeadImg(String headUrl, String userid, ImageView mEncryptItemImage);

    /**
     * 点击头像查看联系人信息
     *
     * @param ctsGuid
     */
    protected abstract void checkLinkManDeatil(String ctsGuid);


    /**
     * 加密文本左侧view
     */
    class EncryptTxtLeftViewHolder extends BaseViewHolder<Message> {

        private TextView mEncryptLeftItemMsgTimeTv;
        private ImageView mEncryptLeftItemHeadImg;
        private TextView mEncryptLeftItemContentTv;
        private TextView mEncryptLeftItemMsgtimBtn;
        private Button mEncryptLeftItemWithdrawBtn;
        private LinearLayout mEncryptLeftItemMsgLayout;
        /**
         * AtsMessage from the latest bind. The body click uses its guid for readHelperMsg.
         */
        AtsMessage message;

        public EncryptTxtLeftViewHolder(View itemView) {
            super(itemView);
            mEncryptLeftItemMsgTimeTv = (TextView) itemView.findViewById(R.id.mEncryptLeftItemMsgTimeTv);
            mEncryptLeftItemHeadImg = (ImageView) itemView.findViewById(R.id.mEncryptLeftItemHeadImg);
            mEncryptLeftItemContentTv = (TextView) itemView.findViewById(R.id.mEncryptLeftItemContentTv);
            mEncryptLeftItemMsgtimBtn = (TextView) itemView.findViewById(R.id.mEncryptLeftItemMsgtimBtn);
            mEncryptLeftItemWithdrawBtn = (Button) itemView.findViewById(R.id.mEncryptLeftItemWithdrawBtn);
            mEncryptLeftItemMsgLayout = (LinearLayout) itemView.findViewById(R.id.mEncryptLeftItemMsgLayout);

            mEncryptLeftItemHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = mDataList.get(EncryptTxtLeftViewHolder.this.getAdapterPosition());
                    checkLinkManDeatil(message.getSenderUserId());
                }
            });

            mEncryptLeftItemMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap needs a live connection and is ignored on withdrawn rows. Otherwise
                    // the badge switches to the countdown background, the view is reported through
                    // readHelperMsg with time 0, and clickCheckEncryptTxtMsg reveals the text and
                    // starts the timer.
                    if (!IMManager.getInstance().rongAlive()) {
                        showToast("网络连接失败，查看消息失败!");
                        return;
                    }
                    Message msg = mDataList.get(getAdapterPosition());
                    if (!Message.SentStatus.DESTROYED.equals(msg.getSentStatus())) {
                        mEncryptLeftItemMsgtimBtn.setBackgroundResource(R.drawable.chat_coundow_time_bg);
                        readHelperMsg(message.getGuid(), "0");
                        clickCheckEncryptTxtMsg(msg, mEncryptLeftItemContentTv, mEncryptLeftItemMsgtimBtn, EncryptTxtLeftViewHolder
                                .this.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onBind(Message msg) {
            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                mEncryptLeftItemMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                mEncryptLeftItemMsgTimeTv.setVisibility(View.VISIBLE);
                mEncryptLeftItemMsgTimeTv.setText(msgTime);
            }

            MessageContent content = msg.getContent();
            Message.SentStatus status = msg.getSentStatus();
            // Withdrawn rows hide the timer badge and let showWithdrawMsg draw the notice with the
            // peer wording.
            if (status != null && status.equals(Message.SentStatus.DESTROYED)) {
                mEncryptLeftItemMsgtimBtn.setVisibility(View.GONE);
                showWithdrawMsg("对方", mEncryptLeftItemWithdrawBtn, mEncryptLeftItemContentTv,
                        mEncryptLeftItemHeadImg, msg.getSenderUserId());
            } else if (content instanceof AtsMessage) {
                message = (AtsMessage) content;
                // The message's extra works as the opened marker. While it is empty the message is
                // unread, so the placeholder string and the chat_encrypt_text badge are shown. Any
                // value means the text was already revealed, so the text is shown with the
                // countdown background.
                String extra = msg.getExtra();
                if (extra == null || extra.trim().length() <= 0) {
                    mEncryptLeftItemMsgtimBtn.setBackgroundResource(R.drawable.chat_encrypt_text);
                    mEncryptLeftItemContentTv.setText(getResources().getString(R.string.mClickCheckMsg));
                } else {
                    String text = message.getContent();
                    mEncryptLeftItemMsgtimBtn.setBackgroundResource(R.drawable.chat_coundow_time_bg);
                    mEncryptLeftItemContentTv.setText(EmoParser.parseEmo(getApplicationContext(), text));
                }
                // These three views are set explicitly on every normal bind, because the same
                // holder may earlier have drawn a withdrawn row through showWithdrawMsg.
                mEncryptLeftItemWithdrawBtn.setVisibility(View.GONE);
                mEncryptLeftItemContentTv.setVisibility(View.VISIBLE);
                mEncryptLeftItemHeadImg.setVisibility(View.VISIBLE);
                showHeadImg(message.getSenderHeadUrl(), msg.getSenderUserId(), mEncryptLeftItemHeadImg);
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }


    /**
     * 检查用户不管是否发送成功，只根据本地是否设置了extra的值
     *
     * @param message
     * @param textView
     * @param messageTime
     * @param position
     */
    public void clickCheckEncryptTxtMsg(Message message, TextView textView, TextView messageTime, int position) {
        // Acts only on received AtsMessage rows with non-null text. The read receipt is sent and
        // the stored message deleted on every such call. The text, timer and extra are set only
        // while extra is still empty, so a repeated tap starts no second countdown.
        MessageContent content = message.getContent();
        Message.MessageDirection direction = message.getMessageDirection();

        if (content instanceof AtsMessage) {
            AtsMessage msg = (AtsMessage) content;
            String text = msg.getContent();

            if (Message.MessageDirection.RECEIVE == direction && text != null) {
                IMManager.getInstance().sendReviceMsg(conversationType, msg.getGuid(), targetId, RongManager
                        .RecMsgType.MSG_READ);
                IMManager.getInstance().deleteMessage(message.getMessageId());
                String extra = message.getExtra();
                if (extra == null || extra.trim().length() <= 0) {
                    textView.setText(EmoParser.parseEmo(getApplicationContext(), text));
                    // Reading time grows with text length. Any positive length gets 5 s; above 5
                    // it becomes (length - 5) / 3 + 6 with integer division. Example: length 14
                    // gives 9 / 3 + 6 = 9 s, and length 6 gives 0 + 6 = 6 s. A length of 0 takes
                    // the other branch and gets 0 / 5 + 3 = 3 s.
                    int msgLength = EmoParser.getTextSize(text);
                    int time = 0;
                    if (msgLength > 0) {
                        time = 5;
                        if (msgLength > 5) {
                            time = (msgLength - 5) / 3 + 6;
                        }
                    } else {
                        time = msgLength / 5 + 3;
                        if (msgLength > 5) {
                            if (msgLength % 5 != 0) {
                                time += 1;
                            }
                        }
                    }
                    // The chosen seconds are stored in extra before the timer starts, marking the
                    // message as opened for later binds. The timer then lowers that value on every
                    // tick.
                    message.setExtra("" + time);
                    TimeCount timeCount = new TimeCount(time, messageTime, message, position);
                    timeCount.start();
                }
            }
        }
    }

    /**
     * 加密消息阅读倒计时，结束后移除该消息
     */
    public class TimeCount extends CountDownTimer {

        /**
         * Badge showing the seconds left, and the message whose extra is kept in step with the
         * badge.
         */
        private TextView timeBtn;
        private Message message;
        private int msgPosition;
        /**
         * Message id captured at creation. onFinish finds the row by this id rather than by
         * position, because rows can move while the timer runs.
         */
        private int msgId;

        public TimeCount(long second, TextView time_Btn, Message message, int msgPosition) {
            // CountDownTimer takes milliseconds, so the seconds are multiplied by 1000, with one
            // tick per second.
            super(second * 1000, 1000);
            this.timeBtn = time_Btn;
            this.message = message;
            this.msgPosition = msgPosition;
            msgId = message.getMessageId();
            // The badge starts with the stored seconds, so it is not blank before the first tick.
            if (!TextUtils.isEmpty(message.getExtra())) {
                timeBtn.setText(message.getExtra());
            }
        }

        @Override
        public void onFinish() {
            // On expiry, the row is located by id from the newest end, its time header repaired
            // and the row removed; if the row is already gone, nothing is removed. The empty
            // notice is then checked and the timer cancelled. An empty list only cancels.
            if (mDataList.size() != 0) {
                for (int i = mDataList.size() - 1; i >= 0; i--) {
                    Message msg = mDataList.get(i);
                    if (msg == null) {
                        continue;
                    }
                    if (msgId != msg.getMessageId()) {
                        continue;
                    } else {
                        if (mMarkedTimestamp.contains(msg.getSentTime())) {
                            int index = mMarkedTimestamp.indexOf(msg.getSentTime());
                            mMarkedTimestamp.remove(index);
                            if (mDataList.size() > 1) {
                                if (i == 0) {
                                    adapter.notifyItemChanged(1);
                                    mMarkedTimestamp.add(index, mDataList.get(1).getSentTime());
                                } else {
                                    adapter.notifyItemChanged(i - 1);
                                    mMarkedTimestamp.add(index, mDataList.get(i - 1).getSentTime());
                                }
                            }
                        }

                        mDataList.remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }
                showTwentyFourRemoveMsgTv();
                cancel();
            } else {
                cancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining seconds are floored, so 8700 ms left shows 8. The value goes into extra,
            // so a rebind shows it, and onto the badge.
            long time = millisUntilFinished / 1000;
            message.setExtra("" + time);
            timeBtn.setText("" + time);
        }

        private boolean checkIsShow(int messageId) {
            boolean isShow = false;
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                Message msg = mDataList.get(i);
                if (msg == null) {
                    break;
                }
                if (msgId == msg.getMessageId()) {
                    isShow = true;
                }
            }
            return isShow;
        }
    }

    /**
     * 消息全部移除后显示清空提示
     */
    private void showTwentyFourRemoveMsgTv() {
        // Shows the cleared notice only when the list exists and is empty.
        if (mDataList != null && mDataList.size() == 0) {
            mtwentyFourRemoveMsgTv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 加密文本右侧view
     */
    class EncryptTxtRightViewHolder extends BaseViewHolder<Message> {

        private TextView mEncryptRightItemMsgTimeTv;
        private ImageView mEncryptRightItemSendFaileImg;
        private RelativeLayout mEncryptRightItemMsgLayout;
        private TextView mEncryptRightItemContentTv;
        private Button mEncryptRightItemWithdrawBtn;

        public EncryptTxtRightViewHolder(View itemView) {
            super(itemView);
            mEncryptRightItemMsgTimeTv = (TextView) itemView.findViewById(R.id.mEncryptRightItemMsgTimeTv);
            mEncryptRightItemSendFaileImg = (ImageView) itemView.findViewById(R.id.mEncryptRightItemSendFaileImg);
            mEncryptRightItemMsgLayout = (RelativeLayout) itemView.findViewById(R.id.mEncryptRightItemMsgLayout);
            mEncryptRightItemContentTv = (TextView) itemView.findViewById(R.id.mEncryptRightItemContentTv);
            mEncryptRightItemWithdrawBtn = (Button) itemView.findViewById(R.id.mEncryptRightItemWithdrawBtn);


            // A long press on the text opens the operations dialog. Returning false leaves the
            // event unconsumed.
            mEncryptRightItemContentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, EncryptTxtRightViewHolder.this.getAdapterPosition());
                    return false;
                }
            });
        }

        @Override
        public void onBind(Message msg) {
            // Every view is made visible first because the holder is reused; the steps below hide
            // whatever this message does not need.
            mEncryptRightItemMsgTimeTv.setVisibility(View.VISIBLE);
            mEncryptRightItemSendFaileImg.setVisibility(View.VISIBLE);
            mEncryptRightItemMsgLayout.setVisibility(View.VISIBLE);
            mEncryptRightItemContentTv.setVisibility(View.VISIBLE);
            mEncryptRightItemWithdrawBtn.setVisibility(View.VISIBLE);
            // The position is captured at bind time for the resend listener below.
            final int position = getAdapterPosition();

            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                mEncryptRightItemMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                mEncryptRightItemMsgTimeTv.setText(msgTime);
            }
            MessageContent content = msg.getContent();
            Message.SentStatus status = msg.getSentStatus();
            if (status != null && status.equals(Message.SentStatus.DESTROYED)) {
                mEncryptRightItemSendFaileImg.setVisibility(View.GONE);
                showWithdrawMsg("你", mEncryptRightItemWithdrawBtn, mEncryptRightItemContentTv, null,
                        msg.getSenderUserId());
            } else if (content instanceof AtsMessage) {
                mEncryptRightItemWithdrawBtn.setVisibility(View.GONE);
                AtsMessage message = (AtsMessage) content;
                final String text = message.getContent();
                mEncryptRightItemContentTv.setText(EmoParser.parseEmo(getApplicationContext(), text));
                // Only failed sends keep the failure icon, with a click listener that resends this
                // message; otherwise the icon is hidden.
                if (status == Message.SentStatus.FAILED) {
                    mEncryptRightItemSendFaileImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reSendMsg(msg, position);
                        }
                    });
                } else {
                    mEncryptRightItemSendFaileImg.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        /**
         * Withdrawn messages get no menu. Others open it as sent text with withdraw allowed.
         */
        private void onItemLongClick(View view, int position) {
            Message message = mDataList.get(position);
            Message.SentStatus status = message.getSentStatus();
            if (status == null || !status.equals(Message.SentStatus.DESTROYED)) {
                MessageContent content = message.getContent();
                if (content instanceof AtsMessage) {
                    AtsMessage msg = (AtsMessage) content;
                    String text = msg.getContent();
                    operateMessage(Message.MessageDirection.SEND, text, message, msg.getGuid(), null, true);
                }
            }
        }
    }

    /**
     * 加密图片左侧view
     */
    class EncryptPicLeftViewHolder extends BaseViewHolder<Message> {

        private ImageView mEncryptPicLeftItemHeadImg;
        private TextView mEncryptedPicLeftMsgTimeTv;
        private RelativeLayout mEncryptedPicLeftMsgLayout;
        private ImageView mEncryptedPicLeftImageView;
        private Button mEncryptedPicLeftWithdrawBtn;
        private RelativeLayout mEncryptedPicLeftNoteLayout;
        private ProgressWheel mEncryptedPicLeftMsgProgressBar;
        /**
         * First thumbnail url of the bound message. It serves both as the key for the local view
         * time and as the picture to display.
         */
        private String uriPath = null;
        private AtsMessage atsMessage;
        private Message picLeftMsg;
        private MessageContent picLeftContent;
        /**
         * msgEffTime is the view time carried by the message. localEffTime is the value stored on
         * this device for the picture, where 0 means no record yet.
         */
        int msgEffTime, localEffTime;

        public EncryptPicLeftViewHolder(View itemView) {
            super(itemView);
            mEncryptPicLeftItemHeadImg = (ImageView) itemView.findViewById(R.id.mEncryptedPicLeftHeadImg);
            mEncryptedPicLeftMsgTimeTv = (TextView) itemView.findViewById(R.id.mEncryptedPicLeftMsgTimeTv);
            mEncryptedPicLeftMsgLayout = (RelativeLayout) itemView.findViewById(R.id.mEncryptedPicLeftMsgLayout);
            mEncryptedPicLeftImageView = (ImageView) itemView.findViewById(R.id.mEncryptedPicLeftImageView);
            mEncryptedPicLeftWithdrawBtn = (Button) itemView.findViewById(R.id.mEncryptedPicLeftWithdrawBtn);
            mEncryptedPicLeftNoteLayout = (RelativeLayout) itemView.findViewById(R.id.mEncryptedPicLeftNoteLayout);
            mEncryptedPicLeftMsgProgressBar = (ProgressWheel) itemView.findViewById(R.id.mEncryptedPicLeftMsgProgressBar);

            mEncryptPicLeftItemHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = mDataList.get(EncryptPicLeftViewHolder.this.getAdapterPosition());
                    checkLinkManDeatil(message.getSenderUserId());
                }
            });

            mEncryptedPicLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!IMManager.getInstance().rongAlive()) {
                        showToast("网络连接失败，查看消息失败!");
                        return;
                    }
                    int checkTime;
                    // Viewing starts from the stored time when one exists, and from the message's
                    // full view time otherwise.
                    if (localEffTime == 0) {
                        checkTime = msgEffTime;
                    } else {
                        checkTime = localEffTime;
                    }
                    checkChattingLagerImag(picLeftMsg, atsMessage, uriPath, checkTime, mEncryptedPicLeftImageView);
                }
            });
        }

        @Override
        public void onBind(Message msg) {
            // All views are reset to visible for reuse, and picLeftMsg caches the message for the
            // click listener.
            mEncryptPicLeftItemHeadImg.setVisibility(View.VISIBLE);
            mEncryptedPicLeftMsgTimeTv.setVisibility(View.VISIBLE);
            mEncryptedPicLeftMsgLayout.setVisibility(View.VISIBLE);
            mEncryptedPicLeftImageView.setVisibility(View.VISIBLE);
            mEncryptedPicLeftWithdrawBtn.setVisibility(View.VISIBLE);
            mEncryptedPicLeftNoteLayout.setVisibility(View.VISIBLE);
            mEncryptedPicLeftMsgProgressBar.setVisibility(View.VISIBLE);
            picLeftMsg = msg;

            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                mEncryptedPicLeftMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                mEncryptedPicLeftMsgTimeTv.setText(msgTime);
            }
            picLeftContent = msg.getContent();
            Message.SentStatus status = msg.getSentStatus();
            if (status != null && status.equals(Message.SentStatus.DESTROYED)) {
                mEncryptedPicLeftMsgLayout.setVisibility(View.GONE);
                showWithdrawMsg("对方", mEncryptedPicLeftWithdrawBtn, null, mEncryptPicLeftItemHeadImg, msg.getSenderUserId());
            } else if (picLeftContent instanceof AtsMessage) {
                mEncryptedPicLeftWithdrawBtn.setVisibility(View.GONE);
                atsMessage = (AtsMessage) picLeftContent;
                List<String> pathList = atsMessage.getThumbUrls();
                if (pathList != null && pathList.size() > 0) {
                    uriPath = pathList.get(0);
                    ImageLoader.getInstance().displayImage(uriPath, mEncryptedPicLeftImageView);
                }
                showHeadImg(atsMessage.getSenderHeadUrl(), msg.getSenderUserId(), mEncryptPicLeftItemHeadImg);
                msgEffTime = atsMessage.getEffTime();
                // The local view time is looked up by the current user's guid and the thumbnail
                // url. Zero means first display: a record is inserted and no progress is shown. A
                // value equal to the message time also shows no progress. Otherwise the stored
                // value is written back and the wheel shows the consumed part. Example: msgEffTime
                // 10 with 4 left gives 360 / 10 = 36 and 360 - 4 * 36 = 216.
                localEffTime = IMManager.getInstance().quryOneMsgEffiTime(MyPubCache.getInstance().getGuid(), uriPath);
                if (localEffTime == 0) {
                    mEncryptedPicLeftMsgProgressBar.setVisibility(View.GONE);
                    IMManager.getInstance().insertOneImageMsg(MyPubCache.getInstance().getGuid(), atsMessage, uriPath);
                } else {
                    if (localEffTime == msgEffTime) {
                        mEncryptedPicLeftMsgProgressBar.setVisibility(View.GONE);
                    } else {
                        IMManager.getInstance().upOneImageEffTime(MyPubCache.getInstance().getGuid(), atsMessage,
                                localEffTime);
                        mEncryptedPicLeftMsgProgressBar.setProgress(360 - localEffTime * (360 / msgEffTime));
                        mEncryptedPicLeftMsgProgressBar.setText(localEffTime + "");
                    }
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * 查看聊天大图并处理图片的有效时间
     *
     * @param msg                       消息实体类
     * @param atsMessage                消息内容
     * @param uri                       图片地址
     * @param time                      可查看时间
     * @param mEncryptPicLeftItemHeadImg 弹窗依附的view
     */
    public void checkChattingLagerImag(final Message msg, final AtsMessage atsMessage, final String uri,
                                       final int time, ImageView mEncryptPicLeftItemHeadImg) {
        // Opens the picture popup anchored on the given view, passing the message id, guid,
        // direction, url and allowed time. The popup reports back through checkOver or through
        // checkNotEnd with a time value.
        final Message.MessageDirection direction = msg.getMessageDirection();
        CheckChatImagePopuwindow checkChatImage = new CheckChatImagePopuwindow(getBaseContext(), msg
                .getMessageId(), atsMessage.getGuid(), direction, uri, time, conversationType, targetId);
        checkChatImage.onCheckChatImage(new CheckChatImagePopuwindow.OnCheckChatImage() {
            @Override
            public void checkOver(boolean isOver) {
                // Nothing in either callback runs when the current user's guid equals
                // TARGET_ID_ANTUSHENG.
                if (!Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())) {
                    if (isOver) {
                        String guid = atsMessage.getGuid();
                        // Guids starting with msg_ skip the peer receipt and the image deletion.
                        // Others send a picture receipt with time 0 and delete two server images:
                        // one keyed by the url's last path segment, and one keyed by that segment
                        // without its final two characters. Example: a url ending in /photo12
                        // deletes keys photo12 and photo1.
                        if (!atsMessage.getGuid().startsWith("msg_")) {
                            RongManager.getInstance().sendRevicePicMsg(conversationType, guid, "0", uri, targetId);
                            // 在发送查阅图片消息后删除保存的图片
                            String key = uri.substring(uri.lastIndexOf("/") + 1);
                            IMManager.getInstance().deletServiceImage(key);
                            key = key.substring(0, key.length() - 2);
                            IMManager.getInstance().deletServiceImage(key);
                        }
                        // After a full view, the message is deleted, its local time set to 0 and
                        // its row removed with the usual header repair. indexOf matches by equals,
                        // so a message missing from the list (index below 0) skips the row work.
                        RongManager.getInstance().deleteMessage(msg.getMessageId());
                        IMManager.getInstance().upOneImageEffTime(MyPubCache.getInstance().getGuid(), atsMessage, 0);
                        int i = mDataList.indexOf(msg);
                        if (i >= 0) {
                            if (mMarkedTimestamp.contains(msg.getSentTime())) {
                                int index = mMarkedTimestamp.indexOf(msg.getSentTime());
                                mMarkedTimestamp.remove(index);
                                if (mDataList.size() > 1) {
                                    if (i == 0) {
                                        adapter.notifyItemChanged(1);
                                        mMarkedTimestamp.add(index, mDataList.get(1).getSentTime());
                                    } else {
                                        adapter.notifyItemChanged(i - 1);
                                        mMarkedTimestamp.add(index, mDataList.get(i - 1).getSentTime());
                                    }
                                }
                            }
                            mDataList.remove(i);
                            // The whole list is refreshed here rather than a single row.
                            adapter.notifyDataSetChanged();
                        }
                        readHelperMsg(guid, "0");
                    }
                    showTwentyFourRemoveMsgTv();
                }
            }

            @Override
            public void checkNotEnd(boolean isOver, int time) {
                if (!Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())) {
                    // Partial views send the remaining seconds to the peer only for received
                    // private messages whose guid lacks the msg_ prefix. The local time is saved
                    // regardless, and all rows are redrawn so the progress wheels update.
                    if (Conversation.ConversationType.PRIVATE.equals(msg.getConversationType()) && direction.equals
                            (Message.MessageDirection.RECEIVE)) {
                        if (!atsMessage.getGuid().startsWith("msg_")) {
                            RongManager.getInstance().sendRevicePicMsg(conversationType, atsMessage.getGuid(), "" + time,
                                    uri, targetId);
                        }
                    }
                    IMManager.getInstance().upOneImageEffTime(MyPubCache.getInstance().getGuid(), atsMessage, time);
                    adapter.notifyDataSetChanged();
                    readHelperMsg(atsMessage.getGuid(), "" + time);
                }
            }
        });
        checkChatImage.showPopupWindow(mEncryptPicLeftItemHeadImg);
    }

    protected void readHelperMsg(String msgGuid, String time) {
        // Reports a view only in the conversation whose target is TARGET_ID_ANTUSHENG. The request
        // 32 body carries the message guid, the user's id and guid, the look time and fixed type
        // fields. Both outcomes are only logged.
        if (Constants.TARGET_ID_ANTUSHENG.equals(targetId)) {
            JSONObject json = new JSONObject();
            try {
                json.put("msgGuid", msgGuid);
                json.put("uid", user.getUserId());
                json.put("guid", user.getGuid());
                json.put("devType", 1);
                json.put("msgType", 0);
                json.put("optType", 0);
                json.put("lookTime", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(32, json);
            request.setCallback(new AtsJsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Trace.d("---result----" + result);
                }

                @Override
                public void onFailure(AppException e) {
                    Trace.d("----AppException---" + e);
                }
            });
            RequestManager.getInstance().performRequest(request);
        }
    }

    /**
     * 加密图片右侧view
     */
    class EncryptPicRightViewHolder extends BaseViewHolder<Message> {

        private TextView mEncryptedPicRightMsgTimeTv;
        private ImageView mEncryptedPicRightImageView;
        private TextView mEncryptedPicRightWithdrawTextView;
        private ProgressWheel EncryptedPicRightMsgProgressBar;
        private ImageView mEncryptedPicRightSendFaileImg;
        /**
         * Set in onBind for private chats: true when the picture has no local record or an
         * unchanged view time, false once the stored time differs. The long-press menu passes it
         * on as the withdraw permission.
         */
        private boolean isCanWithdraw = false;
        private String uriPath;
        private AtsMessage atsMessage;
        int msgEffTime, localEffTime;
        private Message picRightMsg;
        private MessageContent picRightContent;

        public EncryptPicRightViewHolder(View itemView) {
            super(itemView);
            mEncryptedPicRightMsgTimeTv = (TextView) itemView.findViewById(R.id.mEncryptedPicRightMsgTimeTv);
            mEncryptedPicRightImageView = (ImageView) itemView.findViewById(R.id.mEncryptedPicRightImageView);
            mEncryptedPicRightWithdrawTextView = (TextView) itemView.findViewById(R.id
                    .mEncryptedPicRightWithdrawTextView);
            EncryptedPicRightMsgProgressBar = (ProgressWheel) itemView.findViewById(R.id
                    .EncryptedPicRightMsgProgressBar);
            mEncryptedPicRightSendFaileImg = (ImageView) itemView.findViewById(R.id.mEncryptedPicRightSendFaileImg);

            mEncryptedPicRightImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press uses the atsMessage cached at bind time for the guid and
                    // thumbnails. Withdrawn rows get no menu.
                    Message message = mDataList.get(EncryptPicRightViewHolder.this.getAdapterPosition());
                    Message.SentStatus status = message.getSentStatus();
                    if (status == null || !status.equals(Message.SentStatus.DESTROYED)) {
                        MessageContent content = message.getContent();
                        if (content instanceof AtsMessage) {
                            operateMessage(Message.MessageDirection.SEND, null, message, atsMessage.getGuid(),
                                    atsMessage.getThumbUrls(), isCanWithdraw);
                        }
                    }

                    return false;
                }
            });

            mEncryptedPicRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!IMManager.getInstance().rongAlive()) {
                        showToast("网络连接失败，查看消息失败!");
                        return;
                    }
                    int checkTime;
                    if (localEffTime == 0) {
                        checkTime = msgEffTime;
                    } else {
                        checkTime = localEffTime;
                    }
                    checkChattingLagerImag(picRightMsg, atsMessage, uriPath, checkTime, mEncryptedPicRightImageView);
                }
            });

            mEncryptedPicRightSendFaileImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The failure icon resends using the row's current adapter position.
                    reSendMsg(picRightMsg, EncryptPicRightViewHolder.this.getAdapterPosition());
                }
            });
        }

        @Override
        public void onBind(Message msg) {
            // Views are reset for reuse, and picRightMsg caches the message for the click
            // listeners.
            mEncryptedPicRightMsgTimeTv.setVisibility(View.VISIBLE);
            mEncryptedPicRightImageView.setVisibility(View.VISIBLE);
            mEncryptedPicRightWithdrawTextView.setVisibility(View.VISIBLE);
            EncryptedPicRightMsgProgressBar.setVisibility(View.VISIBLE);
            mEncryptedPicRightSendFaileImg.setVisibility(View.VISIBLE);
            picRightMsg = msg;

            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                mEncryptedPicRightMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                mEncryptedPicRightMsgTimeTv.setText(msgTime);
            }
            picRightContent = msg.getContent();
            Message.SentStatus status = msg.getSentStatus();
            if (status != null && status.equals(Message.SentStatus.DESTROYED)) {
                mEncryptedPicRightImageView.setVisibility(View.GONE);
                EncryptedPicRightMsgProgressBar.setVisibility(View.GONE);
                mEncryptedPicRightSendFaileImg.setVisibility(View.GONE);
                mEncryptedPicRightWithdrawTextView.setText("你" + getResources().getString(R.string.mWithdrawOneMsg));
            } else if (picRightContent instanceof AtsMessage) {
                // The failure icon stays only for FAILED sends. The first thumbnail url is read
                // directly, so the thumbnail list must hold at least one entry.
                if (status != Message.SentStatus.FAILED) {
                    mEncryptedPicRightSendFaileImg.setVisibility(View.GONE);
                }
                mEncryptedPicRightWithdrawTextView.setVisibility(View.GONE);
                atsMessage = (AtsMessage) picRightContent;
                msgEffTime = atsMessage.getEffTime();
                uriPath = atsMessage.getThumbUrls().get(0);
                // Only private chats track view time, keyed by the target id rather than by the
                // user's guid used in the left holder; groups hide the wheel. Example: msgEffTime
                // 7 with 3 left gives 360 / 7 = 51 and a progress of 360 - 153 = 207.
                if (Conversation.ConversationType.PRIVATE.equals(conversationType)) {
                    localEffTime = IMManager.getInstance().quryOneMsgEffiTime(msg.getTargetId(), uriPath);
                    if (localEffTime == 0) {
                        IMManager.getInstance().insertOneImageMsg(msg.getTargetId(), atsMessage, uriPath);
                        EncryptedPicRightMsgProgressBar.setVisibility(View.GONE);
                        isCanWithdraw = true;
                    } else {
                        if (msgEffTime == localEffTime) {
                            EncryptedPicRightMsgProgressBar.setVisibility(View.GONE);
                            isCanWithdraw = true;
                        } else {
                            isCanWithdraw = false;
                            EncryptedPicRightMsgProgressBar.setProgress(360 - localEffTime * (360 / msgEffTime));
                            EncryptedPicRightMsgProgressBar.setText(localEffTime + "");
                        }
                    }
                } else {
                    EncryptedPicRightMsgProgressBar.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(uriPath, mEncryptedPicRightImageView);
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }


    }

    /**
     * 未加密文本右侧view
     */
    class unEncryptedTxtRightViewHolder extends BaseViewHolder<Message> {
        private TextView munEncryptRightItemMsgTimeTv;
        private TextView munEncryptRightItemContentTv;
        private ImageView munEncryptRightItemSendFaileImg;
        private Button munEncryptLeftItemWithdrawBtn;

        public unEncryptedTxtRightViewHolder(View itemView) {
            super(itemView);
            munEncryptRightItemMsgTimeTv = (TextView) itemView.findViewById(R.id.munEncryptRightItemMsgTimeTv);
            munEncryptRightItemContentTv = (TextView) itemView.findViewById(R.id.munEncryptRightItemContentTv);
            munEncryptRightItemSendFaileImg = (ImageView) itemView.findViewById(R.id.munEncryptRightItemSendFaileImg);
            munEncryptLeftItemWithdrawBtn = (Button) itemView.findViewById(R.id.munEncryptLeftItemWithdrawBtn);

            // A long press on the text opens the operations dialog for the message at the current
            // position.
            munEncryptRightItemContentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, unEncryptedTxtRightViewHolder.this.getAdapterPosition());
                    return false;
                }
            });
        }

        @Override
        public void onBind(Message msg) {
            // Views are reset for reuse, then the position is captured for the resend listener.
            munEncryptRightItemMsgTimeTv.setVisibility(View.VISIBLE);
            munEncryptRightItemContentTv.setVisibility(View.VISIBLE);
            munEncryptRightItemSendFaileImg.setVisibility(View.VISIBLE);
            munEncryptLeftItemWithdrawBtn.setVisibility(View.VISIBLE);

            final int position = getAdapterPosition();

            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                munEncryptRightItemMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                munEncryptRightItemMsgTimeTv.setText(msgTime);
            }
            MessageContent content = msg.getContent();
            Message.SentStatus status = msg.getSentStatus();
            if (status != null && status.equals(Message.SentStatus.DESTROYED)) {
                munEncryptRightItemSendFaileImg.setVisibility(View.GONE);
                showWithdrawMsg("你", munEncryptLeftItemWithdrawBtn, munEncryptRightItemContentTv, null, msg
                        .getSenderUserId());
            } else if (content instanceof AtsMessage) {
                munEncryptLeftItemWithdrawBtn.setVisibility(View.GONE);
                AtsMessage message = (AtsMessage) content;
                String text = message.getContent();
                munEncryptRightItemContentTv.setText(EmoParser.parseEmo(getApplicationContext(), text));
                // Failed sends keep the icon, and tapping it resends the message; other statuses
                // hide the icon.
                if (status == Message.SentStatus.FAILED) {
                    munEncryptRightItemSendFaileImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reSendMsg(msg, position);
                        }
                    });
                } else {
                    munEncryptRightItemSendFaileImg.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        private void onItemLongClick(View view, int position) {
            Message message = mDataList.get(position);
            Message.SentStatus status = message.getSentStatus();
            if (status == null || !status.equals(Message.SentStatus.DESTROYED)) {
                MessageContent content = message.getContent();
                if (content instanceof AtsMessage) {
                    AtsMessage msg = (AtsMessage) content;
                    String text = msg.getContent();
                    operateMessage(Message.MessageDirection.SEND, text, message, msg.getGuid(), null, true);
                }
            }
        }
    }

    /**
     * 未加密文本左侧view
     */
    class unEncryptedTxtLeftViewHolder extends BaseViewHolder<Message> {

        private TextView munEncryptLeftItemMsgTimeTv;
        private ImageView munEncryptLeftItemHeadImg;
        private TextView munEncryptLeftItemContentTv;
        private Button munEncryptLeftItemWithdrawBtn;

        public unEncryptedTxtLeftViewHolder(View itemView) {
            super(itemView);
            munEncryptLeftItemMsgTimeTv = (TextView) itemView.findViewById(R.id.munEncryptLeftItemMsgTimeTv);
            munEncryptLeftItemHeadImg = (ImageView) itemView.findViewById(R.id.munEncryptLeftItemHeadImg);
            munEncryptLeftItemContentTv = (TextView) itemView.findViewById(R.id.munEncryptLeftItemContentTv);
            munEncryptLeftItemWithdrawBtn = (Button) itemView.findViewById(R.id.munEncryptLeftItemWithdrawBtn);

            munEncryptLeftItemHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = mDataList.get(unEncryptedTxtLeftViewHolder.this.getAdapterPosition());
                    checkLinkManDeatil(message.getSenderUserId());
                }
            });

            munEncryptLeftItemContentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, unEncryptedTxtLeftViewHolder.this.getAdapterPosition());
                    return false;
                }
            });
        }

        @Override
        public void onBind(Message msg) {
            munEncryptLeftItemMsgTimeTv.setVisibility(View.VISIBLE);
            munEncryptLeftItemHeadImg.setVisibility(View.VISIBLE);
            munEncryptLeftItemContentTv.setVisibility(View.VISIBLE);
            munEncryptLeftItemWithdrawBtn.setVisibility(View.VISIBLE);


            if (!mMarkedTimestamp.contains(msg.getSentTime())) {
                munEncryptLeftItemMsgTimeTv.setVisibility(View.GONE);
            } else {
                String msgTime = DateUtil.getShareDateByLongTime(msg.getSentTime());
                munEncryptLeftItemMsgTimeTv.setText(msgTime);
            }

            MessageContent content = msg.getContent();
            Message.SentStatus status = msg.getSentStatus();
            // Withdrawn rows are drawn by showWithdrawMsg with the peer wording. Normal rows show
            // the sender's avatar and the parsed text.
            if (status != null && status.equals(Message.SentStatus.DESTROYED)) {
                showWithdrawMsg("对方", munEncryptLeftItemWithdrawBtn, munEncryptLeftItemContentTv, munEncryptLeftItemHeadImg, msg.getSenderUserId());
            } else if (content instanceof AtsMessage) {
                munEncryptLeftItemWithdrawBtn.setVisibility(View.GONE);
                AtsMessage message = (AtsMessage) content;
                showHeadImg(message.getSenderHeadUrl(), msg.getSenderUserId(), munEncryptLeftItemHeadImg);
                String text = message.getContent();
                munEncryptLeftItemContentTv.setText(EmoParser.parseEmo(getApplicationContext(), text));
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        /**
         * Received text opens the menu with direction RECEIVE and withdraw allowed; withdrawn
         * messages get no menu.
         */
        private void onItemLongClick(View view, int position) {
            Message message = mDataList.get(position);
            Message.SentStatus status = message.getSentStatus();
            if (status == null || !status.equals(Message.SentStatus.DESTROYED)) {
                MessageContent content = message.getContent();
                if (content instanceof AtsMessage) {
                    AtsMessage msg = (AtsMessage) content;
                    String text = msg.getContent();
                    operateMessage(Message.MessageDirection.RECEIVE, text, message, msg.getGuid(), null, true);
                }
            }
        }
    }

    /**
     * 消息长按操作处理
     *
     * @param direction 消息方向
     * @param text      文本内容
     * @param message   消息体
     * @param guid      消息guid
     * @param urlsList  图片路径集合（图片消息时此参数不为空）
     * @param falg      是否可以撤回
     */
    private void operateMessage(Message.MessageDirection direction, String text,
                                final Message message, final String guid, final ArrayList<String> urlsList, boolean falg) {
        // Returns without a dialog when the message, guid or target id is null. Copy uses the
        // given text, which is null for pictures. Delete, and resend or withdraw, both require a
        // live IM connection before acting.
        if (message == null || guid == null || message.getTargetId() == null) {
            return;
        }
        Message.SentStatus status = message.getSentStatus();
        final boolean cl = falg;
        final Message.SentStatus msgStatus = status;
        final String tex = text;
        MsgOperateDialog msgOperateDialog = new MsgOperateDialog(this, direction, urlsList, status);
        msgOperateDialog.operateMsgListener(new MsgOperateDialog.OnDialogBtnClick() {
            @Override
            public void copyMsg() {
                copyMessage(tex);
            }

            @Override
            public void deleteMsg() {
                if (!IMManager.getInstance().rongAlive()) {
                    showToast("网络连接失败，请稍后再试");
                    return;
                }
                deletMsg(message.getMessageId(), urlsList);
            }

            @Override
            public void resendOrwithdrawMsg() {
                if (!IMManager.getInstance().rongAlive()) {
                    showToast("网络连接失败，请稍后再试");
                    return;
                }
                resendOrWithdraw(message, cl, msgStatus, guid, urlsList);
            }
        });
    }

    /**
     * 重新发送或者撤消消息
     *
     * @param message
     * @param falg
     * @param msgStatus
     * @param guid
     * @param urlsList
     */
    public void resendOrWithdraw(Message message, boolean falg, Message.SentStatus msgStatus, String guid, ArrayList<String> urlsList) {
        // A false flag only shows the cannot-withdraw toast. A FAILED message is sent again and
        // its stored copy deleted by id. For any other status, a message with a non-zero id sends
        // an undo command to the peer, is undone locally with its thumbnails, and is marked
        // DESTROYED so it redraws as withdrawn. An id of 0 does nothing.
        if (!falg) {
            showToast(getResources().getString(R.string.mTheMsgCannotWithdraw));
        } else {
            if (msgStatus == Message.SentStatus.FAILED) {
                IMManager.getInstance().sendMessage(conversationType, message, targetId);
                IMManager.getInstance().deleteMessage(message.getMessageId());
            } else {
                int msgId = message.getMessageId();
                if (msgId != 0) {
                    IMManager.getInstance().sendReviceMsg(conversationType, guid, message.getTargetId(),
                            RongManager.RecMsgType.MSG_UNDO);
                    IMManager.getInstance().undoMsg(msgId, urlsList);
                    message.setSentStatus(Message.SentStatus.DESTROYED);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 删除消息
     *
     * @param msgId
     * @param urlsList
     */
    public void deletMsg(int msgId, ArrayList<String> urlsList) {
        // Deletes from storage first, then searches from the newest row for the same id. On a
        // match it deletes by that id again, repairs the header and removes that single row. Null
        // entries are skipped, and an id with no row changes no rows.
        IMManager.getInstance().deleteMsg(msgId);
        int i = mDataList.size() - 1;
        while (i >= 0) {
            Message msg = mDataList.get(i);
            if (msg == null) {
                i--;
                continue;
            }
            int id = msg.getMessageId();
            if (msgId != id) {
                i--;
                continue;
            }
            IMManager.getInstance().deleteMsg(msg.getMessageId());
            if (mMarkedTimestamp.contains(msg.getSentTime())) {
                int index = mMarkedTimestamp.indexOf(msg.getSentTime());
                mMarkedTimestamp.remove(index);
                if (mDataList.size() > 1) {
                    if (i == 0) {
                        adapter.notifyItemChanged(1);
                        mMarkedTimestamp.add(index, mDataList.get(1).getSentTime());
                    } else {
                        adapter.notifyItemChanged(i - 1);
                        mMarkedTimestamp.add(index, mDataList.get(i - 1).getSentTime());
                    }
                }
            }
            mDataList.remove(i);
            adapter.notifyItemRemoved(i);
            break;
        }
    }


    /**
     * 文本复制功能
     **/
    public void copyMessage(String text) {
        // Uses the text ClipboardManager from android.text and copies the trimmed text.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(text.trim());
    }


    /**
     * 聊天布局点击事件
     */
    @Override
    public void onTouch() {
        super.onTouch();
        // The editor is null until setUpView has run. Once it exists, the emoji panel is hidden
        // and the keyboard closed using the input field's window token.
        if (mChatPluginView != null) {
            mChatPluginView.mChatEmoView.setVisibility(View.GONE);
            mKeyboardManager.hideSoftInputFromWindow(mChatPluginView.mChatEdt
                    .getWindowToken(), 0);
        }
    }

    /**
     * 显示撤消消息
     *
     * @param who         撤回者
     * @param withdrawBtn 撤回提示按钮
     * @param contentTv   内容view
     * @param headView    头像view
     * @param msgGuid     发送者id
     */
    protected abstract void showWithdrawMsg(String who, Button withdrawBtn, TextView contentTv, ImageView headView, String msgGuid);


    /**
     * 保存草稿时插入会话
     */
    protected abstract void isInsertConversation();

    // 获取指定条数的信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The number of rows to reload is unread count + images sent + group members changed; the
        // last two are read only from an OK result with data. Example: 2 unread, 1 image and 0
        // members fetch the 3 latest messages. The fetched list goes to onNewMessage from its last
        // element to its first.
        int unReadMsgCount = IMManager.getInstance().getUnReadMsgCount(conversationType, targetId);
        int sendImageConut = 0;
        int group_invite_delet_count = 0;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                sendImageConut = data.getIntExtra("key_send_iamge_count", 0);
                curImageType = data.getIntExtra(Constants.KEY_CURIMAGE_TYPE, 0);
                group_invite_delet_count = data.getIntExtra(Constants.KEY_OPERAT_GROUP_USER_COUNT, 0);
            }
        }
        if (group_invite_delet_count + unReadMsgCount + sendImageConut != 0) {
            List<Message> unReadMsgList = IMManager.getInstance().getLatestMessages(conversationType, targetId,
                    group_invite_delet_count + unReadMsgCount + sendImageConut);
            if (StringUtils.isValidate(unReadMsgList)) {
                for (int i = unReadMsgList.size() - 1; i >= 0; i--) {
                    onNewMessage(unReadMsgList.get(i));
                }
                mtwentyFourRemoveMsgTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the draft, closes the screen and returns to HomeActivity with key_home_action 3.
        // The toolbar navigation button does the same.
        saveDraft();
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("key_home_action", 3);
        startActivity(intent);
    }

    @Override
    protected void onNavigationBtnClicked() {
        saveDraft();
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("key_home_action", 3);
        startActivity(intent);
    }

    @Override
    protected boolean needPendingTransition() {
        return false;
    }

    @Override
    protected void onPause() {
        // The draft is saved before super.onPause, so it is stored on every pause, not only on
        // back or navigation.
        saveDraft();
        super.onPause();
    }

    /**
     * Clears the unread counters, then stores non-empty editor text as the draft after letting the
     * subclass insert the conversation. Empty text stores nothing, and the earlier draft was
     * already deleted in setUpData.
     */
    private void saveDraft() {
        clearMsgUnRead();
        String draftText = mChatPluginView.getChatEdtText();
        if (!TextUtils.isEmpty(draftText)) {
            isInsertConversation();
            MsgDraftInfoDao.getInstance().insertDraft(draftText, targetId);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        IMManager.getInstance().addWatcher(watcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IMManager.getInstance().delWatcher(watcher);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // 设置加载历史消息
    public void setHistoryMsgData(ArrayList<Message> msgList, boolean isFirst) {
        // No history turns pull-to-refresh off and ends the refresh. Otherwise a first load
        // appends the list from its last element to its first, and a later page prepends each
        // element at position 0, from first to last. In both cases, command notifications other
        // than invite or remove are deleted from storage and not shown.
        if (!StringUtils.isValidate(msgList)) {
            recyclerView.enablePullToRefresh(false);
            recyclerView.onRefreshCompleted(1);
        } else {
            recyclerView.enablePullToRefresh(true);
            int size = msgList.size();
            if (isFirst) {
                for (int i = size - 1; i >= 0; i--) {
                    Message message = msgList.get(i);
                    if (message == null) {
                        continue;
                    }
                    MessageContent content = message.getContent();
                    if (content instanceof CommandNotificationMessage) {
                        CommandNotificationMessage msg = (CommandNotificationMessage) content;
                        String name = msg.getName();
                        if (name.startsWith(RongManager.RecMsgType.INVITE_FRIEND.getName()) || name.startsWith
                                (RongManager.RecMsgType.REMOVE_FRIEND.getName())) {
                            if (mMarkedTimestamp.size() == 0) {
                                mMarkedTimestamp.add(message.getSentTime());
                            } else if ((message.getSentTime() - mMarkedTimestamp.get(mMarkedTimestamp.size() - 1)) >
                                    120000) {
                                mMarkedTimestamp.add(message.getSentTime());
                            }
                            mDataList.add(message);
                            adapter.notifyItemInserted(mDataList.size() - 1);
                        } else {
                            IMManager.getInstance().deleteMsg(message.getMessageId());
                        }
                    } else {
                        if (content instanceof AtsMessage) {
                            AtsMessage atsMessage = (AtsMessage) content;
                            // Messages in the TARGET_ID_ANTUSHENG conversation whose guid starts
                            // with msg_ are forced to RECEIVE, so they render as left rows.
                            if (Constants.TARGET_ID_ANTUSHENG.equals(message.getTargetId()) && atsMessage
                                    .getGuid().startsWith("msg_")) {
                                message.setMessageDirection(Message.MessageDirection.RECEIVE);
                            }
                        }
                        if (mMarkedTimestamp.size() == 0) {
                            mMarkedTimestamp.add(message.getSentTime());
                        } else if ((message.getSentTime() - mMarkedTimestamp.get(mMarkedTimestamp.size() - 1)) >
                                120000) {
                            mMarkedTimestamp.add(message.getSentTime());
                        }
                        mDataList.add(message);
                        adapter.notifyItemInserted(mDataList.size() - 1);
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    Message message = msgList.get(i);
                    if (message == null) {
                        continue;
                    }
                    MessageContent content = message.getContent();
                    if (content instanceof CommandNotificationMessage) {
                        CommandNotificationMessage msg = (CommandNotificationMessage) content;
                        String name = msg.getName();
                        if (name.startsWith(RongManager.RecMsgType.INVITE_FRIEND.getName()) || name.startsWith
                                (RongManager.RecMsgType.REMOVE_FRIEND.getName())) {
                            // Prepending compares against the earliest mark. An element gets a
                            // header when it is more than 120000 ms older than
                            // mMarkedTimestamp.get(0); the last element of the page always gets
                            // one, and so does any element while there are no marks. Example: with
                            // the first mark at 1000000, a message at 850000 is 150000 older and
                            // is marked.
                            if (!mMarkedTimestamp.isEmpty()) {
                                if (i != size - 1) {
                                    if ((mMarkedTimestamp.get(0) - message.getSentTime()) > 120000) {
                                        mMarkedTimestamp.add(0, message.getSentTime());
                                    }
                                } else {
                                    mMarkedTimestamp.add(0, message.getSentTime());
                                }
                            } else {
                                mMarkedTimestamp.add(0, message.getSentTime());
                            }
                            mDataList.add(0, message);
                            adapter.notifyItemInserted(0);

                        } else {
                            IMManager.getInstance().deleteMsg(message.getMessageId());
                        }
                    } else {
                        if (content instanceof AtsMessage) {
                            AtsMessage atsMessage = (AtsMessage) content;
                            if (Constants.TARGET_ID_ANTUSHENG.equals(message.getTargetId()) && atsMessage
                                    .getGuid().startsWith("msg_")) {
                                message.setMessageDirection(Message.MessageDirection.RECEIVE);
                            }
                        }
                        // Same prepend header rule for ordinary messages.
                        if (!mMarkedTimestamp.isEmpty()) {
                            if (i != size - 1) {
                                if ((mMarkedTimestamp.get(0) - message.getSentTime()) > 120000) {
                                    mMarkedTimestamp.add(0, message.getSentTime());
                                }
                            } else {
                                mMarkedTimestamp.add(0, message.getSentTime());
                            }
                        } else {
                            mMarkedTimestamp.add(0, message.getSentTime());
                        }
                        mDataList.add(0, message);
                        adapter.notifyItemInserted(0);
                    }
                }
            }
            // Only the first load scrolls to the bottom; no scroll is requested for later pages.
            if (isFirst) {
                scrollToBottom();
            }
            recyclerView.onRefreshCompleted(1);
        }
    }

    /**
     * With unread messages, pull-to-refresh is turned off and each message goes to onNewMessage
     * from the last element to the first, so they append under the normal header rule. An empty
     * list changes nothing.
     */
    public void setUnReadMsgData(ArrayList<Message> msgList) {
        if (StringUtils.isValidate(msgList)) {
            recyclerView.enablePullToRefresh(false);
            recyclerView.onRefreshCompleted(1);
            for (int i = msgList.size() - 1; i >= 0; i--) {
                onNewMessage(msgList.get(i));
            }
        }
    }

    public void clearMsgUnRead() {
        // Clears the unread count in the IM client and in the current user's local conversation
        // row. Called when the screen opens and on every draft save.
        IMManager.getInstance().clearMsgUnRead(conversationType, targetId);
        ConversationDao.getInstance().clearUnReadCount(targetId, MyPubCache.getInstance().getUserId());
    }
}
