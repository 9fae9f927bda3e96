/*
 * Shows the user's phone address book as a friend-finding list and lets the user invite, add or
 * search for people. setUpData puts an empty header row at index 0. getPhoneContactList then reads
 * the phone contacts and places numbers PhoneContactDAO already knows right away. It sends unknown
 * numbers to the server in batches through checkTelStatus, whose later replies are placed by the
 * same rules. Both paths share mDataList and the cursors addPosition and waitPosition, which keep
 * addable rows first, waiting rows next and the rest last. getDataViewType picks a row layout from
 * each status, and tapping the header opens a full-screen dialog that looks users up by an 8-digit
 * number.
 */
package com.ray.antush.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.PhoneContactDAO;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.PhoneContact;
import com.ray.antush.model.PhoneModel;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.core.util.GsonUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are PhoneContact objects whose status picks both the layout and the button: -5 can be
 * added, -1 and 0 wait for verification, 1 is already a friend, and -9 gets an SMS invite.
 */
public class PhoneContactListActivity extends BaseListActivity<PhoneContact> {

    /**
     * Built once when the activity object is created, so MyPubCache must already hold a logged-in
     * user; the text embeds that user's number and becomes the SMS body in sendInvite.
     */
    private final String SEND_INVITE_MESSAGE_TEXT = "我在安图生，安安号：" + MyPubCache.getInstance().getUser().getAaNo() + "，快来和我一起分享更多的秘密！http://www.invite.example/";

    /**
     * View type codes returned by getDataViewType and read by getDataHolder to choose the row
     * layout and holder class.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_PHONE = 1;
    private final int VIEW_TYPE_ADDIBLE = 2;

    //用于查询电话簿的字段
    String[] projection_high = {
            "display_name",                             //联系人的显示名称
            "data1",                                    //联系人的电话号码
            "sort_key",                                 //排序关键字
            "contact_last_updated_timestamp"         //联系人数据信息最后的更新时间
    };

    /**
     * Same columns as projection_high except the last one, used below SDK 18; the order matters
     * because getPhoneContactList reads the values by index 0 to 3.
     */
    String[] projection_low = {
            "display_name",                             //联系人的显示名称
            "data1",                                    //联系人的电话号码
            "sort_key",                                 //排序关键字
            "contact_status_ts"                      //联系人数据信息最后的更新时间
    };

    /**
     * Insertion cursors into mDataList: the next addable (-5) contact goes at addPosition, which
     * starts at 1 just after the header, and the next waiting (-1 or 0) contact goes at
     * addPosition + waitPosition. Example: from [header], adding -5 A gives [header, A] with
     * addPosition 2; a waiting W goes to index 2 and waitPosition becomes 1; a second -5 B also
     * goes to index 2, giving [header, A, B, W].
     */
    int addPosition = 1;
    int waitPosition = 0;


    @Override
    protected void setUpData() {
        super.setUpData();
        // The empty PhoneContact fills the header's slot at index 0, so list positions and
        // mDataList indexes line up; getDataViewType never reads it because position 0 always maps
        // to the header.
        mDataList = new ArrayList<>();
        mDataList.add(new PhoneContact());
        getPhoneContactList(this);
        // Redraws with the contacts placed from the local cache; contacts sent to the server show
        // up later, when checkTelStatus gets its replies.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setUpView() {
        super.setUpView();

        // Kept for search_Anan_Friends, which uses it to raise the keyboard, so the search dialog
        // must not open before this runs.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setUpTitle(R.string.mAddFriendTitle);
    }

