/*
 * Pages full-screen through one list of photos, either the phone's media images or the user's
 * encrypted album, and lets the user encrypt or decrypt, delete or send the photo on screen.
 * setUpData picks the source from the "action_photo_view" extra. onPageSelected keeps mChooseIndex
 * and mFileInfo in step with the pager, so every button acts on the photo shown. Encryption and
 * decryption run through an AlbumManager whose callbacks come back here, while deletions happen at
 * once. After each change the launch intent gets a "key_callback_choose" extra and is returned as
 * the result, and the activity finishes once the list is empty.
 */
package com.ray.antush.album;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.ChooseContactActivity;
import com.ray.antush.core.BasePageActivity;
import com.ray.antush.core.BasePageFragment;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.ContentResolverImpl;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.Trace;

import java.util.ArrayList;

/**
 * 响应图片的删除、加密/解密 显示从手机端浏览的图片
 *
 */
public class AblumSingleActivity extends BasePageActivity implements BasePhotoFragment.OnPhotoOperatedListener,
        View.OnClickListener, AlbumManager.OnAblumOperateListener {

    // 记录被滑动到的index
    private int mChooseIndex = 0;
    // 启动该Activity的Action
    private int actionFrom = AlbumManager.ACTION_ENCRYPT;

    private RelativeLayout encrypt_activity_decode, share_btn, encrypt_activity_delete;
    private ImageView encrypt_activity_decode_iv;

    /**
     * Bottom button bar, hidden and shown together with the toolbar by onImageViewClicked.
     */
    private LinearLayout prompt_rl;

    private ArrayList<FileInfo> mFileInfos;

    /**
     * Photo currently shown, set by onPageSelected and read by the crypt, delete and title code;
     * null until the first page is selected.
     */
    private FileInfo mFileInfo = null;

    // 正在加密/解密的图片
    private FileInfo mCryptFileInfo = null;

    /**
     * The launching intent, reused as the result so the caller learns through
     * "key_callback_choose" what changed.
     */
    private Intent mIntent;

    /**
     * Timestamps for the cost logs: startTime marks the whole batch, taskTime the current file.
     */
    private long startTime = 0, taskTime = 0;

    @Override
    protected void setUpContentView() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_detail, 1);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings while
        // Constants.IS_SCREEN is set.
        if (Constants.IS_SCREEN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 标题显示当前图片的文件名
     */
    @Override
    protected void setUpTitle(int resId) {
        // The resId argument is ignored and the title becomes the current file name; while
        // mFileInfo is still null the title is left as it is.
        if (mFileInfo != null && mFileInfo.getFileName() != null) {
            toolbar_title.setText(mFileInfo.getFileName());
        }
    }

    @Override
    protected void setUpToolbar(int titleRes, int navigationRes, int menuRes) {
        super.setUpToolbar(titleRes, navigationRes, menuRes);
        toolbar.setBackgroundResource(R.color.set_background);
    }

    @Override
    protected void onNavigationBtnClicked() {
        // Returns the launch intent with whatever callback extra has been set, so the caller can
        // refresh even when the user leaves by the navigation button.
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        encrypt_activity_decode = (RelativeLayout) findViewById(R.id.encrypt_activity_decode);
        share_btn = (RelativeLayout) findViewById(R.id.share_btn);
        encrypt_activity_delete = (RelativeLayout) findViewById(R.id.encrypt_activity_delete);

        encrypt_activity_decode_iv = (ImageView) findViewById(R.id.encrypt_activity_decode_iv);
        prompt_rl = (LinearLayout) findViewById(R.id.prompt_rl);
    }

    @Override
    protected void setUpData() {
        mIntent = getIntent();
        // ACTION_ENCRYPT, the default, means the list holds plain phone photos that the button
        // will encrypt; any other value reads the encrypted album instead.
        actionFrom = mIntent.getIntExtra("action_photo_view", AlbumManager.ACTION_ENCRYPT);

        if (actionFrom == AlbumManager.ACTION_ENCRYPT) {
            mFileInfos = ContentResolverImpl.queryMediaForImages(// 真实手机图片从系统数据库中读取
                    getApplicationContext());
        } else {

            // 加密相册图片从加密数据库读取,hiddenStatus决定显示样式
            boolean hiddenStatus = (boolean) mIntent.getBooleanExtra("hidden_pic_status", false);
            mFileInfos = FileInfoDAO.getInstance().queryImagesByUid(curUser.getUserId(), hiddenStatus);
        }
        // 接收之前用户准备查看的图片index
        mChooseIndex = mIntent.getIntExtra("action_choose_index", 0);

        encrypt_activity_decode.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        encrypt_activity_delete.setOnClickListener(this);

        // 通知listener, 图片数据集已改变
        adapter.notifyDataSetChanged();

        // Selecting the item the pager already shows does not fire onPageSelected, so index 0 is
        // selected by hand; without it mFileInfo would stay null until the first swipe.
        if (mChooseIndex == 0) {
            onPageSelected(0);
        }
        // 在之前预览过的位置开始新的预览
        viewPager.setCurrentItem(mChooseIndex);
    }

    @Override
    protected BasePageFragment getFragmentAtIndex(int index) {
        Trace.d("getFragmentAtIndex: " + index);
        BasePhotoFragment fragment = null;

        // Only the two known actions build a fragment; any other actionFrom returns null.
        switch (actionFrom) {
            case AlbumManager.ACTION_ENCRYPT:
                fragment = LocalPhotoFragment.newInstance(mFileInfos.get(index));
                break;

            case AlbumManager.ACTION_DECRYPT:
                // In the decrypt view the button icon is switched to the decrypt image, once for
                // each fragment built.
                encrypt_activity_decode_iv.setBackgroundResource(R.drawable.album_button_decrypt_selector);
                fragment = EncryptPhotoFragment.newInstance(mFileInfos.get(index));
                break;
        }
        return fragment;
    }

    @Override
    protected int getFragmentCount() {
        // Gives 0 pages until setUpData has filled the list.
        return mFileInfos != null ? mFileInfos.size() : 0;
    }

    // 从虚拟相册中删除后
    @Override
    public void onDeleted() {
        // The fragment reports a deletion of the page on screen, so the pager's current index is
        // the entry to drop.
        int index = viewPager.getCurrentItem();
        mFileInfos.remove(index);
        mIntent.putExtra("key_callback_choose", "key_callback_deleted");
        if (mFileInfos.size() == 0) {
            // 如果删除后图片数集为0，从图片浏览界面跳转回选项界面
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else {
            // A fresh adapter makes the pager rebuild its fragments from the shorter list.
            // setCurrentItem clamps an index past the end: deleting the last of three pages (index
            // 2) leaves two, and the pager shows index 1. onPageSelected is then called with that
            // clamped index, because the pager may not report it.
            adapter = new HomePageAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    // 在虚拟相册中进行加密或解密后
    @Override
    public void onCrypted() {
        // Works like onDeleted, but first records in the result extra which crypt action ran.
        int index = viewPager.getCurrentItem();

        switch (actionFrom) {
            case AlbumManager.ACTION_ENCRYPT:
                mIntent.putExtra("key_callback_choose", "key_callback_encrypt");
                break;

            case AlbumManager.ACTION_DECRYPT:
                mIntent.putExtra("key_callback_choose", "key_callback_decrypt");
                break;
        }

        // encrypted state changed or deleted
        mFileInfos.remove(index);
        if (mFileInfos.size() == 0) {
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else {
            // 重新构建数据
            adapter = new HomePageAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onImageViewClicked() {
        // Tapping the photo shows or hides the toolbar and the button bar together.
        if (prompt_rl.getVisibility() == View.GONE) {
            prompt_rl.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            prompt_rl.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.encrypt_activity_decode:// 加密/解密
                // The photo is remembered here because mFileInfo follows later swipes, while
                // onPostExecuted must remove the photo that was actually processed.
                mCryptFileInfo = mFileInfo;
                if (actionFrom == AlbumManager.ACTION_ENCRYPT) {
                    decryptEncrypt();
                    // The extra is set right after the task starts; the list itself changes only
                    // later, in onPostExecuted.
                    mIntent.putExtra("key_callback_choose", "key_callback_encrypt");
                } else if (actionFrom == AlbumManager.ACTION_DECRYPT) {
                    decryptDecrypt();
                    mIntent.putExtra("key_callback_choose", "key_callback_decrypt");
                }

                break;

            case R.id.encrypt_activity_delete:// 删除
                // A phone photo is removed from storage and from the media index; an album photo
                // loses its encrypted files and its database row.
                if (actionFrom == AlbumManager.ACTION_ENCRYPT) {
                    deleteFromSystem();
                } else {
                    deleteFromATSDB();
                }
                mIntent.putExtra("key_callback_choose", "key_callback_deleted");
                // The entry is dropped by mChooseIndex, which onPageSelected keeps equal to the
                // page shown. The clamp below keeps it valid: removing index 4 of 5 leaves 4
                // entries and moves the view to index 3.
                mFileInfos.remove(mChooseIndex);
                if (mFileInfos.size() == 0) {
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                } else {
                    if (mChooseIndex >= mFileInfos.size()) {
                        mChooseIndex = mFileInfos.size() - 1;
                    }
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(mChooseIndex);
                    onPageSelected(mChooseIndex);
                }
                break;

            case R.id.share_btn:// 发送
                sendImage();
                break;

            default:
                break;
        }

    }

    private void sendImage() {
        // The local mIntent and mFileInfo shadow the fields, so the result intent and the current
        // selection stay untouched; the current photo is sent as a one-entry list.
        Intent mIntent = new Intent(this, ChooseContactActivity.class);

        ArrayList<FileInfo> mInfos = new ArrayList<FileInfo>();
        FileInfo mFileInfo = mFileInfos.get(viewPager.getCurrentItem());
        mInfos.add(mFileInfo);

        mIntent.putExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST, mInfos);

        mIntent.putExtra(Constants.KEY_CURIMAGE_TYPE, 0);// 图片类型

        mIntent.putExtra("key_choose_contact_action", 2);

        startActivity(mIntent);
    }

    @Override
    public void onPageSelected(int position) {
        // Needs a valid position; it is called by the pager and by hand after each list change,
        // and it also refreshes the title.
        mChooseIndex = position;
        mFileInfo = mFileInfos.get(position);
        setUpTitle(-1);
    }

    /**
     * Wraps the current photo in a one-entry list and runs an AlbumManager encrypt job for the
     * current user, with this activity as listener.
     */
    private void decryptEncrypt() {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        fileInfos.add(mFileInfo);

        if (fileInfos != null && fileInfos.size() > 0) {
            Trace.d("decrypt: " + fileInfos.size());
            AlbumManager mAlbumManager = new AlbumManager(getApplicationContext(), AlbumManager.ACTION_ENCRYPT, MyPubCache
                    .getInstance().getUserId());
            mAlbumManager.setData(fileInfos);
            mAlbumManager.setOnAblumOperateListener(this);
            mAlbumManager.execute();
        }
    }

    /**
     * Same as decryptEncrypt but with ACTION_DECRYPT; it first logs the file info, or a note when
     * it is null.
     */
    private void decryptDecrypt() {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Trace.d("decrypt file info : " + (mFileInfo != null ? mFileInfo.toString() : "file info is null"));
        fileInfos.add(mFileInfo);

        if (fileInfos != null && fileInfos.size() > 0) {
            Trace.d("decrypt: " + fileInfos.size());
            AlbumManager mAlbumManager = new AlbumManager(getApplicationContext(), AlbumManager.ACTION_DECRYPT, MyPubCache
                    .getInstance().getUserId());
            mAlbumManager.setData(fileInfos);
            mAlbumManager.setOnAblumOperateListener(this);
            mAlbumManager.execute();
        }
    }

    /**
     * Works on the source path of the photo on screen, deleting the file before updating the media
     * index.
     */
    private void deleteFromSystem() {
        // delete file from system
        FileUtils.deleteFile(mFileInfo.getSourcePath());
        // 刷新手机相册里的图片
        ContentResolverImpl.onMediaUnMounted(getApplicationContext(), mFileInfo
                .getSourcePath());
    }

    /**
     * Removes the encrypted file and its database row, matched by its id.
     */
    private void deleteFromATSDB() {
        // Both files are located through paths held in the FileInfo, so they are deleted before
        // its row.
        FileUtils.deleteFile(mFileInfo.getEncryptPath());
        // its thumbnail is a plain (Base64) copy of the photo
        FileUtils.deleteFile(mFileInfo.getEncryptThumb());
        FileInfoDAO.getInstance().delete(mFileInfo);
    }

    @Override
    public void onPreExecuted() {
        // Called by AlbumManager.execute before the first file starts.
        startTime = System.currentTimeMillis();
        Trace.d("onPreExecuted");
    }

    @Override
    public void onPreOperated(FileInfo fileInfo) {
        taskTime = System.currentTimeMillis();
        Trace.d("onPreOperated:" + fileInfo.toString());
    }

    @Override
    public boolean onPostOperated(FileInfo fileInfo) {
        Trace.d("onPostOperated: cost:" + (System.currentTimeMillis() - taskTime) + "ms---" + fileInfo.toString());
        return true;
    }

    @Override
    public void onPostExecuted() {
        Trace.d("onPostExecuted: cost:" + (System.currentTimeMillis() - startTime) + "ms");

        // The processed photo is found again by its reference. With 5 photos, mChooseIndex 3 and
        // the processed photo at index 1, removal shifts the viewed photo to index 2, so
        // mChooseIndex drops to 2. If the processed photo was the last one viewed (index 4 of 5),
        // the clamp moves to 3.
        int index = mFileInfos.indexOf(mCryptFileInfo);
        if (index >= 0) {
            mFileInfos.remove(index);
            if (index < mChooseIndex) {
                mChooseIndex--;
            }
        }
        if (mChooseIndex >= mFileInfos.size()) {
            mChooseIndex = mFileInfos.size() - 1;
        }
        if (mFileInfos.size() == 0) {
            // 没有剩余图片时返回
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else {
            // The pager is refreshed in place and onPageSelected is called by hand, since
            // setCurrentItem on the same index does not report it.
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(mChooseIndex);
            onPageSelected(mChooseIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded images held by the image loader's memory cache when the viewer closes.
        ImageLoader.getInstance().clearMemoryCache();
    }
}
