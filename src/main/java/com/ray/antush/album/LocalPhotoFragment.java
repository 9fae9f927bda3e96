/*
 * Shows one local, unencrypted image in a TouchImageView, loaded from its FileInfo source path by
 * Universal Image Loader with a progress bar shown during the load. The FileInfo is passed in the
 * fragment arguments under "key_file_info". mFileInfo and listener are inherited from
 * BasePhotoFragment, and taps on the image are forwarded to that listener.
 */
package com.ray.antush.album;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ray.antush.R;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.Trace;

public class LocalPhotoFragment extends BasePhotoFragment implements View.OnClickListener{
	private TouchImageView image;
	private ProgressBar mCheckChatProgress;

	/**
	 * Stored as a Serializable argument so the FileInfo is kept when the system recreates the
	 * fragment.
	 */
	public static LocalPhotoFragment newInstance(FileInfo info) {
		LocalPhotoFragment fragment = new LocalPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_file_info", info);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.encrypyfragment, container, false);
		image = (TouchImageView) mView.findViewById(R.id.image);
		image.setOnClickListener(this);
		mCheckChatProgress = (ProgressBar) mView.findViewById(R.id.mCheckChatProgress);
		// A fully transparent placeholder (color 0) keeps a previous bitmap from showing before
		// the load finishes.
		image.setImageDrawable(new ColorDrawable(0));
		// loadImage is used rather than displayImage, so the bitmap is set by hand in
		// onLoadingComplete; every end state (failed, complete, cancelled) hides the progress bar.
		ImageLoader.getInstance().loadImage("file://" + mFileInfo.getSourcePath(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mCheckChatProgress.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				mCheckChatProgress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mCheckChatProgress.setVisibility(View.GONE);
				image.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mCheckChatProgress.setVisibility(View.GONE);
			}
		});
        
		Trace.d("LocalPhotoFragment onCreateView:" + mFileInfo.getSourcePath());
		return mView;
	}

	@Override
	public void setUpData() {
		super.setUpData();
		Trace.d("LocalPhotoFragment setUpdata:" + mFileInfo.getSourcePath());
	}

	@Override
	public void onClick(View v) {
		// The null check lets the fragment run with no listener attached; taps are then ignored.
		if(listener != null) {
			listener.onImageViewClicked();
		}
	}

}
