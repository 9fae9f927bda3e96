/*
 * Runs a find-friends screen: a list whose first entry is an empty CtsInfo bound to a header row,
 * followed by users loaded from the server. Each refresh calls queryUserList, which resets the
 * list to the header and appends the results. Tapping the header opens a full-screen search
 * dialog; typing shows a row that echoes the text, and tapping that row runs searchUser, which
 * replaces the list and closes the dialog when it gets results. Tapping a user row opens
 * FriendDetailActivity, while its button calls addFriend, which removes the row once the server
 * accepts the request.
 */
package com.ray.antush.contacts;

import android.app.Dialog;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.ListModel;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mDataList, adapter and recyclerView come from BaseListActivity; each method that rebuilds
 * mDataList re-adds an empty CtsInfo at index 0 so the header row keeps its position.
 */
public class FindUserListActivity extends BaseListActivity<CtsInfo> {

    /**
     * View type values returned by getDataViewType and checked in getDataHolder: 0 for the header,
     * 1 for user rows.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_PHONE = 1;
    private final int VIEW_TYPE_ADDIBLE = 2;

    private ImageView mClearImage, mBackImage;
    private EditText mSearchEdt;
    private TextView mSearchText, mAanoText;
    private RelativeLayout mSearchLayout;
    private ProgressBar progressBar;

    private Dialog mSearchDialog;
    private InputMethodManager inputMethodManager;
    /**
     * Stops searchUser from sending overlapping requests; set when a search is sent and cleared in
     * both of its callbacks.
     */
    boolean isSearch = false;

    @Override
    protected void setUpData() {
        super.setUpData();

        // The header entry is added before any data so position 0 is bound to HeaderViewHolder
        // from the start.
        mDataList = new ArrayList<>();
        mDataList.add(new CtsInfo());

        recyclerView.setRefreshing();
    }

    @Override
    protected void setUpView() {
        super.setUpView();

        // Kept for search_Anan_Friends, which uses it to bring up the soft keyboard with the
        // dialog.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setUpTitle(R.string.mFindFriendTitle);
    }

    @Override
    public void onRefresh(int mode) {
        // Each refresh loads the default list with type -1 and an empty key, unlike the type 0
        // keyword search in searchUser; mode is passed through so both callbacks can end this
        // refresh.
        queryUserList(-1, "", mode);
    }

    @Override
    protected BaseViewHolder getDataHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        View view;

