/*
 * Activity that builds a new group chat from the current user plus the contacts passed in its
 * launch intent, showing them in an editable grid where members can be removed or more can be
 * picked (10 at most). Setting a name redraws a generated round head image with the name's first
 * character. A photo from the camera or album is cropped and uploaded to Qiniu, which sets
 * headUrl. On confirm, exactly two members open a private chat instead, and more than two save the
 * group through request code 50, first uploading the generated head if no headUrl exists yet.
 * data_list, mList and memberIds hold the same members and are rebuilt together by getMemsId.
 */
package com.ray.antush.group;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.ray.antush.R;
import com.ray.antush.album.AlbumChooseLocalListActivity;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.ChooseContactActivity;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.QiniuManager;
import com.ray.antush.im.AtsHelperChatActivity;
import com.ray.antush.im.GroupChatActivity;
import com.ray.antush.im.PrivateChatActivity;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.GroupUserInfo;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.BitmapUtils;
import com.ray.core.util.DigitUtil;
import com.ray.core.util.GsonUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.dialog.SelectHeadPicDialog;
import com.ray.antush.widgets.dialog.SetNameDialog;
import com.ray.antush.widgets.grid.CPCellView;
import com.ray.antush.widgets.grid.CPGridAdapter;
import com.ray.antush.widgets.grid.CPGridView;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 
 * @Descrip 创建群activity
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private TextView setgroupname_tv, charclass_tv;
    private ImageView headpicure;
    private CPGridView grouomember_gv;

    /**
     * Members shown in the grid, with the current user always at index 0. The adapter holds this
     * same list, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<CtsInfo> data_list;
    /**
     * Last batch of contacts returned by the contact chooser.
     */
    private List<CtsInfo> addList = null;
    private ArrayList<GroupUserInfo> list = null;
    /**
     * Guids sent as the group's members; its length decides between private chat and group
     * creation.
     */
    private String[] memberIds = null;
    /**
     * Same guids as memberIds, passed to the chooser as already selected; its size enforces the
     * 10-member limit.
     */
    private ArrayList<String> mList;

    private GroupCreateAdapter groupDetailAdapter;

    /**
     * Decoded cropped photo shown as the head.
     */
    private Bitmap mBitmap = null;
    /**
     * Set only when a Qiniu upload completes OK; while empty, creatGroup uploads the generated
     * head first.
     */
    private String headUrl = null;// 头像地址
    /**
     * 70x70 generated round head, made in initHeadImage and redrawn with the name's first
     * character.
     */
    private Bitmap bitmapHead = null;
    /**
     * Canvas wrapping bitmapHead, reused by drawTextToHeadImage for every redraw.
     */
    private Canvas canvas = null;
    /**
     * Circle color picked once at random so later redraws keep the same color.
     */
    private int headColor;
    /**
     * JPEG bytes of the last head sent to Qiniu, either the cropped photo or the generated head.
     */
    byte[] data = null;
    /**
     * Time of the last accepted confirm, used for the 2000 ms debounce in creatGroup.
     */
    private long lastClickTime = 0;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_group_create, 1);

    }

    @Override
    protected void setUpView() {

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        headpicure = (ImageView) findViewById(R.id.headpicure);
        setgroupname_tv = (TextView) findViewById(R.id.setgroupname_tv);
        charclass_tv = (TextView) findViewById(R.id.charclass_tv);
        grouomember_gv = (CPGridView) findViewById(R.id.grouomember_gv);

        headpicure.setOnClickListener(this);
        setgroupname_tv.setOnClickListener(this);
        // Any touch going down on the scroll view takes the grid out of delete mode; returning
        // false still lets the scroll view scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        grouomember_gv.changeMode(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Must run after headpicure is found, since it sets the generated head on that view.
        initHeadImage();
    }

    @Override
    protected void setUpData() {

        // The list is reused if setUpData runs again, so old members never pile up.
        if (data_list == null) {
            data_list = new ArrayList<CtsInfo>();
        } else {
            data_list.clear();
        }
        // The launch intent must carry this extra, because addAll on a null list throws
        // NullPointerException.
        List<CtsInfo> list = (List<CtsInfo>) getIntent().getSerializableExtra(Constants.KEY_CHOOSE_CREATE_GROUP);

        // The current user is built from the cache and added first so it sits at index 0, where
        // deletion skips it.
        CtsInfo mCtsInfo = new CtsInfo();

        mCtsInfo.setAaNo(MyPubCache.getInstance().getUser().getAaNo());
        mCtsInfo.setHeadUrl(MyPubCache.getInstance().getUser().getHeadUrl());
        mCtsInfo.setNickName(MyPubCache.getInstance().getUser().getUserName());
        mCtsInfo.setGuid(MyPubCache.getInstance().getGuid());
        data_list.add(mCtsInfo);
        data_list.addAll(list);
        // For example the user plus 3 chosen contacts shows "4/10位成员".
        charclass_tv.setText(data_list.size() + "/10位成员");

        groupDetailAdapter = new GroupCreateAdapter(this, data_list);
        grouomember_gv.setGridAdapter(groupDetailAdapter);
        // Must run before any add click, since onAddBtnClick reads mList.
        getMemsId();
        grouomember_gv.setMode(2);
        /* 显示编辑状态 */

        grouomember_gv.setOnGridClickListener(new CPGridView.OnGridClickListener() {

            @Override
            public void onGridClick(boolean isDelete, int index) {
                // Index 0 is the current user and is never removed; after a delete the ids and
                // counter are rebuilt from data_list.
                if (index != 0 && isDelete) {
                    data_list.remove(index);
                    getMemsId();
                    charclass_tv.setText(data_list.size() + "/10位成员");
                    grouomember_gv.notifyDataSetChanged();
                }
            }

            @Override
            public void onAddBtnClick() {
                // mList counts the current user too, so with 10 entries the chooser is not opened.
                // The current ids go along so they show as selected, and the result comes back
                // under request code 10002.
                if (mList.size() < 10) {
                    Intent mIntents = new Intent(getApplicationContext(), ChooseContactActivity.class);
                    mIntents.putExtra("key_choose_contact_action", 1);
                    mIntents.putExtra("key_choose_contact_max_count", 10);
                    mIntents.putStringArrayListExtra("key_choose_contact_selected_user_ids", mList);
                    mIntents.putExtra(Constants.KEY_CREATE_GROUP_MAN_RESULT, 10002);
                    startActivityForResult(mIntents, 10002);
                } else {
                    showToast("群成员数已满，无法添加新成员");
                }
            }

        });
        grouomember_gv.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 头像
            case R.id.headpicure:
                setGroupHeadPic();
                break;
            // 昵称
            case R.id.setgroupname_tv:
                // The dialog starts with the name currently shown.
                SetNameDialog setNameDialog = new SetNameDialog(CreateGroupActivity.this, setgroupname_tv.getText()
                        .toString());
                setNameDialog.show();
                setNameDialog.setNameListener(new SetNameDialog.OnSetNameDialogBtnClick() {

                    @Override
                    public void ok(String text) {
                        if (TextUtils.isEmpty(text)) {
                            showToast("昵称不可为空");
                        } else {
                            setgroupname_tv.setText(text);
                            // Only the first character is drawn, e.g. "Team" draws "T"; the empty
                            // check above keeps substring in range.
                            drawTextToHeadImage(text.substring(0, 1));// 获取第一个字
                        }
                    }

                    @Override
                    public void cancle() {

                    }
                });
                break;
        }

    }

    @Override
    protected void setUpMenu(int menuId) {
        // The passed menuId is ignored and the create-group menu is always used.
        super.setUpMenu(R.menu.menu_finish_create_group);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // 确定按钮
        creatGroup();
        // Every menu item leads to creatGroup.
        return true;
    }

    // 选择图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is an album pick and 10001 a camera shot, and both go on to cropping; 3 is the crop
        // result; 10002 is the contact chooser's result.
        switch (requestCode) {
            case 2:
                if (data != null) {
                    Uri chooseLocalAlbum = data.getData();
                    startPhotoZoom(chooseLocalAlbum);
                }
                break;
            case 3:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case 10001:
                // Any result other than 0 (RESULT_CANCELED) means the camera wrote its picture.
                if (resultCode != 0) {
                    // Same file that takePicture passed as EXTRA_OUTPUT.
                    File picture = new File(Environment.getExternalStorageDirectory() + "/tmp.jpg");
                    Uri takePhoto = Uri.fromFile(picture);
                    startPhotoZoom(takePhoto);
                }
                break;
            case 10002:
                if (data != null) {
                    addList = (List<CtsInfo>) data.getSerializableExtra(Constants.KEY_CHOOSE_CREATE_GROUP);
                    addNewMember(addList);
                    // Rebuilds memberIds and mList from data_list so all three agree after the
                    // append.
                    getMemsId();
                }

                break;
        }
    }

    /**
     * 得到创建群成员的id
     */
    private void getMemsId() {
        // Both arrays are rebuilt from scratch in data_list order, so memberIds[0] stays the
        // current user's guid.
        memberIds = new String[data_list.size()];
        int size = data_list.size();
        if (mList == null) {
            mList = new ArrayList<String>();
        } else {
            mList.clear();
        }
        for (int i = 0; i < size; i++) {
            memberIds[i] = data_list.get(i).getGuid();
            mList.add(data_list.get(i).getGuid());
        }

    }

    /**
     * 添加新成员
     * 
     * @param addList
     */
    private void addNewMember(List<CtsInfo> addList) {
        // New contacts are appended at the end. Only non-null entries add a guid, and the counter
        // then reads mList's size.
        if (addList != null) {
            int listSize = addList.size();
            data_list.addAll(addList);

            CtsInfo ctsInfo = null;
            for (int i = 0; i < listSize; i++) {
                ctsInfo = addList.get(i);
                if (ctsInfo != null) {
                    mList.add(ctsInfo.getGuid());
                }
            }

            grouomember_gv.notifyDataSetChanged();
            charclass_tv.setText(mList.size() + "/10位成员");
        }
    }

    // 头像
    private void setGroupHeadPic() {
        SelectHeadPicDialog setHeadpicDialog = new SelectHeadPicDialog(CreateGroupActivity.this);
        setHeadpicDialog.show();
        setHeadpicDialog.setHeadPicListener(new SelectHeadPicDialog.OnHeadPicBtnClick() {

            @Override
            public void takePicture() {
                try {
                    // The camera is asked to write the full image to tmp.jpg on external storage.
                    // Any exception while starting it, such as no camera app, shows a toast
                    // instead.
                    Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/tmp.jpg")));
                    startActivityForResult(mIntent, 10001);
                } catch (Exception e) {
                    showToast("无法打开相机");
                }

            }

            @Override
            public void chooseFromAlbum() {// 选择相册
                Intent mIntent = new Intent(getApplicationContext(), AlbumChooseLocalListActivity.class);
                startActivityForResult(mIntent, 2);
            }
        });
    }

    /**
     * Asks a crop activity for a square 1:1 crop of 150x150 pixels, returned as a bitmap in the
     * result extras, with the result under request code 3.
     */
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);

        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 150);

        intent.putExtra("outputY", 150);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);

    }

    /**
     * Uses the "picData" bytes when present and otherwise the "data" bitmap compressed to JPEG at
     * quality 100; with neither, data becomes an empty array.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();

        if (extras != null) {

            Bitmap bitmap = extras.getParcelable("data");

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();

            if (bitmap != null) {

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);

            }
            if (picdata.getExtras().containsKey("picData")) {
                data = picdata.getExtras().getByteArray("picData");
            } else {
                data = bStream.toByteArray();
            }

            if (data != null) {

                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                headpicure.setImageBitmap(mBitmap);

            }
            // A "headpath" file in the launch intent replaces the shown picture, though the bytes
            // uploaded stay those from the crop result.
            if (getIntent().getExtras().getString("headpath") != null) {

                mBitmap = BitmapFactory.decodeFile(getIntent().getExtras().getString("headpath"));

                headpicure.setImageBitmap(mBitmap);

            }
            // Key is a random UUID without hyphens plus ".jpg", e.g. 32 hex characters followed by
            // ".jpg".
            String uuid = UUID.randomUUID().toString();
            uuid = uuid.replaceAll("-", "");
            uuid = uuid.concat(".jpg");
            // The upload runs asynchronously and headUrl is set only when it completes OK, so a
            // confirm before then uploads the generated head instead.
            QiniuManager.getInstance(getApplicationContext()).uploadHead(data, uuid, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        headUrl = QiniuManager.QiniuConfig.HEAD.getDomain() + key;
                    }
                }
            });
        }
    }

    /**
     * 创建一个群组
     */
    private void creatGroup() {

        // Taps less than 2000 ms apart are dropped; e.g. taps at 5000 and 6500 ms keep only the
        // first. Because lastClickTime starts at 0, the first tap always passes.
        long currentTime = System.currentTimeMillis();
        // 判断单击间隔
        if ((currentTime - lastClickTime) >= 2000) {
            lastClickTime = currentTime;
        } else {
            return;
        }

        // All spaces are removed, so "My Team" is sent as "MyTeam" and a name of only spaces
        // counts as empty.
        final String groupName = setgroupname_tv.getText().toString().replaceAll(" ", ""); // 群名称，去掉空格
        if (TextUtils.isEmpty(groupName)) {
            showToast("请输入群名称");
            return;
        }

        // Only the current user is left, so no group can be made.
        if (memberIds.length <= 1) {
            showToast("请选择群成员");
            return;
        }

        // 只有两个群成员视为选择单聊（若选择单聊）
        if (memberIds.length == 2) {
            // Takes the entry that is not the user's own guid, checking index 0 in case the order
            // differs.
            String targetId = memberIds[1];
            // 只有两个群成员，找到非自己的ID作为targetId
            if (!memberIds[0].equals(MyPubCache.getInstance().getGuid())) {
                targetId = memberIds[0];
            }

            // 直接跳转至私聊界面
            Intent mIntent = null;// 针对antush，特殊处理
            // This one target id opens the helper chat screen instead of the normal private chat.
            if (Constants.TARGET_ID_ANTUSHENG.equals(targetId)) {
                mIntent = new Intent(CreateGroupActivity.this, AtsHelperChatActivity.class);
            } else {
                mIntent = new Intent(CreateGroupActivity.this, PrivateChatActivity.class);
            }
            mIntent.putExtra("key_chat_target_id", targetId);
            this.startActivity(mIntent);
            this.finish();
        } else {

            // 将头像上传至七牛
            if (TextUtils.isEmpty(headUrl)) {
                String uuid = UUID.randomUUID().toString();
                uuid = uuid.replaceAll("-", "");
                uuid = uuid.concat(".jpg");
                data = BitmapUtils.getByteFromBitmap(bitmapHead);

                QiniuManager.getInstance(CreateGroupActivity.this).uploadHead(data, uuid, new UpCompletionHandler() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            headUrl = QiniuManager.QiniuConfig.HEAD.getDomain() + key;
                            saveGroupInfo(groupName, headUrl, memberIds);
                        } else {
                            Trace.d("上传头像失败");
                            showToast("创建群失败");
                        }
                    }
                });
            } else {
                saveGroupInfo(groupName, headUrl, memberIds);
            }
        }
    }

    /**
     * Sends code 50 with the user id, name, head URL and member guids as JSON. On success it opens
     * the group chat with the returned name and id and closes this screen.
     */
    private void saveGroupInfo(String groupName, String headUrl, String[] memberIds) {
        // 创建群组
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", 50);
        map.put("uid", MyPubCache.getInstance().getUserId());
        map.put("groupName", groupName);
        map.put("headUrl", headUrl);
        map.put("memberIds", memberIds);
        String json = GsonUtil.toJson(map);
        Request request = RequestHelper.getRequest(50, json);
        request.setCallback(new AtsJsonCallback<GroupInfo>() {// 将此处转为GroupInfo(json中接口)
            @Override
            public void onSuccess(GroupInfo result) {
                showToast("创建群成功");
                Intent mIntent = new Intent(CreateGroupActivity.this, GroupChatActivity.class);
                mIntent.putExtra("key_chat_target_name", result.getGroupName());
                mIntent.putExtra("key_chat_target_id", result.getGroupId());
                CreateGroupActivity.this.startActivity(mIntent);
                CreateGroupActivity.this.finish();
            }

            @Override
            public void onFailure(AppException e) {
                showToast("创建群失败");

            }
        });
        RequestManager.getInstance().performRequest(request);

    }

    /**
     * DigitUtil values 1, 2 and 3 choose blue, red and orange, and any other value chooses purple.
     * The circle has radius 35 centred at (35,35), so it fills the 70x70 bitmap.
     */
    private void initHeadImage() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        int ramdom = DigitUtil.randomNum(4);
        switch (ramdom) {
            case 1:
                mPaint.setColor(getResources().getColor(R.color.round_head_blue));
                break;
            case 2:
                mPaint.setColor(getResources().getColor(R.color.round_head_red));
                break;
            case 3:
                mPaint.setColor(getResources().getColor(R.color.round_head_orange));
                break;

            default:
                mPaint.setColor(getResources().getColor(R.color.round_head_purple));
                break;
        }
        headColor = mPaint.getColor();
        bitmapHead = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapHead);

        int width = bitmapHead.getWidth() / 2;
        canvas.drawCircle(width, width, width, mPaint);
        headpicure.setImageBitmap(bitmapHead);
    }

    /**
     * Clears the head to transparent, redraws the circle in headColor, then centres the text in
     * white at size 34.
     */
    private void drawTextToHeadImage(String text) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // bitmapHead is already set by initHeadImage in setUpView; this branch only makes a fresh
        // bitmap if it is not.
        if (bitmapHead == null) {
            bitmapHead = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapHead);

            int width = bitmapHead.getWidth() / 2;
            canvas.drawCircle(width, width, width, mPaint);
        } else {
            bitmapHead.eraseColor(Color.TRANSPARENT);
            mPaint.setColor(headColor);
            int width = bitmapHead.getWidth() / 2;
            canvas.drawCircle(width, width, width, mPaint);
        }
        mPaint.setTextSize(34);
        // The same paint drew the circle, so its color switches to white only after that.
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER); // 中心位置左右居中
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Vertically centres the text box: (height - bottom + top) / 2 - top, using integer
        // division. For example, with top -32 and bottom 9 on the 70-pixel head, the baseline is
        // (70 - 9 - 32) / 2 + 32 = 46.
        int baseline = (int) ((bitmapHead.getScaledHeight(canvas) - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        // Since the text is centre-aligned, x is the bitmap's midpoint, 35 for this 70-pixel head.
        float xPos = bitmapHead.getScaledWidth(canvas) / 2; // x坐标
        float yPos = baseline; // 画原点坐标y
        canvas.drawText(text, xPos, yPos, mPaint);
        headpicure.setImageBitmap(bitmapHead);

    }

    /**
     * Grid adapter over the activity's own member list, so edits there show after the grid is
     * notified.
     */
    class GroupCreateAdapter extends CPGridAdapter<CtsInfo> {

        private List<CtsInfo> data_list = new ArrayList<CtsInfo>();
        private Context context;

        public GroupCreateAdapter(Context context, List<CtsInfo> dataList) {
            super(context);
            this.context = context;
            this.data_list = dataList;
        }

        @Override
        public int size() {
            // A null list reports zero cells.
            return (data_list != null) ? data_list.size() : 0;
        }

        @Override
        public CtsInfo getItemObject(int position) {
            return data_list.get(position);
        }

        public void updateListView(List<CtsInfo> mSortList) {
            this.data_list = mSortList;
        }

        @Override
        public View getItemView(boolean isDelete, int position) {
            // A new cell is built on every call, with no view reuse.
            CPCellView cpView = new CPCellView(context);
            CtsInfo info = data_list.get(position);
            String headPath = info.getHeadUrl();
            String name = info.getNickName();
            info.getAaNo();
            // Falls back to the user name when the nickname is empty.
            if (TextUtils.isEmpty(name)) {
                name = info.getUserName();
            }
            // A blank head URL shows the loading placeholder instead of calling ImageLoader.
            if (StringUtils.isBlank(headPath)) {
                cpView.mPullListItemImg.setImageResource(R.drawable.pictureloading);
            } else {
                ImageLoader.getInstance().displayImage(headPath, cpView.mPullListItemImg, Constants.defaultRoundOptions);
            }
            cpView.mPullListItemLabel.setText(name);
            cpView.changeMode(position, isDelete, 0);
            return cpView;
        }

        @Override
        public View getEditView(int type) {
            View view = LayoutInflater.from(context).inflate(R.layout.widget_grid_edit_item, null);
            ImageView mPullListItemImg = (ImageView) view.findViewById(R.id.mPullListItemImg);
            // Type 1 gives the delete button and any other type the add button.
            if (type == 1) {
                mPullListItemImg.setImageResource(R.drawable.group_user_delete);
            } else {
                mPullListItemImg.setImageResource(R.drawable.group_user_add);
            }
            return view;
        }

        @Override
        public void onModeChanged(boolean isDelete, int position, View view) {
            // Updates an existing cell in place when the grid switches mode.
            CPCellView cpView = (CPCellView) view;
            cpView.changeMode(position, isDelete, 0);
        }

    }

}
