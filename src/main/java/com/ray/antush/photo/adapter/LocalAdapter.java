/*
 * Binds photo folders to list rows showing the folder name, its picture count and the folder's
 * first image as a cover, loaded via ImageManager2 with default_picture. Row views are inflated
 * once and then reused through a ViewHolder kept in the view's tag.
 */
package com.ray.antush.photo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.MyBaseAdapter;
import com.ray.antush.R;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.core.view.MyImageView;
import com.ray.antush.model.FileInfo;
import com.ray.antush.util.FileIconLoader;
import com.ray.core.component.ImageManager2;

import java.util.List;

public class LocalAdapter extends MyBaseAdapter<PhotoFolder> implements
		FileIconLoader.IconLoadFinishListener {

	private Activity activity;

	public LocalAdapter(Activity activity, List<PhotoFolder> lists) {
		super(lists);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoFolder mImageFolderInfo = (PhotoFolder) getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.local_image_item, null);
			// The local_item_image view in this layout must be a MyImageView, or this cast throws
			// ClassCastException.
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.local_item_image);
			viewHolder.mTextView1 = (TextView) convertView.findViewById(R.id.local_item_textview1);
			viewHolder.mTextView2 = (TextView) convertView.findViewById(R.id.local_item_textview2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Nothing is rebound for a null item, so a recycled row keeps its old name, count and
		// cover.
		if (mImageFolderInfo != null) {

			viewHolder.mTextView1.setText(mImageFolderInfo.getFolderName());
			viewHolder.mTextView2.setText(mImageFolderInfo.getChildCounts()
					+ " 张图片");
			// The count text comes from getChildCounts, while the cover needs an image list that
			// is non-null and non-empty.
			if (mImageFolderInfo.getImageInfos() != null
					&& mImageFolderInfo.getImageInfos().size() > 0) {
				FileInfo fileInfo = mImageFolderInfo.getImageInfos().get(0);
				
				ImageManager2.from(activity).displayImage(
						viewHolder.mImageView, 
						fileInfo.getSourcePath(),
						R.drawable.default_picture, 100, 100);
			} else {
				// Clears a cover that a recycled row may still hold from another folder.
				viewHolder.mImageView.setImageResource(R.drawable.default_picture);
			}
		}
		return convertView;
	}

	@Override
	public void onIconLoadFinished(ImageView view) {

	}

	static class ViewHolder {
		MyImageView mImageView;
		TextView mTextView1;
		TextView mTextView2;
	}

}