        // Only the header type gets the header layout; every other type shares the list item
        // layout and ViewHolder.
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_friend_header_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_friend_list_item, parent, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }

    /**
     * The position is compared with the constant's value 0, so only position 0 is the header, and
     * position 3, for example, returns VIEW_TYPE_PHONE.
     */
    @Override
    protected int getDataViewType(int position) {
        // the first item is always the search header
        if (position == VIEW_TYPE_HEADER) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_PHONE;
        }
    }

    /**
     * Binds nothing; the header row exists so a tap on it opens the search dialog.
     */
    class HeaderViewHolder extends BaseViewHolder<CtsInfo> {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(CtsInfo ctsInfo) {

        }

        @Override
        public void onItemClick(View view, int position) {

            search_Anan_Friends();
        }
    }

    /**
     * Row for one user showing name, number and avatar, with a button that sends an add request
     * for that user.
     */
    class ViewHolder extends BaseViewHolder<CtsInfo> {

        private ImageView mHeadImage;
        private TextView mNameText;
        private TextView mAanoText;
        private Button mAcceptBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            mHeadImage = (ImageView) itemView.findViewById(R.id.mHeadImage);
            mNameText = (TextView) itemView.findViewById(R.id.mNameText);
            mAanoText = (TextView) itemView.findViewById(R.id.mAanoText);
            mAcceptBtn = (Button) itemView.findViewById(R.id.mAcceptBtn);
        }

        @Override
        public void onBind(final CtsInfo ctsInfo) {

            mNameText.setText(ctsInfo.getUserName());
            mAanoText.setText(ctsInfo.getAaNo());
            // The avatar is loaded asynchronously with the shared round-image options from
            // Constants.
            ImageLoader.getInstance().displayImage(ctsInfo.getHeadUrl(), mHeadImage, Constants.defaultRoundOptions);

            // A new listener is set on each bind so a recycled row always acts on the CtsInfo it
            // currently shows.
            mAcceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFriend(ctsInfo);
                }
            });
        }

        @Override
        public void onItemClick(View view, int position) {

            // position indexes mDataList directly, and that list holds the header at 0, so user
            // rows start at index 1.
            CtsInfo ctsInfo = mDataList.get(position);
            if (ctsInfo != null) {
                // A missing status is filled in as "-5" before the object is sent on, which also
                // changes the entry held in mDataList.
                if (ctsInfo.getStatus() == null) {
                    ctsInfo.setStatus("-5");
                }
                // FriendDetailActivity receives the user under key_cts_info along with intent_flag
                // 1.
                Intent intent = new Intent(FindUserListActivity.this, FriendDetailActivity.class);
                intent.putExtra("key_cts_info", ctsInfo);
                intent.putExtra("intent_flag", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds a JSON body (uid from MyPubCache, key, type, page 1 with up to 50 entries) and sends
     * it as request 35. The list shrinks to just the header before the request goes out, so old
     * rows vanish at once, and results are appended after the header on success.
     */
    public void queryUserList(int type, String key, final int mode) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", MyPubCache.getInstance().getUserId());
            json.put("key", key);
            json.put("type", type);
            json.put("pageno", 1);
            json.put("pagesize", 50);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDataList.clear();
        mDataList.add(new CtsInfo());
        adapter.notifyDataSetChanged();

        Request request = RequestHelper.getRequest(35, json);
        request.setCallback(new AtsJsonCallback<ListModel<CtsInfo>>() {
            @Override
            public void onSuccess(ListModel<CtsInfo> listModel) {

                recyclerView.onRefreshCompleted(mode);
                // A null model leaves only the header row in place.
                if (listModel != null) {
                    mDataList.addAll(listModel.getList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Trace.e("load friend fail " + e.getMessage());
                recyclerView.onRefreshCompleted(mode);
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Sends request 21 with the user's AaNo as tel and type 1. On success it shows a toast, drops
     * the row and asks IMManager to remove the user's guid from the blacklist; on failure it only
     * logs, and the row stays.
     */
    private void addFriend(final CtsInfo ctsInfo) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", MyPubCache.getInstance().getUserId());
            json.put("tel", ctsInfo.getAaNo());
            json.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = RequestHelper.getRequest(21, json);
        request.setCallback(new AtsJsonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                showToast("发送邀请成功");

                // indexOf finds the row by equality; when it is found, notifyItemRemoved updates
                // just that row instead of redrawing the whole list.
                int idx = mDataList.indexOf(ctsInfo);
                if (idx == -1) {
                    mDataList.remove(ctsInfo);
                    adapter.notifyDataSetChanged();

                } else {
                    mDataList.remove(idx);
                    adapter.notifyItemRemoved(idx);
                }
                // The blacklist result is only traced; neither outcome changes the list.
                IMManager.getInstance().removeFromBlacklist(ctsInfo.getGuid(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        Trace.d("removeFromBlacklist success");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Trace.d("removeFromBlacklist error");

                    }
                });
            }

            @Override
            public void onFailure(AppException e) {
                Trace.e("+++++++++++++++" + e.getMessage());
            }
        });

        // Only this request is tagged with the activity's toString value; the requests in
        // queryUserList and searchUser carry no tag.
        request.setTag(this.toString());
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Each tap on the header builds a new dialog and reassigns mSearchDialog and the view fields
     * to views inside it, so MyClick and searchUser always act on the latest dialog.
     */
    private void search_Anan_Friends() {

        LayoutInflater inflater = getLayoutInflater();
        mSearchDialog = new Dialog(this, R.style.first_HalfScreen);
        View view = inflater.inflate(R.layout.dialog_friend_search_name, (ViewGroup) findViewById(R.id.dialog));
        view.findFocus();
        mSearchDialog.setContentView(view);

        Window window = mSearchDialog.getWindow();
        // Asks for the keyboard to be visible once the dialog window takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        inputMethodManager.showSoftInput(view, 0);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        window.setGravity(Gravity.FILL);
        mSearchDialog.show();

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mSearchDialog.getWindow().getAttributes();
        // The size is set after show(): width and height take the default display's dimensions so
        // the dialog covers the whole screen.
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        mSearchDialog.getWindow().setAttributes(lp);

        mBackImage = (ImageView) mSearchDialog.findViewById(R.id.mBackImage);
        mSearchEdt = (EditText) mSearchDialog.findViewById(R.id.mSearchEdt);
        mSearchEdt.setHint(getResources().getString(R.string.mSearchFriendLabel));

        mClearImage = (ImageView) mSearchDialog.findViewById(R.id.mClearImage);
        mSearchLayout = (RelativeLayout) mSearchDialog.findViewById(R.id.mSearchLayout);
        mAanoText = (TextView) mSearchDialog.findViewById(R.id.mAanoText);
        progressBar = (ProgressBar) mSearchDialog.findViewById(R.id.mProgressBar);

        mBackImage.setOnClickListener(new MyClick());
        mClearImage.setOnClickListener(new MyClick());
        mSearchLayout.setOnClickListener(new MyClick());

        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Works on the raw text, so a single space still shows the clear icon until
                // afterTextChanged runs.
                int length = charSequence.toString().length();
                if (length == 0) {
                    mClearImage.setVisibility(View.GONE);
                } else {
                    mClearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // afterTextChanged decides visibility from the trimmed text and overrides
                // onTextChanged; input of "  " ends with both the clear icon and the search row
                // hidden.
                String anan = mSearchEdt.getText().toString().trim();
                int length = anan.length();
                if (length == 0) {
                    mClearImage.setVisibility(View.GONE);
                    mSearchLayout.setVisibility(View.GONE);
                } else {
                    mClearImage.setVisibility(View.VISIBLE);
                    mSearchLayout.setVisibility(View.VISIBLE);
                }
                // The search row echoes the trimmed text, which is the same key MyClick sends to
                // searchUser.
                mAanoText.setText(anan);
            }
        });
    }

    /**
     * One listener class handles the dialog's back, clear and search-row views by id; each view
     * gets its own instance, and they share no state.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.mClearImage:
                    // Setting empty text also fires the TextWatcher; the explicit hides give the
                    // same end state either way.
                    mSearchEdt.setText("");
                    mClearImage.setVisibility(View.GONE);
                    mSearchLayout.setVisibility(View.GONE);
                    break;
                case R.id.mSearchLayout:
                    String searchKey = mSearchEdt.getText().toString().trim();
                    // An empty or whitespace-only key is ignored, so tapping the row then does
                    // nothing.
                    if (!TextUtils.isEmpty(searchKey)) {
                        mClearImage.setVisibility(View.VISIBLE);
                        searchUser(searchKey);
                    }
                    break;
                case R.id.mBackImage:
                    mSearchDialog.dismiss();
                    break;
            }
        }
    }


    /**
     * Keyword search using the same request 35 as queryUserList, but with type 0 and a page size
     * of 30. While a request is pending, isSearch makes further calls return at once, and the
     * progress bar stays visible. The list is reset to the header right away, so a search that
     * finds nothing leaves only the header row.
     */
    private void searchUser(String name) {

        if (!isSearch) {
            if (!TextUtils.isEmpty(name)) {

                isSearch = true;
                progressBar.setVisibility(View.VISIBLE);

                JSONObject json = new JSONObject();
                try {
                    json.put("uid", MyPubCache.getInstance().getUserId());
                    json.put("key", name);
                    json.put("type", 0);
                    json.put("pageno", 1);
                    json.put("pagesize", 30);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mDataList.clear();
                mDataList.add(new CtsInfo());
                adapter.notifyDataSetChanged();

                Request request = RequestHelper.getRequest(35, json);
                request.setCallback(new AtsJsonCallback<ListModel<CtsInfo>>() {
                    @Override
                    public void onSuccess(ListModel<CtsInfo> ctsInfoListModel) {
                        isSearch = false;
                        progressBar.setVisibility(View.GONE);

                        // Only a non-empty result list is added and closes the dialog; a null
                        // model, a null list or an empty list shows a toast and keeps the dialog
                        // open for another try.
                        if (ctsInfoListModel != null && ctsInfoListModel.getList() != null && !ctsInfoListModel.getList().isEmpty()) {
                            mDataList.addAll(ctsInfoListModel.getList());
                            adapter.notifyDataSetChanged();
                        } else {

                            showToast("没有搜索到安图党");
                            return;
                        }
                        mSearchDialog.dismiss();
                    }

                    @Override
                    public void onFailure(AppException e) {

                        // Failure also clears isSearch and hides the progress bar, so the user can
                        // search again.
                        isSearch = false;
                        progressBar.setVisibility(View.GONE);
                        Trace.e("load friend fail " + e.getMessage());
                        showToast("没有搜索到安图党");
                    }
                });
                RequestManager.getInstance().performRequest(request);
            }
        }
    }

}