    @Override
    protected BaseViewHolder getDataHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holer;
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_contact_header_item, parent, false);
            holer = new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_ADDIBLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_contact_add_item, parent, false);
            holer = new AddibleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_contact_list_activity_item, parent, false);
            holer = new ViewHolder(view);
        }
        return holer;
    }

    /**
     * Position 0 is always the header. Any other row uses the invite layout when its contact is
     * null or has status -9, and the addable layout otherwise, so statuses -5, -1, 0 and 1 all go
     * to AddibleViewHolder.
     */
    @Override
    protected int getDataViewType(int position) {
        int temp = VIEW_TYPE_PHONE;
        if (position == 0) {
            temp = VIEW_TYPE_HEADER;
        } else {

            PhoneContact contact = mDataList.get(position);
            if (contact != null && contact.getStatus() != -9) {
                temp = VIEW_TYPE_ADDIBLE;
            }

        }
        return temp;
    }

    /**
     * Reads every phone-number row in sort_key order, and each number has one of three outcomes.
     * It is skipped if Utils.checkPhoneNumber leaves it empty or it was already seen. It is placed
     * at once if PhoneContactDAO has a record for it. Otherwise it is queued for a server check.
     * Any exception stops the scan and is printed, and the cursor is still closed in finally.
     */
    public void getPhoneContactList(Context context) {
        Cursor cursor = null;

        try {

            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            // Picks the last-update column name that the running SDK level provides.
            String[] projection = projection_high;
//android 4.3以下版本
            if (Build.VERSION.SDK_INT < 18) {
                projection = projection_low;
            }
//获取到的联系人存在Cursor中

            cursor = context.getContentResolver().query(uri, projection, null, null, "sort_key");

            int contactsCount = cursor.getCount();
//游标移至第一位
            cursor.moveToFirst();
            // The loop counts rows instead of testing moveToNext; j runs from 1 to contactsCount,
            // so an empty cursor skips the loop.
            int j = 1;
//用于上传后台
            ArrayList<PhoneModel> tels = new ArrayList<>();
            // Seeded with the user's own number so it is never listed, then used to drop repeated
            // numbers, since the same number can appear on several rows; the first row in sort_key
            // order wins.
            HashSet<String> telSet = new HashSet<>();

            telSet.add(MyPubCache.getInstance().getUser().getTel());
//从游标中获取联系人的姓名和电话
            while (j <= contactsCount) {
                String contactName = cursor.getString(0);
                String phoneNumber = cursor.getString(1);
                String sortKey = cursor.getString(2);
                long updateDate = cursor.getLong(3);
                phoneNumber = Utils.checkPhoneNumber(phoneNumber);
                Trace.d(":" + phoneNumber + ":");
                if (!TextUtils.isEmpty(phoneNumber) && !telSet.contains(phoneNumber)) {
                    telSet.add(phoneNumber);
                    // A non-null record means the number was checked before; its stored status
                    // decides where it goes, and status 1 (already a friend) is left out of the
                    // list.
                    PhoneContact phoneContact = PhoneContactDAO.getInstance().getPhoneStatus(phoneNumber);
                    if (phoneContact != null) {
                        // 可添加的排在最前，等待验证的紧随其后，其余追加到末尾
                        switch (phoneContact.getStatus()) {
                            case 1:
                                break;
                            case -1:
                            case 0:
                                mDataList.add(addPosition + waitPosition, phoneContact);
                                waitPosition++;
                                break;
                            case -5:
                                mDataList.add(addPosition, phoneContact);
                                addPosition++;
                                break;
                            default:
                                mDataList.add(phoneContact);
                                break;
                        }
                    } else {
                        PhoneContact contact = new PhoneContact();
                        contact.setContactName(contactName);
                        contact.setTel(phoneNumber);
                        tels.add(new PhoneModel(contactName, phoneNumber));

                        Trace.d(contact.toString());
                        // Sends a batch each time 50 unknown numbers have collected, then starts a
                        // fresh list for the next batch.
                        if (tels.size() % 50 == 0) {

                            checkTelStatus(tels);

                            tels = new ArrayList<>();
                        }

                    }
                }

                cursor.moveToNext();
                j += 1;
            }
            // Sends what is left after the last full batch. Example: 120 unknown numbers send 50
            // and 50 inside the loop and 20 here; with exactly 100, or with none, the remainder is
            // 0 and nothing more is sent.
            if (tels.size() % 50 != 0) {
                checkTelStatus(tels);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks the server, as request type 29, for the status of each number in tels, sending the user
     * id and the list as JSON. Each batch's reply is handled on its own, so with several batches
     * the rows are inserted in the order the replies arrive.
     */
    public void checkTelStatus(ArrayList<PhoneModel> tels) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", MyPubCache.getInstance().getUserId());
        map.put("tels", tels);


        String json = GsonUtil.toJson(map);
        Request request = RequestHelper.getRequest(29, json);
        request.setCallback(new AtsJsonCallback<HashMap<String, ArrayList<PhoneContact>>>() {
            @Override
            public HashMap<String, ArrayList<PhoneContact>> postRequest(HashMap<String, ArrayList<PhoneContact>> objectHashMap) {
                // Saves the returned contacts through PhoneContactDAO under the current user id,
                // then returns the map unchanged.
                ArrayList<PhoneContact> list = objectHashMap.get("list");

                PhoneContactDAO.getInstance().batchSavePhoneContact(MyPubCache.getInstance().getUserId(), list);

                return objectHashMap;
            }

            @Override
            public void onSuccess(HashMap<String, ArrayList<PhoneContact>> objectHashMap) {
                ArrayList<PhoneContact> list = objectHashMap.get("list");


                // Places each returned contact with the same status rules and the same shared
                // cursors as getPhoneContactList, so a batch that arrives later still lands in the
                // right block; a missing or empty list changes nothing and skips the redraw.
                if (list != null && list.size() > 0) {
                    for (PhoneContact contact : list) {
                        if (contact != null) {
                            switch (contact.getStatus()) {
                                case 1:
                                    break;
                                case -1:
                                case 0:
                                    mDataList.add(addPosition + waitPosition, contact);
                                    waitPosition++;
                                    break;

                                case -5:
                                    mDataList.add(addPosition, contact);
                                    addPosition++;
                                    break;
                                default:
                                    mDataList.add(contact);
                                    break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(AppException error) {
                // A failed batch is only logged, so its numbers do not appear in the list during
                // this visit.
                Trace.e("CHECK_CONTACT_STATUS" + error.getMessage());
            }
        });
        // Tags the request with this activity's toString, as addFriend and searchUser also do, so
        // all requests from this screen share one tag.
        request.setTag(toString());
        RequestManager.getInstance().performRequest(request);

    }

    /**
     * 发送短信
     */
    private void sendInvite(PhoneContact phoneContact) {
        // Opens the SMS app addressed to the contact's number with SEND_INVITE_MESSAGE_TEXT filled
        // in; nothing happens when the contact or its number is missing.
        if (phoneContact != null && !TextUtils.isEmpty(phoneContact.getTel())) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneContact.getTel()));
            intent.putExtra("sms_body", SEND_INVITE_MESSAGE_TEXT);
            startActivity(intent);
        }
    }

    /**
     * 申请好友
     */
    private void addFriend(final PhoneContact contact) {
        if (contact != null && !TextUtils.isEmpty(contact.getTel())) {
            // Builds request type 21 with uid, tel and type 0; if a put throws, the exception is
            // printed and the request is still sent with whatever fields were set.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", MyPubCache.getInstance().getUserId());
                jsonObject.put("tel", contact.getTel());
                jsonObject.put("type", 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(21, jsonObject);
            request.setCallback(new AtsJsonCallback<String>() {
                @Override
                public void onSuccess(String objectHashMap) {
                    Trace.d("ADD_FRIEND");
                    // Marks the contact as waiting (0) in memory, so the redraw shows 等待验证 on its
                    // current row without moving it, then stores that status through the DAO.
                    contact.setStatus(0);
                    adapter.notifyDataSetChanged();
                    PhoneContactDAO.getInstance().addOrUpdate(contact);

                    // Also takes the contact's guid off the IM blacklist; either outcome is only
                    // logged.
                    IMManager.getInstance().removeFromBlacklist(contact.getGuid(), new RongIMClient.OperationCallback() {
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
                public void onFailure(AppException error) {
                    Trace.e("+++++++++++++++" + error.getMessage());
                }
            });

            request.setTag(PhoneContactListActivity.this.toString());
            RequestManager.getInstance().performRequest(request);
        }
    }


    /**
     * 搜索安图生好友对话框
     **/
    private Dialog mSearchDialog;        /**搜索等对话框**/
    private EditText mSearchEdt;        /**搜索输入框**/
    private ImageView mBackImage;        /**返回**/
    private ImageView mClearImage;        /**清空**/
    public ListView mSearchListView;

    /**
     * Builds a new full-screen dialog on each call and rebinds the search fields to its views;
     * after show, the window is resized to the display's width and height.
     */
    private void search_Anan_Friends() {

        LayoutInflater inflater = getLayoutInflater();
        mSearchDialog = new Dialog(this, R.style.first_HalfScreen);
        View view = inflater.inflate(R.layout.dialog_friend_search_aano, (ViewGroup) findViewById(R.id.dialog));
        view.findFocus();
        mSearchDialog.setContentView(view);
        Window window = mSearchDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        inputMethodManager.showSoftInput(view, 0);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        window.setGravity(Gravity.FILL);
        mSearchDialog.show();
        //自定义dialog铺满屏幕
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = mSearchDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕
        p.height = d.getHeight();    //高度设置为屏幕
        mSearchDialog.getWindow().setAttributes(p);     //设置生效
        mBackImage = (ImageView) mSearchDialog.findViewById(R.id.mBackImage);
        mSearchEdt = (EditText) mSearchDialog.findViewById(R.id.mSearchEdt);
        mSearchEdt.setHint(getResources().getString(R.string.mFriendAanoSearchLabel));
        // Digits only, at most 8 characters, which matches the exact length MyClick requires
        // before it searches.
        mSearchEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mSearchEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        mClearImage = (ImageView) mSearchDialog.findViewById(R.id.mClearImage);
        mSearchListView = (ListView) mSearchDialog.findViewById(R.id.mSearchListView);
        mSearchLayout = (RelativeLayout) mSearchDialog.findViewById(R.id.mSearchLayout);
        mAanoText = (TextView) mSearchDialog.findViewById(R.id.mAanoText);

        mBackImage.setOnClickListener(new MyClick());
        mClearImage.setOnClickListener(new MyClick());
        mSearchLayout.setOnClickListener(new MyClick());
        /**搜索栏文字变化**/
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            // Toggles the clear button on the raw text, so text made only of spaces still shows it
            // here.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().length() == 0) {
                    mClearImage.setVisibility(View.GONE);
                } else {
                    mClearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // An empty trimmed text shows mSearchListView. Any other text hides it and shows
            // mSearchLayout, whose mAanoText repeats the typed number as the row to tap. Text made
            // only of spaces counts as empty here, unlike in onTextChanged above.
            @Override
            public void afterTextChanged(Editable s) {
                String anan = mSearchEdt.getText().toString().trim();
                if (anan.length() == 0) {
                    mClearImage.setVisibility(View.GONE);
                    mSearchListView.setVisibility(View.VISIBLE);
                    mSearchLayout.setVisibility(View.GONE);
                } else {
                    mClearImage.setVisibility(View.VISIBLE);
                    mSearchListView.setVisibility(View.GONE);
                    mSearchLayout.setVisibility(View.VISIBLE);
                }
                mAanoText.setText(anan);
            }
        });

    }

    private RelativeLayout mSearchLayout;        /**搜索**/
    private TextView mAanoText;
    private InputMethodManager inputMethodManager;

    /**
     * One listener class shared by the back, clear and search-row views, which dispatches on the
     * view id.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBackImage:
                    mSearchDialog.dismiss();
                    break;
                case R.id.mClearImage:
                    mSearchEdt.setText("");
                    mClearImage.setVisibility(View.GONE);
                    mSearchListView.setVisibility(View.VISIBLE);
                    mSearchLayout.setVisibility(View.GONE);
                    break;
                case R.id.mSearchLayout:
                    String aaNo = mSearchEdt.getText().toString().trim();
                    if (!TextUtils.isEmpty(aaNo)) {
                        // Searches only when the trimmed number has exactly 8 digits; shorter
                        // input is ignored with no message.
                        if (aaNo.trim().length() == 8) {

                            mClearImage.setVisibility(View.VISIBLE);
                            searchUser(aaNo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends request type 31 with uid and aaNo. A reply with a non-empty guid opens
     * FriendDetailActivity with the result under "key_cts_info". A reply without one is only
     * logged, and a failed request shows the not-found alert.
     */
    private void searchUser(String aaNo) {
        if (!TextUtils.isEmpty(aaNo)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", MyPubCache.getInstance().getUserId());
                jsonObject.put("aaNo", aaNo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(31, jsonObject);
            request.setCallback(new AtsJsonCallback<CtsInfo>() {
                @Override
                public void onSuccess(CtsInfo ctsInfo) {
                    Trace.d("SEARCH_USER_BY_AANO");

                    if (ctsInfo != null && !TextUtils.isEmpty(ctsInfo.getGuid())) {
                        Intent intent = new Intent(PhoneContactListActivity.this, FriendDetailActivity.class);
                        intent.putExtra("key_cts_info", ctsInfo);
                        startActivity(intent);
                    } else {
                        Trace.e("用户不存在");
                    }
                }

                @Override
                public void onFailure(AppException error) {
                    Trace.e("用户不存在" + error.getMessage());
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhoneContactListActivity.this);
                    builder.setMessage(R.string.mNoUserHint);
                    builder.setTitle(R.string.mNoUserTitle);
                    builder.setPositiveButton(R.string.mNoUserKonw, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            request.setTag(PhoneContactListActivity.this.toString());
            RequestManager.getInstance().performRequest(request);
        }
    }

    /**
     * Row for phone-only contacts, which getDataViewType picks for status -9; its button then
     * sends an SMS invite. The other branches match AddibleViewHolder's button texts, and only -5
     * also attaches an add listener.
     */
    class ViewHolder extends BaseViewHolder<PhoneContact> {
        private final TextView mNameText;
        private final Button mOptBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameText = (TextView) itemView.findViewById(R.id.mNameText);
            mOptBtn = (Button) itemView.findViewById(R.id.mOptBtn);
        }

        @Override
        public void onBind(final PhoneContact contact) {

            mNameText.setText(contact.getContactName());
            Trace.d(contact.getContactName() + ":staus:" + contact.getStatus());
            switch (contact.getStatus()) {
                case -9:
                    mOptBtn.setText("邀请");
                    mOptBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendInvite(contact);
                        }
                    });
                    break;
                case -5:
                    mOptBtn.setText("添加");
                    mOptBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend(contact);
                        }
                    });
                    break;
                case -1:
                case 0:
                    mOptBtn.setText("等待验证");
                    break;
                case 1:
                    mOptBtn.setText("已是好友");
                    break;
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

    }

    /**
     * Fixed first row with no data to bind; tapping it opens the number search dialog.
     */
    class HeaderViewHolder extends BaseViewHolder<PhoneContact> {


        public HeaderViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void onBind(PhoneContact phoneContact) {

        }

        @Override
        public void onItemClick(View view, int position) {
            search_Anan_Friends();
        }
    }

    /**
     * Row for contacts that have an app account, showing the avatar and nickname plus the
     * phone-book name. The constructor saves the button's original background, text colors and
     * width limits, because the waiting case restyles the button and a reused holder must be reset
     * before each bind.
     */
    class AddibleViewHolder extends BaseViewHolder<PhoneContact> {
        private final ImageView mHeadImage;
        private final TextView mNameText;
        private final Button mOptBtn;
        private final TextView mPhoneNameText;
        private final Drawable mDefaultBackground;
        private final ColorStateList mDefaultTextColors;
        private final int mDefaultMinWidth;
        private final int mDefaultMaxWidth;

        public AddibleViewHolder(View itemView) {
            super(itemView);
            mHeadImage = (ImageView) itemView.findViewById(R.id.mHeadImage);
            mNameText = (TextView) itemView.findViewById(R.id.mNameText);
            mPhoneNameText = (TextView) itemView.findViewById(R.id.mPhoneNameText);
            mOptBtn = (Button) itemView.findViewById(R.id.mOptBtn);
            mDefaultBackground = mOptBtn.getBackground();
            mDefaultTextColors = mOptBtn.getTextColors();
            mDefaultMinWidth = mOptBtn.getMinWidth();
            mDefaultMaxWidth = mOptBtn.getMaxWidth();
        }

        @Override
        public void onBind(final PhoneContact contact) {
            if (contact != null) {
                ImageLoader.getInstance().displayImage(contact.getHeadUrl(), mHeadImage, Constants.defaultRoundOptions);
                mNameText.setText(contact.getNickName());
                mPhoneNameText.setText(getResources().getString(R.string.mPhoneContact) + contact.getContactName());
                Trace.d(contact.getContactName() + ":staus:" + contact.getStatus());
                // Restores the saved look first, so a holder that last showed a waiting row does
                // not keep the white background, purple text and fixed width on an addable or
                // friend row.
                mOptBtn.setBackgroundDrawable(mDefaultBackground);
                mOptBtn.setTextColor(mDefaultTextColors);
                mOptBtn.setMinWidth(mDefaultMinWidth);
                mOptBtn.setMaxWidth(mDefaultMaxWidth);
                switch (contact.getStatus()) {

                    case -5:
                        mOptBtn.setText("添加");
                        mOptBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addFriend(contact);
                            }
                        });
                        break;

                    case -1:
                    case 0:
                        // Removes any add listener left from an earlier bind, so a waiting row's
                        // button does nothing when tapped.
                        mOptBtn.setOnClickListener(null);
                        mOptBtn.setBackgroundResource(R.drawable.round_corner_text_white);
                        mOptBtn.setTextColor(getResources().getColor(R.color.purple));
                        mOptBtn.setWidth(100);
                        mOptBtn.setText("等待验证");
                        break;
                    case 1:
                        mOptBtn.setText("已是好友");
                        break;
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

}
