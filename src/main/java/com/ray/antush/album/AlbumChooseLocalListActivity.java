/*
 * Lists the phone's photo folders as the first step of a two-screen image picker. setUpData fills
 * LocalAlbumManager and shows each folder's first image, name and image count. Tapping a folder
 * opens AlbumChooseLocalActivity for a result. When that screen returns RESULT_OK, its intent is
 * passed straight back as this activity's result and the activity finishes, so the caller sees a
 * single pick.
 */
package com.ray.antush.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;

/**
 * 显示真实图片的虚拟相册目录
 *
 */
public class AlbumChooseLocalListActivity extends BaseListActivity<PhotoFolder> {

    @Override
    protected void setUpData() {
        super.setUpData();
        // The manager is filled before the folder list is read, and AlbumChooseLocalActivity later
        // looks folders up in this same instance.
        LocalAlbumManager.getInstance().init(getApplicationContext(), true);
        mDataList = LocalAlbumManager.getInstance().getAllAlbumFolders();

        setUpSpinner("相册");
        adapter.notifyDataSetChanged();
    }

    @TargetApi(16)
    private void setUpSpinner(String folderName) {
        toolbar_title.setText(folderName);
        toolbar_title.setTextSize(18);
        toolbar_title.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new LinearLayoutManager(getApplicationContext());
    }

    @Override
    protected BaseViewHolder<PhotoFolder> getDataHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_list_album_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * 相册目录列表Holder
     *
     */
    class ViewHolder extends BaseViewHolder<PhotoFolder> {

        public ImageView img_menu_item;
        public TextView tv_menu_item_name, tv_menu_item_num;

        public ViewHolder(View itemView) {
            super(itemView);

            img_menu_item = (ImageView) itemView.findViewById(R.id.img_menu_item);
            tv_menu_item_name = (TextView) itemView.findViewById(R.id.tv_menu_item_name);
            tv_menu_item_num = (TextView) itemView.findViewById(R.id.tv_menu_item_num);
        }

        @Override
        public void onBind(PhotoFolder data) {
            ImageLoader.getInstance().displayImage("file://" + data.getFirstImagePath(), img_menu_item);
            tv_menu_item_name.setText(data.getFolderName());
            // The count gets the suffix "张", so a folder of 12 images shows "12张".
            tv_menu_item_num.setText(data.getChildCounts() + "张");
        }

        @Override
        public void onItemClick(View v, int position) {
            String folderName = mDataList.get(position).getFolderName();
            Intent mIntent = new Intent(AlbumChooseLocalListActivity.this, AlbumChooseLocalActivity.class);
            mIntent.putExtra(Constants.KEY_ALBUM_NAME, folderName);
            // Request code 1 is not checked in onActivityResult, so any RESULT_OK reply is
            // forwarded.
            startActivityForResult(mIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the user on the folder list.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
