/*
 * Shows a group chat's detail screen with its header image and name, a member grid, and two rows
 * for the user's own nickname in the group and whether to receive its messages. setUpData reads
 * the groupId extra, and fetchGroupInfo draws the cached GroupInfo first and then replaces it with
 * the server copy. showGroupMemberList derives the user's nickname, admin flag and receive setting
 * from the member list and feeds the inner GroupDetailAdapter. Every edit except adding members
 * sends a JSON request through RequestHelper and RequestManager, and its callback updates the DAOs
 * and views. Header images go through camera or album, then crop, then a QiniuManager upload, then
 * a name/head request, and setResultData reports the final name and counts to the caller on
 * leaving.
 */
package com.ray.antush.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.ray.antush.contacts.FriendDetailActivity;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.QiniuManager;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.GroupInfoDAO;
import com.ray.antush.db.GroupUserInfoDAO;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.im.model.IMConversation;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.GroupUserInfo;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.Base64;
import com.ray.antush.utils.DesEnc;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.dialog.CommonDialog;
import com.ray.antush.widgets.dialog.SelectHeadPicDialog;
import com.ray.antush.widgets.dialog.SetNameDialog;
import com.ray.antush.widgets.grid.CPCellView;
import com.ray.antush.widgets.grid.CPGridAdapter;
import com.ray.antush.widgets.grid.CPGridView;
import com.ray.antush.widgets.row.BaseRowDescriptor;
import com.ray.antush.widgets.row.ContainerView;
import com.ray.antush.widgets.row.GroupDescriptor;
import com.ray.antush.widgets.row.OnRowChangedListener;
import com.ray.antush.widgets.row.OneRowDescriptor;
import com.ray.antush.widgets.row.OneRowView;
import com.ray.antush.widgets.row.ToggleRowDescriptor;
import com.ray.antush.widgets.row.ToggleRowView;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.callback.StringCallback;
import com.stay4it.http.error.AppException;

import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header image, name label, edit text and quit button, and as
 * the OnRowChangedListener for the two settings rows built in setUpView.
 */
public class GroupMemberDetailActivity extends BaseActivity implements View.OnClickListener, OnRowChangedListener {

