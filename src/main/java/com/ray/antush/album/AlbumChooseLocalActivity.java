/*
 * Shows the images of one phone folder as a grid and returns the one tapped. The folder name
 * arrives in the KEY_ALBUM_NAME extra, titles the toolbar and selects that folder's image list
 * from LocalAlbumManager. This relies on AlbumChooseLocalListActivity having already filled the
 * manager. Tapping a cell returns a file Uri for the image with RESULT_OK and finishes.
 */
package com.ray.antush.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.model.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * only for the albums of sdcard
 */
public class AlbumChooseLocalActivity extends BaseListActivity<FileInfo> {

    private String folderName = null;

    @Override
    protected void setUpData() {
        super.setUpData();
        mDataList = new ArrayList<FileInfo>();

        folderName = getIntent().getStringExtra(Constants.KEY_ALBUM_NAME);
        setUpSpinner(folderName);
        mDataList = LocalAlbumManager.getInstance().getAlbumByFolderName(folderName).getImageInfos();
    }

    @TargetApi(16)
    private void setUpSpinner(String folderName) {
        toolbar_title.setText(folderName);
        toolbar_title.setTextSize(18);
        toolbar_title.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new GridLayoutManager(getApplicationContext(), Constants.GRID_COUNT);
    }

    @Override
    protected BaseViewHolder<FileInfo> getDataHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_album_choose_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * 相册图片Holder
     *
     */
    class ViewHolder extends BaseViewHolder<FileInfo> {

        private ImageView mAlbumChooseItemImg;

        public ViewHolder(View itemView) {
            super(itemView);

            mAlbumChooseItemImg = (ImageView) itemView.findViewById(R.id.mAlbumChooseItemImg);
        }

        @Override
        public void onBind(FileInfo data) {
            // Cells are square: the screen width split into GRID_COUNT columns with integer
            // division, so a 1080-pixel width and 4 columns would give 270-pixel cells.
            mAlbumChooseItemImg.getLayoutParams().width = Constants.SCREEWIDTH / Constants.GRID_COUNT;
            mAlbumChooseItemImg.getLayoutParams().height = Constants.SCREEWIDTH / Constants.GRID_COUNT;
            ImageLoader.getInstance().displayImage("file://" + data.getSourcePath(), mAlbumChooseItemImg);
        }

        @Override
        public void onItemClick(View v, int position) {
            // The result carries the image as a file Uri in the intent data, which
            // AlbumChooseLocalListActivity passes on to its own caller.
            File file = new File(mDataList.get(position).getSourcePath());
            Uri mUri = Uri.fromFile(file);

            Intent mIntent = new Intent();
            mIntent.setData(mUri);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }
    }
}
