/*
 * Shows a grid of images, one cell per FileInfo, each with a thumbnail loaded by ImageManager2
 * from the item's source path. Cells are recycled through a ViewHolder held in the view's tag. The
 * cell background depends on the static LocalPhotoFragment.flag together with the item's checked
 * state.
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

public class AlbumGridAdapter extends MyBaseAdapter<FileInfo> implements
		FileIconLoader.IconLoadFinishListener {

	private Context context = null;

	public AlbumGridAdapter(Context context, List<FileInfo> list) {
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
					R.layout.album_gridview_image_item, null);
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.album_display_image);
			viewHolder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.album_framelayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The static flag is read on every bind, so a change to it only shows once the grid
		// rebinds its cells; while it is set, every cell gets bg_color.
		if (LocalPhotoFragment.flag) {
			viewHolder.frameLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.bg_color));
		} else {
			if (path.isChecked()) {

			} else {
				viewHolder.frameLayout.setBackgroundColor(context
						.getResources().getColor(R.color.bg_color));
			}
		}
		
		// The item is dereferenced here without a null check, so getItem must return a FileInfo
		// for each position.
		ImageManager2.from(context).displayImage(viewHolder.mImageView,
				path.getSourcePath(), R.drawable.default_picture, 100, 100);

		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
		FrameLayout frameLayout;
	}

	@Override
	public void onIconLoadFinished(ImageView view) {

	}

}
