/*
 * Lists local photos by folder in a grid and lets the user select some of them to encrypt, delete
 * or send to a chat. onRefresh loads the folder list through LocalAlbumManager and shows the
 * default folder. The title popup switches mDataList to another folder. Grid taps keep the
 * selection in fileInfoMap, keyed by adapter position, and keep chooseNum and the bottom bar in
 * step with it. Encryption runs in AlbumManager, which reports progress back through the
 * OnAblumOperateListener callbacks. A send result returned from ChooseContactActivity opens the
 * private chat.
 */
package com.ray.antush.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.ChooseContactActivity;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.im.PrivateChatActivity;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.ContentResolverImpl;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.callback.JsonCallback;
import com.stay4it.http.error.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalAblumActivity extends BaseListActivity<FileInfo> implements AlbumManager.OnAblumOperateListener, View.OnClickListener {
    /**
     * Cleared in onPostOperated.
     */
    private boolean isEncryption = false;//isEncryption 是否加密中
    /**
     * Set when each file starts, so onPostOperated can log how long that file took.
     */
    private long taskTime = 0;  //taskTime 某个图片加密时间
    private long startTime = 0; //startTime 全部任务开始时间
    /**
     * The selection, keyed by grid position. Keys only make sense for the current mDataList, so
     * every place that replaces or empties the list also clears this map.
     */
    private HashMap<Integer,FileInfo> fileInfoMap = new HashMap<>();
    private int chooseNum = 0; //选中的图片数目
    private ArrayList<PhotoFolder> mPhotoFolders = null;//所有图片
    private TextView toolbar_title;
    private ImageView toolbar_title_img;
    /**
     * num counts the files started in the current encryption run, and encryptNum is that run's
     * total; together they form the "num/encryptNum" progress text.
     */
    private int num = 0;
    private int encryptNum = 0;
    private boolean chooseAll = false;
    //选中状态
    private LinearLayout prompt_rl; //底部按钮是否可以点击模式
    private TextView chooseNum_tv;  //底部选中数字
    private SetAlbumEncryptDialog mSetAlbumEncryptDialog;
    private PopupWindow menuActionBarDialog; //顶部相册选择PopupWindow
    private RelativeLayout encryptImg_btn;
    private RelativeLayout deleteImg_btn;
    private RelativeLayout sendImg_btn;
    private ArrayList<FileInfo> mInfos;
    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_local_album,1);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        prompt_rl = (LinearLayout) findViewById(R.id.prompt_rl);  // 按钮布局
        chooseNum_tv = (TextView) findViewById(R.id.chooseNum_tv); // 选中张数
        encryptImg_btn = (RelativeLayout) findViewById(R.id.encryptImg_btn); // 加密
        deleteImg_btn = (RelativeLayout) findViewById(R.id.deleteImg_btn); //删除
        sendImg_btn = (RelativeLayout)findViewById(R.id.sendImg_btn);// 发送到聊天
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title_img = (ImageView) findViewById(R.id.toolbar_title_img);
        toolbar_title.setOnClickListener(this);
        encryptImg_btn.setOnClickListener(this);
        deleteImg_btn.setOnClickListener(this);
        sendImg_btn.setOnClickListener(this);
    }
    @Override
    protected void setUpData() {
        super.setUpData();
        recyclerView.setRefreshing();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onRefresh(int mode) {
        // The request has an empty URL. The folder list is built locally in preRequest with
        // LocalAlbumManager rather than downloaded.
        Request request = new Request("");
        request.setCallback(new JsonCallback<ArrayList<PhotoFolder>>() {

            @Override
            public ArrayList<PhotoFolder> preRequest() {
                LocalAlbumManager.getInstance().init(getApplicationContext(),true);
                return LocalAlbumManager.getInstance().getAllAlbumFolders();
            }

            @Override
            public void onSuccess(ArrayList<PhotoFolder> result) {
                mPhotoFolders = result;//所有图片
                String defaultFolder = LocalAlbumManager.getInstance().getDefaultAlbumFolderName();//默认文件夹名字
                PhotoFolder folder = LocalAlbumManager.getInstance().getAlbumByFolderName(defaultFolder);//相对应文件下的图片
                // With no default folder, the old list and selection are kept, but the title,
                // popup and adapter are still refreshed.
                if (folder != null){
                    mDataList = folder.getImageInfos();//默认显示所有图片信息
                    fileInfoMap.clear();
                    chooseNum = 0;
                    chooseNum_tv.setText(chooseNum + "");
                    prompt_rl.setVisibility(View.GONE);
                }
                setUpSpinner(defaultFolder);
                initPopupWindow();
                adapter.notifyDataSetChanged();
                recyclerView.onRefreshCompleted(1);
            }

            @Override
            public void onFailure(AppException e) {
                recyclerView.onRefreshCompleted(1);
            }
        });
        RequestManager.getInstance().performRequest(request);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setUpSpinner(String folder) {
        //toolbar_title默认相机图片
        toolbar_title.setText(folder);
        toolbar_title.setTextSize(18);
        toolbar_title.setMaxLines(1);
        toolbar_title.setSingleLine();
        toolbar_title.setTextColor(getResources().getColor(R.color.white));
        toolbar_title_img.setBackgroundResource(R.drawable.album_button_otheralbum_selector);
        toolbar_title.setBackgroundResource(R.drawable.album_button_title_blackground_selector);
    }
    @Override
    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new GridLayoutManager(getApplicationContext(), Constants.GRID_COUNT);
    }
    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }
    @Override
    protected BaseViewHolder<FileInfo> getDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_activity_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_title:
                if (menuActionBarDialog != null) {
                    if (menuActionBarDialog.isShowing()) {
                        menuActionBarDialog.dismiss();
                    } else {
                        int[] location = new int[2];
                        toolbar.getLocationInWindow(location);
                        // The popup opens just under the toolbar: x is 0 and y is the toolbar's
                        // top in the window plus its height.
                        menuActionBarDialog.showAtLocation(toolbar, Gravity.NO_GRAVITY, 0, location[1] + toolbar.getHeight());
                    }
                }
                break;
            case R.id.deleteImg_btn:
                final SetAlbumDeleteDialog mSetUpdataDialog = new SetAlbumDeleteDialog(this);
                mSetUpdataDialog.show();
                mSetUpdataDialog.setNameListener(new SetAlbumDeleteDialog.onSetUpdataDialog() {
                    @Override
                    public void cancle() {
                    }
                    @Override
                    public void ok() {
                        // The counter and bottom bar are reset only after the user confirms;
                        // cancelling keeps the selection.
                        deleteFromSystem();
                        chooseNum = 0;
                        chooseNum_tv.setText(chooseNum+"");
                        prompt_rl.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.sendImg_btn:  //发送到聊天页面
                // At most 4 images can be sent at once. With 5 selected, only the toast appears.
                if (chooseNum>4){
                    showToast(getResources().getString(R.string.mSendImageMaxCount));
                }else {
                    sendImage();
                }
                break;
            case R.id.encryptImg_btn: //加密
                if (fileInfoMap == null) return;
                // The limit is 100 images per run; 101 selected shows the toast and nothing is
                // encrypted.
                if (fileInfoMap.size()>100){
                    showToast("一次加密最多加密100张");
                } else {
                    encryption();
                    chooseNum = 0;
                    chooseNum_tv.setText(chooseNum+"");
                    prompt_rl.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The selected FileInfos go into the intent as a list, with type 1 marking them as local-album
     * images. The result comes back in onActivityResult.
     */
    private void sendImage() {
        Intent mIntent = new Intent(LocalAblumActivity.this, ChooseContactActivity.class);
        Iterator<Map.Entry<Integer, FileInfo>> it = fileInfoMap.entrySet().iterator();
        ArrayList<FileInfo> mInfos = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<Integer, FileInfo> entry = it.next();
            FileInfo mFileInfo = entry.getValue();
            mInfos.add(mFileInfo);
        }
        mIntent.putExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST,mInfos);
        mIntent.putExtra(Constants.KEY_CURIMAGE_TYPE,1);//查看的是本地相册
        mIntent.putExtra("key_choose_contact_action",2);
        startActivityForResult(mIntent,101);
    }

    @Override
    public void onPreExecuted() {
        startTime = System.currentTimeMillis();
        Trace.d("onPreExecuted");
        // This needs mInfos to be non-empty, because the first selected file's source path is
        // passed to the progress dialog.
        mSetAlbumEncryptDialog = new SetAlbumEncryptDialog(this, mInfos.get(0).getSourcePath());
        mSetAlbumEncryptDialog.show();
    }

    @Override
    public void onPreOperated(FileInfo fileInfo) {
        taskTime = System.currentTimeMillis();
        Trace.d("onPreOperated:" + fileInfo.toString());
        // The counter is raised before the text is built. For example, the third of ten files
        // shows "加密中3/10".
        num++;
        mSetAlbumEncryptDialog.upDateNum("加密中" + num + "/" + encryptNum);
    }

    @Override
    public boolean onPostOperated(FileInfo fileInfo) {
        Trace.d("onPostOperated: cost:" + (System.currentTimeMillis() - taskTime) + "ms---" + fileInfo.toString());
        isEncryption = false;
        return true;
    }

    @Override
    public void onPostExecuted() {
        // The total time runs from startTime, which onPreExecuted set.
        Trace.d("onPostExecuted: cost:" + (System.currentTimeMillis() - startTime) + "ms");
        num = 0;
        encryptNum = 0;
        fileInfoMap.clear();
        // encryption() already removed these items from mDataList, so this second removal only
        // matters if the list changed in between.
        mDataList.removeAll(mInfos);
        mSetAlbumEncryptDialog.dismiss();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is treated as a finished send. The sent images leave the
        // grid, the selection is cleared and the chat with the returned target id is opened.
        if (resultCode == Activity.RESULT_OK){
            prompt_rl.setVisibility(View.GONE);
            chooseNum = 0;
            chooseNum_tv.setText(chooseNum + "");
            for (FileInfo fileInfo : fileInfoMap.values()) {
                mDataList.remove(fileInfo);
            }
            fileInfoMap.clear();
            adapter.notifyDataSetChanged();
            String targetId = data.getStringExtra("key_chat_target_id");
            Intent mIntent = new Intent(this, PrivateChatActivity.class);
            mIntent.putExtra("key_chat_target_id",targetId);
            startActivity(mIntent);
        }
    }

    /**
     * 加密
     */
    private void encryption() {
        Iterator<Map.Entry<Integer, FileInfo>> it = fileInfoMap.entrySet().iterator();
        // A new list is built for each run, because onPreExecuted and onPostExecuted read mInfos
        // after this method returns. The items leave the grid at once and encryptNum counts them
        // for the progress text.
        mInfos = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<Integer, FileInfo> entry = it.next();
            FileInfo mFileInfo = entry.getValue();
            mInfos.add(mFileInfo);
            mDataList.remove(mFileInfo);
            encryptNum++;
        }
        mSetAlbumEncryptDialog = new SetAlbumEncryptDialog(this);
        // The manager gets mode 1 and the current user id. This activity is its listener, so the
        // onPre/onPost callbacks above drive the dialog and counters.
        AlbumManager mAlbumManager = new AlbumManager(getApplicationContext(), 1, MyPubCache.getInstance().getUserId());
        mAlbumManager.setData(mInfos);
        mAlbumManager.setOnAblumOperateListener(this);
        mAlbumManager.execute();
    }
    /**
     * 删除
     */
    private void deleteFromSystem() {
        // Each selected file is deleted from storage, ContentResolverImpl is told about its path,
        // and the item is removed from the grid. After the loop the selection is emptied and the
        // grid redrawn.
        Iterator<FileInfo> it = fileInfoMap.values().iterator();
        while (it.hasNext()) {
            FileInfo mFileInfo = it.next();
            FileUtils.deleteFile(mFileInfo.getSourcePath());
            ContentResolverImpl.onMediaUnMounted(getApplicationContext(), mFileInfo.getSourcePath());
            mDataList.remove(mFileInfo);
        }
        fileInfoMap.clear();
        adapter.notifyDataSetChanged();
    }

    public void initPopupWindow() {
        //这里listView是popupWindow的主视图
        View mainView = LayoutInflater.from(this).inflate(R.layout.menu_album_actionbar, null);
        ListView Lv_camreaCatalog = (ListView) mainView.findViewById(R.id.Lv_camreaCatalog);
        // The popup lists mPhotoFolders as they stood when it was built. onRefresh rebuilds it
        // after each load.
        Lv_camreaCatalog.setAdapter(new Myadapter(this, mPhotoFolders));
        //实例化popupWindow
        menuActionBarDialog = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow属性
        menuActionBarDialog.setFocusable(true);
        menuActionBarDialog.setTouchable(true);
        menuActionBarDialog.setOutsideTouchable(true);
        // A background drawable is set so the outside-touchable popup can be dismissed by touches
        // outside it.
        menuActionBarDialog.setBackgroundDrawable(new BitmapDrawable());
        Lv_camreaCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String folder = mPhotoFolders.get(position).getFolderName();
                setUpSpinner(folder);
                // Switching folders replaces the grid data. The position-keyed selection would
                // point at the wrong images, so it is cleared and the counter falls to 0.
                mDataList = LocalAlbumManager.getInstance().getAlbumByFolderName(folder).getImageInfos();
                fileInfoMap.clear();
                chooseNum = fileInfoMap.size();
                chooseNum_tv.setText(chooseNum + "");
                prompt_rl.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                menuActionBarDialog.dismiss();
            }
        });
    }

    class Myadapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<PhotoFolder> mPhotoFolders;
        public Myadapter(Context context, ArrayList<PhotoFolder> mPhotoFolders) {
            mInflater = LayoutInflater.from(context);
            this.mPhotoFolders = mPhotoFolders;
        }

        @Override
        public int getCount() {
            return mPhotoFolders.size();
        }

        @Override
        public Object getItem(int i) {
            return mPhotoFolders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolderAdapter holder;
            // Rows are reused: a new row is inflated only when there is no recycled view, and its
            // child views are cached in the tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.menu_list_album_item, null);
                holder = new ViewHolderAdapter();
                holder.img_menu_item = (ImageView) view.findViewById(R.id.img_menu_item);
                holder.tv_menu_item_name = (TextView) view.findViewById(R.id.tv_menu_item_name);
                holder.tv_menu_item_num = (TextView) view.findViewById(R.id.tv_menu_item_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolderAdapter) view.getTag();
            }
            PhotoFolder mPhotoFolder = mPhotoFolders.get(i);
            if (mPhotoFolder != null) {
                holder.tv_menu_item_name.setText(mPhotoFolder.getFolderName());
                holder.tv_menu_item_num.setText(mPhotoFolder.getChildCounts() + "张");
                ImageLoader.getInstance().displayImage("file://" + mPhotoFolder.getFirstImagePath(), holder.img_menu_item);
            }
            return view;
        }
    }

    class ViewHolderAdapter {
        public ImageView img_menu_item;
        public TextView tv_menu_item_name;
        public TextView tv_menu_item_num;
    }

    class ViewHolder extends BaseViewHolder<FileInfo> {
        private final ImageView mImageAlbum;
        private final ImageView isCheck;
        public ViewHolder(View itemView) {
            super(itemView);
            mImageAlbum = (ImageView) itemView.findViewById(R.id.mImageAlbum);
            isCheck = (ImageView) itemView.findViewById(R.id.isCheck);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBind(FileInfo mFileInfo) {
            // Cells are square and sized to share the screen width. For example, a width of 1080
            // with a grid count of 4 gives 270-pixel sides.
            mImageAlbum.getLayoutParams().width = Constants.SCREEWIDTH / Constants.GRID_COUNT;
            mImageAlbum.getLayoutParams().height = Constants.SCREEWIDTH / Constants.GRID_COUNT;
            ImageLoader.getInstance().displayImage("file://" + mFileInfo.getSourcePath(), mImageAlbum);
            // The checkmark follows the selection map, not the FileInfo's checked flag, so
            // recycled cells show the correct state.
            if (fileInfoMap.containsKey(getAdapterPosition())) {
                isCheck.setBackgroundResource(R.drawable.btn_album_selected);
            } else {
                isCheck.setBackgroundResource(R.drawable.btn_album_unchecked);
            }
        }
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onItemClick(View view, int position) {
            // A tap on an unselected cell adds it and shows the bottom bar. A tap on a selected
            // cell removes it, recounts from the map's size and hides the bar once nothing is
            // selected.
            if (!fileInfoMap.containsKey(getAdapterPosition())) {
                isCheck.setVisibility(View.VISIBLE);
                mDataList.get(position).setChecked(true);
                fileInfoMap.put(position, mDataList.get(position));
                prompt_rl.setVisibility(View.VISIBLE);
                chooseNum++;
                chooseNum_tv.setText(chooseNum + "");
                isCheck.setBackgroundResource(R.drawable.btn_album_selected);
            } else {
                fileInfoMap.remove(position);
                chooseNum = fileInfoMap.size();
                chooseNum_tv.setText(chooseNum + "");
                mDataList.get(position).setChecked(false);
                isCheck.setBackgroundResource(R.drawable.btn_album_unchecked);
                if (chooseNum == 0) {
                    prompt_rl.setVisibility(View.GONE);
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image loader's shared memory cache when the activity is destroyed.
        ImageLoader.getInstance().clearMemoryCache();
    }
}
