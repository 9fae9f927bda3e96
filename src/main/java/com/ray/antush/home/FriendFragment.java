/*
 * Shows the user's contacts as a sectioned list: two fixed rows (new friends and groups) come
 * first, then contacts grouped under first-letter header rows. On each start the list is rebuilt:
 * initData adds the fixed rows, stored contacts are read from the local database page by page, and
 * then an incremental server request runs. If contacts were never fully loaded, a refresh is
 * started instead, and onRefresh pages through a full server load. The fields header and
 * firstPosition are shared by every code path that fills mDataList and must be reset whenever it
 * is cleared. A full-screen search dialog filters the loaded contacts, and a long press removes a
 * friend on the server, in the local database and in the IM client.
 */
package com.ray.antush.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.ray.antush.contacts.FriendDetailActivity;
import com.ray.antush.contacts.NewFriendListActivity;
import com.ray.antush.core.BaseSectionListFragment;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.OnHomeOperateListener;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.group.GroupListActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.ListModel;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.core.util.DigitUtil;
import com.ray.antush.utils.PinyinUtil;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.dialog.CommonDialog;
import com.ray.pulltorefresh.PullToRefreshView;
import com.ray.pulltorefresh.header.SectionDataProvider;
import com.ray.pulltorefresh.section.BaseSectionViewHolder;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BaseSectionListFragment<CtsInfo> {

    /**
     * VIEW_TYPE_FIRST is used for list positions 0 and 1, and VIEW_TYPE_NO_HEAD for contacts
     * without a head URL; getDataViewType also returns the literals 1 for header rows and 2 for
     * contacts with a URL.
     */
    private static final int VIEW_TYPE_FIRST = 0;
    private static final int VIEW_TYPE_NO_HEAD = 5;
    /**
     * Read from preferences in onStart and set to true when a full server load reaches its last
     * page; getCtsInfoListFromDb uses it to choose between reading local rows and starting a
     * refresh.
     */
    private boolean loadFriendStatus;
    private OnHomeOperateListener listener;
    private String uid;
    private Dialog mSearchFriendDialog;
    private ImageView mBackImage;
    private EditText mSearchEdt;
    private ImageView mClearTextImage;
    private ListView mFriendListView;
    private LinkmanAdapter<CtsInfo> mLinkmanAdapter;
    /**
     * Letter of the last section header that handlerData added; it must be "" after the list is
     * cleared so that the first contact gets its own header.
     */
    private String header = "";
    /**
     * Running position given to each SectionDataProvider; initData uses 0 and 1 for the fixed
     * rows, so contacts and headers start at 2.
     */
    private int firstPosition = 0;
    /**
     * Server page sent as "pageno" in the next fetchCtsListFromServer request; it is 1 at the
     * start of any load.
     */
    private int pageNum = 1;
    /**
     * Last count from fetchNewFriendNum; initData copies it into the new-friends row so a rebuilt
     * list keeps the badge.
     */
    private int newFriendNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Image loading is paused while the list moves and resumed when it is idle; vertical moves
        // larger than 4 px are passed to the host, and smaller jitter is dropped.
        recyclerView.addOnScrollListener(
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ImageLoader.getInstance().resume();
                    } else {
                        ImageLoader.getInstance().pause();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (Math.abs(dy) > 4 && listener != null) {
                        listener.onListScrolled(dy);
                    }
                }
            });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnHomeOperateListener, otherwise this cast throws
        // ClassCastException at attach time.
        listener = (OnHomeOperateListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start rebuilds the list from nothing, so header and firstPosition are reset
        // together with a new mDataList and row positions begin at 0 again.
        loadFriendStatus = PrefInfoUtil.getLoadFriendStatus(getContext());
        header = "";
        firstPosition = 0;
        mDataList = new ArrayList<>();
        initData();
        // Runs after initData, so row 0 already exists when this request's callback writes the
        // count into it.
        fetchNewFriendNum();
    }

    @Override
    protected void setUpData() {
        // uid is read once here and is used by every database query and server request in this
        // fragment.
        uid = MyPubCache.getInstance().getUserId();
    }

    @Override
    protected BaseSectionViewHolder getDataHolder(ViewGroup parent, int viewType) {
        BaseSectionViewHolder holder;
        View view;
        // Positions 0 and 1 get HeadViewHolder on the fixed-row layout; every other view type gets
        // ViewHolder on the contact layout.
        if (viewType == VIEW_TYPE_FIRST) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item_first, parent, false);
            holder = new HeadViewHolder(view);
        } else if (viewType == VIEW_TYPE_NO_HEAD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    protected int getDataViewType(int position) {
        int i = 0;
        // Positions 0 and 1 are always the fixed rows and are decided without looking at their
        // data. For example, a contact at position 4 with an empty head URL gets 5, and the same
        // contact with a URL gets 2.
        if (position <= 1) {
            i = VIEW_TYPE_FIRST;
        } else if (mDataList.get(position).isHeader) {
            i = 1;
        } else {
            SectionDataProvider dataProvider = mDataList.get(position);
            CtsInfo ctsInfo = (CtsInfo) dataProvider.t;
            if (ctsInfo != null && TextUtils.isEmpty(ctsInfo.getHeadUrl())) {
                i = VIEW_TYPE_NO_HEAD;
            } else {
                i = 2;
            }
        }
        return i;
    }

    @Override
    public void onRefresh(int mode) {
        // Every pull-to-refresh runs a full load (isNew 0), starting from whatever pageNum
        // currently holds.
        fetchCtsListFromServer(mode, 0);
    }

    public void getCtsInfoListFromDb() {
        // Until a full load has completed once, local rows are skipped and a refresh is started
        // instead, which leads into the paged full load.
        if (!loadFriendStatus) {
            recyclerView.setRefreshing();
            return;
        }

        // Page 0 is read first; only when it has rows are the later pages read, and an empty first
        // page also falls back to a refresh.
        ArrayList<CtsInfo> tList = CtsInfoDAO.getInstance().queryByUid(uid, 0);
        if (tList != null && !tList.isEmpty()) {
            handlerData(tList);
            recurQueryFromDb(1);
        } else {
            recyclerView.setRefreshing();
        }
    }

    /**
     * Reads pages pageNum, pageNum + 1 and so on until a page is null or empty, appending each
     * page to the list, so the recursion depth equals the number of non-empty pages. After the
     * last page it sends an incremental request (mode 1, isNew 1). The parameter shadows the field
     * of the same name.
     */
    public void recurQueryFromDb(int pageNum) {
        ArrayList<CtsInfo> tList = CtsInfoDAO.getInstance().queryByUid(uid, pageNum);
        if ((tList != null) && (!tList.isEmpty())) {
            handlerData(tList);
            adapter.notifyDataSetChanged();
            recurQueryFromDb(pageNum + 1);
        } else {
            PullToRefreshView recyclerView = this.recyclerView;
            fetchCtsListFromServer(1, 1);
        }
    }

    /**
     * Expects contacts already ordered by first letter and inserts a header row each time the
     * letter changes from the last one. For example, starting from header "" with letters A, A, B,
     * it adds header A, contact, contact, header B, contact, and firstPosition grows by 5.
     * Unordered input would repeat headers for the same letter.
     */
    private void handlerData(List<CtsInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            CtsInfo info = list.get(i);

            if (info == null) {
                continue;
            }

            String tChar = getFirstChar(info);
            if (!tChar.equals(header)) {
                header = tChar;
                mDataList.add(new SectionDataProvider(true, firstPosition, header));
                firstPosition++;
            }

            mDataList.add(new SectionDataProvider(firstPosition, info));
            firstPosition++;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The letter comes from ext if it is set, and otherwise from PinyinUtil applied to the screen
     * name; an empty result gives "#", and a longer value keeps only its first character, so "AB"
     * gives "A".
     */
    private String getFirstChar(CtsInfo info) {
        String ext = info.getExt();
        if (TextUtils.isEmpty(ext)) {
            ext = PinyinUtil.getFirstChar(info.getScreenName());
        }

        String firstChar;
        if (TextUtils.isEmpty(ext)) {
            firstChar = "#";
        } else if (ext.trim().length() == 1) {
            firstChar = ext;
        } else {
            firstChar = ext.substring(0, 1);
        }
        return firstChar;
    }

    /**
     * isNew 0 is the full load: each page is added to the list, and the status flag is set once
     * the last page arrives. isNew 1 runs after the local pages; its rows reach the database
     * through postRequest, and then the list is rebuilt from the database so they show in order.
     */
    public void fetchCtsListFromServer(final int mode, final int isNew) {
        // JSON errors are only logged, so a request can go out with missing fields; the page size
        // is fixed at 100 rows.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("isNew", isNew);
            json.put("pageno", pageNum);
            json.put("pagesize", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = RequestHelper.getRequest(25, json);
        request.setCallback(
            new AtsJsonCallback<ListModel<CtsInfo>>() {
                @Override
                public void onSuccess(ListModel<CtsInfo> result) {
                    // The refresh indicator is finished first, whatever the result holds.
                    recyclerView.onRefreshCompleted(mode);
                    // A null result or null list ends the load: the page goes back to 1, and a
                    // full load is still marked as completed in preferences.
                    if (result == null || result.getList() == null) {
                        Trace.d("没有数据");
                        pageNum = 1;
                        if (isNew != 1) {
                            loadFriendStatus = true;
                            PrefInfoUtil.setLoadFriendStatus(getContext(), loadFriendStatus);
                        }
                    } else {
                        if (isNew != 1) {
                            // The first page of a full load drops every row after the two fixed
                            // rows and restarts sections at position 2, so server data replaces
                            // the local rows instead of being appended after them.
                            if (pageNum == 1) {
                                header = "";
                                firstPosition = 2;
                                mDataList.subList(2, mDataList.size()).clear();
                                adapter.notifyDataSetChanged();
                            }
                            handlerData(result.getList());
                        } else if (!result.getList().isEmpty()) {
                            pageNum = 1;
                            header = "";
                            firstPosition = 0;
                            mDataList.clear();
                            initData();
                        }
                        // pageNum is a field that advances per page of a full load and goes back
                        // to 1 when the load ends. A full load asks the view to refresh again,
                        // which re-enters onRefresh; an incremental load asks page 1 again through
                        // initData until it comes back empty.
                        if (isNew != 1 && result.getCurPage() < result.getTotalPage()) {
                            pageNum++;
                            recyclerView.setRefreshing();
                        } else {
                            pageNum = 1;
                            if (isNew != 1) {
                                loadFriendStatus = true;
                                PrefInfoUtil.setLoadFriendStatus(getContext(), loadFriendStatus);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(AppException e) {
                    // Failure resets the page to 1 so the next refresh starts over, and it leaves
                    // loadFriendStatus unchanged.
                    Trace.e("load friend fail " + e.getMessage());
                    pageNum = 1;
                    recyclerView.onRefreshCompleted(mode);
                }

                @Override
                public ListModel<CtsInfo> postRequest(ListModel<CtsInfo> ctsInfoListModel) {
                    if (ctsInfoListModel == null) {
                        return null;
                    }

                    ArrayList<CtsInfo> list = ctsInfoListModel.getList();
                    if (list != null && list.size() > 0) {
                        CtsInfoDAO.getInstance().batchSaveOrUpdate(list);
                        try {
                            Collections.sort(list);
                            ctsInfoListModel.setList(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return super.postRequest(ctsInfoListModel);
                }
            });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Sends request 28 with the uid and reads "count" from the reply as an int, passing 0 as the
     * fallback; the value is written into row 0, and only that item is redrawn.
     */
    private void fetchNewFriendNum() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = RequestHelper.getRequest(28, json);
        request.setCallback(
            new AtsJsonCallback<HashMap<String, String>>() {
                @Override
                public void onSuccess(HashMap<String, String> result) {
                    Trace.d("newFriendNum:" + result.toString());
                    newFriendNum = DigitUtil.parseToInt(result.get("count"), 0);
                    CtsInfo newFriendInfo = new CtsInfo();
                    newFriendInfo.setUserName("新的好友");
                    newFriendInfo.setNewNum(newFriendNum);
                    newFriendInfo.setResId(R.drawable.btn_friend_new);
                    newFriendInfo.setGuid("0");
                    ((CtsInfo) mDataList.get(0).t).setNewNum(newFriendNum);
                    adapter.notifyItemChanged(0);
                }

                @Override
                public void onFailure(AppException e) {
                    Trace.e("+++++++++++++++" + e.getMessage());
                }
            });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Adds the fixed rows with guid "0" (new friends) and "1" (groups), which HeadViewHolder
     * checks, and then starts the database read. Callers must first clear mDataList and reset
     * header and firstPosition, as onStart and the incremental rebuild do.
     */
    public void initData() {
        CtsInfo newFriendInfo = new CtsInfo();
        newFriendInfo.setUserName(getString(R.string.mNewfriendLabel));
        newFriendInfo.setNewNum(newFriendNum);
        newFriendInfo.setResId(R.drawable.btn_friend_new);
        newFriendInfo.setGuid("0");
        mDataList.add(new SectionDataProvider(firstPosition++, newFriendInfo));

        CtsInfo groupInfo = new CtsInfo();
        groupInfo.setResId(R.drawable.btn_friend_group);
        groupInfo.setUserName(getString(R.string.mChatGroupLabel));
        groupInfo.setGuid("1");
        mDataList.add(new SectionDataProvider(firstPosition++, groupInfo));

        getCtsInfoListFromDb();
    }

    /**
     * Builds a new dialog on every call and reassigns all the dialog view fields; its size is set
     * to the full display width and height after show.
     */
    public void onSearchBarClick() {
        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        mSearchFriendDialog = new Dialog(activity, R.style.first_HalfScreen);

        View view =
            inflater.inflate(
                R.layout.dialog_friend_search, (ViewGroup) activity.findViewById(R.id.dialog));

        view.findFocus();
        mSearchFriendDialog.setContentView(view);
        Window window = mSearchFriendDialog.getWindow();
        window.setGravity(Gravity.FILL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mSearchFriendDialog.show();
        // 设置Dialog占满全屏
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = mSearchFriendDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        params.height = display.getHeight();
        mSearchFriendDialog.getWindow().setAttributes(params);
        mBackImage = (ImageView) mSearchFriendDialog.findViewById(R.id.mBackImage);
        mSearchEdt = (EditText) mSearchFriendDialog.findViewById(R.id.mSearchEdt);
        mClearTextImage = (ImageView) mSearchFriendDialog.findViewById(R.id.mClearTextImage);
        mFriendListView = (ListView) mSearchFriendDialog.findViewById(R.id.mFriendListView);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText use the soft keyboard.
        mSearchFriendDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The adapter starts with a null list, and getCount reports 0 for it until something is
        // typed.
        mLinkmanAdapter = new LinkmanAdapter<CtsInfo>(activity, null);
        mFriendListView.setAdapter(mLinkmanAdapter);

        mBackImage.setOnClickListener(new MyClick());
        mClearTextImage.setOnClickListener(new MyClick());
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit toggles the clear button and runs filterData again, so the results
                // always match the current text.
                if (s == null || s.toString().length() == 0) {
                    mClearTextImage.setVisibility(View.GONE);
                } else {
                    mClearTextImage.setVisibility(View.VISIBLE);
                }
                filterData(s.toString());
                mSearchEdt.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString() == null || s.toString().trim().length() == 0) {
                    mClearTextImage.setVisibility(View.GONE);
                }
            }
        });
        // 好友列表点击
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position in the filtered results, which is why the lookup uses
                // the adapter's list and not mDataList.
                CtsInfo info = mLinkmanAdapter.getmDataList().get(arg2);
                if (info == null) {
                    Trace.e("获取联系人失败");
                    return;
                }

                Intent mIntent = new Intent(activity, FriendDetailActivity.class);
                mIntent.putExtra("key_cts_info", info);
                startActivity(mIntent);

            }
        });
    }

    // 搜索框返回与清除按钮的点击监听器
    private class MyClick implements View.OnClickListener {
        /**
         * One listener serves both buttons and tells them apart by view id. Clearing the text also
         * fires the text watcher, which calls filterData with "" and resets the results.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBackImage:
                    mSearchFriendDialog.dismiss();
                    break;
                case R.id.mClearTextImage:
                    mSearchEdt.setText("");
                    mClearTextImage.setVisibility(View.GONE);
                    mLinkmanAdapter.setmDataList(null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Scans mDataList from index 2, past the fixed rows, and keeps only contacts with a non-empty
     * AaNo. Each is checked against the user name, then AaNo, then the nickname, using
     * case-sensitive substring matching: "li" does not match a user name "Lisa". Results keep
     * their list order.
     */
    private void filterData(String filterStr) {
        ArrayList<CtsInfo> listlinkman = new ArrayList();

        if (TextUtils.isEmpty(filterStr)) {
            mLinkmanAdapter.setmDataList(null);
            return;
        } else {
            int size = mDataList.size();
            for (int i = 2; i < size; i++) {
                SectionDataProvider<CtsInfo> data = mDataList.get(i);
                CtsInfo info = data.t;
                if (info != null && !TextUtils.isEmpty(info.getAaNo())) {
                    String fName = info.getUserName();
                    boolean isContains = false;
                    if (!TextUtils.isEmpty(fName)) {
                        isContains = fName.contains(filterStr);
                    }
                    if (!isContains) {
                        String proverId = (info.getAaNo() == null ? "" : info.getAaNo());
                        isContains = proverId.contains(filterStr);
                        String nickName = info.getNickName();
                        if (!isContains && !TextUtils.isEmpty(nickName)) {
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
     * Finds a contact by guid, skipping the fixed rows and the headers; it returns -1 when the
     * contact is no longer in the list, for example after the list was rebuilt while a request was
     * in flight.
     */
    private int indexOfContact(CtsInfo info) {
        for (int i = 2; i < mDataList.size(); i++) {
            SectionDataProvider<CtsInfo> item = mDataList.get(i);
            if (!item.isHeader && item.t != null && TextUtils.equals(item.t.getGuid(), info.getGuid())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onTouch() {
    }

    /**
     * Binds the two fixed rows; the count badge shows only on the guid "0" row and only when the
     * count is above 0.
     */
    class HeadViewHolder extends BaseSectionViewHolder<CtsInfo> {

        private final TextView mNameText;
        private ImageView mHeadImage;
        private TextView mNumberText;

        public HeadViewHolder(View itemView) {
            super(itemView);
            mNameText = (TextView) itemView.findViewById(R.id.name_label);
            mNumberText = (TextView) itemView.findViewById(R.id.num_label);
            mHeadImage = (ImageView) itemView.findViewById(R.id.head_image);
        }

        @Override
        public void onBind(CtsInfo ctsInfo) {
            mHeadImage.setImageResource(ctsInfo.getResId());
            mNameText.setText(ctsInfo.getUserName());
            if ("0".equals(ctsInfo.getGuid())) {
                if (ctsInfo.getNewNum() > 0) {
                    mNumberText.setText(ctsInfo.getNewNum() + "");
                    mNumberText.setVisibility(View.VISIBLE);
                } else {
                    mNumberText.setVisibility(View.GONE);
                }
            } else {
                mNumberText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Position 0 opens the new-friend list and position 1 opens the group list, matching
            // the order in which initData adds the rows.
            switch (position) {
                case 0:
                    startActivity(new Intent(getActivity(), NewFriendListActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(getActivity(), GroupListActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds contact rows and handles their taps and long presses.
     */
    class ViewHolder extends BaseSectionViewHolder<CtsInfo> {

        private final TextView mNameText;
        private ImageView mHeadImage;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The adapter position is read at press time, so it reflects any rows removed
                    // since this holder was bound.
                    onItemLongClick(v, getAdapterPosition());
                    return true;
                }
            });
            mNameText = (TextView) itemView.findViewById(R.id.mNickNameText);
            mHeadImage = (ImageView) itemView.findViewById(R.id.mHeadImage);
        }

        @Override
        public void onBind(CtsInfo ctsInfo) {
            // Contacts without a head URL show the default round image instead of calling
            // ImageLoader.
            String name = ctsInfo.getScreenName();
            mNameText.setText(name);
            if (TextUtils.isEmpty(ctsInfo.getHeadUrl())) {
                mHeadImage.setImageResource(R.drawable.ic_default_image_round);
            } else {
                ImageLoader.getInstance().displayImage(ctsInfo.getHeadUrl(), mHeadImage, Constants.defaultRoundOptions);
            }
        }

        @Override
        public void onItemClick(View view, final int position) {
            // The position indexes mDataList directly, since list rows and data rows line up one
            // to one.
            SectionDataProvider dataProvider = mDataList.get(position);
            CtsInfo ctsInfo = (CtsInfo) dataProvider.t;
            if (ctsInfo != null) {
                Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
                intent.putExtra("key_cts_info", ctsInfo);
                intent.putExtra("intent_flag", 1);
                startActivity(intent);
            }
        }

        /**
         * The contact whose guid equals Constants.TARGET_ID_ANTUSHENG gets no dialog; for others,
         * confirming deletes using the position captured at the long press.
         */
        private void onItemLongClick(View view, final int position) {
            SectionDataProvider dataProvider = mDataList.get(position);
            final CtsInfo ctsInfo = (CtsInfo) dataProvider.t;
            if (!Constants.TARGET_ID_ANTUSHENG.equals(ctsInfo.getGuid())) {
                new CommonDialog(getContext(), "解除好友关系", "确认要解除吗？",
                    new CommonDialog.OnDialogBtnClick() {
                        @Override
                        public void confirmClick() {
                            deleteFriend(position);
                        }

                        @Override
                        public void cancelClick() {

                        }
                    }).show();
            }
        }

        /**
         * Returns early for contacts without an AaNo. Otherwise it sends request 24 with the user
         * id and friendId; on success it finds the row again by guid, because the position may
         * have moved while the request was in flight.
         */
        private void deleteFriend(final int position) {
            SectionDataProvider<CtsInfo> data = mDataList.get(position);
            final CtsInfo info = data.t;
            if (info == null || TextUtils.isEmpty(info.getAaNo())) {
                return;
            }

            JSONObject json = new JSONObject();
            try {
                json.put("uid", MyPubCache.getInstance().getUserId());
                json.put("friendId", info.getFriendId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = RequestHelper.getRequest(24, json);
            request.setCallback(new AtsJsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Contacts start at index 3, after the two fixed rows and the first header, so
                    // index - 1 always exists here. When the removed contact is the only one in
                    // its section, meaning the row before it is a header and the row after is a
                    // header or the end of the list, that header is removed too.
                    int index = indexOfContact(info);
                    if (index >= 0) {
                        SectionDataProvider<CtsInfo> preData = mDataList.get(index - 1);
                        boolean nextIsHeader;
                        if (index == mDataList.size() - 1) {
                            nextIsHeader = true;
                        } else {
                            SectionDataProvider<CtsInfo> nextData = mDataList.get(index + 1);
                            nextIsHeader = nextData.isHeader;
                        }

                        // The contact is removed first, so the header that sits just before it is
                        // still at index - 1 when it is removed.
                        mDataList.remove(index);
                        if (preData.isHeader && nextIsHeader) {
                            mDataList.remove(index - 1);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Local and IM cleanup runs even when the row was not found, so stored data is
                    // removed either way; the IM block-list result is only logged.
                    CtsInfoDAO.getInstance().delete(info);
                    ConversationDao.getInstance().
                        deleteByGuid(MyPubCache.getInstance().getUserId(), info.getGuid());

                    IMManager.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, info.getGuid());
                    IMManager.getInstance().addBlackList(info.getGuid(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Trace.d("addToBlacklist success");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Trace.d("addToBlacklist fail");
                        }
                    });
                }

                @Override
                public void onFailure(AppException e) {
                    Trace.e("+++++++++++++++" + e.getMessage());
                }
            });
            // Tags the request with this holder's toString.
            request.setTag(this.toString());
            RequestManager.getInstance().performRequest(request);
        }
    }

    // 搜索结果列表适配器
    public class LinkmanAdapter<T> extends BaseAdapter {

        /**
         * mDataList may be null; getCount treats null as empty, and setmDataList replaces the list
         * and redraws.
         */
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
            // Has no null guard; it is only reached for positions below getCount, which is 0 when
            // the list is null.
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * One shared holder field is reassigned on every getView call; it always points at the
         * holder of the row being bound.
         */
        public LinkmanAdapter<T>.ViewHolder mViewHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when there is no view to recycle, and its holder is kept
            // in the view's tag for reuse.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, null);
                mViewHolder.mNickName = (TextView) convertView.findViewById(R.id.mNickNameText);
                mViewHolder.mHeadImage = (ImageView) convertView.findViewById(R.id.mHeadImage);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // 显示数据
            CtsInfo info = (CtsInfo) mDataList.get(position);
            String name = "";
            if (info != null) {
                name = info.getNickName();
                if (TextUtils.isEmpty(name)) {
                    name = info.getUserName();
                }
                mViewHolder.mNickName.setText(name);
                ImageLoader.getInstance().displayImage(info.getHeadUrl(), mViewHolder.mHeadImage, Constants.defaultRoundOptions);
            }
            return convertView;
        }

        /**
         * Keeps the two row views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView mNickName;
            private ImageView mHeadImage;
        }

        public ArrayList<T> getmDataList() {

            return mDataList;
        }

        /**
         * Passing null clears the results, since getCount then returns 0.
         */
        public void setmDataList(ArrayList<T> mDataList) {

            this.mDataList = mDataList;
            notifyDataSetChanged();
        }
    }
}