    private CPGridView mGouomemberGv;
    private GroupDetailAdapter groupDetailAdapter;
    private TextView mGroupName_tv;
    private TextView mGroupNum_tv;
    private Button mQuit_Btn;
    private ImageView mHeadpicture;
    private ContainerView mSelfProfileContainer;
    private TextView mEditNameText;
    private ScrollView mScrollView;
    private GroupInfo mGroupInfo;
    /**
     * Member ids of the shown members. It is created in showGroupMemberList, rebuilt from the
     * adapter before the contact chooser opens, grown by addNewMember and shrunk on removal. Its
     * size gives the count label after adding.
     */
    private ArrayList<String> mList;
    /**
     * 1 when the user receives this group's messages and 0 when not. It is sent with every
     * nickname or toggle request and mirrored into isCheck.
     */
    private Integer isRecMsg = 1;
    /**
     * Contacts returned by the last chooser result. Its size becomes the operation count in
     * setResultData.
     */
    private ArrayList<CtsInfo> addList = null;
    /**
     * Member list from the last successful server fetch.
     */
    private ArrayList<GroupUserInfo> list = null;
    /**
     * Request code for results that carry raw image bytes under the headPic extra.
     */
    private final int COM_ALIBUM_PIC = 123;
    /**
     * Bitmap decoded from those bytes. The upload callback saves it to disk only when data is
     * null.
     */
    private Bitmap mBitmap = null;
    private int indexs = 0;
    private String nickName = null;
    /**
     * Set when the user's own member entry has isMaster 1. It gates header and name edits and
     * selects grid mode 2, and nothing here sets it back to false.
     */
    private boolean adminFlag = false;
    private String infoMemeId = null;
    private String groupId = null;
    private boolean isCheck;
    /**
     * Count of removals the server accepted. setResultData reports it when no members were added.
     */
    int deleteCount = 0;
    /**
     * Bytes of the header image being uploaded. The upload callback reads this field again when it
     * completes instead of capturing a local copy.
     */
    byte[] data = null;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_group_memberdatail, 1);
    }

    @Override
    protected void setUpView() {
        // isCheck is true only when MyPubCache reports 1 for the current groupId.
        isCheck = MyPubCache.getInstance().canNotifyGroup(groupId) == 1 ? true : false;
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mQuit_Btn = (Button) findViewById(R.id.quit_btn);
        mGroupNum_tv = (TextView) findViewById(R.id.member_tv);
        mGroupName_tv = (TextView) findViewById(R.id.groupNam_tv);
        mHeadpicture = (ImageView) findViewById(R.id.headpicture);
        mGouomemberGv = (CPGridView) findViewById(R.id.grouomember_gv);
        mEditNameText = (TextView) findViewById(R.id.mEditNameText);
        mSelfProfileContainer = (ContainerView) findViewById(R.id.mSelfProfileContainer);
        mQuit_Btn.setOnClickListener(this);
        mHeadpicture.setOnClickListener(this);
        mGroupName_tv.setOnClickListener(this);
        mEditNameText.setOnClickListener(this);
        // Builds one group of two rows, each keyed by its string resource id. onRowChanged
        // switches on that id, and later code finds the row views with findViewWithTag using the
        // same id.
        ArrayList<GroupDescriptor> mContainerDescriptors = new ArrayList<GroupDescriptor>();
        ArrayList<BaseRowDescriptor> mMoreRowDescriptors = new ArrayList<BaseRowDescriptor>();
        mMoreRowDescriptors.add(new OneRowDescriptor(R.string.modify_my_gpname,
                getString(R.string.modify_my_gpname), nickName, true));
        mMoreRowDescriptors.add(new ToggleRowDescriptor(R.string.receive_gpmsg_switch,
                getString(R.string.receive_gpmsg_switch), isCheck));
        GroupDescriptor mMoreGroupDescriptor = new GroupDescriptor(mMoreRowDescriptors);
        mContainerDescriptors.add(mMoreGroupDescriptor);
        mSelfProfileContainer.initializeData(mContainerDescriptors, this);
        mSelfProfileContainer.notifyDataChanged();
        // A touch going down anywhere in the scroll view leaves the grid's edit mode. Returning
        // false lets the scroll view still handle the gesture.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mGouomemberGv.changeMode(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        groupDetailAdapter = new GroupDetailAdapter(this);
        mGouomemberGv.setGridAdapter(groupDetailAdapter);
        mGouomemberGv.setOnGridClickListener(new CPGridView.OnGridClickListener() {
            @Override
            public void onAddBtnClick() {
                // Rebuilds mList from the grid's current entries so the chooser opens with every
                // present member preselected. mList itself is created in showGroupMemberList.
                int size = groupDetailAdapter.getDataList().size();
                mList.clear();
                for (int i = 0; i < size; i++) {
                    GroupUserInfo info = groupDetailAdapter.getDataList().get(i);
                    if (info != null && info.getMemberId() != null) {
                        mList.add(info.getMemberId());
                    }
                }
                // The group holds at most ten members. With seven members the chooser opens with
                // those seven selected and a cap of 10, and its result comes back under request
                // code 10 to addNewMember.
                if (size < 10) {
                    Intent mIntent = new Intent(getApplicationContext(), ChooseContactActivity.class);
                    mIntent.putExtra("key_choose_contact_action", 1);
                    mIntent.putExtra("key_choose_contact_max_count", 10);
                    mIntent.putStringArrayListExtra(
                            "key_choose_contact_selected_user_ids", mList);
                    mIntent.putExtra("groupId", groupId);
                    startActivityForResult(mIntent, 10);
                } else {
                    showToast("群人数已达到上限");
                }
            }

            /**
             * 群人点击事件
             */
            @Override
            public void onGridClick(boolean isModify, int position) {
                // position indexes the adapter's list directly.
                GroupUserInfo info = groupDetailAdapter.getDataList().get(position);
                if (info != null) {
                    indexs = position;
                    // In edit mode position 0 is never removed, and removal needs more than two
                    // members. With three members, tapping position 2 removes it; with two,
                    // nothing happens.
                    if (isModify && position != 0) {
                        String[] imIds = new String[1];
                        imIds[0] = info.getMemberId();
                        if (groupDetailAdapter.getDataList().size() > 2) {
                            // The server removal and the IM notice below go out together, and the
                            // notice does not wait for the server reply.
                            deleteGroupUser(groupDetailAdapter.getDataList().get(position));
                            String data;
                            // The notice payload has four colon-separated fields: own guid, own
                            // user name in Base64, removed member id, and the removed member's
                            // name in Base64. When that name is empty, the last field is the
                            // Base64 of the member id instead.
                            if (info.getUserName().length() == 0) {
                                data = MyPubCache.getInstance().getGuid() + ":"
                                        + Base64.encodeToString(MyPubCache.getInstance()
                                        .getUser().getUserName()) + ":" + info.getMemberId()
                                        + ":" + Base64.encodeToString(info.getMemberId());
                            } else {
                                data = MyPubCache.getInstance().getGuid() + ":"
                                        + Base64.encodeToString(MyPubCache.getInstance()
                                        .getUser().getUserName()) + ":" + info.getMemberId()
                                        + ":" + Base64.encodeToString(info.getUserName());
                            }
                            IMManager.getInstance().addOrDelteGpMemberSendReviceMsg(
                                    RongManager.RecMsgType.REMOVE_FRIEND, groupId, data);
                        }
                    } else if (!isModify) {
                        // Outside edit mode a tap opens that member's detail page.
                        infoMemeId = info.getMemberId();
                        checkMemberDetail(infoMemeId);
                    }
                }
            }
        });
        mGouomemberGv.notifyDataSetChanged();
    }

    @Override
    protected void setUpData() {
        // groupId must be present in the launching intent's extras. fetchGroupInfo then shows the
        // cached data and starts the server fetch.
        Intent mIntent = getIntent();
        groupId = mIntent.getExtras().getString("groupId");
        fetchGroupInfo(groupId);
        mGouomemberGv.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headpicture:
                // Only the group admin may change the header image or name; everyone else gets a
                // toast.
                if (!adminFlag) {
                    showToast("你没有权限修改群头像");
                } else {
                    setGroupHeadPic();
                }
                break;
            case R.id.quit_btn:
                quitGroup();
                break;
            case R.id.mEditNameText:
            case R.id.groupNam_tv:
                if (!adminFlag) {
                    showToast("你没有权限修改群名称");
                } else {
                    // The dialog is prefilled with the label's current text.
                    SetNameDialog nameDialog = new SetNameDialog(this, "修改群名称", mGroupName_tv
                            .getText().toString(), "请输入群名称");
                    nameDialog.show();
                    nameDialog.setNameListener(new SetNameDialog.OnSetNameDialogBtnClick() {
                        @Override
                        public void ok(String name) {
                            if (TextUtils.isEmpty(name)) {
                                showToast("群名称不能为空");
                            } else {
                                // The label is updated before the server replies. A failed request
                                // restores the saved name.
                                mGroupName_tv.setText(name);
                                modifyGroupNameOrHeadImg(name,null);
                            }
                        }

                        @Override
                        public void cancle() {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Offers camera or album. The camera writes the full picture to tmp.jpg on external storage
     * under request 10001, and the album returns a Uri under request 2; both paths end in
     * startPhotoZoom.
     */
    private void setGroupHeadPic() {
        SelectHeadPicDialog setHeadpicDialog = new SelectHeadPicDialog(this);
        setHeadpicDialog.show();
        setHeadpicDialog.setHeadPicListener(new SelectHeadPicDialog.OnHeadPicBtnClick() {
            @Override
            public void takePicture() {
                try {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent
                            .putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), "/tmp.jpg")));
                    startActivityForResult(cameraIntent, 10001);
                } catch (Exception e) {
                    // Any exception while starting the camera, such as no app handling
                    // ACTION_IMAGE_CAPTURE, ends in a toast instead of a crash.
                    showToast("无法打开相机");
                }
            }

            @Override
            public void chooseFromAlbum() {

                Intent mIntent = new Intent(getApplicationContext(),
                        AlbumChooseLocalListActivity.class);
                startActivityForResult(mIntent, 2);
            }
        });
    }

    /**
     * Asks a crop activity for a square 150 by 150 image returned inline in the result. The result
     * arrives in onActivityResult under request 3 and goes from there to setPicToView.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Turns an image result into bytes and uploads them under a random name. Bytes passed as
     * picData are used as they are; otherwise the cropped bitmap from the data extra is
     * JPEG-compressed at quality 100. With neither a bitmap nor picData, data becomes an empty
     * array.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
             if (picdata.getExtras().containsKey("picData")) {
                 data = picdata.getExtras().getByteArray("picData");
             } else {
                data = baos.toByteArray();
              }
            // The key is a UUID with its hyphens removed plus .jpg, so 32 hex characters followed
            // by .jpg.
            String key = UUID.randomUUID().toString().replaceAll("-", "")
                    .concat(".jpg");
            QiniuManager.getInstance(getApplicationContext()).uploadHead(data, key,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // Only a successful upload continues. The public URL is the HEAD
                            // domain followed by the key; the image is saved locally as
                            // groupId.jpg, shown, and sent to the server with the current label
                            // text as the name. A failed upload changes nothing and shows no
                            // message.
                            if (info.isOK()) {
                                String headUrl = QiniuManager.QiniuConfig.HEAD.getDomain() + key;
                                String upHeadpath = FileUtils.getHeadPath(groupId + ".jpg");
                                if (data != null) {
                                    FileUtils.writeFile(data, upHeadpath);
                                } else {
                                    // Without bytes, the decoded album bitmap is written instead,
                                    // if there is one.
                                    if (mBitmap != null) {
                                        FileUtils.saveImageToSD(upHeadpath, mBitmap, 100);
                                    }
                                }
                                ImageLoader.getInstance().displayImage(headUrl, mHeadpicture,
                                        Constants.defaultGroupOptions);
                                modifyGroupNameOrHeadImg(mGroupName_tv
                                        .getText().toString(),headUrl);
                            }
                        }
                    });
        }
    }

    /**
     * Draws the name and header image from a GroupInfo, using the default group avatar when the
     * head URL is empty. A null input leaves the views untouched.
     */
    private void groupImgName(GroupInfo mGroupInfo) {
        if (mGroupInfo != null) {
            String headUrl = mGroupInfo.getHeadUrl();
            mGroupName_tv.setText(mGroupInfo.getGroupName());
            if (!TextUtils.isEmpty(headUrl)) {
                ImageLoader.getInstance().displayImage(headUrl, mHeadpicture,
                        Constants.defaultGroupOptions);
            } else {
                mHeadpicture.setImageResource(R.drawable.btn_group_default_avatar);
            }
        }
    }

    /**
     * 修改群昵称或是否接收群消息
     */
    @Override
    public void onRowChanged(int rowId) {
        switch (rowId) {
            case R.string.modify_my_gpname:
                // The new nickname is stored in the field before the request, which carries it
                // together with the current isRecMsg.
                SetNameDialog setNameDialog = new SetNameDialog(this, nickName);
                setNameDialog.show();
                setNameDialog.setNameListener(new SetNameDialog.OnSetNameDialogBtnClick() {
                    @Override
                    public void ok(String name) {
                        if (TextUtils.isEmpty(name)) {
                            showToast("昵称不能为空");
                        } else {
                            nickName = name;
                            UpGroupNikcNameOrIsRec(nickName);
                        }
                    }

                    @Override
                    public void cancle() {
                    }
                });
                break;
            case R.string.receive_gpmsg_switch:
                // Any value other than 0 becomes 0, and 0 becomes 1. The current nickname is sent
                // along, and a failed request restores the flag from MyPubCache.
                if (isRecMsg == 0) {
                    isRecMsg = 1;
                    isCheck = true;
                } else {
                    isRecMsg = 0;
                    isCheck = false;
                }
                UpGroupNikcNameOrIsRec(nickName);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches the activity itself also leaves edit mode and redraws the grid.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mGouomemberGv.changeMode(false);
                mGouomemberGv.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here data is the result Intent, which shadows the data byte field.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (data != null) {
                    Uri chooseLocalAlbum = data.getData();
                    startPhotoZoom(chooseLocalAlbum);
                }
                break;
            case 10:
                if (data != null) {
                    // Selected contacts come back as a serialized ArrayList of CtsInfo.
                    addList = (ArrayList<CtsInfo>) data
                            .getSerializableExtra("key_choose_contact_selected_ctsInfo");
                    addNewMember(addList);
                }
                break;

            case 10001:
                // The camera result Intent may be null when EXTRA_OUTPUT is set, so only the
                // result code is checked and the picture is read back from tmp.jpg.
                if (resultCode != Activity.RESULT_CANCELED) {
                    File picture = new File(Environment.getExternalStorageDirectory()
                            + "/tmp.jpg");
                    startPhotoZoom(Uri.fromFile(picture));
                }
                break;
            case 3:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case COM_ALIBUM_PIC:
                if (data != null) {
                    // The raw bytes are decoded for immediate display and wrapped under picData.
                    // setPicToView then uploads them unchanged instead of recompressing them.
                    byte[] picData = data.getByteArrayExtra("headPic");
                    mBitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("picData", picData);
                    setPicToView(mIntent);
                    mHeadpicture.setImageBitmap(mBitmap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加新成员
     *
     * @param addList
     */
    private void addNewMember(List<CtsInfo> addList) {
        if (addList != null) {
            int listSize = addList.size();
            String[] memberIds = new String[listSize];
            for (int i = 0; i < listSize; i++) {
                CtsInfo ctsInfo = addList.get(i);
                String memberId = ctsInfo.getGuid();
                if (ctsInfo != null) {
                    mList.add(memberId);
                    memberIds[i] = memberId;
                    GroupUserInfo mGroupUserInfo = new GroupUserInfo();
                    mGroupUserInfo.setGroupId(groupId);
                    mGroupUserInfo.setMemberId(memberId);
                    mGroupUserInfo.setUserName(ctsInfo.getUserName());
                    mGroupUserInfo.setNickName(ctsInfo.getUserName());
                    mGroupUserInfo.setPubInfo(ctsInfo.getPubInfo());
                    mGroupUserInfo.setIsRecMsg(1);
                    mGroupUserInfo.setAaNo(ctsInfo.getAaNo());
                    mGroupUserInfo.setHeadUrl(ctsInfo.getHeadUrl());
                    mGroupUserInfo.setSex(ctsInfo.getSex());
                    mGroupUserInfo.setIsMaster(0);
                    GroupUserInfoDAO.getInstance().addOrUpdate(mGroupUserInfo);
                    groupDetailAdapter.addNewData(mGroupUserInfo);
                }
            }
            mGouomemberGv.notifyDataSetChanged();
            // The count comes from mList: four members plus two added gives 6/10位成员, and 6 is
            // saved as the group's num.
            int size = mList.size();
            // Admins get mode 2; others get mode 1 below ten members and mode 0 at ten, matching
            // showGroupMemberList.
            if (adminFlag) {
                mGouomemberGv.setMode(2);
            } else if (size < 10) {
                mGouomemberGv.setMode(1);
            } else {
                mGouomemberGv.setMode(0);
            }
            mGouomemberGv.notifyDataSetChanged();
            mGroupNum_tv.setText(size + "/10位成员");
            mGroupInfo.setNum(size);
            GroupInfoDAO.getInstance().addOrUpdate(mGroupInfo);
        }
    }

    /**
     * @param groupId 描述：退出时删除群
     */

    public void deleteGroup(String groupId) {
        // Removes the group's local data: the IM conversation and its messages, the GroupInfo row,
        // its member rows, and the stored conversation record for the current user.
        IMManager.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId);
        IMManager.getInstance().clearMessage(Conversation.ConversationType.GROUP, groupId);
        GroupInfoDAO.getInstance().delete(mGroupInfo);
        GroupUserInfoDAO.getInstance().deleteByGroupId(groupId);
        ConversationDao.getInstance().deleteByGuid(
                MyPubCache.getInstance().getUserId(), groupId);
    }

    /**
     * 描述：显示群组成员列表
     */
    private void showGroupMemberList(List<GroupUserInfo> list) {
        // A null or empty list skips all derivation, so mList, the nickname, the admin flag and
        // the counts keep their previous values.
        if (list != null && list.size() != 0) {
            if (mList == null) {
                mList = new ArrayList<String>();
            } else {
                mList.clear();
            }
            ArrayList<GroupUserInfo> deleteFilieinfo = new ArrayList<GroupUserInfo>();
            for (int i = 0; i < list.size(); i++) {
                GroupUserInfo info = list.get(i);
                // Entries with status "-1" are collected for removal and are kept out of mList.
                if (info != null && "-1".equals(info.getStatus())) {
                    deleteFilieinfo.add(info);
                } else {
                    mList.add(info.getMemberId());
                    // The current user's own entry, matched by guid, sets the nickname row, the
                    // admin flag and the receive toggle, and syncs the notify mode into
                    // MyPubCache.
                    if (info.getMemberId().equals(MyPubCache.getInstance().getGuid())) {
                        String myNikeNme = info.getNickName();
                        // A null nickname falls back to the user name, while an empty one is kept.
                        if (myNikeNme == null) {
                            nickName = info.getUserName();
                        } else {
                            nickName = myNikeNme;
                        }
                        if (info.getIsMaster() == 1) {
                            adminFlag = true;
                        }
                        isRecMsg = info.getIsRecMsg();
                        if (isRecMsg == 1) {
                            isCheck = true;
                        } else {
                            isCheck = false;
                        }
                        ToggleRowView mNewMsgReminder = (ToggleRowView) mSelfProfileContainer
                                .findViewWithTag(R.string.receive_gpmsg_switch);
                        mNewMsgReminder.notifyDataChanged(new ToggleRowDescriptor(
                                R.string.receive_gpmsg_switch, getString(R.string.receive_gpmsg_switch),
                                isCheck));
                        OneRowView row = (OneRowView) mSelfProfileContainer
                                .findViewWithTag(R.string.modify_my_gpname);
                        row.notifyDataChanged(new OneRowDescriptor(R.string.modify_my_gpname,
                                getString(R.string.modify_my_gpname), nickName, true));
                        MyPubCache.getInstance().changeGroupNotifyMode(groupId, isRecMsg);
                    }
                }
            }
            // The removal changes the passed list, which can be mGroupInfo's own list. For
            // example, four entries with one at "-1" leave three, and the label reads 3/10位成员.
            list.removeAll(deleteFilieinfo);
            mGroupNum_tv.setText(list.size() + "/10位成员");
            if (adminFlag) {
                mGouomemberGv.setMode(2);
            } else if (list.size() < 10) {
                mGouomemberGv.setMode(1);
            } else {
                mGouomemberGv.setMode(0);
            }
        }
        if (list != null) {
            // The adapter keeps this list object itself, so later adds and removals in the grid
            // act on the same list.
            groupDetailAdapter.setDataList(list);
            mGouomemberGv.notifyDataSetChanged();
        }
    }

    /**
     * Opens FriendDetailActivity for the member with intent_flag 2.
     */
    public void checkMemberDetail(String mFriendId) {
        Intent mIntent = new Intent(this, FriendDetailActivity.class);
        mIntent.putExtra("key_chat_target_id", mFriendId);
        mIntent.putExtra("intent_flag", 2);
        startActivity(mIntent);
    }

    /**
     * 描述：退出群组功能
     */
    private void quitGroup() {
        // Quitting asks for confirmation first, and touches outside the dialog do not dismiss it.
        CommonDialog commonDialog = new CommonDialog(this, "退出密聊群", "退出后将无法再接收到此密聊群消息",
                new CommonDialog.OnDialogBtnClick() {
                    @Override
                    public void confirmClick() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", 55);
                            json.put("uid", MyPubCache.getInstance().getUserId());
                            json.put("groupId", groupId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Request code 55 carries the user and group ids.
                        Request request = RequestHelper.getRequest(55, json);
                        request.setCallback(new StringCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Trace.d(DesEnc.decode(result));
                                deleteGroup(groupId);
                                startActivity(new Intent(GroupMemberDetailActivity.this,
                                        HomeActivity.class));
                                finish();
                            }

                            @Override
                            public void onFailure(AppException e) {
                                showToast("退出失败");
                            }
                        });
                        RequestManager.getInstance().performRequest(request);
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();

    }

    /**
     * 设置在本群的群昵称
     */
    private void UpGroupNikcNameOrIsRec(final String nickName) {
        // Sends code 54 with both the nickname and the receive flag, so renaming and toggling
        // share one request.
        JSONObject json = new JSONObject();
        try {
            json.put("code", 54);
            json.put("uid", MyPubCache.getInstance().getUserId());
            json.put("groupId", groupId);
            json.put("nickName", nickName);
            json.put("isRecMsg", isRecMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(54, json);
        request.setCallback(new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // On success the cache, the nickname row and the user's grid entry are updated.
                // The row uses the parameter and upNickName uses the field; they match because
                // every caller passes the field.
                MyPubCache.getInstance()
                        .changeGroupNotifyMode(groupId, isRecMsg);
                OneRowView row = (OneRowView) mSelfProfileContainer
                        .findViewWithTag(R.string.modify_my_gpname);
                row.notifyDataChanged(new OneRowDescriptor(R.string.modify_my_gpname,
                        getString(R.string.modify_my_gpname), nickName, true));
                groupDetailAdapter.upNickName(GroupMemberDetailActivity.this.nickName);
                mGouomemberGv.notifyDataSetChanged();
            }

            @Override
            public void onFailure(AppException e) {
                // On failure only the toggle is rolled back, from the cached mode, and the
                // nickname field keeps the new value.
                isRecMsg = MyPubCache.getInstance().canNotifyGroup(groupId);
                isCheck = isRecMsg == 1;
                ToggleRowView mNewMsgReminder = (ToggleRowView) mSelfProfileContainer
                        .findViewWithTag(R.string.receive_gpmsg_switch);
                mNewMsgReminder.notifyDataChanged(new ToggleRowDescriptor(
                        R.string.receive_gpmsg_switch, getString(R.string.receive_gpmsg_switch),
                        isCheck));
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * 设置群头像/ 修改群名称
     *
     */
    private void modifyGroupNameOrHeadImg(String groupName,String headUrl) {
        // Nothing is sent when both values are empty. org.json drops a key put with null, so a
        // rename carries no headUrl and a header change made with empty label text carries no
        // groupName.
        if (TextUtils.isEmpty(groupName) && TextUtils.isEmpty(headUrl)) {

        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("code", 51);
                json.put("uid", MyPubCache.getInstance().getUserId());
                json.put("groupId", groupId);
                json.put("groupName", groupName);
                json.put("headUrl", headUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(51, json);
            final String finalGroupName = groupName;
            final String finalHeadUrl = headUrl;
            request.setCallback(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    // Only non-empty values are copied into mGroupInfo before it is saved, so a
                    // rename keeps the stored head URL.
                    if (!TextUtils.isEmpty(finalGroupName)) {
                        mGroupInfo.setGroupName(finalGroupName);
                    }
                    if (!TextUtils.isEmpty(finalHeadUrl)) {
                        mGroupInfo.setHeadUrl(finalHeadUrl);
                    }
                    GroupInfoDAO.getInstance().addOrUpdate(mGroupInfo);
                    mGouomemberGv.notifyDataSetChanged();
                }

                @Override
                public void onFailure(AppException e) {
                    if (mGroupInfo != null) {
                        mGroupName_tv.setText(mGroupInfo.getGroupName());
                    }
                    showToast("修改失败");
                }
            });
            RequestManager.getInstance().performRequest(request);
        }

    }

    /**
     * 获取群信息
     *
     * @param groupId
     */
    private void fetchGroupInfo(String groupId) {
        // The cached group is drawn first so the screen fills before the network reply arrives.
        mGroupInfo = GroupInfoDAO.getInstance().fetchInfoByGroupId(groupId, true);
        if (mGroupInfo != null) {
            groupImgName(mGroupInfo);
            showGroupMemberList(mGroupInfo.getList());
        }
        JSONObject json = new JSONObject();
        try {
            json.put("code", 59);
            json.put("uid", MyPubCache.getInstance().getUserId());
            json.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 59 fetches the group, and the callback delivers the reply as a GroupInfo.
        Request request = RequestHelper.getRequest(59, json);
        request.setCallback(new AtsJsonCallback<GroupInfo>() {
            @Override
            public GroupInfo preRequest() {
                return null;
            }

            @Override
            public void onSuccess(GroupInfo groupInfo) {
                // A null reply also clears mGroupInfo, which setResultData and the edit callbacks
                // read.
                mGroupInfo = groupInfo;
                if (mGroupInfo != null) {
                    list = mGroupInfo.getList();
                    groupImgName(mGroupInfo);
                    showGroupMemberList(list);
                    mGroupName_tv.setText(mGroupInfo.getGroupName());
                }
            }

            @Override
            public GroupInfo postRequest(GroupInfo result) {
                // Persists the fetched group through GroupInfoDAO and passes it on via super.
                GroupInfoDAO.getInstance().addOrUpdate(result);
                return super.postRequest(result);
            }

            @Override
            public void onFailure(AppException e) {
                // A failure is only logged, and the cached view stays.
                Trace.e("+++++++++++++++" + e.getMessage());
            }
        });

        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Removes a member on the server with request code 53. Local changes happen only in onSuccess,
     * and a failure does nothing.
     */
    private void deleteGroupUser(final GroupUserInfo mGroupUserInfo) {
        if (mGroupUserInfo != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", 53);
                json.put("uid", MyPubCache.getInstance().getUserId());
                json.put("groupId", groupId);
                json.put("memberId", mGroupUserInfo.getMemberId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(53, json);
            request.setCallback(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    GroupUserInfoDAO.getInstance().delete(mGroupUserInfo);
                    deleteCount++;
                    // Removes by member id, so later clicks that change indexs do not affect which
                    // entry is removed.
                    groupDetailAdapter.removeItem(mGroupUserInfo.getMemberId());
                    mGouomemberGv.notifyDataSetChanged();
                    // This label uses the adapter size and the group_member_number string, while
                    // other paths use the n/10位成员 literal.
                    mGroupNum_tv.setText(groupDetailAdapter.size()
                            + GroupMemberDetailActivity.this.getResources().getString(
                            R.string.group_member_number));
                    mList.remove(mGroupUserInfo.getMemberId());
                    // When the removal leaves exactly two members, the local group record and its
                    // conversation are deleted as well, while this screen stays open.
                    if (groupDetailAdapter.getDataList().size() == 2) {
                        GroupInfoDAO.getInstance().deleteByGroupId(
                                MyPubCache.getInstance().getUserId(), groupId);
                        IMManager.getInstance().deleteOneConversation(groupId,
                                IMConversation.ConversationType.GROUP.getName());
                    }
                }

                @Override
                public void onFailure(AppException e) {
                }
            });
            RequestManager.getInstance().performRequest(request);
        }
    }

    /**
     * Grid adapter over GroupUserInfo entries. setDataList and updateListView replace datas with
     * the caller's list object.
     */
    class GroupDetailAdapter extends CPGridAdapter<GroupUserInfo> {

        private List<GroupUserInfo> datas = new ArrayList<GroupUserInfo>();
        private Context context;

        public GroupDetailAdapter(Context cContext) {
            super(cContext);
            this.context = cContext;
        }

        @Override
        public int size() {
            // A null list counts as zero entries.
            return datas != null ? datas.size() : 0;
        }

        @Override
        public GroupUserInfo getItemObject(int position) {
            return datas.get(position);
        }

        public void updateListView(List<GroupUserInfo> mSortList) {
            datas = mSortList;
        }

        public void addNewData(GroupUserInfo mInfo) {
            // Recreates the list if a null list was set.
            if (datas == null) {
                datas = new ArrayList<GroupUserInfo>();
            }
            if (datas != null) {
                datas.add(mInfo);
            }
        }

        public void deleteItem(int position) {
            datas.remove(position);
        }

        /**
         * Removes entries whose member id matches, and ignores an empty id or a null list.
         */
        public void removeItem(String memberId) {
            if (!TextUtils.isEmpty(memberId) && datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    if (memberId.equals(datas.get(i).getMemberId())) {
                        datas.remove(i);
                    }
                }
            }
        }

        public List<GroupUserInfo> getDataList() {
            if (datas == null) {
                datas = new ArrayList<GroupUserInfo>();
            }
            return datas;
        }

        public void setDataList(List<GroupUserInfo> list) {
            datas = list;
        }

        @Override
        public View getItemView(boolean isDelete, int position) {
            // Builds a new CPCellView on every call. The label prefers the member's nickname, then
            // the screen name the current user stored for that contact, then the user name.
            CPCellView cpView = new CPCellView(context);
            GroupUserInfo info = datas.get(position);
            String headPath = info.getHeadUrl();
            String name = info.getNickName();
            String memberId = info.getMemberId();
            if (TextUtils.isEmpty(name)) {
                CtsInfo ctsInfo = CtsInfoDAO.getInstance().fetchInfoByTargetId(
                        MyPubCache.getInstance().getUserId(), info.getMemberId());
                if (ctsInfo != null) {
                    name = ctsInfo.getScreenName();
                } else {
                    name = info.getUserName();
                }
            }
            // A blank head URL shows the round default image.
            if (StringUtils.isBlank(headPath)) {
                cpView.mPullListItemImg.setImageResource(R.drawable.ic_default_image_round);
            } else {
                ImageLoader.getInstance().displayImage(headPath, cpView.mPullListItemImg,
                        Constants.defaultRoundOptions);
            }
            cpView.mPullListItemLabel.setText(name);
            cpView.changeMode(position, isDelete, 1);
            return cpView;
        }

        @Override
        public View getEditView(int position) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.widget_grid_edit_item, null);
            ImageView mPullListItemImg = (ImageView) view
                    .findViewById(R.id.mPullListItemImg);
            // Position 1 of the edit cells shows the delete image, and every other position shows
            // the add image.
            if (position == 1) {
                mPullListItemImg.setImageResource(R.drawable.btn_group_user_delete);
            } else {
                mPullListItemImg.setImageResource(R.drawable.btn_group_user_add);
            }
            return view;
        }

        @Override
        public void onModeChanged(boolean isEditMode, int position, View view) {
            ((CPCellView) view).changeMode(position, isEditMode, 1);
        }

        /**
         * Writes the nickname and the activity's current isRecMsg into each entry whose member id
         * is the user's guid, and saves each one through GroupUserInfoDAO.
         */
        public void upNickName(String nickName) {
            for (int i = 0; i < size(); i++) {
                if (datas.get(i).getMemberId().equals(MyPubCache.getInstance().getGuid())) {
                    GroupUserInfo uInfo = datas.get(i);
                    uInfo.setNickName(nickName);
                    uInfo.setIsRecMsg(isRecMsg);
                    GroupUserInfoDAO.getInstance().addOrUpdate(uInfo);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; setResultData sets the result and finishes.
        setResultData();
    }

    @Override
    protected void onNavigationBtnClicked() {
        setResultData();
    }

    /**
     * 描述：将操作结果返回给上一页面
     */
    private void setResultData() {
        // Returns RESULT_OK with the group name (null without a GroupInfo) and the grid's member
        // count. It also sends an operation count: the number of added contacts when
        // StringUtils.isValidate accepts addList, otherwise the removal count when it is nonzero,
        // otherwise nothing. For example, two removals and no adds send 2.
        Intent intent = new Intent();
        intent.putExtra("groupName", mGroupInfo != null ? mGroupInfo.getGroupName() : null);
        intent.putExtra(Constants.KEY_GROUP_USER_COUNT, groupDetailAdapter.size());
        if (StringUtils.isValidate(addList)) {
            intent.putExtra(Constants.KEY_OPERAT_GROUP_USER_COUNT, addList.size());
        } else if (deleteCount != 0) {
            intent.putExtra(Constants.KEY_OPERAT_GROUP_USER_COUNT, deleteCount);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
