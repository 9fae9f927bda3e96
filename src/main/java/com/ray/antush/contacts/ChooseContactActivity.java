/*
 * Shows the current user's contacts from the local database as a list grouped by letter, and lets
 * the user pick either several contacts (action 1) or a single friend to send images to (any other
 * action, with action 2 opening the send screen). setUpContentView reads the launch extras first.
 * After that, the title, menu, row layout and row clicks all branch on action, groupId and the
 * running curCheckedCount. Each refresh rebuilds the rows in the callback's preRequest step,
 * restores earlier ticks through keepChecked, and then replaces mDataList. A full-screen search
 * dialog filters the loaded rows by name, number or nickname. Chosen contacts either go on to
 * group creation or are uploaded as new members of an existing group, and the result is then
 * returned to the caller.
 */
package com.ray.antush.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseSectionListActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.group.CreateGroupActivity;
import com.ray.antush.group.GroupListActivity;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.ChatSendImageActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.FileInfo;
import com.ray.antush.model.User;
import com.ray.antush.utils.Base64;
import com.ray.antush.utils.DisplayUtil;
import com.ray.core.util.GsonUtil;
import com.ray.antush.utils.PinyinUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.pulltorefresh.header.SectionDataProvider;
import com.ray.pulltorefresh.section.BaseSectionViewHolder;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.callback.JsonCallback;
import com.stay4it.http.callback.StringCallback;
import com.stay4it.http.error.AppException;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseContactActivity extends BaseSectionListActivity<CtsInfo> {

    /**
     * These view types are returned by getDataViewType. VIEW_TYPE_FIRST is the group-chat entry at
     * position 0 when action is not 1, VIEW_TYPE_HEADER is a section letter row, and
     * VIEW_TYPE_CONTENT is a contact row.
     */
    protected static final int VIEW_TYPE_CONTENT = 2;
    private static final int VIEW_TYPE_FIRST = 0;
    protected static final int VIEW_TYPE_HEADER = 1;
    /**
     * Holds the last section letter emitted by handlerData. It is reset to empty at the start of
     * each build, so the first contact always opens a new section.
     */
    private String header = "";
    /**
     * Running index given to each SectionDataProvider. setUpData and handlerData increment it once
     * for every row they add.
     */
    private int firstPosition = 0;

    private int pageNum = 1;

    /**
     * Number of existing group members, taken from the size of the preselected id list. setUpMenu
     * compares curCheckedCount with it to tell whether a new member has been picked.
     */
    private int selectedUserCount;
    /**
     * Starts at selectedUserCount and counts existing members plus newly ticked rows. The row
     * click handler refuses new ticks once it equals max_count.
     */
    private int curCheckedCount;
    /**
     * Created only when action is 1, so in other modes keepChecked returns early. It holds only
     * the contacts ticked on this screen, not the locked existing members.
     */
    private ArrayList<CtsInfo> mChoosedContacts;

    private   String groupId=null;

    /**
     * Ids of the current group members. handlerData shows these contacts as checked and not
     * checkable.
     */
    private ArrayList<String> groupUserIds;

    private int max_count;
    /**
     * Read from key_choose_contact_action, defaulting to 1 (multi-select). Any other value forces
     * max_count to 1, which hides the check mark in each row.
     */
    private int action;

    private String uid;

    private User user;

    /**
     * Nonzero when the caller passed KEY_CREATE_GROUP_MAN_RESULT. In that case the Next action
     * returns the selection with setResult instead of starting CreateGroupActivity.
     */
    private int resultcom=0;

    /**
     * Replaced in setUpContentView by the image list extra. The search dialog passes it on to
     * ChatSendImageActivity.
     */
    private ArrayList<FileInfo> mInfos=new ArrayList<>();

    private ImageView mBackImage;
    private EditText mSearchEdt;
    private ImageView mClearTextImage;
    private ListView mFriendListView;
    private LinkmanAdapter<CtsInfo> mLinkmanAdapter;
    private Dialog mSearchFriendDialog;

    /**
     * Reads every launch extra before the layout is set, because the title, menu and row code
     * later read action, max_count, groupId and the counts.
     */
    @Override
    protected void setUpContentView() {
        user= MyPubCache.getInstance().getUser();

         action=getIntent().getIntExtra("key_choose_contact_action",1);

        mInfos= (ArrayList<FileInfo>) getIntent().getSerializableExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST);
        // The result flag is optional, so resultcom stays 0 unless the key is present.
        if(getIntent().getExtras().containsKey(Constants.KEY_CREATE_GROUP_MAN_RESULT)){
             resultcom=getIntent().getExtras().getInt(Constants.KEY_CREATE_GROUP_MAN_RESULT);
        }
        if(action==1){
            max_count=getIntent().getIntExtra("key_choose_contact_max_count",10);
            mChoosedContacts=new ArrayList<>(max_count);
            groupUserIds=getIntent().getStringArrayListExtra("key_choose_contact_selected_user_ids");
            groupId=getIntent().getStringExtra("groupId");
            // Example: with three existing member ids, selectedUserCount and curCheckedCount both
            // start at 3. The title already counts those three, and the next tick makes 4.
            if(StringUtils.isValidate(groupUserIds)){
                selectedUserCount=groupUserIds.size();
                curCheckedCount=selectedUserCount;
            }
        }else{
            // In single-pick mode mChoosedContacts stays null, and with max_count at 1 the rows
            // hide their check label.
            max_count=1;
        }

        setContentView(R.layout.activity_choose_contact,1);
    }

    /**
     * The titleResId argument is ignored; the click handler passes -1 after each toggle. With no
     * group, the string is formatted with curCheckedCount and max_count. With a group, it shows
     * the remaining slots, max_count minus curCheckedCount. A 16sp AbsoluteSizeSpan covers the
     * text from character 3 (or 5) to the end, so the start offsets depend on the prefix length of
     * each string resource.
     */
    @Override
    protected void setUpTitle(int titleResId) {
        if(action==2){
            toolbar_title.setText(R.string.mChooseFriendLabel);
        }else{

            if(StringUtils.isBlank(groupId)){
                String content=getString(R.string.mCreateGroupTitleLabel,curCheckedCount,max_count);
                Spannable span=new SpannableString(content);
                int size= DisplayUtil.sp2px(16, getResources().getDisplayMetrics().density);
                span.setSpan(new AbsoluteSizeSpan(size),3,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                toolbar_title.setText(span);
            }else{
                String content=getString(R.string.mChooseMultiFriendLabel,max_count-curCheckedCount);
                Spannable span=new SpannableString(content);
                int size= DisplayUtil.sp2px(16, getResources().getDisplayMetrics().density);
                span.setSpan(new AbsoluteSizeSpan(size),5,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                toolbar_title.setText(span);
            }

        }
    }

    /**
     * The menuId argument is ignored. With no group, more than one tick shows the Next menu,
     * otherwise the search menu. With a group and max_count not 1, the search menu shows while
     * nothing new is ticked and menu_ok shows once exactly one extra contact is ticked. Example:
     * with 3 members, one tick gives curCheckedCount 4, which equals 3+1, so menu_ok is used. At
     * two or more extra ticks no branch matches, and this method sets no menu.
     */
    @Override
    protected void setUpMenu(int menuId) {
        if(StringUtils.isBlank(groupId)){

            if(curCheckedCount>1){
                super.setUpMenu(R.menu.menu_next);
            }else{
                super.setUpMenu(R.menu.menu_choose_contact_search);
            }
        }else{
            if(max_count!=1){
                if(curCheckedCount==selectedUserCount){
                    super.setUpMenu(R.menu.menu_choose_contact_search);
                }else if(curCheckedCount==selectedUserCount+1){
                    super.setUpMenu(R.menu.menu_ok);
                }
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // First logs the current count and every chosen contact through Trace, then dispatches on
        // the item id.
        StringBuilder builder=new StringBuilder();
        builder.append("selected ").append(curCheckedCount).append(" contacts\n");
        if(mChoosedContacts!=null){
            for(CtsInfo ctsInfo:mChoosedContacts){
                builder.append("\n"+ctsInfo.toString());
            }
            Trace.d(builder.toString());
        }
        switch (item.getItemId()){
            case R.id.action_search:
                onSearchBarClick();
                break;
            case R.id.action_next:
                // The chosen list travels under KEY_CHOOSE_CREATE_GROUP. When resultcom is set, it
                // goes back to the caller with result code 1; otherwise CreateGroupActivity is
                // started. This screen finishes in both cases.
                Intent mIntent=new Intent(getApplicationContext(),CreateGroupActivity.class);
                mIntent.putExtra(Constants.KEY_CHOOSE_CREATE_GROUP,mChoosedContacts);
                if(resultcom!=0){
                    setResult(1,mIntent);
                    finish();
                }else{
                    startActivity(mIntent);
                    finish();
                }
                break;
            case R.id.action_select:
                UploadNewGroupUser(groupId,mChoosedContacts);
                break;
        }
        return true;
    }

    private String targetId;


    /**
     * Builds a new full-screen dialog on every call and asks for the soft keyboard to be visible.
     * Its list starts empty, because the adapter is given null data, and filterData fills it on
     * each keystroke. Tapping a result opens ChatSendImageActivity for that friend with request
     * code 101 whatever the action is, so the return is handled in onActivityResult.
     */
    public void onSearchBarClick() {
        LayoutInflater inflater = this.getLayoutInflater();
        mSearchFriendDialog = new Dialog(this, R.style.first_HalfScreen);
        View view = inflater.inflate(R.layout.dialog_friend_search, (ViewGroup) ChooseContactActivity.this.findViewById(R.id.dialog));
        view.findFocus();
        mSearchFriendDialog.setContentView(view);
        Window window = mSearchFriendDialog.getWindow();
        window.setGravity(Gravity.FILL_VERTICAL | Gravity.FILL_HORIZONTAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mSearchFriendDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The window is stretched to the full width and height of the default display after the
        // dialog is shown.
        WindowManager.LayoutParams params = mSearchFriendDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        params.height = display.getHeight();
        mSearchFriendDialog.getWindow().setAttributes(params);
        mBackImage = (ImageView) mSearchFriendDialog.findViewById(R.id.mBackImage);
        mSearchEdt = (EditText) mSearchFriendDialog.findViewById(R.id.mSearchEdt);
        mClearTextImage = (ImageView) mSearchFriendDialog.findViewById(R.id.mClearTextImage);
        mFriendListView = (ListView) mSearchFriendDialog.findViewById(R.id.mFriendListView);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText work with the soft keyboard.
        mSearchFriendDialog.getWindow().clearFlags ( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
        mLinkmanAdapter = new LinkmanAdapter<>(ChooseContactActivity.this, null);
        mFriendListView.setAdapter(mLinkmanAdapter);
        mBackImage.setOnClickListener(new MyClick());
        mClearTextImage.setOnClickListener(new MyClick());
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while text is present. afterTextChanged also
                // hides it when only whitespace remains, but filterData still runs with those
                // spaces.
                if (s == null || s.toString().length() == 0) {
                    mClearTextImage.setVisibility(View.GONE);
                } else {
                    mClearTextImage.setVisibility(View.VISIBLE);
                }

                filterData(s.toString());
                mSearchEdt.requestFocus();      // 确保输入框获得焦点
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || s.toString().trim().length() == 0) {
                    mClearTextImage.setVisibility(View.GONE);
                }
            }

        });
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 indexes the filtered list held by the search adapter, not mDataList.
                CtsInfo info = mLinkmanAdapter.getmDataList().get(arg2);
                if (info == null) {
                    Trace.e("获取联系人失败");
                } else {
                    Intent mIntent = new Intent(getApplicationContext(), ChatSendImageActivity.class);
                    mIntent.putExtra("conversationtype", Conversation.ConversationType.PRIVATE.name());
                    targetId = info.getGuid();
                    mIntent.putExtra("key_chat_target_id", targetId);
                    mIntent.putExtra("key_chat_sender_name", user.getUserName());
                    mIntent.putExtra("key_chat_sender_head", user.getHeadUrl());
                    mIntent.putExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST, mInfos);
                    ArrayList<String> pubs = new ArrayList<>();
                    // Only this friend's public info is sent under ENCRYPT_PUB, as a one-element
                    // list.
                    pubs.add(info.getPubInfo());
                    mIntent.putStringArrayListExtra(Constants.ENCRYPT_PUB, pubs);
                    startActivityForResult(mIntent, 101);

                }
            }

        });

    }

    /**
     * Searches the loaded rows in a straight line. An empty query sets the adapter's list to null,
     * and getCount then reports 0. Matching is a case-sensitive substring test on the user name,
     * then on AaNo, then on the nickname, and it stops at the first hit, so each contact is added
     * at most once. Example: the query "13" matches a contact whose AaNo contains "13" even when
     * the name does not.
     */
    private void filterData(String filterStr) {
        ArrayList<CtsInfo> listlinkman = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            mLinkmanAdapter.setmDataList(null);
        } else {
            // Reads the activity's mDataList, so the search only sees what the last refresh
            // loaded.
            int size = mDataList.size();
            // Scanning begins at index 0. The group entry and section headers carry no AaNo, so
            // the check below passes over them.
            for (int i = 0; i < size; i++) {
                SectionDataProvider<CtsInfo> data = mDataList.get(i);
                CtsInfo info=data.t;
                if(info!=null&&!TextUtils.isEmpty(info.getAaNo()) ){
                    String fName = info.getUserName();
                    boolean isContains = false;
                    // 匹配姓名
                    if (!TextUtils.isEmpty(fName)) {
                        isContains = fName.contains(filterStr);
                    }
                    // 匹配号码
                    if (isContains == false) {
                        String aa_number = info.getAaNo();
                        if(aa_number==null){
                            aa_number ="";
                        }
                        isContains = aa_number.contains(filterStr);
                        // 匹配昵称
                        String nickName= info.getNickName();
                        if (isContains == false && !TextUtils.isEmpty(nickName)) {
                            isContains = nickName.contains(filterStr);
                        }

                    }

                    if (isContains) {
                        listlinkman.add(info);
                    }
                }
            }
            mLinkmanAdapter.setmDataList(listlinkman);
        }
    }

    /**
     * uid is set here before any refresh, because queryDataFromDB reads it. The base list is
     * replaced with an empty one. Outside multi-select, the group-chat entry is added so that
     * position 0 holds it before the first load. A later refresh replaces this list with the one
     * built by handlerData.
     */
    @Override
    protected void setUpData() {
        uid=MyPubCache.getInstance().getUserId();
        super.setUpData();
        mDataList =new ArrayList<SectionDataProvider<CtsInfo>>();
        if(action!=1){
            CtsInfo groupInfo=new CtsInfo();
            groupInfo.setResId(R.drawable.btn_friend_group);
            groupInfo.setUserName("密聊群");
            groupInfo.setGuid("1");
            mDataList.add(new SectionDataProvider<CtsInfo>(firstPosition++,groupInfo));
        }
    }

    /**
     * Puts the list into its refreshing state every time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        recyclerView.setRefreshing();
    }


    /**
     * Works out the section key. It uses the ext field if set; otherwise the first pinyin
     * character of the nickname, falling back to the user name. An empty key becomes "#", and a
     * key longer than one character is cut to its first character. Example: ext "Zhang" gives "Z",
     * and ext "K" stays "K".
     */
    private String getFirstChar(CtsInfo info) {
        String tChar=info.getExt();
        if(TextUtils.isEmpty(tChar)){
            String name=info.getNickName();
            if(TextUtils.isEmpty(name)){
                name=info.getUserName();
            }
            tChar=PinyinUtil.getFirstChar(name);
        }
        if(TextUtils.isEmpty(tChar)){
            tChar="#";
        }else{
            if(tChar.trim().length()==1){
            }else{
                tChar=tChar.substring(0, 1);
            }
        }
        return tChar;
    }


    /**
     * VIEW_TYPE_FIRST uses the group-entry layout. Every other type, VIEW_TYPE_HEADER included, is
     * inflated with the contact item layout in this method.
     */
    @Override
    protected BaseSectionViewHolder getDataHolder(ViewGroup parent, int viewType) {
        BaseSectionViewHolder holder;
        if(viewType==VIEW_TYPE_FIRST){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item_first, parent, false);
            holder=new HeadViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_choose_contact_item, parent, false);
            holder=new ViewHolder(view);
        }
        return holder;
    }

    /**
     * Position 0 is the group entry only when action is not 1, which matches where setUpData and
     * handlerData insert it. In multi-select mode, position 0 is an ordinary header row.
     */
    @Override
    protected int getDataViewType(int position) {
        return action!=1&&position==0?VIEW_TYPE_FIRST:mDataList.get(position).isHeader?VIEW_TYPE_HEADER:VIEW_TYPE_CONTENT;
    }

    /**
     * The request carries an empty URL string. preRequest returns the sectioned list read from
     * CtsInfoDAO, and onSuccess installs its result and ends the refresh. A failure only ends the
     * refresh animation and keeps the old rows.
     */
    @Override
    public void onRefresh(final int mode) {
        Request request = new Request("");
        request.setCallback(new JsonCallback<ArrayList<SectionDataProvider<CtsInfo>>>() {
            @Override
            public ArrayList<SectionDataProvider<CtsInfo>> preRequest() {
                ArrayList<SectionDataProvider<CtsInfo>> temp = queryDataFromDB(mode, 0);
                return temp;
            }

            @Override
            public void onSuccess(ArrayList<SectionDataProvider<CtsInfo>> result) {
                // keepChecked runs before the swap, so contacts ticked before the refresh stay
                // ticked in the new objects. mChoosedContacts then points at the same instances
                // the adapter draws.
                keepChecked(result);
                mDataList = result;
                adapter.notifyDataSetChanged();
                recyclerView.onRefreshCompleted(mode);
            }

            @Override
            public void onFailure(AppException e) {
                recyclerView.onRefreshCompleted(mode);
            }
        });
        RequestManager.getInstance().performRequest(request);

    }


    /**
     * For each checkable row, looks for a chosen contact with the same guid. On a match, it marks
     * the new row checked and puts the row in place of the old entry in mChoosedContacts, so a
     * later remove(info) in the click handler finds the same object. Locked rows for existing
     * members are skipped. Example: after "a" is ticked and the list refreshes, the new CtsInfo
     * for "a" is checked and takes the old one's index.
     */
    private void keepChecked(ArrayList<SectionDataProvider<CtsInfo>> list) {
        if (list == null || mChoosedContacts == null) {
            return;
        }
        for (SectionDataProvider<CtsInfo> data : list) {
            CtsInfo info = data.t;
            if (info == null || !info.isCheckable()) {
                continue;
            }
            for (int j = 0; j < mChoosedContacts.size(); j++) {
                CtsInfo chosen = mChoosedContacts.get(j);
                if (chosen != null && TextUtils.equals(chosen.getGuid(), info.getGuid())) {
                    info.setChecked(true);
                    mChoosedContacts.set(j, info);
                    break;
                }
            }
        }
    }

    /**
     * Loads every contact stored for uid. A null or empty result gives null; anything else is
     * turned into sectioned rows.
     */
    private ArrayList<SectionDataProvider<CtsInfo>> queryDataFromDB(int mode, int page) {
        ArrayList<SectionDataProvider<CtsInfo>> temp;
        List<CtsInfo> tList =
                CtsInfoDAO.getInstance()
                        .queryAllByUid(uid);
        if (tList == null || tList.isEmpty()) {
            temp = null;
        } else {
            temp = handlerData(tList);
        }
        return temp;
    }

    /**
     * The grouping follows the order of the query result. A header is added each time the key
     * differs from the previous contact's key, so the keys A, B, A produce three headers. When
     * action is not 1, the group entry, labelled from a string resource, comes first.
     */
    private ArrayList<SectionDataProvider<CtsInfo>> handlerData(List<CtsInfo> list) {
        ArrayList<SectionDataProvider<CtsInfo>> temp =
                new ArrayList<SectionDataProvider<CtsInfo>>();
        header = "";
        if(action!=1){
            CtsInfo groupInfo=new CtsInfo();
            groupInfo.setResId(R.drawable.btn_friend_group);
            groupInfo.setUserName(getString(R.string.mChatGroupLabel));
            groupInfo.setGuid("1");
            temp.add(new SectionDataProvider<CtsInfo>(firstPosition++,groupInfo));
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CtsInfo info = list.get(i);
            if (info != null) {

                // Existing group members are shown checked and locked. Every other contact is
                // reset to unchecked and checkable, which is why keepChecked must restore earlier
                // ticks after each refresh.
                if(StringUtils.isValidate(groupUserIds)&&groupUserIds.contains(info.getGuid())){
                    info.setChecked(true);
                    info.setCheckable(false);
                }else{
                    info.setChecked(false);
                    info.setCheckable(true);
                }
                String tChar = getFirstChar(info);
                if (tChar.equals(header)) {
                } else {
                    header = tChar;
                    temp.add(new SectionDataProvider<CtsInfo>(true, firstPosition,header));
                    firstPosition++;
                }
                temp.add(new SectionDataProvider<CtsInfo>(firstPosition,info));
                firstPosition++;
            }
        }
        return temp;
    }

     /**
      * Binds the group-entry row. The unread counter appears only for guid "0" with a positive
      * newNum, and the entry built in this activity uses guid "1", so its counter stays hidden.
      */
     class HeadViewHolder extends BaseSectionViewHolder<CtsInfo> {
        private final TextView mNameText;
        private TextView mNumberText;
        private ImageView mHeadImage;

        public HeadViewHolder(View itemView) {
            super(itemView);
            mNameText = (TextView) itemView.findViewById(R.id.name_label);
            mNumberText = (TextView) itemView.findViewById(R.id.num_label);
            mHeadImage=(ImageView)itemView.findViewById(R.id.head_image);
        }

        @Override
        public void onBind(CtsInfo ctsInfo) {
            if(ctsInfo!=null) {
                mHeadImage.setImageResource(ctsInfo.getResId());
                mNameText.setText(ctsInfo.getUserName());
                if ("0".equals(ctsInfo.getGuid())) {
                    if(ctsInfo.getNewNum()>0){
                        mNumberText.setText(""+ctsInfo.getNewNum());
                        mNumberText.setVisibility(View.VISIBLE);
                    }else{
                        mNumberText.setVisibility(View.GONE);
                    }
                } else {
                    mNumberText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Position 0 is the only click handled here. It reuses the launching intent, extras
         * included, points it at GroupListActivity and adds intent_flag 3.
         */
        @Override
        public void onItemClick(View view, int position) {
            switch (position){
                case 0:
                    Intent mIntent = getIntent();
                    mIntent.setClass(ChooseContactActivity.this, GroupListActivity.class);
                    mIntent.putExtra("intent_flag",3);
                    startActivity(mIntent);
                    break;
            }
        }
    }
     /**
      * onBind uses its CtsInfo without a null check. The check label is shown only when max_count
      * allows more than one pick, with its background showing the ticked state.
      */
     class ViewHolder extends BaseSectionViewHolder<CtsInfo> {
        private final TextView mNameText;
        private ImageView mHeadImage;
        private final TextView mChooseContactCheckLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameText = (TextView) itemView.findViewById(R.id.name_label);
            mHeadImage=(ImageView)itemView.findViewById(R.id.head_image);
            mChooseContactCheckLabel=(TextView)itemView.findViewById(R.id.mChooseContactCheckLabel);
        }

        @Override
        public void onBind(CtsInfo ctsInfo) {
            ImageLoader.getInstance().displayImage(ctsInfo.getHeadUrl(),mHeadImage,Constants.defaultRoundOptions);
            mNameText.setText(ctsInfo.getUserName());
            if(max_count!=1){
                mChooseContactCheckLabel.setVisibility(View.VISIBLE);
                if(ctsInfo.isChecked()){
                    mChooseContactCheckLabel.setBackgroundResource(R.drawable.btn_group_selected);
                }else{
                    mChooseContactCheckLabel.setBackgroundResource(R.drawable.btn_group_not_selected);
                }
            }else{
                mChooseContactCheckLabel.setVisibility(View.GONE);
            }
        }

        /**
         * position indexes mDataList directly. With action 2, the launching intent and its extras
         * are sent to ChatSendImageActivity for this friend, with request code 101. Otherwise, a
         * checkable row toggles. A new tick when curCheckedCount equals max_count is refused with
         * a toast. Each accepted toggle updates the count and mChoosedContacts, then redraws the
         * title, the menu and this row. Example: with max 10 and 3 members, seven picks reach 10
         * and the eighth is refused.
         */
        @Override
        public void onItemClick(View view, int position) {
            CtsInfo info= mDataList.get(position).t;
            if(action==2){
                Intent mIntent = getIntent();
                mIntent.setClass(ChooseContactActivity.this, ChatSendImageActivity.class);
                mIntent.putExtra("conversationtype", Conversation.ConversationType.PRIVATE.name());
                targetId=info.getGuid();
                mIntent.putExtra("key_chat_target_id",targetId);
                mIntent.putExtra("key_chat_sender_name", user.getUserName());
                mIntent.putExtra("key_chat_sender_head", user.getHeadUrl());
                ArrayList<String> pubs=new ArrayList<>();
                pubs.add(info.getPubInfo());
                mIntent.putStringArrayListExtra(Constants.ENCRYPT_PUB,pubs);
                startActivityForResult(mIntent,101);
            }else if(info.isCheckable()){
                if(!info.isChecked()&&curCheckedCount==max_count){
                    showToast(getString(R.string.mBeyondSetValue));
                }else{
                    info.setChecked(!info.isChecked());
                    if(info.isChecked()){
                        curCheckedCount++;
                        mChoosedContacts.add(info);
                    }else{
                        curCheckedCount--;
                        mChoosedContacts.remove(info);
                    }
                    setUpTitle(-1);
                    setUpMenu(-1);
                    adapter.notifyItemChanged(position);
                }
            }
        }


    }



    @Override
    public void onTouch() {
    }

     /**
      * Sends request 52 with uid, groupId and the chosen guids as memberIds, serialized to JSON
      * with Gson and wrapped by RequestHelper. On success with a non-empty list, it builds an
      * invite payload: own guid, Base64 of own name, comma-joined member ids, and Base64 of the
      * comma-joined names, all separated by colons. A member with no user name is listed by guid.
      * The payload is sent to the group through IMManager as INVITE_FRIEND.
      */
     private void UploadNewGroupUser(final String groupId, final ArrayList<CtsInfo> choose_list ) {
        String uid = MyPubCache.getInstance().getUserId();
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 52);
        map.put("uid", uid);
        map.put("groupId", groupId);
        int size = choose_list.size();
        // A null entry leaves a null slot, so the array length always equals choose_list.size().
        String[] memberid = new String[size];
        for (int i = 0; i < size; i++) {
            CtsInfo mInfo = choose_list.get(i);
            if (mInfo != null) {
                memberid[i] = mInfo.getGuid();
            }
        }
        map.put("memberIds", memberid);
        String json = GsonUtil.toJson(map);
        Request request = RequestHelper.getRequest(52, json);
        request.setCallback(new StringCallback() {
            @Override
            public void onSuccess(String result) {

                StringBuilder data = new StringBuilder();
                if (groupId != null && choose_list != null && choose_list.size()>0) {
                    data.append(MyPubCache.getInstance().getGuid());
                    data.append(":");
                    data.append(Base64.encodeToString(MyPubCache.getInstance().getUser().getUserName()));
                    data.append(":");
                    StringBuilder friendIdBuilder = new StringBuilder();
                    StringBuilder friendNameBuilder = new StringBuilder();
                    for (CtsInfo info:choose_list){
                        if (info != null) {
                            friendIdBuilder.append(info.getGuid());
                            friendIdBuilder.append(",");
                            if(TextUtils.isEmpty(info.getUserName())){
                                friendNameBuilder.append(info.getGuid());
                            }else{
                                friendNameBuilder.append(info.getUserName());
                            }
                            friendNameBuilder.append(",");
                        }
                    }
                    // Removes the trailing comma, so "a,b," becomes "a,b"; the name list is
                    // trimmed the same way.
                    if (friendIdBuilder.length() > 0) {
                        friendIdBuilder = friendIdBuilder.delete(friendIdBuilder.length() - 1, friendIdBuilder.length());
                    }
                    if (friendNameBuilder.length() > 0) {
                        friendNameBuilder = friendNameBuilder.delete(friendNameBuilder.length() - 1, friendNameBuilder.length());
                    }
                    data.append(friendIdBuilder);
                    data.append(":");
                    data.append(Base64.encodeToString(friendNameBuilder.toString()));
                    IMManager.getInstance()
                            .addOrDelteGpMemberSendReviceMsg(RongManager.RecMsgType.INVITE_FRIEND, groupId, data.toString());
                }
                   // The chosen list, an "invite" marker and the payload go back with RESULT_OK
                   // even when the payload stayed empty.
                   Intent mIntent = new Intent();
                   mIntent.putExtra("key_choose_contact_selected_ctsInfo", choose_list);
                   mIntent.putExtra("invite", "invite");
                    mIntent.putExtra("data", data.toString());
                   setResult(RESULT_OK, mIntent);
                   finish();
            }

            // On failure the error is shown and the activity stays open.
            @Override
            public void onFailure(AppException e) {
                showToast(e.getMessage());
            }

        });
        RequestManager.getInstance().performRequest(request);
    }


    /**
     * requestCode is not checked, and only startActivityForResult with 101 leads back here.
     * RESULT_OK opens HomeActivity with key_home_action 3 and the last targetId. This screen
     * finishes whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            Intent mIntent=new Intent(this,HomeActivity.class);
            mIntent.putExtra("key_home_action",3);
            mIntent.putExtra("key_chat_target_id",targetId);
            startActivity(mIntent);
        }
        finish();
    }

    /**
     * Adapter for the search dialog's ListView. It keeps its own list reference, separate from the
     * activity's mDataList. getView casts each item to CtsInfo, so T must be CtsInfo. A null list
     * counts as zero rows.
     */
    public class LinkmanAdapter<T> extends BaseAdapter {
        public LinkmanAdapter<T>.ViewHolder mViewHolder;
        private Context mContext;
        private ArrayList<T> mDataList;

        public LinkmanAdapter(Context mContext, ArrayList<T> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;

        }


        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and keeps the holder in its tag. The mViewHolder field is overwritten
         * on every call, so it only refers to the last row bound. The nickname is shown in
         * preference to the user name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, null);
                mViewHolder.mNickName = (TextView) convertView.findViewById(R.id.mNickNameText);
                mViewHolder.mHeadImage = (ImageView) convertView.findViewById(R.id.mHeadImage);
                //设置标签
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            CtsInfo info = (CtsInfo) mDataList.get(position);
            if (info != null) {
                String name=info.getNickName();
                if(TextUtils.isEmpty(name)){
                    name=info.getUserName();
                }
                mViewHolder.mNickName.setText(name);
                ImageLoader.getInstance().displayImage(info.getHeadUrl(),mViewHolder.mHeadImage,Constants.defaultRoundOptions);
            }
            return convertView;
        }

        /**
         * Returns the live list. The dialog's item click handler indexes it by the clicked
         * position.
         */
        public ArrayList<T> getmDataList() {
            return mDataList;
        }

        public void setmDataList(ArrayList<T> mDataList) {
            this.mDataList = mDataList;
            //添加了数据所以更新
            notifyDataSetChanged();
        }

        class ViewHolder {
            private ImageView mHeadImage;
            private TextView mNickName;
        }
    }

    /**
     * A single listener shared by the dialog's back and clear icons, dispatched by view id.
     * Clearing the text fires the TextWatcher, which calls filterData with an empty string and
     * empties the results.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBackImage:
                    mSearchFriendDialog.dismiss();
                    break;
                case R.id.mClearTextImage:
                    mSearchEdt.setText("");
                    mClearTextImage.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
