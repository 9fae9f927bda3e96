/*
 * Previews a batch of chosen images in a pager and lets the user pick a view time of 1, 3, 10 or
 * 15 from a floating menu. Each image is then encrypted for every recipient public key, and the
 * encrypted file and its thumbnail are uploaded. The uploads run as a chain in which each image
 * starts only from the previous image's upload callback, and the built messages collect in
 * msgList. Only when the whole chain succeeds does sendImge send every message and write group
 * receipt records. Control then passes to the optional encrypted-album save, which sets the
 * result, opens the chat screen and finishes the activity.
 */
package com.ray.antush.im;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvarel.cf.Pri;
import com.selvarel.cf.UnionByteArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.ray.antush.R;
import com.ray.antush.album.AlbumManager;
import com.ray.antush.album.BasePhotoFragment;
import com.ray.antush.album.EncryptPhotoFragment;
import com.ray.antush.album.LocalPhotoFragment;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BasePageActivity;
import com.ray.antush.core.BasePageFragment;
import com.ray.antush.core.LocationTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.QiniuManager;
import com.ray.antush.db.GroupInfoDAO;
import com.ray.antush.db.GroupMsgRecInfoDao;
import com.ray.antush.db.GroupUserInfoDAO;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.im.model.GroupMsgRecInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.model.FileInfo;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.GroupUserInfo;
import com.ray.antush.model.ListModel;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.Base64;
import com.ray.antush.utils.BitmapUtils;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.IOUtilities;
import com.ray.antush.utils.ImageUtils;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.chat.SendImageLoading;
import com.ray.antush.widgets.fab.FloatingActionButton;
import com.ray.antush.widgets.fab.FloatingActionMenu;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSendImageActivity extends BasePageActivity implements
        View.OnClickListener, BasePhotoFragment.OnPhotoOperatedListener,
        AlbumManager.OnAblumOperateListener {
    /**
     * The menu icon always shows the last chosen time; the four buttons below are bound to fab1 to
     * fab4 and set the values 1, 3, 10 and 15 in that order.
     */
    private FloatingActionMenu mFam;
    private FloatingActionButton mFab1;
    private FloatingActionButton mFab3;
    private FloatingActionButton mFab10;
    private FloatingActionButton mFab15;
    private Button mChatSendImageSendBtn;
    private CheckBox mChatSendImageSaveChechBox;

    /**
     * Index-aligned with the pager pages, the thumbnail view ids and timeSets, so position i
     * always refers to the same image.
     */
    private ArrayList<FileInfo> imageDataList;
    /**
     * 0 means the images are already stored encrypted and are read from getEncryptPath and
     * decrypted before sending; any other value means plain files read from getSourcePath.
     */
    private int curImageType;
    /**
     * Written by onPageSelected and used by the time buttons to pick the timeSets slot of the
     * visible page.
     */
    private int curIndex;
    private LinearLayout header_ll;

    /**
     * A new dialog is created for each send; every failure branch and the end of the upload chain
     * dismiss it.
     */
    private SendImageLoading loadingDialog;
    private String targetid;

    private String conversationtype;
    private String senderName;
    private String senderHead;

    /**
     * Defaults to 10 and is read when each image's upload starts, so the value in effect at that
     * moment is the one embedded in that image's keys and message.
     */
    private int setChechPicTime = 10;
    /**
     * Base64-encoded public keys, one per recipient; an empty list makes sendMessage refuse to
     * send. For groups it may be filled later by fetchGroupPubs.
     */
    private ArrayList<String> pubs = null;
    /**
     * Collects one message per uploaded image, in upload order; it is cleared at the start of
     * every send.
     */
    private ArrayList<Message> msgList = new ArrayList<>();
    /**
     * Holds one time value per image, allocated with the image list's length and set to 10 for
     * every slot in setUpData.
     */
    private int[] timeSets;
    /**
     * Forced non-null in setUpData so sendImge can join it without a check.
     */
    private ArrayList<String> groupTargetIds = null;

    /**
     * Time of the last accepted send click, used to ignore repeated taps.
     */
    private long lastClickTime = 0l;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_chat_sendiamge, 1);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        mChatSendImageSendBtn = (Button) findViewById(R.id.mChatSendImageSendBtn);
        mChatSendImageSaveChechBox = (CheckBox) findViewById(R.id.mChatSendImageSaveChechBox);
        header_ll = (LinearLayout) findViewById(R.id.header_ll);

        mChatSendImageSendBtn.setOnClickListener(this);

        mFam = (FloatingActionMenu) findViewById(R.id.menu);
        mFab1 = (FloatingActionButton) findViewById(R.id.fab1);
        mFab1.setOnClickListener(this);
        mFab3 = (FloatingActionButton) findViewById(R.id.fab2);
        mFab3.setOnClickListener(this);
        mFab10 = (FloatingActionButton) findViewById(R.id.fab3);
        mFab10.setOnClickListener(this);
        mFab15 = (FloatingActionButton) findViewById(R.id.fab4);
        mFab15.setOnClickListener(this);

        mFam.setIconAnimated(false);
        mFam.setClosedOnTouchOutside(true);
    }

    @Override
    protected void setUpData() {
        // The unchecked cast relies on the caller putting a serializable ArrayList of FileInfo
        // under this key.
        imageDataList = (ArrayList<FileInfo>) getIntent().getSerializableExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST);
        if (imageDataList != null) {
            timeSets = new int[imageDataList.size()];
        }
        curImageType = getIntent().getIntExtra(Constants.KEY_CURIMAGE_TYPE, 0);
        // Lower-cased once here, so the later comparisons against ConversationType names all see
        // one spelling.
        conversationtype = getIntent().getStringExtra("conversationtype");
        if (!TextUtils.isEmpty(conversationtype)) {
            conversationtype = conversationtype.toLowerCase();
        }
        targetid = getIntent().getStringExtra("key_chat_target_id");
        senderName = getIntent().getStringExtra("key_chat_sender_name");
        senderHead = getIntent().getStringExtra("key_chat_sender_head");
        pubs = getIntent().getStringArrayListExtra(Constants.ENCRYPT_PUB);
        groupTargetIds = getIntent().getStringArrayListExtra(Constants.GROUPMEM_TARGETUDS);
        // An absent extra becomes an empty list, which later joins to an empty receiver string.
        if (groupTargetIds == null) groupTargetIds = new ArrayList<>();

        // For already-encrypted images the save checkbox is hidden and thumbnails come from the
        // encrypted path; otherwise it is shown and the source path is used.
        if (curImageType == 0) {
            mChatSendImageSaveChechBox.setVisibility(View.INVISIBLE);
            int size = timeSets.length;
            // A single image gets no thumbnail strip. With more images, one thumbnail is added per
            // image at position i; for example, 3 images give thumbnails with ids 0, 1 and 2, and
            // all three times are set to 10.
            if (size == 1) {
                timeSets[0] = 10;
            } else if (size > 1) {
                for (int i = 0; i < size; i++) {
                    timeSets[i] = 10;
                    View coupon_home_ad_item = LayoutInflater.from(this).inflate(
                            R.layout.chat_show_thumbnail_iamge, null);
                    ImageView mChatShowThumbailImg = (ImageView) coupon_home_ad_item
                            .findViewById(R.id.mChatShowThumbailImg);
                    FileInfo info = imageDataList.get(i);
                    String urlPath = info.getEncryptPath();
                    ImageLoader.getInstance().displayImage("file://"+ urlPath, mChatShowThumbailImg);
                    // The view id is set to the image index so the shared click handler can turn
                    // the pager to that page with v.getId().
                    mChatShowThumbailImg.setId(i);
                    mChatShowThumbailImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(v.getId());
                        }
                    });
                    header_ll.addView(coupon_home_ad_item, i);
                }
            }
        } else {
            mChatSendImageSaveChechBox.setVisibility(View.VISIBLE);
            int size = timeSets.length;
            if (size == 1) {
                timeSets[0] = 10;
            } else if (size > 1) {
                for (int i = 0; i < size; i++) {
                    timeSets[i] = 10;
                    View coupon_home_ad_item = LayoutInflater.from(this).inflate(
                            R.layout.chat_show_thumbnail_iamge, null);
                    ImageView mChatShowThumbailImg = (ImageView) coupon_home_ad_item
                            .findViewById(R.id.mChatShowThumbailImg);
                    FileInfo info = imageDataList.get(i);
                    String urlPath = info.getSourcePath();
                    ImageLoader.getInstance().displayImage("file://"+ urlPath, mChatShowThumbailImg);
                    mChatShowThumbailImg.setId(i);
                    mChatShowThumbailImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(v.getId());
                        }
                    });
                    header_ll.addView(coupon_home_ad_item, i);
                }

            }
        }
        // Refreshes the pager after the image list is known, so getFragmentCount and
        // getFragmentAtIndex see it.
        adapter.notifyDataSetChanged();

        // With no keys passed in, only group conversations try to fetch member keys. A private
        // conversation keeps the empty list, so its send is refused.
        if (pubs == null || pubs.isEmpty()) {
            pubs = new ArrayList<String>();
            if (ConversationType.GROUP.getName()
                    .equalsIgnoreCase(conversationtype)) {
                fetchGroupPubs();
            }
        }
    }

    /**
     * Asynchronous: pubs stays empty until the response arrives, so a send started earlier finds
     * no keys.
     */
    private void fetchGroupPubs() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 60);
            json.put("uid", MyPubCache.getInstance().getUserId());
            json.put("groupId", targetid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request code 60 with the user id and group id; the response lists the group members.
        Request request = RequestHelper.getRequest(60, json);
        request.setCallback(new AtsJsonCallback<ListModel<GroupUserInfo>>() {
            @Override
            public void onSuccess(ListModel<GroupUserInfo> listModel) {
                ArrayList<GroupUserInfo> list = listModel.getList();
                if (list != null && !list.isEmpty()) {
                    for (GroupUserInfo userInfo : list) {
                        // Each member contributes one key, and the member record is cached locally
                        // at the same time.
                        pubs.add(userInfo.getPubInfo());
                        GroupUserInfoDAO.getInstance().addOrUpdate(userInfo);
                    }
                }
            }

            @Override
            public void onFailure(AppException e) {
                // Failure is only logged; pubs stays empty and later sends are refused.
                Trace.e("FETCH_GROUP_INFO" + e.getMessage());
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    protected BasePageFragment getFragmentAtIndex(int index) {
        BasePhotoFragment fragment;
        // For encrypted images the file is marked with isHidden "0" before the encrypted-photo
        // fragment is built; plain images go straight to the local-photo fragment.
        if (curImageType == 0) {
            FileInfo fileInfo = imageDataList.get(index);
            if (fileInfo != null) {
                fileInfo.setIsHidden("0");
            }
            fragment = EncryptPhotoFragment.newInstance(fileInfo);
        } else {
            fragment = LocalPhotoFragment.newInstance(imageDataList.get(index));
        }
        return fragment;
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        // Records the visible page for the time buttons; the icon is reset to the global choice,
        // so it looks the same on every page.
        curIndex = index;
        // Only these four values are ever assigned, so every possible value has an icon.
        switch (setChechPicTime) {
            case 1:
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_1);
                break;
            case 3:
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_3);
                break;
            case 10:
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_10);
                break;
            case 15:
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_15);
                break;
        }
    }

    @Override
    protected int getFragmentCount() {
        // With no image list the pager has zero pages.
        return imageDataList != null ? imageDataList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mChatSendImageSendBtn:
                // Clicks within 2000 ms of the last accepted one are ignored. For example, with
                // the last accept at 10000, a click at 11500 (diff 1500) is dropped and one at
                // 12100 is accepted.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2000l) {
                    lastClickTime = currentTime;
                    sendMessage(0);
                }
                break;
            case R.id.fab1:
                // Writes both the per-page slot and the global value; the upload chain reads only
                // the global one.
                timeSets[curIndex] = 1;
                setChechPicTime = 1;
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_1);
                mFam.close(true);
                break;
            case R.id.fab2:
                timeSets[curIndex] = 3;
                setChechPicTime = 3;
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_3);
                mFam.close(true);
                break;
            case R.id.fab3:
                timeSets[curIndex] = 10;
                setChechPicTime = 10;
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_10);
                mFam.close(true);
                break;
            case R.id.fab4:
                timeSets[curIndex] = 15;
                setChechPicTime = 15;
                mFam.setMenuIcon(R.drawable.ic_img_send_time_set_15);
                mFam.close(true);
                break;
            default:
                break;
        }

    }


    /**
     * Entry point of a send, started at index 0 by the send button. It checks for keys, maps any
     * type other than private to group, picks the thumbnail flag, and starts the chain matching
     * curImageType only while the IM connection is alive.
     */
    private void sendMessage(int index) {
        if (!StringUtils.isValidate(pubs)) {
            showToast("发送失败，稍后重试!");
        } else {
            ArrayList<String> userids = new ArrayList();
            ConversationType type;
            if (ConversationType.PRIVATE.getName().equalsIgnoreCase(conversationtype)) {
                type = ConversationType.PRIVATE;
            } else {
                type = ConversationType.GROUP;
            }
            // Thumbnails are handled differently when the official account is involved
            int flag = 1;
            if (Constants.TARGET_ID_ANTUSHENG.equals(targetid) || Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())) {
                flag = 0;
            }

            if (IMManager.getInstance().rongAlive()) {
                loadingDialog = new SendImageLoading(ChatSendImageActivity.this);
                // Cleared so messages from an earlier, failed chain are not sent with this batch.
                msgList.clear();
                if (curImageType == 0) {
                    upload(index, type, flag);
                } else {
                    upLoadLocalImage(index, type, flag);
                }
            } else {
                showToast("发送失败");
            }
        }
    }

    // Encrypts and uploads the images one by one; each successful upload continues with the next index
    private void upLoadLocalImage(final int index, final ConversationType conversationType, final int flag) {
        // The chain ends when index reaches the list size. Because any failure returns without
        // recursing, messages are sent only if every image uploaded; an empty list goes straight
        // to sendImge with no messages.
        if (index < imageDataList.size()) {
            // A one-element array so the anonymous callbacks can capture it. The same array is
            // shared by every key entry and the message, which fixes this image's time at chain
            // start.
            final int[] customPri = {setChechPicTime};
            ArrayList<Pri> priList = new ArrayList<>();
            for (int i = 0; i < pubs.size(); i++) {
                Pri pri = new Pri();
                // Each key is decoded from Base64 into its own entry, so the file is encrypted
                // once for all recipients listed in pubs.
                pri.cert = Base64.decode(pubs.get(i));
                pri.customPri = customPri;
                priList.add(pri);
            }

            User user = MyPubCache.getInstance().getUser();
            FileInfo fileInfo = imageDataList.get(index);
            String path = FileUtils.getTempPath();
            byte[] imgData = null;
            try {
                // Works on a temporary copy so rotation never touches the user's source file. An
                // IOException is only logged, and compression then reads whatever is at the temp
                // path.
                IOUtilities.copyFile(fileInfo.getSourcePath(), path);
                BitmapUtils.rotateImage(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The key is the account number, the separator, the target id, the separator, then a
            // UUID with hyphens removed plus ".ats". It names both the local cache file and the
            // remote object, and the UUID keeps each image's key distinct.
            final String fKey = user.getAaNo().concat(FileUtils.FILENAME_SUBFIX).concat(targetid).concat(FileUtils.FILENAME_SUBFIX)
                    .concat(StringUtils.generateUUID().replaceAll("-", "").concat(".ats"));
            String dstFile = FileUtils.getSendImageCachePath(fKey);
            try {
                // An OutOfMemoryError leaves imgData null, so the thumbnail step fails and
                // the send stops.
                imgData = BitmapUtils.compressImageToByte(path);
                // The temp copy is deleted only when compression completes; after an
                // OutOfMemoryError it stays on disk.
                FileUtils.deleteFile(path);
            } catch (OutOfMemoryError error) {
                Trace.d("OutOfMemoryError" + error);
            }

            // The thumbnail is written beside the encrypted cache file under the same key plus a
            // suffix, then read back as bytes for upload.
            String tmpPath = FileUtils.getSendImageCachePath(fKey) + Constants.ENCRYPT_THUMB_SUFFIX_T;
            boolean copyRs = ImageUtils.handleThumb(flag, imgData, tmpPath);
            // A failed thumbnail shows a toast and stops the chain.
            if (!copyRs) {
                loadingDialog.dismiss();
                showToast("发送失败，稍后重试!");
                return;
            }
            final byte[] thumbData = ImageUtils.getPicThumbnail(tmpPath);

            // Any non-zero return from encryption shows a failure toast and ends the chain before
            // any upload.
            int ret = CryptManager.getInstance().encryptAndPriExt(imgData, dstFile, priList, null);
            if (ret == 0) {
                // Two uploads run in sequence, first the encrypted file under fKey and then the
                // thumbnail under fKey plus ".t"; a message is built only when both report OK.
                QiniuManager.getInstance().uploadAts(dstFile, fKey, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        if (responseInfo.isOK()) {
                            final String tkey = fKey.concat(".t");
                            QiniuManager.getInstance().uploadAts(thumbData, tkey, new UpCompletionHandler() {
                                @Override
                                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                    if (responseInfo.isOK()) {
                                        if (index < imageDataList.size()) {
                                            // The domain is normalized to end with a slash so the
                                            // thumbnail URL is domain plus key; for example,
                                            // domain "d" and key "K.ats.t" give "d/K.ats.t".
                                            String domain = QiniuManager.QiniuConfig.ANTUSH.getDomain();
                                            if (domain != null && !domain.endsWith("/")) {
                                                domain = domain.concat("/");
                                            }
                                            ArrayList<String> upThubPath = new ArrayList<>();
                                            upThubPath.add(domain.concat(tkey));

                                            // The message carries only the thumbnail URL list,
                                            // this image's time value, the sender name and head,
                                            // and the current location.
                                            Message atsMsg = RongManager.getInstance().obtainImageMessage(null, "",
                                                    customPri[0], upThubPath, 1, senderName, senderHead, LocationTracker.getInstance().getLocation());
                                            // Adding the index as milliseconds keeps the batch's
                                            // timestamps increasing in upload order even if two
                                            // callbacks read the same clock value.
                                            atsMsg.setSentTime(System.currentTimeMillis() + index);
                                            msgList.add(atsMsg);
                                            // The recursion happens inside the upload callback, so
                                            // each image starts only after the previous one fully
                                            // succeeded.
                                            upLoadLocalImage(index + 1, conversationType, flag);
                                        }
                                    } else {
                                        loadingDialog.dismiss();
                                        showToast("发送失败，稍后重试!");
                                    }
                                }
                            });
                        } else {
                            loadingDialog.dismiss();
                            showToast("发送失败，稍后重试!");
                        }
                    }
                });
            } else {
                loadingDialog.dismiss();
                showToast("发送失败，稍后重试!");
            }
        } else {
            // Reached once all images are done; the dialog closes before the collected messages
            // are sent.
            loadingDialog.dismiss();
            sendImge(conversationType);
        }
    }

    /**
     * The same chain as upLoadLocalImage, except that the image bytes come from decrypting the
     * stored encrypted file. A failed decrypt or an OutOfMemoryError leaves imgData null, so the
     * thumbnail step fails and the chain stops with a toast.
     */
    private void upload(final int index, final ConversationType conversationType, final int flag) {
        if (index < imageDataList.size()) {
            final int[] customPri = {setChechPicTime};
            ArrayList<Pri> priList = new ArrayList<>();
            if (pubs != null) {
                for (int i = 0; i < pubs.size(); i++) {
                    Pri pri = new Pri();
                    pri.cert = Base64.decode(pubs.get(i));
                    pri.customPri = customPri;
                    priList.add(pri);
                }
            }

            FileInfo fileInfo = imageDataList.get(index);
            String path = fileInfo.getEncryptPath();
            byte[] imgData = null;
            UnionByteArray arr = CryptManager.getInstance().decrypt(path);
            // A ret of 0 from decrypt marks success; only then are the decrypted bytes compressed.
            if (arr != null && arr.ret == 0) {
                try {
                    imgData = BitmapUtils.compressImage(arr.bArray);
                } catch (OutOfMemoryError error) {
                    Trace.d("OutOfMemoryError" + error);
                }
            }

            User user = MyPubCache.getInstance().getUser();
            final String fKey = user.getAaNo().concat(FileUtils.FILENAME_SUBFIX).concat(targetid).concat(FileUtils.FILENAME_SUBFIX)
                    .concat(StringUtils.generateUUID().replaceAll("-", "").concat(".ats"));
            String dstFile = FileUtils.getSendImageCachePath(fKey);

            String tmpPath = FileUtils.getSendImageCachePath(fKey) + Constants.ENCRYPT_THUMB_SUFFIX_T;
            boolean copyRs = ImageUtils.handleThumb(flag, imgData, tmpPath);
            if (!copyRs) {
                loadingDialog.dismiss();
                showToast("发送失败，稍后重试!");
                return;
            }
            final byte[] thumbData = ImageUtils.getPicThumbnail(tmpPath);

            int ret = CryptManager.getInstance().encryptAndPriExt(imgData, dstFile, priList, null);

            if (ret == 0) {
                QiniuManager.getInstance().uploadAts(dstFile, fKey, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        if (responseInfo.isOK()) {
                            final String tkey = fKey.concat(".t");
                            QiniuManager.getInstance().uploadAts(thumbData, tkey, new UpCompletionHandler() {
                                @Override
                                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                    if (responseInfo.isOK()) {
                                        if (index < imageDataList.size()) {
                                            String domain = QiniuManager.QiniuConfig.ANTUSH.getDomain();
                                            if (domain != null && !domain.endsWith("/")) {
                                                domain = domain.concat("/");
                                            }
                                            ArrayList<String> upThubPath = new ArrayList<>();
                                            upThubPath.add(domain.concat(tkey));

                                            Message atsMsg = RongManager.getInstance().obtainImageMessage(null, "",
                                                    customPri[0], upThubPath, 1, senderName, senderHead, LocationTracker.getInstance().getLocation());
                                            atsMsg.setSentTime(System.currentTimeMillis() + index);
                                            msgList.add(atsMsg);
                                            upload(index + 1, conversationType, flag);
                                        }
                                    } else {
                                        loadingDialog.dismiss();
                                        showToast("发送失败，稍后重试!");
                                    }
                                }
                            });
                        } else {
                            loadingDialog.dismiss();
                            showToast("发送失败，稍后重试!");
                        }
                    }
                });
            } else {
                loadingDialog.dismiss();
                showToast("发送失败，稍后重试!");
            }
        } else {
            loadingDialog.dismiss();
            sendImge(conversationType);
        }
    }

    /**
     * Sends every collected message without waiting for the results, then moves straight on to the
     * album step. The special target additionally reports each thumbnail, and group sends also
     * store a receipt record per message.
     */
    public void sendImge(ConversationType conversationType) {
        if (msgList == null) {
            showToast("发送失败，稍后重试!");
        }
        int size = msgList.size();
        if (ConversationType.PRIVATE.equals(conversationType)) {
            if (Constants.TARGET_ID_ANTUSHENG.equals(targetid) || Constants.TARGET_ID_ANTUSHENG.equals(MyPubCache.getInstance().getGuid())) {
                for (int i = 0; i < size; i++) {
                    Message msg = msgList.get(i);
                    if (msg != null) {
                        sendMessage(conversationType, msg);
                        MessageContent content = msg.getContent();
                        if (content instanceof AtsMessage) {
                            AtsMessage atsMessage = (AtsMessage) content;
                            // Reports the first thumbnail URL and the message guid; sendRequest
                            // posts only when the target itself is the special id.
                            sendRequest(atsMessage.getThumbUrls().get(0), atsMessage.getGuid());
                        }
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    Message msg = msgList.get(i);
                    if (msg != null) {
                        sendMessage(conversationType, msg);
                    }
                }
            }
        } else if (ConversationType.GROUP.equals(conversationType)) {
            for (int i = 0; i < size; i++) {
                Message msg = msgList.get(i);
                if (msg != null) {
                    sendMessage(conversationType, msg);
                    MessageContent content = msg.getContent();
                    if (content instanceof AtsMessage) {
                        AtsMessage atsMessage = (AtsMessage) content;
                        GroupMsgRecInfo groupMsgRecInfo = new GroupMsgRecInfo();
                        groupMsgRecInfo.setGroupId(targetid);
                        groupMsgRecInfo.setMemberId(MyPubCache.getInstance().getGuid());
                        // Each record holds the group id, the sender's own guid and uid, message
                        // type 0 and the message guid.
                        groupMsgRecInfo.setMsgType(0);
                        GroupInfo groupInfo = GroupInfoDAO.getInstance().fetchInfoByGroupId(targetid, true);

                        // Starts at the member count minus one, excluding the sender; for example,
                        // 5 members give 4.
                        groupMsgRecInfo.setReadTime(groupInfo.getNum() - 1);
                        groupMsgRecInfo.setUid(MyPubCache.getInstance().getUserId());
                        groupMsgRecInfo.setGuid(atsMessage.getGuid());
                        StringBuilder sb = new StringBuilder();
                        // Each member id is followed by a comma, so ids "a" and "b" give "a,b,"
                        // with a trailing comma.
                        for (int j = 0; j < groupTargetIds.size(); j++) {
                            String memId = groupTargetIds.get(j);
                            sb.append(memId + ",");
                        }
                        groupMsgRecInfo.setRecUserIds(sb.toString());
                        GroupMsgRecInfoDao.getInstance().saveOrUpdata(groupMsgRecInfo);
                    }
                }
            }
        }
        // Runs after all sends are dispatched, whatever their outcome, because the send callbacks
        // are empty.
        saveLocalImageToEncryptAlbum();
    }

    /**
     * Both callbacks are empty, so a failed IM send is never shown to the user and never stops the
     * flow.
     */
    private void sendMessage(ConversationType conversationType, Message msg) {
        IMManager.getInstance().sendMessage(conversationType, msg, targetid,
                new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer messageId) {
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                    }
                });

    }

    /**
     * Request code 32 carries the message guid, user ids, device type 1, message type 2, operation
     * type 1, the thumbnail URL as ext, and a lookTime of "0"; the response is only logged.
     */
    private void sendRequest(String url, String msgGuid) {
        if (Constants.TARGET_ID_ANTUSHENG.equals(targetid)) {
            JSONObject json = new JSONObject();
            try {
                json.put("msgGuid", msgGuid);
                json.put("uid", MyPubCache.getInstance().getUserId());
                json.put("guid", MyPubCache.getInstance().getGuid());
                json.put("devType", 1);
                json.put("msgType", 2);
                json.put("optType", 1);
                json.put("ext", url);
                json.put("lookTime", "0");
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

    private void saveLocalImageToEncryptAlbum() {
        // When checked, the album manager works on the whole image list with mode 1, and
        // onPostExecuted finishes the flow. Otherwise the result is set right away with
        // key_local_encrypted false.
        boolean isSave = mChatSendImageSaveChechBox.isChecked();
        if (isSave) {
            AlbumManager manager = new AlbumManager(getApplicationContext(),
                    1, MyPubCache.getInstance()
                    .getUserId());
            manager.setData(imageDataList);
            manager.setOnAblumOperateListener(this);
            manager.execute();
        } else {
            Intent mIntent = new Intent();
            mIntent.putExtra("key_send_iamge_count",
                    imageDataList.size());
            mIntent.putExtra(Constants.KEY_CURIMAGE_TYPE, curImageType);
            mIntent.putExtra("key_local_encrypted", false);
            setResult(Activity.RESULT_OK, mIntent);
            startToChatActivity();
            finish();
        }

    }

    private void startToChatActivity() {
        // Compares with equals against the lower-cased conversationtype set in setUpData; any
        // other value opens the private chat.
        if (ConversationType.GROUP.getName().equals(conversationtype)) {
            Intent intent = new Intent(this, GroupChatActivity.class);
            intent.putExtra("key_chat_target_id", targetid);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("key_chat_target_id", targetid);
            startActivity(intent);
        }
    }

    @Override
    public void onPreExecuted() {
    }

    @Override
    public void onPreOperated(FileInfo fileInfo) {

    }

    @Override
    public boolean onPostOperated(FileInfo fileInfo) {
        return true;
    }

    @Override
    public void onPostExecuted() {
        Intent mIntent = new Intent();
        mIntent.putExtra("key_send_iamge_count",
                imageDataList.size());
        mIntent.putExtra(Constants.KEY_CURIMAGE_TYPE, curImageType);
        mIntent.putExtra("key_local_encrypted", true);
        setResult(Activity.RESULT_OK, mIntent);
        startToChatActivity();
        finish();
    }

    @Override
    public void onDeleted() {
    }

    @Override
    public void onCrypted() {
    }

    @Override
    public void onImageViewClicked() {

    }

}
