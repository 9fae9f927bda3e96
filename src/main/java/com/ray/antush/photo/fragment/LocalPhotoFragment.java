/*
 * Shows the device's image folders in a list and, after a folder is tapped, that folder's images
 * in a grid where they can be viewed, checked, encrypted through the host EncryptActivity, or
 * deleted. Folder data is loaded on a pool thread by initEncryData and handed to the main thread
 * through handler, which toggles the empty text and refreshes the list adapter. The static mFlag
 * chooses what a grid tap does: true opens the image viewer, false toggles a check mark. The
 * static CHECKED_COUNT tracks how many files in encryptFileList are checked. Most methods also
 * drive the host activity's top bar, title, count badge and all-button, so they assume onCreate
 * and onCreateView have already run.
 */
package com.ray.antush.photo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.adapter.LocalAdapter;
import com.ray.antush.photo.adapter.LocalPhotoViewAdapter;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.ui.EncryptBaseActivity;
import com.ray.antush.ui.ShareActivity;
import com.ray.antush.ui.ShowEncryptImageActivity;
import com.ray.antush.util.ExternalUtil;
import com.ray.core.component.ThreadPoolManager;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalPhotoFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Files of the folder currently open in the grid. It is replaced by the folder's own list when
     * a folder opens and is then passed to the grid adapter and to EncryptList.
     */
    private List<FileInfo> encryptFileList = new ArrayList<FileInfo>();
    /**
     * Folder list filled by the pool thread in initEncryData. The reference is replaced rather
     * than mutated, so the list adapter has to be given it again through setList.
     */
    private List<PhotoFolder> listImageFolderInfo = new ArrayList<PhotoFolder>();
    public LocalPhotoViewAdapter gridViewAdapter;
    public LocalAdapter adapter;
    private ListView mListView;
    private TextView mTextView;
    private Button decodeBtn, deleteBtn;
    private ProgressBar progressBar;
    private GridView mGridView;
    private PhotoFolder folderInfo;
    private EncryptActivity activity;
    private View bottomBar1, line;
    private LinearLayout showGridView, bottomlay;
    private RelativeLayout showListView;
    /**
     * Name of the open folder, kept so initView can put it back as the top bar text after
     * selection has changed the title.
     */
    public static String dirName;
    /**
     * Number of checked files in the open folder. It is static, so every instance of this fragment
     * shares it; initView, onBackTitle, initTitleView, checkAll(false) and nothingSelecte reset it
     * to 0.
     */
    public static int CHECKED_COUNT = 0;
    /**
     * mFlag is true while the grid is in browse mode, where a tap opens the viewer, and false in
     * selection mode, where a tap toggles a check; flag is set alongside it.
     */
    public static boolean flag = false;
    public static boolean mFlag = false;

    /**
     * Reloads the folder list, exactly as initEncryData does.
     */
    public void updata() {
        initEncryData();
    }

    public void initEncryData() {
        // Queries the folders off the main thread, then posts message 1 so the view updates run on
        // the thread that created handler.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                ExternalUtil ecUtil = ExternalUtil.getInstance(activity);
                listImageFolderInfo = ecUtil.getDirImageInfoList();
                handler.sendEmptyMessage(1);

            }
        });

    }

    /**
     * A Handler built with no arguments binds to the looper of the creating thread, and
     * handleMessage touches views, so the fragment must be constructed on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Hides the loading spinner first, then shows either the folder list or the empty text
            // depending on whether any folders came back; null and empty are treated alike.
            progressBar.setVisibility(View.GONE);
            if (listImageFolderInfo == null
                    || listImageFolderInfo.size() == 0) {
                mListView.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
            }
            // Only message 0 resets the selection state through initView. The background load
            // sends 1, so that path refreshes the folder list alone.
            if (msg.what == 0) {
                initView();
            }
            // setList is needed because initEncryData replaced listImageFolderInfo with a new
            // object that the adapter built in onCreateView does not hold.
            adapter.setList(listImageFolderInfo);
            adapter.notifyDataSetChanged();

        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host is an EncryptActivity. The reference
        // is stored because many methods drive the host's bars and buttons.
        activity = (EncryptActivity) getActivity();
    }


    public void onStart() {
        super.onStart();
        // Three cases. With no folders yet, load them. With the grid showing files, just refresh
        // it. With the grid showing but no files, switch back to the list and reload. When the
        // list is already visible and folders are loaded, nothing happens.
        if (listImageFolderInfo == null || listImageFolderInfo.size() == 0) {
            initEncryData();
        } else {
            if (showGridView.getVisibility() == View.VISIBLE
                    && showListView.getVisibility() == View.GONE
                    && encryptFileList.size() > 0) {
                gridViewAdapter.setList(encryptFileList);
                gridViewAdapter.notifyDataSetChanged();
            } else {
                if (showListView.getVisibility() == View.GONE) {
                    showListView.setVisibility(View.VISIBLE);
                    showGridView.setVisibility(View.GONE);
                    activity.viewpager.mViewTouchMode = false;
                    initEncryData();
                }
            }
        }
    }

    // 取消顶部的框
    public void onBackTitle() {
        // Leaves the grid: animates the top and bottom bars out, restores the title chrome, and
        // shows the list with its spinner until the next load arrives. encryptFileList becomes a
        // fresh empty list so the old folder's check marks no longer count.
        CHECKED_COUNT = 0;
        activity.topBar.startAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.top_calcel));
        activity.topBar.setVisibility(View.GONE);
        bottomBar1.startAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.bottom_cancel));
        bottomBar1.setVisibility(View.GONE);
        noSelectPic();
        activity.allBtn.setVisibility(View.GONE);
        activity.title.setVisibility(View.VISIBLE);
        activity.title2.setVisibility(View.VISIBLE);
        activity.chooseBtn.setVisibility(View.VISIBLE);
        showListView.setVisibility(View.VISIBLE);
        showGridView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mFlag = false;
        flag = false;
        activity.viewpager.mViewTouchMode = false;
        encryptFileList = new ArrayList<FileInfo>();
        adapter.notifyDataSetChanged();
    }

    // 将回退键的事件交给Fragment处理
    public boolean onBackPressed() {
        // Returns true with no change when the folder list is visible. Otherwise it closes the
        // grid, reloads the folders and returns false.
        boolean b = true;
        if (showListView.getVisibility() == View.VISIBLE) {
            b = true;
        } else {
            b = false;
            onBackTitle();
            initEncryData();
        }
        return b;
    }

    /**
     * 把界面刷新为区域1进来的选择状态
     */
    public void initTitleView() {
        // Resets to the folder-list state. The reload runs only if the grid was showing, so
        // calling this while on the list leaves the data untouched.
        CHECKED_COUNT = 0;
        activity.topBar.setVisibility(View.GONE);
        bottomBar1.setVisibility(View.GONE);
        activity.title.setVisibility(View.VISIBLE);
        activity.title2.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (showGridView.getVisibility() == View.VISIBLE
                || showListView.getVisibility() == View.GONE) {
            showGridView.setVisibility(View.GONE);
            gridViewAdapter.notifyDataSetChanged();
            showListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            initEncryData();
        }
        mFlag = false;
        flag = false;
        activity.viewpager.mViewTouchMode = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater
                .inflate(R.layout.fragment_locad_picture, null);

        mListView = (ListView) view.findViewById(R.id.fragment_local_picture);
        mTextView = (TextView) view
                .findViewById(R.id.fragment_local_text_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mGridView = (GridView) view.findViewById(R.id.fragment_local_gridview);
        showListView = (RelativeLayout) view.findViewById(R.id.show_listview);
        showGridView = (LinearLayout) view.findViewById(R.id.show_gridview);
        bottomBar1 = view.findViewById(R.id.fragment_local_include);
        decodeBtn = (Button) view.findViewById(R.id.encrypt_activity_decode);
        deleteBtn = (Button) view.findViewById(R.id.encrypt_activity_delete);
        line = view.findViewById(R.id.view);
        line.setVisibility(View.VISIBLE);
        bottomlay = (LinearLayout) view.findViewById(R.id.bottom_lay);
        bottomlay.setBackgroundColor(activity.getResources().getColor(
                R.color.bg_color));
        // The spinner stays visible until handler hides it after the first load.
        progressBar.setVisibility(View.VISIBLE);
        decodeBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // This decode-id button is labeled and handled as the encrypt action in onClick.
        decodeBtn.setText("加密");
        // The list adapter starts on the initial empty folder list, and handler later swaps in the
        // loaded data. The grid adapter starts with null until a folder is opened.
        adapter = new LocalAdapter(activity, listImageFolderInfo);
        gridViewAdapter = new LocalPhotoViewAdapter(activity, null);
        mGridView.setAdapter(gridViewAdapter);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // A long press enters selection mode; a plain tap either opens the viewer or toggles a
        // check, depending on mFlag.
        mGridView.setOnItemLongClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Browse mode stores the grid adapter's list and opens ShowEncryptImageActivity at
                // the tapped position, with an extra named index set to 2.
                if (mFlag) {
                    haveSelectPic();
                    LocalPhotoViewAdapter adapter = (LocalPhotoViewAdapter) parent
                            .getAdapter();
                    encryptFileList = adapter.getList();
                    Intent mIntent = new Intent(activity,
                            ShowEncryptImageActivity.class);
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("index", 2);
                    activity.startActivity(mIntent);
                } else {
                    // Selection mode toggles the tapped file, then refreshes the bar and the
                    // count.
                    click(parent, position);
                    updataOfCheck(CHECKED_COUNT);
                }
            }
        });
        return view;
    }

    /**
     * Grey icons and text for the encrypt and delete buttons.
     */
    private void noSelectPic() {
        decodeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.unlockricon), null,
                null);
        deleteBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.icon_delete_def), null,
                null);
        decodeBtn.setTextColor(getResources().getColor(R.color.gray));
        deleteBtn.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Active icons and text colour for the same two buttons.
     */
    private void haveSelectPic() {
        decodeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.unlockricon02), null,
                null);
        deleteBtn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                getResources().getDrawable(R.drawable.icon_delete_def02),
                null, null);
        decodeBtn.setTextColor(getResources().getColor(
                R.color.guid_fontcolor));
        deleteBtn.setTextColor(getResources().getColor(
                R.color.guid_fontcolor));
    }

    /**
     * Flips the tapped file's checked flag and moves CHECKED_COUNT by one in step; with 2 checked,
     * tapping an unchecked file gives 3 and tapping a checked one gives 1. The all-button is
     * cleared here, and updataOfCheck later sets it from the new count.
     */
    private void click(AdapterView<?> parent, int position) {
        LocalPhotoViewAdapter adapter = (LocalPhotoViewAdapter) parent
                .getAdapter();
        FileInfo imageInfo = (FileInfo) adapter.getItem(position);
        if (imageInfo.isChecked()) {
            imageInfo.setChecked(false);
            CHECKED_COUNT = CHECKED_COUNT - 1;
        } else {
            imageInfo.setChecked(true);
            CHECKED_COUNT = CHECKED_COUNT + 1;
        }
        activity.alterAllBtn(false);
        adapter.notifyDataSetChanged();
    }

    public void initView() {
        // Clears every check in encryptFileList before choosing a layout. With no files left it
        // returns to the folder-list chrome in browse mode; otherwise it keeps the grid's top bar
        // showing dirName and hides the count badge.
        CHECKED_COUNT = 0;
        checkAll(false);
        if (encryptFileList.size() == 0) {
            noSelectPic();
            mFlag = false;
            flag = false;
            activity.viewpager.mViewTouchMode = false;
            activity.topBar.setVisibility(View.GONE);
            bottomBar1.setVisibility(View.GONE);
            activity.allBtn.setVisibility(View.INVISIBLE);
            activity.title.setVisibility(View.VISIBLE);
            activity.title2.setVisibility(View.VISIBLE);
        } else if (encryptFileList.size() != 0) {
            haveSelectPic();
            activity.alterAllBtn(false);
            activity.chooseBtn.setVisibility(View.VISIBLE);
            activity.allBtn.setVisibility(View.INVISIBLE);
            activity.topBar.setVisibility(View.VISIBLE);
            activity.text.setText(dirName);
            activity.number.setVisibility(View.GONE);
        }
        // Reattaches the button listeners, which nothingSelecte may have cleared.
        decodeBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        adapter.notifyDataSetChanged();
    }

    public void initeTitle() {
        // Resets the bars and titles to the folder-list state without switching views or reloading
        // data.
        noSelectPic();
        mFlag = false;
        flag = false;
        activity.viewpager.mViewTouchMode = false;
        bottomBar1.setVisibility(View.GONE);
        activity.topBar.setVisibility(View.GONE);
        activity.allBtn.setVisibility(View.INVISIBLE);
        activity.title.setVisibility(View.VISIBLE);
        activity.title2.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A folder tap enters browse mode and sets the view pager's touch mode while the grid is
        // open; touch mode goes back to false when the list is shown again.
        flag = true;
        mFlag = true;
        activity.viewpager.mViewTouchMode = true;
        // getItem returns the PhotoFolder for the tapped row. The previous file list is dropped
        // before initOpenFileTitle loads the new one.
        folderInfo = (PhotoFolder) parent.getAdapter().getItem(position);
        if (gridViewAdapter == null) {
            gridViewAdapter = new LocalPhotoViewAdapter(activity, null);
        }
        encryptFileList = new ArrayList<FileInfo>();
        initOpenFileTitle();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // A long press switches to selection mode, hides the choose button and counts the pressed
        // file as the first toggle.
        mFlag = false;
        activity.chooseBtn.setVisibility(View.GONE);
        click(parent, position);
        display();
        updataOfCheck(CHECKED_COUNT);
        return true;
    }

    // 初始化顶部
    private void initOpenFileTitle() {
        // A null or empty folder falls back to the list through onBackTitle, so this method never
        // shows an empty grid.
        if (folderInfo == null) {
            onBackTitle();
        } else {
            encryptFileList = folderInfo.getImageInfos();
            if (encryptFileList.size() == 0) {
                onBackTitle();
            } else {
                // Publishes the list through the EncryptList singleton before filling the grid.
                EncryptList.getInstance().setLocalFileInfos(encryptFileList);
                gridViewAdapter.setList(encryptFileList);
                gridViewAdapter.notifyDataSetChanged();
                showListView.setVisibility(View.GONE);
                showGridView.setVisibility(View.VISIBLE);
                activity.topBar.setVisibility(View.VISIBLE);
                activity.back.setVisibility(View.VISIBLE);
                // Coming from onItemClick, mFlag is true, so this branch shows the folder name as
                // the title and keeps the count hidden. The else branch is the selection layout
                // with the badge and the all-button.
                if (mFlag) {
                    activity.title2.setVisibility(View.VISIBLE);
                    activity.allBtn.setVisibility(View.INVISIBLE);
                    activity.number.setVisibility(View.INVISIBLE);
                    dirName = folderInfo.getFolderName();
                    activity.text.setText(dirName);
                    activity.number.setVisibility(View.GONE);
                    activity.title.setVisibility(View.VISIBLE);
                    activity.chooseBtn.setVisibility(View.VISIBLE);
                } else {
                    activity.title2.setVisibility(View.GONE);
                    activity.allBtn.setVisibility(View.VISIBLE);
                    activity.number.setVisibility(View.VISIBLE);
                    activity.number.setVisibility(View.VISIBLE);
                    activity.title.setVisibility(View.INVISIBLE);
                }


            }
        }
    }

    /**
     * Enters selection mode with nothing counted yet. updataOfCheck(0) goes through
     * nothingSelecte, which also clears every check.
     */
    public void choosePic() {
        mFlag = false;
        line.setVisibility(View.VISIBLE);
        display();
        updataOfCheck(0);
        activity.title2.setVisibility(View.GONE);
        gridViewAdapter.notifyDataSetChanged();
    }

    public void display() {
        // The animation plays only when the bar was hidden, so repeated calls while selecting do
        // not replay it.
        if (bottomBar1.getVisibility() == View.GONE) {
            bottomBar1.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.bottom_btn_display));
            bottomBar1.setVisibility(View.VISIBLE);
            haveSelectPic();
        }
        activity.allBtn.setVisibility(View.VISIBLE);
    }

    /**
     * With count 0, nothingSelecte clears all checks. Otherwise the all-button is set from whether
     * count equals the folder size (5 of 5 sets it, 4 of 5 clears it) and the selection title is
     * shown.
     */
    private void updataOfCheck(int count) {
        if (count == 0) {
            nothingSelecte();
            activity.alterAllBtn(false);
        } else {
            activity.alterAllBtn(encryptFileList.size() == count);
            if (encryptFileList.size() == count) {
                activity.alterAllBtn(true);
            } else {
                activity.alterAllBtn(false);
            }
            selecte();
            haveSelectPic();
        }
        // Listeners are set again after nothingSelecte nulled them, so the buttons stay clickable
        // and onClick's zero-count toast covers the empty case.
        decodeBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // The badge shows the static count, not the argument; the two match at every call in this
        // class.
        activity.number.setText(CHECKED_COUNT + "");
    }

    public void nothingSelecte() {
        // Sets the count to zero, unchecks all files, then removes the button listeners.
        CHECKED_COUNT = 0;
        haveSelectPic();
        checkAll(false);
        activity.alterAllBtn(false);
        adapter.notifyDataSetChanged();
        decodeBtn.setOnClickListener(null);
        deleteBtn.setOnClickListener(null);
    }

    public void selecte() {
        haveSelectPic();
        // Switches the top bar to the selection title and shows the count badge.
        activity.text.setText("图片选择");
        bottomBar1.setVisibility(View.VISIBLE);
        activity.title2.setVisibility(View.GONE);
        activity.number.setVisibility(View.VISIBLE);
        activity.number.setText(CHECKED_COUNT + "");
    }

    public void all() {
        // Toggles select-all: if every file is already checked, all are cleared, otherwise all are
        // checked. For example, 2 of 4 checked becomes 4 of 4, and 4 of 4 becomes 0.
        if (CHECKED_COUNT == encryptFileList.size()) {
            activity.alterAllBtn(false);
            checkAll(false);
            CHECKED_COUNT = 0;
        } else {
            activity.alterAllBtn(true);
            checkAll(true);
            CHECKED_COUNT = encryptFileList.size();
        }
        updataOfCheck(CHECKED_COUNT);
        gridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.encrypt_activity_decode:// 加密
                // Encrypting needs at least one and at most Constant.ENCRYPT_LIMIT checked files;
                // otherwise a toast explains and nothing runs.
                if (CHECKED_COUNT == 0) {
                    activity.showToast("请选择图片", Toast.LENGTH_SHORT);
                } else {
                    if (CHECKED_COUNT > Constant.ENCRYPT_LIMIT) {
                        activity.showToast("一次只能加密"
                                + Constant.ENCRYPT_LIMIT + "张", Toast.LENGTH_SHORT);
                    } else {
                        encrypPic();
                    }
                }
                break;

            case R.id.encrypt_activity_delete:// 删除
                // Deleting also needs a selection, then asks for confirmation.
                if (CHECKED_COUNT == 0) {
                    activity.showToast("请选择图片", Toast.LENGTH_SHORT);
                } else {
                    deletePic();
                }
                break;

            case R.id.encrypt_activity_all:// 分享
                // The share button opens ShareActivity regardless of the selection.
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
        }
    }

    // 加密图片
    private void encrypPic() {
        // Collects the checked files into a new list so the callbacks below can remove them from
        // encryptFileList while the host works through fileList.
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        if (encryptFileList != null) {
            int size = encryptFileList.size();
            for (int i = 0; i < size; i++) {
                FileInfo fileInfo = encryptFileList.get(i);
                if (fileInfo.isChecked()) {
                    fileList.add(fileInfo);
                }
            }
        }
        activity.encrypt(fileList, new EncryptBaseActivity.EncryptAndDecryptCompleteListener() {
            @Override
            public void updateData(FileInfo fileInfo) {
                // For each encrypted file: logs it with code 15, drops it from the grid list and
                // the count, refreshes the media store for its old path, and puts it first,
                // unchecked, in EncryptList's file list.
                LogInfoService.saveLogInfo(activity, 15, fileInfo);
                encryptFileList.remove(fileInfo);
                CHECKED_COUNT = CHECKED_COUNT - 1;
                ImageUtils.updateImagesMedia(activity, fileInfo
                        .getSourcePath());
                EncryptList.getInstance().getFileInfos().add(0, fileInfo);
                fileInfo.setChecked(false);
            }

            @Override
            public void updateData(int idx) {
            }

            @Override
            public void updateDataOnFailure() {
                // A failed file also lowers the count. If the host reports each file once, the
                // count ends at 0: with 3 checked, 2 done and 1 failed, 3 - 2 - 1 = 0.
                CHECKED_COUNT = CHECKED_COUNT - 1;
            }

            @Override
            public void updateDataOnFinish() {
                // On finish, refreshes this grid and the encrypted-photo fragment. An emptied
                // folder sends the view back to the list and reloads the folders.
                Constant.ENCRYPT_FLAG = true;
                updataOfCheck(CHECKED_COUNT);
                gridViewAdapter.notifyDataSetChanged();
                activity.adapter2.encryptPhotoFragment
                        .notifyDataSetChangedForFragment();
                if (encryptFileList.size() == 0) {
                    activity.viewpager.mViewTouchMode = false;
                    showListView.setVisibility(View.VISIBLE);
                    showGridView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // 重新加载所有的文件夹
                    initEncryData();
                }
                // Returns to browse mode, and initView then clears any remaining checks.
                mFlag = true;
                gridViewAdapter.notifyDataSetChanged();
                initView();
            }
        });
    }

    // 删除图片
    private void deletePic() {
        // Deletion runs only after the user confirms in the host's dialog.
        activity.showConfirmDialog("确认", "确认删除吗？",
                new CommonDialog.OnDialogBtnClick() {
                    @Override
                    public void confirmClick() {
                        // Works on a copy so the pool thread never iterates encryptFileList
                        // itself. Checked entries are removed from the copy as their files are
                        // deleted.
                        final List<FileInfo> remaining = new ArrayList<FileInfo>(encryptFileList);
                        ThreadPoolManager.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                Iterator<FileInfo> iter = remaining
                                        .iterator();
                                while (iter.hasNext()) {
                                    FileInfo fileInfo = iter.next();
                                    if (fileInfo.isChecked()) {
                                        // Each checked file is logged with code 19, deleted from
                                        // storage and refreshed in the media store before it
                                        // leaves the copy.
                                        LogInfoService.saveLogInfo(activity,
                                                19,
                                                fileInfo);
                                        FileTool.deleteFile(fileInfo
                                                .getSourcePath());
                                        ImageUtils.updateImagesMedia(activity,
                                                fileInfo.getSourcePath());
                                        iter.remove();
                                    }
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back on the main thread, retainAll keeps only entries
                                        // still in the copy; A, B, C with B checked leaves A and
                                        // C.
                                        encryptFileList.retainAll(remaining);
                                        if (encryptFileList.size() == 0) // 跳转到上个界面
                                        {
                                            activity.viewpager.mViewTouchMode = false;
                                            showListView.setVisibility(View.VISIBLE);
                                            activity.topBar.setClickable(false);
                                            showGridView.setVisibility(View.GONE);
                                            // 重新加载所有的文件夹
                                            initEncryData();
                                        }
                                        mFlag = true;
                                        gridViewAdapter.notifyDataSetChanged();
                                        initView();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void cancelClick() {
                    }
                });
    }

    /**
     * 设置所有图片的选中状态
     */
    public void checkAll(boolean isCheck) {
        // Null-safe. Sets every file's flag, then makes CHECKED_COUNT match: the list size or 0.
        if (encryptFileList != null) {
            int size = encryptFileList.size();
            for (int i = 0; i < size; i++) {
                FileInfo fileInfo = encryptFileList.get(i);
                fileInfo.setChecked(isCheck);
            }
            if (isCheck) {
                CHECKED_COUNT = encryptFileList.size();
            } else {
                CHECKED_COUNT = 0;
            }
        }
    }

    public boolean back() {
        boolean b = false;
        // While the count badge is showing, back clears all checks, hides the badge and returns
        // false; otherwise it returns true.
        if (activity.number.getVisibility() == View.VISIBLE) {
            checkAll(false);
            activity.number.setVisibility(View.GONE);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Public entry to the reset done by initeTitle.
     */
    public void init() {
        initeTitle();
    }
}
