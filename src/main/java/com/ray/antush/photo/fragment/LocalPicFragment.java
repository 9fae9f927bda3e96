/*
 * Shows the phone's photo folders as a list and, once a folder is picked, that folder's pictures
 * as a grid where pictures can be checked and sent off for encryption. Folders are loaded by a
 * thread-pool task, and the result reaches the list through the handler. The flag field and the
 * visibility of the two containers record which page is showing. CHECKED_COUNT is a running count
 * of checked pictures that click, checkAll, all and the encryption callbacks each adjust, so it
 * must stay in step with the items' checked state. Encryption itself is handed to the host
 * activity, whose listener removes each finished file from the grid.
 */
package com.ray.antush.photo.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.adapter.LocalAdapter;
import com.ray.antush.photo.adapter.LocalPhotoViewAdapter;
import com.ray.antush.ui.EncryptBaseActivity;
import com.ray.antush.ui.PicEncrptyActivity;
import com.ray.antush.ui.ShareActivity;
import com.ray.antush.util.ExternalUtil;
import com.ray.core.component.ThreadPoolManager;
import com.ray.antush.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的其中一个模块fragment
 */
public class LocalPicFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Button decodeBtn, deleteBtn;
    private LinearLayout showGridView, bottomlay;
    private RelativeLayout showListView;
    private ListView mListView;
    private GridView mGridView;
    private View bottomBar1, line;
    private ImageView back;
    public Button choose_all;
    public TextView titleTxt, number_tv;
    public LocalAdapter adapter;
    public LocalPhotoViewAdapter gridViewAdapter;
    private PicEncrptyActivity activity;
    private TextView mTextView;
    private PhotoFolder folderInfo;
    private String dirName;
    public ProgressBar progressBar;
    /**
     * Number of checked FileInfo items in encryptFileList; it is changed step by step rather than
     * recounted, so every path that toggles a checked state also has to adjust it.
     */
    private int CHECKED_COUNT = 0;
    public boolean flag = false;// 标题栏切换的标示，false为手机相册模块，true为手机本地相册模块的二级页面
    /**
     * 当前打开相册中的图片列表
     */
    private List<FileInfo> encryptFileList = new ArrayList<>();

    /**
     * Folders shown on the first page; the background load replaces this field with a new list,
     * which is why the handler passes it to the adapter again with setList.
     */
    private List<PhotoFolder> listImageFolderInfo = new ArrayList<PhotoFolder>();

    private void initEncryData() {
        // The scan runs off the UI thread and reports back with message 1; since that is not 0,
        // the handler refreshes the list but does not call initView.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                ExternalUtil ecUtil = ExternalUtil.getInstance(activity);
                listImageFolderInfo = ecUtil.getDirImageInfoList();
                handler.sendEmptyMessage(1);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to PicEncrptyActivity; any other host fails here with a
        // ClassCastException. It must be set before onCreateView, which reads resources through
        // it.
        activity = (PicEncrptyActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Three cases on each start: nothing loaded yet triggers a load; the grid showing with
        // pictures just refreshes the grid; a hidden list is shown again and reloaded. A visible
        // list with folders already loaded is left as it is.
        if (listImageFolderInfo == null || listImageFolderInfo.size() == 0) {
            initEncryData();
        } else if (showGridView.getVisibility() == android.view.View.VISIBLE
                && showListView.getVisibility() == android.view.View.GONE
                && encryptFileList.size() > 0) {
            gridViewAdapter.setList(encryptFileList);
            gridViewAdapter.notifyDataSetChanged();
        } else if (showListView.getVisibility() == android.view.View.GONE) {
            showListView.setVisibility(View.VISIBLE);
            showGridView.setVisibility(View.GONE);
            initEncryData();
        }
    }

    public void initTitleView() {
        // Returns the page to the folder list: the selection count is reset and the bottom bar
        // hidden, and only when the grid was the visible page are the containers swapped and the
        // folders reloaded.
        CHECKED_COUNT = 0;
        bottomBar1.setVisibility(android.view.View.GONE);
        adapter.notifyDataSetChanged();
        if (showGridView.getVisibility() == android.view.View.VISIBLE
                || showListView.getVisibility() == android.view.View.GONE) {
            showGridView.setVisibility(android.view.View.GONE);
            gridViewAdapter.notifyDataSetChanged();
            showListView.setVisibility(android.view.View.VISIBLE);
            adapter.notifyDataSetChanged();
            initEncryData();
        }
        flag = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The progress bar starts visible and is hidden only when the handler runs after the
        // folder load. The grid adapter starts with a null list until a folder is opened.
        View view = inflater.inflate(R.layout.localpic_fragmnet, null);
        mListView = (ListView) view.findViewById(R.id.fragment_local_picture);
        mTextView = (TextView) view.findViewById(R.id.fragment_local_text_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mGridView = (GridView) view.findViewById(R.id.fragment_local_gridview);
        showListView = (RelativeLayout) view.findViewById(R.id.show_listview);
        showGridView = (LinearLayout) view.findViewById(R.id.show_gridview);
        bottomBar1 = view.findViewById(R.id.fragment_local_include);
        decodeBtn = (Button) view.findViewById(R.id.encrypt_activity_decode);
        deleteBtn = (Button) view.findViewById(R.id.encrypt_activity_delete);
        titleTxt = (TextView) view.findViewById(R.id.title_tv);
        number_tv = (TextView) view.findViewById(R.id.number_tv);
        back = (ImageView) view.findViewById(R.id.back);
        choose_all = (Button) view.findViewById(R.id.choose_all);
        titleTxt.setText(activity.getResources().getString(R.string.localablum));
        line = view.findViewById(R.id.view);
        line.setVisibility(View.VISIBLE);
        bottomlay = (LinearLayout) view.findViewById(R.id.bottom_lay);
        bottomlay.setBackgroundColor(activity.getResources().getColor(
                R.color.bg_color));
        progressBar.setVisibility(View.VISIBLE);
        decodeBtn.setOnClickListener(this);
        deleteBtn.setVisibility(View.GONE);
        back.setOnClickListener(this);
        choose_all.setOnClickListener(this);
        decodeBtn.setText("加密");
        // The adapter is built on the list object held at this moment; the later load assigns a
        // new list to the field, so only the handler's setList makes the adapter see it.
        adapter = new LocalAdapter(activity, listImageFolderInfo);
        gridViewAdapter = new LocalPhotoViewAdapter(activity, null);
        mGridView.setAdapter(gridViewAdapter);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Toggles the tapped picture first, so the count shown by updataOfCheck already
                // includes this tap.
                click(parent, position);
                updataOfCheck(CHECKED_COUNT);
            }
        });

        return view;
    }

    private void noSelectPic() {
        // Gray look for the encrypt button, used when no picture is selected.
        decodeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(R.drawable.unlockricon), null, null);
        decodeBtn.setTextColor(getResources().getColor(R.color.gray));
    }

    private void haveSelectPic() {
        // Highlighted look for the encrypt button; several paths call it even with nothing
        // selected.
        decodeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(R.drawable.unlockricon02), null, null);
        decodeBtn.setTextColor(getResources().getColor(R.color.guid_fontcolor));
    }

    /**
     * gridView中的每个item的点击事件
     *
     * @param adapterView
     * @param position
     */
    private void click(AdapterView<?> adapterView, int position) {
        // This local adapter hides the field of the same name; it is the grid's adapter taken from
        // the view that was tapped. Example: three pictures with two checked, tapping the third
        // makes the count 3, which equals getCount, so checkAll(true) also switches the button
        // label to cancel.
        LocalPhotoViewAdapter adapter = (LocalPhotoViewAdapter) adapterView.getAdapter();
        FileInfo imageInfo = (FileInfo) adapter.getItem(position);
        if (imageInfo.isChecked()) {
            imageInfo.setChecked(false);
            CHECKED_COUNT--;
        } else {
            imageInfo.setChecked(true);
            CHECKED_COUNT++;
        }
        if (CHECKED_COUNT == adapter.getCount()) {
            checkAll(true);
        } else {
            choose_all.setText(activity.getResources().getString(
                    R.string.all_choose));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Clears every check, then shows the bottom bar state that fits the album: an empty album
        // hides the bar and marks the page as the folder list. The encrypt listener is set again
        // because nothingSelecte can remove it.
        CHECKED_COUNT = 0;
        checkAll(false);
        if (encryptFileList.size() == 0) {
            noSelectPic();
            flag = false;
            bottomBar1.setVisibility(android.view.View.GONE);
        } else if (encryptFileList.size() != 0) {
            haveSelectPic();
        }
        decodeBtn.setOnClickListener(this);
        adapter.notifyDataSetChanged();
    }

    private void initOpenFileTitle() {
        if (folderInfo != null) {
            // The album's own picture list becomes the working list, so later removals act on the
            // list returned by getImageInfos.
            encryptFileList = folderInfo.getImageInfos();

            // An empty folder leaves the list page showing, even though onItemClick has already
            // set flag to true.
            if (encryptFileList.size() != 0) {
                // The list is also registered with the shared EncryptList holder.
                EncryptList.getInstance().setLocalFileInfos(encryptFileList);
                gridViewAdapter.setList(encryptFileList);
                gridViewAdapter.notifyDataSetChanged();
                showListView.setVisibility(android.view.View.GONE);
                showGridView.setVisibility(android.view.View.VISIBLE);
                dirName = folderInfo.getFolderName();
                titleTxt.setText(dirName);
                choose_all.setVisibility(View.VISIBLE);
                number_tv.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // 手机相册模块翻转到相册列表
        flag = true;
        // Opens the tapped folder: the adapter item is cast to PhotoFolder, and the list is reset
        // so that an empty folder leaves no stale pictures behind.
        folderInfo = (PhotoFolder) adapterView.getAdapter().getItem(position);
        if (gridViewAdapter == null) {
            gridViewAdapter = new LocalPhotoViewAdapter(activity, null);
        }
        encryptFileList = new ArrayList<>();
        initOpenFileTitle();
        display();
        updataOfCheck(CHECKED_COUNT);
    }

    /**
     * 加载动画
     */
    private void display() {
        // The slide-in animation only plays when the bar is hidden, so a repeated call does not
        // replay it on a bar that is already visible.
        if (bottomBar1.getVisibility() == View.GONE) {
            bottomBar1.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.bottom_btn_display));
            bottomBar1.setVisibility(View.VISIBLE);
            haveSelectPic();
        }
    }

    /**
     * 选择文件数量改变时更新界面UI
     *
     * @param count
     */
    private void updataOfCheck(int count) {

        // Zero selections go through nothingSelecte, which clears the button listener; the line
        // after this branch sets the listener again in both cases.
        if (count == 0) {
            nothingSelecte();
        } else {
            selecte();
            haveSelectPic();
        }
        decodeBtn.setOnClickListener(this);
        // Shows the field's count, not the parameter; every caller in this class passes
        // CHECKED_COUNT.
        number_tv.setText("" + CHECKED_COUNT);
    }

    /**
     * 取消全部选择文件之后
     */
    private void nothingSelecte() {
        // Clears the count and every item's check, then refreshes the folder adapter.
        CHECKED_COUNT = 0;
        haveSelectPic();
        checkAll(false);
        adapter.notifyDataSetChanged();
        decodeBtn.setOnClickListener(null);

    }

    /**
     * 选择文件后的UI处理
     */
    private void selecte() {
        // Makes the bottom bar visible whenever at least one picture is checked.
        haveSelectPic();
        bottomBar1.setVisibility(View.VISIBLE);

    }

    /**
     * 全选
     */
    private void all() {
        // Toggle for the select-all button. Example: five pictures with two checked selects all
        // and sets the count to 5; pressing again finds 5 equal to 5 and clears them. An empty
        // album counts as all checked (0 equals 0), so it clears.
        if (CHECKED_COUNT == encryptFileList.size()) {
            checkAll(false);
            CHECKED_COUNT = 0;
        } else {
            checkAll(true);
            CHECKED_COUNT = encryptFileList.size();
        }
        updataOfCheck(CHECKED_COUNT);
        gridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // On the grid page, back returns to the folder list and clears the checks; on the
                // folder list it closes the activity.
                if (flag) {
                    titleTxt.setText(activity.getResources().getString(
                            R.string.localablum));
                    choose_all.setVisibility(View.INVISIBLE);
                    number_tv.setVisibility(android.view.View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    initTitleView();
                    checkAll(false);
                } else {
                    activity.finish();
                }
                break;
            case R.id.encrypt_activity_decode:
                // Encryption is only started when the count lies between 1 and
                // Constant.ENCRYPT_LIMIT; otherwise a toast explains why.
                if (CHECKED_COUNT == 0) {
                    activity.showToast("请选择图片", 0);
                } else if (CHECKED_COUNT > Constant.ENCRYPT_LIMIT) {
                    activity.showToast("一次只能加密" + Constant.ENCRYPT_LIMIT + "张", 0);
                } else {
                    encrypPic();
                }
                break;
            case R.id.encrypt_activity_all:
                startActivity(new Intent(getActivity(), ShareActivity.class));

                break;

            case R.id.choose_all:
                all();
                break;
            default:
                break;
        }
    }

    /**
     * 执行加密
     */
    private void encrypPic() {
        // Only the checked items are copied into a new list for the activity, so the working list
        // can be shrunk by the callbacks while the batch runs.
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
        activity.encrypt(fileList,
                new EncryptBaseActivity.EncryptAndDecryptCompleteListener() {

                    @Override
                    public void updateDataOnFinish() {
                        // Runs after the batch: sets the global ENCRYPT_FLAG, refreshes the count,
                        // then either returns to the folder list when the album has been emptied
                        // or resets the remaining selection.
                        Constant.ENCRYPT_FLAG = true;
                        updataOfCheck(CHECKED_COUNT);
                        // 如果列表中没有了则返回相册列表,并隐藏相应按钮
                        if (encryptFileList.size() == 0) {
                            initTitleView();
                            titleTxt.setText("本地相册");
                            number_tv.setVisibility(android.view.View.GONE);
                            choose_all.setVisibility(View.INVISIBLE);

                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            initView();
                        }
                        gridViewAdapter.notifyDataSetChanged();
                    }

                    /**
                     * 加密失败更新图片数量
                     */
                    @Override
                    public void updateDataOnFailure() {
                        // A failed file is still subtracted from the count, just as a successful
                        // one is in updateData.
                        CHECKED_COUNT--;
                    }

                    /**
                     * 单个文件加密完成后更新列表
                     */
                    @Override
                    public void updateData(FileInfo fileInfo) {
                        // For each encrypted file: the log entry is written, the file leaves the
                        // grid's list, the count drops, the media store is told about the source
                        // path, and the file goes to the front of EncryptList's list with its
                        // check cleared.
                        LogInfoService.saveLogInfo(activity, 15, fileInfo);
                        encryptFileList.remove(fileInfo);
                        CHECKED_COUNT--;
                        // 通知系统图片系统图片库更新
                        ImageUtils.updateImagesMedia(activity,
                                fileInfo.getSourcePath());
                        // 将fileInfo添加到系统指定文件夹的那个List中
                        EncryptList.getInstance().getFileInfos().add(0, fileInfo);
                        fileInfo.setChecked(false);
                    }

                    // The index form of the callback is left empty; updates come only through the
                    // FileInfo form.
                    @Override
                    public void updateData(int idx) {

                    }

                });
    }

    /**
     * 全选操作
     */
    public void checkAll(boolean isCheck) {
        // Sets every item to the same state and then sets the count to match, either the list size
        // or 0, with the button label to suit; a null list changes nothing.
        if (encryptFileList != null) {
            int size = encryptFileList.size();
            for (int i = 0; i < size; i++) {
                encryptFileList.get(i).setChecked(isCheck);
            }
            if (isCheck) {
                CHECKED_COUNT = encryptFileList.size();
                choose_all.setText(activity.getResources()
                        .getString(R.string.cancel));
            } else {
                CHECKED_COUNT = 0;
                choose_all.setText(activity.getResources().getString(
                        R.string.all_choose));
            }
        }
    }

    /**
     * Messages are handled on the looper of the thread that created this fragment, where view
     * changes are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the progress bar, then shows either the folder list or the empty-state text,
            // depending on what the load found.
            progressBar.setVisibility(View.GONE);
            if (listImageFolderInfo == null || listImageFolderInfo.size() == 0) {
                mListView.setVisibility(android.view.View.GONE);
                mTextView.setVisibility(android.view.View.VISIBLE);
            } else {
                mListView.setVisibility(android.view.View.VISIBLE);
                mTextView.setVisibility(android.view.View.GONE);
            }
            // Message 0 also resets the selection; the loader in this class sends 1, so it skips
            // this step.
            if (msg.what == 0) {
                initView();
            }
            // Gives the adapter the list that the background task assigned, then redraws.
            adapter.setList(listImageFolderInfo);
            adapter.notifyDataSetChanged();
        }
    };
}
