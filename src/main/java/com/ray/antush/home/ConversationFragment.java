/*
 * Lists the signed-in user's conversations in a RecyclerView. fetchDataFromDB reads the IM SDK's
 * conversation list through RongManager and merges each entry into ConversationDao via
 * saveConversation. showData then re-reads all of the user's rows into mDataList and refreshes the
 * adapter. An IMWatcher registered in onStart and removed in onStop saves the conversation of each
 * incoming chat message and reloads the list after a reconnect. Title, avatar and preview are
 * worked out for each row at bind time; a tap opens the matching chat screen and a long press
 * offers delete or pin.
 */
package com.ray.antush.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseFragment;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.OnHomeOperateListener;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.MsgDraftInfoDao;
import com.ray.antush.im.AtsHelperChatActivity;
import com.ray.antush.im.GroupChatActivity;
import com.ray.antush.im.MessageConvertor;
import com.ray.antush.im.PrivateChatActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.IMWatcher;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.im.model.IMConversation;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.utils.DateUtil;
import com.ray.antush.utils.EmoParser;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表: the first home tab. Rows are the stored conversations (ConversationDao, pinned first,
 * newest first), refreshed from the IM SDK's conversation list on every start, on return from a
 * chat (HomeActivity calls fetchDataFromDB for request 1) and whenever a message arrives.
 */
public class ConversationFragment extends BaseFragment {

    private RecyclerView mConversationListView;
    private TextView mConversationEmptyTv;
    private ConversationAdapter adapter;
    /**
     * showData replaces this list as a whole rather than changing it in place. The adapter and
     * both click handlers index into it, so the handlers check positions against its current size.
     */
    private ArrayList<RyConversationinfo> mDataList = new ArrayList<>();
    /**
     * Set only when the host activity implements OnHomeOperateListener; otherwise, and after
     * onDetach, it is null, so each use checks it.
     */
    private OnHomeOperateListener listener;

