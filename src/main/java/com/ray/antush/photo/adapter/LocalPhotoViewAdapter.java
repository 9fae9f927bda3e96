/*
 * Shows a grid of FileInfo images in which each cell has a thumbnail, a check mark image and a
 * framing background. The static LocalPhotoFragment.mFlag picks the mode on each bind: when it is
 * set, the check mark is hidden and the frame is white. Otherwise the mark is shown and reflects
 * the item's checked state. Views are reused through a ViewHolder kept in the cell's tag.
 */
package com.ray.antush.photo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ray.antush.MyBaseAdapter;
import com.ray.antush.R;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.fragment.LocalPhotoFragment;
import com.ray.antush.util.FileIconLoader;
import com.ray.core.component.ImageManager2;

import java.util.List;

public class LocalPhotoViewAdapter extends MyBaseAdapter<FileInfo> implements
		FileIconLoader.IconLoadFinishListener {

	private Context context = null;

	public LocalPhotoViewAdapter(Context context, List<FileInfo> list) {
		super(list);
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileInfo path = (FileInfo) getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.gridview_image_show_item, null);
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.timeline_display_image);
			viewHolder.mCheckImageView = (ImageView) convertView
					.findViewById(R.id.checked_image);
			viewHolder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.framelayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Being static, mFlag is shared by every reader, and a change to it appears only after the
		// grid rebinds.
		if (LocalPhotoFragment.mFlag) {
			viewHolder.mCheckImageView.setVisibility(View.GONE);
			viewHolder.frameLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.white));

		} else {
			viewHolder.mCheckImageView.setVisibility(View.VISIBLE);
			if (path != null) {
				// A checked item gets the bj_circle01 mark and keeps its current frame background;
				// an unchecked item gets bj_circle on a white frame.
				if (path.isChecked()) {
					viewHolder.mCheckImageView
							.setImageResource(R.drawable.bj_circle01);

				} else {
					viewHolder.frameLayout.setBackgroundColor(context
							.getResources().getColor(R.color.white));
					viewHolder.mCheckImageView
							.setImageResource(R.drawable.bj_circle);
				}
			}
		}
		// A null item skips the thumbnail load, so a recycled cell keeps its previous image.
		if (path != null) {
			
			
			ImageManager2.from(context).displayImage(viewHolder.mImageView,
					path.getSourcePath(), R.drawable.default_picture, 100, 100);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
		ImageView mCheckImageView;
		FrameLayout frameLayout;
	}

	@Override
	public void onIconLoadFinished(ImageView view) {

	}

}
