/*
 * Keeps two stores in step: loadShareList copies the IM client's conversations into
 * RyConversationInfoDao's table, reads the table back and stores a display code from
 * lastMessageKind in each row's ext. ShareListAdapter turns that code into text. The row buttons
 * call setTop or delete, which change the client and the table together. SlideListView decides
 * from touches whether a row slides or scrolls. refreshReceiver is registered only between onStart
 * and onStop, so broadcasts sent while the screen is stopped are lost; the load in onStart makes
 * up for them.
 */
package com.ray.antush.share.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.MsgDraftInfoDao;
import com.ray.antush.db.RyConversationInfoDao;
import com.ray.antush.im.model.MsgDraftInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.ui.ShareActivity;
import com.ray.antush.ui.ShareDialoguActivity;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.DateUtil;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * B's conversation list on ShareActivity: one row per conversation (pinned ones first, then the
 * newest), with the friend's head and name, what the last message was (a draft, pictures, or
 * another message), its time and the unread count. A row opens the chat (ShareDialoguActivity);
 * slid to the left it shows "置顶" (pin or unpin) and "删除" (remove the conversation). The list
 * is read again each time the screen comes back, and when a message arrives while it is shown.
 */
public class ShareListFragment extends Fragment {

    /**
     * Static, so it refers to the list of whichever instance last created its view.
     */
    public static SlideListView mSharelist;
    private TextView emptyView;
    private ShareActivity activity;
    private ShareListAdapter adapter;