    /**
     * Receives callbacks only while registered, from onStart to onStop.
     */
    private final IMWatcher watcher = new IMWatcher() {
        @Override
        protected void onMessageReceived(Message message) {
            MessageContent content = message.getContent();
            // Receipts and other commands do not change the list.
            if (content instanceof AtsMessage || content instanceof WebMessage || content instanceof TextMessage) {
                // Without a RongManager instance the message is not saved, but showData still
                // shows the stored rows.
                RongManager rm = RongManager.getInstance();
                if (rm != null) {
                    // The received message is passed along with the SDK conversation;
                    // fetchDataFromDB passes null in its place.
                    saveConversation(rm.getConversation(message.getConversationType(), message.getTargetId()), message);
                }
                showData();
            }
        }

        @Override
        protected void onConnectionChanged(ConnectionStatus status) {
            // Only a change to CONNECTED reloads the list; any other status leaves it as it is.
            if (status == ConnectionStatus.CONNECTED) {
                fetchDataFromDB();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHomeOperateListener) {
            listener = (OnHomeOperateListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        mConversationListView = (RecyclerView) view.findViewById(R.id.mConversationListView);
        mConversationEmptyTv = (TextView) view.findViewById(R.id.mConversationEmptyTv);
        mConversationListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationAdapter();
        mConversationListView.setAdapter(adapter);
        mConversationListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Avatar loading is paused while the list is dragged or flinging and resumed once
                // it is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Small moves are ignored, as in the other home tabs.
                if (Math.abs(dy) > 4 && listener != null) {
                    listener.onListScrolled(dy);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watcher is added only when IMManager has an instance; the list is reloaded on every
        // start either way.
        if (IMManager.getInstance() != null) {
            IMManager.getInstance().addWatcher(watcher);
        }
        fetchDataFromDB();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (IMManager.getInstance() != null) {
            // Removed on stop so that messages arriving while the fragment is stopped do not save
            // rows or rebuild the list.
            IMManager.getInstance().delWatcher(watcher);
        }
    }

    /**
     * Brings the stored rows up to date from the IM SDK, then shows them.
     */
    public void fetchDataFromDB() {
        RongManager rm = RongManager.getInstance();
        // If RongManager has no instance or returns a null list, no rows are updated, but the
        // stored rows are still shown.
        if (rm != null) {
            List<Conversation> conversations = rm.getConversationList();
            if (conversations != null) {
                for (Conversation conversation : conversations) {
                    saveConversation(conversation, null);
                }
            }
        }
        showData();
    }

    private void showData() {
        // adapter is created in onCreateView, so a call that comes before the view exists does
        // nothing.
        if (adapter == null) {
            return;
        }
        ArrayList<RyConversationinfo> list = ConversationDao.getInstance().queryAllByTime(uid());
        // A null result becomes an empty list, so getItemCount returns 0 and the empty-state text
        // is shown.
        mDataList = list != null ? list : new ArrayList<RyConversationinfo>();
        adapter.notifyDataSetChanged();
        mConversationEmptyTv.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String uid() {
        return MyPubCache.getInstance().getUserId();
    }

    /**
     * Saves the SDK's conversation as a row. What the SDK does not know (title, avatar, location,
     * preview kind) is kept from the stored row.
     */
    private void saveConversation(Conversation conversation, Message message) {
        RyConversationinfo info = MessageConvertor.convertConversationToRyConversationinfo(conversation, message);
        // A conversation the converter cannot turn into a row is skipped and nothing is written.
        if (info == null) {
            return;
        }
        // The existing row is found by target id and user id, so each user has one row per target.
        RyConversationinfo old = ConversationDao.getInstance().queryByTargetId(info.getTargetId(), info.getUid());
        if (old != null) {
            if (TextUtils.isEmpty(info.getConversationTitle())) {
                info.setConversationTitle(old.getConversationTitle());
            }
            if (TextUtils.isEmpty(info.getHeadUrl())) {
                info.setHeadUrl(old.getHeadUrl());
            }
            if (TextUtils.isEmpty(info.getLocation())) {
                info.setLocation(old.getLocation());
            }
            if (TextUtils.isEmpty(info.getSenderUserName())) {
                info.setSenderUserName(old.getSenderUserName());
            }
            if (info.getExt() == null) {
                info.setExt(old.getExt());
            }
            // Unlike the fields above, tel is always taken from the stored row, even when it is
            // empty there.
            info.setTel(old.getTel());
        }
        ConversationDao.getInstance().addOrUpdateInfo(info);
    }

    private boolean isGroup(RyConversationinfo info) {
        // Compared without regard to case; any other type counts as a private chat, which sdkType
        // relies on too.
        return IMConversation.ConversationType.GROUP.getName().equalsIgnoreCase(info.getConversationType());
    }

    private Conversation.ConversationType sdkType(RyConversationinfo info) {
        return isGroup(info) ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
    }

    private void openChat(RyConversationinfo info) {
        Intent intent;
        if (isGroup(info)) {
            // The group check comes first, so a group whose id matched the helper id would still
            // open the group chat.
            intent = new Intent(getActivity(), GroupChatActivity.class);
        } else if (Constants.TARGET_ID_ANTUSHENG.equals(info.getTargetId())) {
            intent = new Intent(getActivity(), AtsHelperChatActivity.class);
        } else {
            intent = new Intent(getActivity(), PrivateChatActivity.class);
        }
        intent.putExtra("key_chat_target_id", info.getTargetId());
        intent.putExtra("key_chat_target_name", titleOf(info));
        // Started from the activity so that HomeActivity sees request 1 and reloads the list.
        getActivity().startActivityForResult(intent, 1);
    }

    private void showOperateDialog(final RyConversationinfo info) {
        // Pin state is captured when the dialog opens. For example, a row with isTop 1 shows 取消置顶,
        // and tapping it calls setTop(info, false).
        final boolean isTop = info.getIsTop() == 1;
        String[] items = {"删除该聊天", isTop ? "取消置顶" : "置顶聊天"};
        new AlertDialog.Builder(getActivity())
                .setTitle(titleOf(info))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is delete; any other index is the pin toggle.
                        if (which == 0) {
                            deleteConversation(info);
                        } else {
                            setTop(info, !isTop);
                        }
                    }
                }).show();
    }

    private void deleteConversation(RyConversationinfo info) {
        // Removes the conversation through RongManager and drops its draft; showData then re-reads
        // the list from the DAO.
        RongManager.getInstance().deleteOneConversation(info);
        MsgDraftInfoDao.getInstance().deletDraft(info.getTargetId());
        showData();
    }

    private void setTop(RyConversationinfo info, boolean top) {
        // The pin state is set in the SDK and also written to the stored row, so the reload shows
        // the row in its new place with its pin mark straight away.
        RongManager.getInstance().setConversationToTop(sdkType(info), info.getTargetId(), top);
        info.setIsTop(top ? 1 : 0);
        ConversationDao.getInstance().addOrUpdateInfo(info);
        showData();
    }

    /**
     * Group name, the contact's screen name, then what the row itself holds.
     */
    private String titleOf(RyConversationinfo info) {
        // Fallback order: cached group or contact name, stored title, sender name, then the target
        // id. For example, a private row with no cached contact and an empty stored title shows
        // the sender name if there is one, else the target id.
        String title = null;
        if (isGroup(info)) {
            GroupInfo group = MyPubCache.getInstance().fetchGroupCtsInfo(info.getTargetId());
            if (group != null) {
                title = group.getGroupName();
            }
        } else {
            CtsInfo cts = MyPubCache.getInstance().fetchCtsInfo(info.getTargetId());
            if (cts != null) {
                title = cts.getScreenName();
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = info.getConversationTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = info.getSenderUserName();
        }
        return TextUtils.isEmpty(title) ? info.getTargetId() : title;
    }

    private String headOf(RyConversationinfo info) {
        String head = null;
        if (isGroup(info)) {
            GroupInfo group = MyPubCache.getInstance().fetchGroupCtsInfo(info.getTargetId());
            if (group != null) {
                head = group.getHeadUrl();
            }
        } else {
            CtsInfo cts = MyPubCache.getInstance().fetchCtsInfo(info.getTargetId());
            if (cts != null) {
                head = cts.getHeadUrl();
            }
        }
        // The cached avatar takes precedence; the stored head URL is used only when the cache has
        // none.
        return TextUtils.isEmpty(head) ? info.getHeadUrl() : head;
    }

    /**
     * A draft wins; then the latest message by kind: pictures and web messages by a label,
     * encrypted texts hidden, plain texts shown.
     */
    private CharSequence previewOf(RyConversationinfo info) {
        String draft = MsgDraftInfoDao.getInstance().queryDarft(info.getTargetId());
        if (!TextUtils.isEmpty(draft)) {
            // The red span is set before the draft is appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // it from spreading, so only the label turns red.
            SpannableStringBuilder sb = new SpannableStringBuilder("[草稿] ");
            sb.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(EmoParser.parseEmo(getContext(), draft));
            return sb;
        }
        // This check needs no SDK lookup and comes before any of them.
        if ("1".equals(info.getExt())) {
            return "[图片]";
        }
        MessageContent latest = null;
        RongManager rm = RongManager.getInstance();
        if (rm != null) {
            // Looked up again on every bind, so the preview follows the SDK's current latest
            // message.
            Conversation conversation = rm.getConversation(sdkType(info), info.getTargetId());
            if (conversation != null) {
                latest = conversation.getLatestMessage();
            }
        }
        // A web message shows its title after the label (nothing if the title is null). The ext
        // "9" check below applies only when the latest message is not a web message.
        if (latest instanceof WebMessage) {
            String title = ((WebMessage) latest).getTitle();
            return "[链接]" + (title == null ? "" : title);
        }
        if ("9".equals(info.getExt())) {
            return "[链接]";
        }
        if (latest instanceof AtsMessage) {
            AtsMessage ats = (AtsMessage) latest;
            // Messages with thumbnails show the picture label whatever their flag.
            if (ats.getThumbUrls() != null && !ats.getThumbUrls().isEmpty()) {
                return "[图片]";
            }
            // Text is shown only when flag is exactly 0; a null or any other flag gives the 密信
            // label.
            if (ats.getFlag() != null && ats.getFlag() == 0) {
                return EmoParser.parseEmo(getContext(), ats.getContent());
            }
            return "[密信]";
        }
        if (latest instanceof TextMessage) {
            return EmoParser.parseEmo(getContext(), ((TextMessage) latest).getContent());
        }
        // Other message kinds, or no SDK conversation, leave the preview empty.
        return "";
    }

    class ConversationAdapter extends RecyclerView.Adapter<ConversationViewHolder> {

        @Override
        public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false);
            return new ConversationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ConversationViewHolder holder, int position) {
            holder.onBind(mDataList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mConversationHeadImg;
        private final TextView mConversationTitleTv;
        private final TextView mConversationTimeTv;
        private final TextView mConversationContentTv;
        private final TextView mConversationUnreadTv;
        private final View mConversationTopMark;

        ConversationViewHolder(View itemView) {
            super(itemView);
            mConversationHeadImg = (ImageView) itemView.findViewById(R.id.mConversationHeadImg);
            mConversationTitleTv = (TextView) itemView.findViewById(R.id.mConversationTitleTv);
            mConversationTimeTv = (TextView) itemView.findViewById(R.id.mConversationTimeTv);
            mConversationContentTv = (TextView) itemView.findViewById(R.id.mConversationContentTv);
            mConversationUnreadTv = (TextView) itemView.findViewById(R.id.mConversationUnreadTv);
            mConversationTopMark = itemView.findViewById(R.id.mConversationTopMark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition can be -1 while the item is being removed or relaid out,
                    // and mDataList may have been replaced since the bind, so both bounds are
                    // checked.
                    if (position >= 0 && position < mDataList.size()) {
                        openChat(mDataList.get(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position >= 0 && position < mDataList.size()) {
                        showOperateDialog(mDataList.get(position));
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }

        void onBind(RyConversationinfo info) {
            String head = headOf(info);
            // The fallback image depends on the type, and it is also used when no avatar URL is
            // found at all.
            int defaultHead = isGroup(info) ? R.drawable.btn_group_default_avatar : R.drawable.ic_default_image_round;
            if (TextUtils.isEmpty(head)) {
                mConversationHeadImg.setImageResource(defaultHead);
            } else {
                ImageLoader.getInstance().displayImage(head, mConversationHeadImg, Constants.defaultRoundOptions);
            }
            mConversationTitleTv.setText(titleOf(info));
            // The later of received and sent time is shown; when both are 0 the time is left
            // blank.
            long time = Math.max(info.getReceivedTime(), info.getSentTime());
            mConversationTimeTv.setText(time > 0 ? DateUtil.getShareDateByLongTime(time) : "");
            mConversationContentTv.setText(previewOf(info));
            int unread = info.getUnreadMessageCount();
            if (unread > 0) {
                mConversationUnreadTv.setVisibility(View.VISIBLE);
                // Counts above 99 are capped: 150 shows as "99+" and 7 as "7".
                mConversationUnreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
            } else {
                mConversationUnreadTv.setVisibility(View.GONE);
            }
            boolean isTop = info.getIsTop() == 1;
            mConversationTopMark.setVisibility(isTop ? View.VISIBLE : View.GONE);
            // Pinned rows are put into the selected state, which state-based drawables in the row
            // can react to.
            itemView.setSelected(isTop);
        }
    }
}
