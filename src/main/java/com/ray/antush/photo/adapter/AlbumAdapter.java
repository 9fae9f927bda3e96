/*
 * Binds each photo folder to a list row showing its name, its picture count and a cover thumbnail
 * taken from the folder's first image. Rows are recycled: a layout is inflated only when no
 * convertView arrives, and its child views are cached in a ViewHolder stored in the view's tag so
 * later binds skip the lookups. The cover is loaded through ImageManager2 from the image's source
 * path.
 */
package com.ray.antush.photo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.MyBaseAdapter;
import com.ray.antush.R;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.model.FileInfo;
import com.ray.antush.ui.AlbumActivity;
import com.ray.core.component.ImageManager2;

import java.util.List;

public class AlbumAdapter extends MyBaseAdapter<PhotoFolder> {

	/**
	 * Used as the Context both for inflating rows and for ImageManager2.
	 */
	private AlbumActivity activity_album;
	public AlbumAdapter(AlbumActivity activity_album,List<PhotoFolder> lists) {
		super(lists);
		this.activity_album = activity_album;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoFolder mImageFolderInfo =(PhotoFolder) getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity_album, R.layout.local_image_item, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.local_item_image);
			viewHolder.mTextView1 = (TextView) convertView.findViewById(R.id.local_item_textview1);
			viewHolder.mTextView2 = (TextView) convertView.findViewById(R.id.local_item_textview2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item is not rebound, so a recycled row keeps what it showed before.
		if (mImageFolderInfo != null) {
			
			viewHolder.mTextView1.setText(mImageFolderInfo.getFolderName());
			viewHolder.mTextView2.setText(mImageFolderInfo.getChildCounts() + " 张图片");
			if (mImageFolderInfo.getImageInfos() != null && mImageFolderInfo.getImageInfos().size() > 0) {
				FileInfo fileInfo = mImageFolderInfo.getImageInfos().get(0);
				
				ImageManager2.from(activity_album).displayImage(
						viewHolder.mImageView, 
						fileInfo.getSourcePath(),
						R.drawable.icon_no_image, 100, 100);
			} else {
				// The reset is needed because a recycled row may still show another folder's
				// cover.
				viewHolder.mImageView.setImageResource(R.drawable.icon_no_image);
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		ImageView mImageView;
		TextView mTextView1;
		TextView mTextView2;
	}

}