    /**
     * broadcastAction reloads everything from the client and the table; broadcastAction_rec only
     * redraws the rows with the data already held.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.broadcastAction.equals(intent.getAction())) {
                loadShareList();
            } else if (Constant.broadcastAction_rec.equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by a ShareActivity, or this cast throws ClassCastException.
        activity = (ShareActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b_share_list, container, false);
        mSharelist = (SlideListView) view.findViewById(R.id.b_share_list_view);
        emptyView = (TextView) view.findViewById(R.id.b_share_list_empty);
        adapter = new ShareListAdapter();
        mSharelist.setAdapter(adapter);
        mSharelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RyConversationinfo info = adapter.getItem(position);
                Intent intent = new Intent(activity, ShareDialoguActivity.class);
                intent.putExtra("targetId", info.getTargetId());
                intent.putExtra("receiveTime", "" + info.getReceivedTime());
                // The chat gets the same title the row shows, built by getTitle.
                intent.putExtra("nickName", adapter.getTitle(info));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.broadcastAction);
        filter.addAction(Constant.broadcastAction_rec);
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(refreshReceiver, filter);
        }
        loadShareList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(refreshReceiver);
    }

    /**
     * Copies the IM client's conversations into the local table (all but the user's own), keeps
     * the assistant (TIYAN) in the list, pinned, with one unread message until its chat has been
     * opened, and shows the local table.
     */
    private void loadShareList() {
        // If the client is missing, the activity is asked to set it up. It is checked again below
        // because that setup may still leave it null, and then the list stays empty.
        if (RongIMUtil.getInstance(activity).getClient() == null) {
            activity.initRongyun();
        }
        List<RyConversationinfo> list = new ArrayList<RyConversationinfo>();
        if (RongIMUtil.getInstance(activity).getClient() != null) {
            List<RongIMClient.Conversation> rylist = RongIMUtil.getInstance(activity).getConversationList();
            boolean isContainTiyan = false;
            if (rylist != null) {
                for (RongIMClient.Conversation c : rylist) {
                    // Null entries and the user's own conversation (MyLocalInfo.guid) are skipped.
                    if (c == null || c.getTargetId() == null || c.getTargetId().equals(MyLocalInfo.guid)) {
                        continue;
                    }
                    if (c.getTargetId().equals(ConstantEnum.SysLinkMan.TIYAN.getGuid())) {
                        isContainTiyan = true;
                    }
                    // Written through insertOrUpdate, so repeated loads update rows instead of
                    // adding new ones.
                    RyConversationInfoDao.getInstance(activity).insertOrUpdateConversation(c);
                }
            }
            // The assistant's row is written only on loads where the client lacks it. Its received
            // time is set to now each such time, and its unread count stays 1 while getAtsChatFlag
            // is false.
            if (!isContainTiyan) {
                RyConversationinfo customer = new RyConversationinfo();
                customer.setConversationType(RongIMClient.ConversationType.PRIVATE.getName());
                customer.setTargetId(ConstantEnum.SysLinkMan.TIYAN.getGuid());
                customer.setConversationTitle(ConstantEnum.SysLinkMan.TIYAN.getName());
                customer.setIsTop(1);
                if (!MyLocalInfo.getAtsChatFlag(activity)) {
                    customer.setUnreadMessageCount(1);
                }
                customer.setReceivedTime(System.currentTimeMillis());
                RyConversationInfoDao.getInstance(activity).insertOrUpdate(customer);
            }
            // The table gives pinned conversations first, then the newest.
            list = RyConversationInfoDao.getInstance(activity).query(MyLocalInfo.uid, 0, 100);
            for (RyConversationinfo ryc : list) {
                // ext is overwritten on every load, and only getView reads it. It is not data kept
                // for the conversation.
                ryc.setExt(lastMessageKind(ryc));
            }
        }
        adapter.setList(list);
        // The empty view also shows when there is no client, because list then stays empty.
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * "-1" when a draft is kept for the chat, "1" when the last message has pictures, "0" for
     * another message, "" when there is none.
     */
    private String lastMessageKind(RyConversationinfo ryc) {
        // A non-blank draft wins, so "-1" is returned before the IM client is asked at all.
        MsgDraftInfo draftInfo = MsgDraftInfoDao.getInstance(activity).getDraftByTargetId(MyLocalInfo.uid, ryc.getTargetId());
        if (draftInfo != null && !StringUtils.isBlank(draftInfo.getContent())) {
            return "-1";
        }
        List<RongIMClient.Message> rlist;
        // With no unread messages the newest message is read. Otherwise one history message is
        // read, starting one past the stored latest message id.
        if (ryc.getUnreadMessageCount() == 0) {
            rlist = RongIMUtil.getInstance(activity).getLatestMessages(ryc.getTargetId(), 1);
        } else {
            rlist = RongIMUtil.getInstance(activity).getHistoryMessages(ryc.getTargetId(), ryc.getLatestMessageId() + 1, 1);
        }
        // Only AtsMessage content is classed. No message, or any other content type, gives "".
        if (rlist != null && rlist.size() > 0 && rlist.get(0).getContent() instanceof AtsMessage) {
            AtsMessage atsMsg = (AtsMessage) rlist.get(0).getContent();
            return atsMsg.getThumbUrls() != null && !atsMsg.getThumbUrls().isEmpty() ? "1" : "0";
        }
        return "";
    }

    private void setTop(RyConversationinfo info) {
        // Toggles: isTop 1 becomes false and is stored as 0. Any other value becomes true and is
        // stored as 1.
        boolean top = info.getIsTop() != 1;
        RongIMUtil.getInstance(activity).setConversationToTop(info.getTargetId(), top);
        RyConversationInfoDao.getInstance(activity).updateIsTop(info.getTargetId(), Long.valueOf(top ? 1 : 0));
        // The row is slid back before the reload, so the open state does not stay on a view that
        // may now show another conversation.
        mSharelist.slideBack();
        loadShareList();
    }

    private void delete(RyConversationinfo info) {
        // The client's messages and the table row go first. The row is then removed from the
        // adapter's list in place, without a reload, so the other rows keep their order.
        activity.clearRongyunMessage(info.getTargetId());
        RyConversationInfoDao.getInstance(activity).deleteByTargetId(info.getTargetId());
        mSharelist.slideBack();
        adapter.list.remove(info);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ShareListAdapter extends BaseAdapter {

        /**
         * Starts empty, so getCount is 0 before the first load.
         */
        private List<RyConversationinfo> list = new ArrayList<RyConversationinfo>();

        void setList(List<RyConversationinfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * The friend's nick name, else name, else the conversation's title.
         */
        String getTitle(RyConversationinfo info) {
            // Runs a table lookup on each call, and getView calls it for every row it binds.
            CtsInfo cts = CtsInfoDAO.getInstance(activity).getCtsInfoByGuid(MyLocalInfo.uid, info.getTargetId());
            if (cts != null) {
                if (!StringUtils.isBlank(cts.getNickName())) {
                    return cts.getNickName();
                }
                if (!StringUtils.isBlank(cts.getFname())) {
                    return cts.getFname();
                }
            }
            return info.getConversationTitle();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public RyConversationinfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.b_share_list_item, parent, false);
            }
            final RyConversationinfo info = list.get(position);
            View front = convertView.findViewById(R.id.b_share_item_front);
            // A recycled row may have been slid open, so its front part is put back in place
            // before binding.
            front.setTranslationX(0);
            RoundImageViewByXfermode head = (RoundImageViewByXfermode) convertView.findViewById(R.id.b_share_item_head);
            TextView unread = (TextView) convertView.findViewById(R.id.b_share_item_unread);
            TextView time = (TextView) convertView.findViewById(R.id.b_share_item_time);
            TextView title = (TextView) convertView.findViewById(R.id.b_share_item_title);
            TextView content = (TextView) convertView.findViewById(R.id.b_share_item_content);
            Button top = (Button) convertView.findViewById(R.id.b_share_item_top);
            Button delete = (Button) convertView.findViewById(R.id.b_share_item_delete);

            // A known contact gives the head and aid; otherwise the conversation's head URL and
            // target id are used.
            CtsInfo cts = CtsInfoDAO.getInstance(activity).getCtsInfoByGuid(MyLocalInfo.uid, info.getTargetId());
            if (cts != null) {
                ImageUtils.handleHead(cts.getHead(), cts.getAid(), head);
            } else {
                ImageUtils.handleHead(info.getHeadUrl(), info.getTargetId(), head);
            }
            title.setText(getTitle(info));
            if ("-1".equals(info.getExt())) {
                content.setText(R.string.b_share_list_draft);
            } else if ("1".equals(info.getExt())) {
                content.setText(R.string.b_share_list_picture);
            } else if ("0".equals(info.getExt())) {
                content.setText(R.string.b_share_list_message);
            } else {
                content.setText("");
            }
            // A received time of 0 or less shows no time.
            time.setText(info.getReceivedTime() > 0 ? DateUtil.getShareDateByLongTime(info.getReceivedTime()) : "");
            int count = info.getUnreadMessageCount();
            if (count > 0) {
                unread.setVisibility(View.VISIBLE);
                // The count is capped for display: 7 shows "7", 150 shows "99+".
                unread.setText(count > 99 ? "99+" : "" + count);
            } else {
                unread.setVisibility(View.GONE);
            }
            top.setText(info.getIsTop() == 1 ? R.string.b_share_list_untop : R.string.b_share_list_top);
            // Listeners are set again on every bind because a recycled row now stands for another
            // info.
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTop(info);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(info);
                }
            });
            return convertView;
        }
    }

    /**
     * The conversation list: a row dragged to the left slides its front part aside, uncovering
     * its buttons, and stays open if dragged past half of them. While a row is open, a touch
     * anywhere but on its buttons only slides it back.
     */
    public static class SlideListView extends ListView {

        /**
         * The front part of the row left open, or null when none is open.
         */
        private View openFront;
        /**
         * The front part of the row under the current gesture.
         */
        private View touchFront;
        private float downX;
        private float downY;
        private boolean sliding;
        /**
         * True after a down that only closed an open row. onTouchEvent then consumes the rest of
         * that gesture until up or cancel.
         */
        private boolean swallowing;
        private int touchSlop;
        private int backWidth;

        public SlideListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            // The button area's width in pixels: at density 2, 144 dp gives 288 px.
            backWidth = (int) (144 * context.getResources().getDisplayMetrics().density);
        }

        public void slideBack() {
            if (openFront != null) {
                openFront.animate().translationX(0).setDuration(200).start();
                // Cleared at once, not after the animation, so the next touch does not treat the
                // row as open.
                openFront = null;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    sliding = false;
                    int position = pointToPosition((int) downX, (int) downY);
                    // pointToPosition gives an adapter position; subtracting the first visible
                    // position turns it into a child index.
                    View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                    touchFront = row == null ? null : row.findViewById(R.id.b_share_item_front);
                    // Intercepts when a row is open and the touch is not on that row's rightmost
                    // backWidth pixels. Example: row right edge 1080 and backWidth 288, so a down
                    // at x ≥ 792 on the open row reaches its buttons.
                    if (openFront != null && openFront.getTranslationX() != 0
                            && !(touchFront == openFront && downX >= row.getRight() - backWidth)) {
                        slideBack();
                        swallowing = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    // The gesture becomes a slide only when the horizontal move passes the touch
                    // slop and beats the vertical move. Steeper drags stay with the ListView for
                    // scrolling.
                    if (touchFront != null && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        sliding = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getActionMasked();
            if (swallowing) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    swallowing = false;
                }
                return true;
            }
            if (sliding) {
                // A drag on the open row starts from -backWidth, and x is clamped to [-backWidth,
                // 0]. Example with 288: a closed row moved -200 gives -200; the open row moved
                // +100 gives -188.
                float base = touchFront == openFront ? -backWidth : 0;
                float x = Math.max(-backWidth, Math.min(0, base + ev.getX() - downX));
                if (action == MotionEvent.ACTION_MOVE) {
                    touchFront.setTranslationX(x);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    sliding = false;
                    // The row stays open past half the button width. With 288 the threshold is
                    // -144, so -200 opens the row and -100 springs back.
                    if (x < -backWidth / 2) {
                        // Any other open row is closed first, so at most one row is open.
                        if (openFront != touchFront) {
                            slideBack();
                        }
                        touchFront.animate().translationX(-backWidth).setDuration(200).start();
                        openFront = touchFront;
                    } else {
                        touchFront.animate().translationX(0).setDuration(200).start();
                        if (openFront == touchFront) {
                            openFront = null;
                        }
                    }
                }
                // Every event of a slide is consumed, so the ListView neither scrolls nor clicks a
                // row during it.
                return true;
            }
            return super.onTouchEvent(ev);
        }
    }
}
