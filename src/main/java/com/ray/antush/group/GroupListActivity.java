/*
 * Shows the current user's groups in a pull-to-refresh list and reloads them from the server each
 * time the screen starts. A fetch asks for the first page of up to 200 groups. Before the result
 * comes back, each group is saved to the local database. The result then replaces the list, puts
 * the group count in the title and toggles the empty-state view. Tapping a row opens that group's
 * chat, or, when started with intent_flag 3, passes the launching intent on to send an image to
 * that group.
 */
package com.ray.antush.group;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.ChooseContactActivity;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.GroupInfoDAO;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.ChatSendImageActivity;
import com.ray.antush.im.GroupChatActivity;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.ListModel;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.DisplayUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends BaseListActivity<GroupInfo> {
    // 加载第一页数据时的提示信息
    private View mNoRecordInclude;
    /**
     * Holds the "intent_flag" extra, which defaults to 0. The value 3 puts the screen in
     * pick-a-group-for-an-image mode: it hides the create menu and changes what a row tap does.
     */
    private int action_source;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_group_list, 1);
        mNoRecordInclude = this.findViewById(R.id.mNoGroupRecord);
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // Starting with an empty list lets setUpTitle and the size check in onMenuItemClick run
        // before the first response arrives.
        mDataList = new ArrayList<>();
        action_source = getIntent().getIntExtra("intent_flag",0);
        // In mode 3 no create menu is set up, so onMenuItemClick is never reached in that mode.
        if (action_source != 3 ) {
            super.setUpMenu(R.menu.menu_create);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing in onStart reloads the list every time the screen comes back into view, for
        // example after creating a group or leaving a chat.
        recyclerView.setRefreshing();
    }

    @Override
    protected void setUpTitle(int titleResId) {
        // The titleResId argument is only used in the else branch, which is why onSuccess can pass
        // -1.
        if (StringUtils.isValidate(mDataList)) {
            String content = getString(R.string.mChatMultiGroupLabel, mDataList.size());
            Spannable span = new SpannableString(content);


            int size = DisplayUtil.sp2px(14, getResources().getDisplayMetrics().density);

            // Sets the text from index 3 to the end at 14sp and leaves the first three characters
            // at the toolbar's size. setSpan needs the formatted label to be at least 3 characters
            // long.
            span.setSpan(new AbsoluteSizeSpan(size), 3, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            toolbar_title.setText(span);
        } else {
            super.setUpTitle(R.string.mChatGroupLabel);
        }
    }

    // 创建群
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The limit of 100 is checked against the number of groups currently loaded into
        // mDataList.
        if (mDataList.size() < 100) {
            ArrayList<String> groupUserIds = new ArrayList<>();
            Intent mIntent = new Intent(getApplicationContext(), ChooseContactActivity.class);
            mIntent.putExtra("key_choose_contact_action", 1);
            mIntent.putExtra("key_choose_contact_max_count", 10);
            // Preselects the current user's id so the creator is already in the selection, which
            // can hold at most 10 contacts.
            groupUserIds.add(MyPubCache.getInstance().getUserId());

            mIntent.putStringArrayListExtra("key_choose_contact_selected_user_ids", groupUserIds);
            startActivity(mIntent);
        } else {
            showToast("您创建的群个数已达到100个，无法再创建群");
        }
        return true;
    }


    /**
     * The empty-state view is shown whenever StringUtils.isValidate rejects the current list and
     * hidden otherwise.
     */
    private void loadFirstHint(){
        if (StringUtils.isValidate(mDataList)){
            mNoRecordInclude.setVisibility(View.GONE);
        }else{
            mNoRecordInclude.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(int mode) {
        // The refresh mode is ignored, so every pull reloads the first page from scratch.
        fetchData();
    }

    private void fetchData(){
        JSONObject json = new JSONObject();
        try {
            json.put("uid", MyPubCache.getInstance().getUserId());
            json.put("pageno", 1);
            // The list comes from one page of 200, so any groups beyond the first 200 are not
            // shown.
            json.put("pagesize", 200);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(56, json);
        request.setCallback(new AtsJsonCallback<ListModel<GroupInfo>>() {
            @Override
            public ListModel<GroupInfo> preRequest() {
                return null;
            }

            @Override
            public void onSuccess(ListModel<GroupInfo> result) {
                // If the response or its list is null, the old list, title and hint stay as they
                // were, but the refresh spinner is still stopped below.
                if (result != null && result.getList() != null) {
                    mDataList = result.getList();
                    adapter.notifyDataSetChanged();
                    setUpTitle(-1);
                    loadFirstHint();
                }
                recyclerView.onRefreshCompleted(1);
            }

            @Override
            public void onFailure(AppException error) {
                // On failure the previous list is kept, and the hint reflects whatever that list
                // held.
                loadFirstHint();
                Trace.e("load group list fail" + error.getMessage());
                recyclerView.onRefreshCompleted(1);
            }

            @Override
            public ListModel<GroupInfo> postRequest(ListModel<GroupInfo> data) {
                // Each returned group is tagged with the current user id and added or updated in
                // GroupInfoDAO before the data goes on to super.postRequest.
                if (data != null) {
                    ArrayList<GroupInfo> dataList = data.getList();
                    if (dataList != null && !dataList.isEmpty()) {
                        for (GroupInfo groupInfo : dataList) {
                            groupInfo.setuId(MyPubCache.getInstance().getUserId());
                            GroupInfoDAO.getInstance().addOrUpdate(groupInfo);
                        }
                    }
                }
                return super.postRequest(data);
            }
        });
        // Tags the request with this activity instance's toString value.
        request.setTag(toString());
        RequestManager.getInstance().performRequest(request);
    }


    @Override
    protected BaseViewHolder getDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whether from the image send (request 101) or the group chat (request 1),
        // opens HomeActivity with key_home_action 3 and closes this screen. A non-OK return from
        // the chat reloads the list instead.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(GroupListActivity.this, HomeActivity.class);
            intent.putExtra("key_home_action", 3);
            startActivity(intent);
            finish();
        }else if (requestCode == 1){
            fetchData();
        }

    }

    class ViewHolder extends BaseViewHolder<GroupInfo> {

        private final TextView mNameText;
        private ImageView mHeadImage;
        private final TextView mNumberText;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameText = (TextView) itemView.findViewById(R.id.mGroupNameText);
            mHeadImage = (ImageView) itemView.findViewById(R.id.mHeadImage);
            mNumberText = (TextView) itemView.findViewById(R.id.mNumberText);
        }

        @Override
        public void onBind(final GroupInfo groupInfo) {
            mNameText.setText(groupInfo.getGroupName());
            // Shows the member count followed by the suffix "人".
            mNumberText.setText(groupInfo.getNum() + "人");
            // A null or empty head URL falls back to the bundled default group avatar.
            if (!TextUtils.isEmpty(groupInfo.getHeadUrl())) {
                ImageLoader.getInstance().displayImage(groupInfo.getHeadUrl(), mHeadImage, Constants.defaultGroupOptions);
            } else {
                mHeadImage.setImageResource(R.drawable.btn_group_default_avatar);
            }

            // A tap on the avatar opens the group's member details, which is separate from tapping
            // the row.
            mHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(GroupListActivity.this, GroupMemberDetailActivity.class);
                    mIntent.putExtra("groupId", groupInfo.getGroupId());
                    startActivity(mIntent);

                }
            });
        }

        @Override
        public void onItemClick(View view, int position) {
            // The position is used directly as an index into mDataList, so the adapter's rows must
            // match the list order.
            final GroupInfo groupInfo = mDataList.get(position);
            Intent mIntent;
            if (action_source == 3) {
                // Reusing the launching intent carries its extras on to ChatSendImageActivity
                // together with the target group's id, name and avatar.
                mIntent = getIntent();
                mIntent.setClass(GroupListActivity.this, ChatSendImageActivity.class);
                mIntent.putExtra("conversationtype", Conversation.ConversationType.GROUP.name());
                mIntent.putExtra("key_chat_target_id", groupInfo.getGroupId());
                mIntent.putExtra("key_chat_sender_name", groupInfo.getGroupName());
                mIntent.putExtra("key_chat_sender_head", groupInfo.getHeadUrl());
                startActivityForResult(mIntent, 101);
            }else {
                mIntent = new Intent(GroupListActivity.this, GroupChatActivity.class);
                mIntent.putExtra("key_chat_target_name", groupInfo.getGroupName());
                mIntent.putExtra("key_chat_target_id", groupInfo.getGroupId());
                startActivityForResult(mIntent, 1);
            }
        }
    }
}
