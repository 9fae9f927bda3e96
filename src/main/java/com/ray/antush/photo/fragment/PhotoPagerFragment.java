/*
 * Shows the photos in EncryptList's local list in a swipeable pager and lets the user encrypt or
 * delete the one on screen, or, when opened from the album, send it to the personal screen.
 * ImageAdapter inflates a zoomable page per entry and loads the file through ImageLoader; tapping
 * a page toggles the top bar and one of two bottom button bars. onClick stores the current page's
 * entry in info, then encryptPic or deletePic hand it to the host activity or a pool thread. Their
 * callbacks remove the entry from fileInfos and call notifyDataSetChanged, and an emptied list
 * finishes the host activity and hides the bars.
 */
package com.ray.antush.photo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.album.TouchImageView;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.model.FileInfo;
import com.ray.antush.ui.AlbumActivity;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.ui.EncryptBaseActivity;
import com.ray.antush.ui.PersonalActivity;
import com.ray.antush.ui.ShowEncryptImageActivity;
import com.ray.core.component.ThreadPoolManager;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Implements OnClickListener itself for the encrypt and delete buttons; the album buttons and page
 * taps use their own anonymous listeners.
 */
public class PhotoPagerFragment extends Fragment implements OnPageChangeListener, OnClickListener {

	public static final int INDEX = 2;
	private ViewPager pager;
	private Button decodeBtn;
	private Button deleteBtn;
	private Button aibum_bnt;
	private Button aibum_bnt1;
	private  ImageAdapter adapter;
	/**
	 * Read once when the fragment object is created; the adapter counts and binds pages from it
	 * and the action callbacks remove entries from it, so pager positions index straight into this
	 * list.
	 */
	private List<FileInfo> fileInfos = EncryptList.getInstance().getLocalFileInfos();
	private TextView text;
	/**
	 * Position of the page most recently built by instantiateItem; ViewPager also builds
	 * neighbouring pages, so this can differ from getCurrentItem(). It is handed to
	 * activity.encrypt.
	 */
	private int idx;
	private View imageInclude;
	private View album_include;
	private DisplayImageOptions options;
	private ImageView back_iv;
	private LinearLayout fragmentTop;
	private ImageView fragmentImage;
	private ShowEncryptImageActivity activity;
	private View line;
	/**
	 * The entry the encrypt and delete actions work on; onClick and instantiateItem both overwrite
	 * it with the entry at the pager's current item.
	 */
	private FileInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a ShowEncryptImageActivity; encrypt, showConfirmDialog
		// and onBackPressed are called on it later.
		activity = (ShowEncryptImageActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_pager, container, false);
		pager = (ViewPager) rootView.findViewById(R.id.image_pager); // 查找到ViewPager控件实例
		adapter = new ImageAdapter();
		pager.setAdapter(adapter);
		int position = getArguments().getInt("position", 0);		// 上个界面传递过来的数据
		// Set after setAdapter so the position is checked against getCount; a position of 3 with
		// five photos opens on the fourth.
		pager.setCurrentItem(position);
		imageInclude = rootView.findViewById(R.id.fragment_local_include); // 显示下面按钮的布局
		album_include=rootView.findViewById(R.id.album_show_include);
		text = (TextView) rootView.findViewById(R.id.fragment_text);
		text.setTextColor(activity.getResources().getColor(R.color.white));
		decodeBtn = (Button) rootView.findViewById(R.id.encrypt_activity_decode);
		deleteBtn = (Button) rootView.findViewById(R.id.encrypt_activity_delete);
		back_iv = (ImageView) rootView.findViewById(R.id.fragment_image); // 点击回退到图片显示界面
		line = rootView.findViewById(R.id.view);
		line.setVisibility(View.GONE);
		deleteBtn.setOnClickListener(this);	
		decodeBtn.setOnClickListener(this);	
		aibum_bnt=(Button)rootView.findViewById(R.id.aibum_bnt);
		aibum_bnt1=(Button)rootView.findViewById(R.id.aibum_bnt1);
		aibum_bnt.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			 // The pager position is used as an index into AlbumActivity.albumFileList rather than
			 // fileInfos.
			 List<FileInfo> fileInfo = AlbumActivity.albumFileList;
			 //获取当前的位置
			 FileInfo info=fileInfo.get(pager.getCurrentItem());
			Intent it=new Intent(activity,PersonalActivity.class);//跳转到个人中心
			it.putExtra("headpath", info.getSourcePath());//存储路径
			startActivity(it);
			// Finishing after starting PersonalActivity keeps back from that screen from returning
			// to this pager.
			getActivity().finish();
			}
		});
		aibum_bnt1.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			getActivity().finish();
			}
		});
		// The button with the decode id is labelled and used for encryption; onClick maps it to
		// encryptPic.
		decodeBtn.setText("加密");
		// getInt defaults to 0, so this block runs unless a negative position was passed.
		if (position >= 0) {
			fragmentTop = (LinearLayout) rootView.findViewById(R.id.fragment_top);
			// fragment_image is the same view as back_iv, so the back arrow a page tap shows or
			// hides is the one that returns to the previous screen.
			fragmentImage = (ImageView) rootView.findViewById(R.id.fragment_image); 
			fragmentImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
		}
		
		return rootView;
	}
	
	// 文字选中以后的变化
	private void haveSelectPic() {
		// Called on every page tap: gives both bottom buttons their lock and delete icons on top
		// and white labels.
		decodeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.locallock), null, null);
		deleteBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.localdelete), null, null);
		decodeBtn.setTextColor(getResources().getColor(R.color.white));
		deleteBtn.setTextColor(getResources().getColor(R.color.white));
	}
	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	

	@Override
	public void onClick(View view) {
		// Reads the entry under the current page before dispatching, so with three photos and page
		// 1 on screen both actions work on fileInfos.get(1).
		info = fileInfos.get(pager.getCurrentItem());
		switch (view.getId()) {
		case R.id.encrypt_activity_decode:
			encryptPic();
			break;
		case R.id.encrypt_activity_delete:
			deletePic();
			break;

		default:
			break;
		}
	}
	
	// 加密
		private void encryptPic() {
			// Encryption starts on the click routed here from the fragment's onClick.
			new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is built and called at once with decodeBtn, so this runs inside
					// the button click; encrypt receives info and idx and reports back through the
					// listener below.
					activity.encrypt(info, idx, new EncryptBaseActivity.EncryptAndDecryptCompleteListener() {
						
						@Override
						public void updateData(FileInfo fileInfo) {
							// On success with the file: saves a log record with code 14, drops the
							// entry from the local list, calls updateImagesMedia with its old path
							// and puts it first in the encrypted list.
							LogInfoService.saveLogInfo(activity, 14, info);
							fileInfos.remove(fileInfo);
							ImageUtils.updateImagesMedia(activity, info.getSourcePath());
							// Because getItemPosition returns POSITION_NONE, this rebuilds every
							// page so the removed photo disappears and later photos shift down one
							// position.
							adapter.notifyDataSetChanged();
							EncryptList.getInstance().getFileInfos().add(0, fileInfo);
							Constant.ENCRYPT_FLAG = true;
							// When the last photo is gone the host is finished, the bottom and top
							// bars and EncryptActivity's top bar are hidden and its title shown
							// again; otherwise the caption names the photo now under the current
							// page.
							if (fileInfos.size() == 0) {
								activity.finish();
								imageInclude.setVisibility(View.GONE);
								imageInclude.startAnimation(			
										AnimationUtils.loadAnimation(activity, R.anim.bottom_cancel));
								fragmentTop.setVisibility(View.GONE);
								if (EncryptActivity.topBar.getVisibility() == View.VISIBLE) {
									LocalPhotoFragment.flag = false;
									EncryptActivity.title.setVisibility(View.VISIBLE);
									EncryptActivity.title.setClickable(true);
									EncryptActivity.topBar.setClickable(false);
									EncryptActivity.topBar.startAnimation(
									AnimationUtils.loadAnimation(activity, R.anim.top_calcel));
									EncryptActivity.topBar.setVisibility(View.GONE);
								}
							} else {
								text.setText(fileInfos.get(pager.getCurrentItem()).getFileName());
							}
						}

						@Override
						public void updateData(int idx) {
							// remove(int) removes by index, unlike remove(Object) above; with idx
							// 2 the third entry goes.
							fileInfos.remove(idx);
							adapter.notifyDataSetChanged();
							Constant.ENCRYPT_FLAG = true;
						}

						@Override
						public void updateDataOnFailure() {}

						@Override
						public void updateDataOnFinish() {}
					});
				}
			}.onClick(decodeBtn);
		}
	
	private void deletePic() {
		// The confirm dialog appears on the click routed here from the fragment's onClick.
		new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built and called at once with deleteBtn; nothing is removed until the user
				// confirms in the dialog.
				activity.showConfirmDialog("确认", "确认删除吗？", new CommonDialog.OnDialogBtnClick() {
					
					@Override
					public void confirmClick() {
						// Logging and file deletion run on a pool thread. The list removal and view
						// updates below are posted back with runOnUiThread because the adapter reads
						// the list and views may only be touched on the UI thread.
						ThreadPoolManager.getInstance().addTask(new Runnable() {
							
							@Override
							public void run() {
								// Saves a log record with code 18, deletes the source file through
								// FileTool and calls updateImagesMedia with its path before the
								// list is touched.
								LogInfoService.saveLogInfo(activity, 18, info);
								FileTool.deleteFile(info.getSourcePath());
								ImageUtils.updateImagesMedia(activity, info.getSourcePath());
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										fileInfos.remove(info);
										adapter.notifyDataSetChanged();
										// Same empty-list handling as after encryption: finish and
										// hide the bars, else show the name of the new current
										// photo.
										if (fileInfos.size() == 0) {
											activity.finish();
											imageInclude.setVisibility(View.GONE);
											imageInclude.startAnimation(
													AnimationUtils.loadAnimation(activity, R.anim.bottom_cancel));
											fragmentTop.setVisibility(View.GONE);
											if (EncryptActivity.topBar.getVisibility() == View.VISIBLE) {
												LocalPhotoFragment.flag = false;
												EncryptActivity.title.setClickable(true);
												EncryptActivity.topBar.setClickable(false);
												EncryptActivity.title.setVisibility(View.VISIBLE);
												EncryptActivity.topBar.startAnimation(
														AnimationUtils.loadAnimation(activity, R.anim.top_calcel));
												EncryptActivity.topBar.setVisibility(View.GONE);
												
											}
										} else {
											text.setText(fileInfos.get(pager.getCurrentItem()).getFileName());
										}
									}
								});
							}
						});
						
					}
					
					// Cancel leaves the file and list unchanged; the returned dialog is set so
					// taps outside it do not dismiss it.
					@Override
					public void cancelClick() {}
				}).setCanceledOnTouchOutside(false);
			}
		}.onClick(deleteBtn);
	}


	/**
	 * Builds one page per fileInfos entry; ViewPager creates and destroys pages as the user
	 * swipes.
	 */
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged,
			// which keeps pages matched to positions after a removal shifts them.
			return POSITION_NONE;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the layout returned by instantiateItem, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero pages.
			return fileInfos != null && fileInfos.size() > 0? fileInfos.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.image_detail_fragment, view, false);
			assert imageLayout != null;
			TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
			// Overwrites the shared idx and info on every page build, including neighbouring pages
			// ViewPager creates in advance.
			idx = position;
			info = fileInfos.get(pager.getCurrentItem());
			imageView.setOnClickListener(new OnClickListener() { 
				@Override 
				public void onClick(View v) {
					// A tap toggles the back arrow, then opens or closes a bottom bar.
					if (back_iv.isShown()) {
						back_iv.setVisibility(View.GONE);
					} else {
						back_iv.setVisibility(View.VISIBLE);
					}
					haveSelectPic();
					// Both bottom bars hidden means this tap opens one: album_activity 0 shows the
					// encrypt bar with the file name and the top bar; any other value shows only
					// the album bar and clears the caption.
					if (imageInclude.getVisibility() == View.GONE && album_include.getVisibility()==View.GONE) {
						//获取某个类的标志album_activity
						if(AlbumActivity.album_activity==0){
							// position is this page's final parameter, so the caption names the
							// tapped photo, not the one held in info.
							text.setText(fileInfos.get(position).getFileName());
							imageInclude.setVisibility(View.VISIBLE);
							fragmentTop.setVisibility(View.VISIBLE);
							imageInclude.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_btn_display));
						}
						else{
							//显示个人中心的按钮，隐藏加密相关的布局
			              text.setText("");
			              back_iv.setVisibility(View.GONE);
			              imageInclude.setVisibility(View.GONE);//加密图片布局
			              fragmentTop.setVisibility(View.GONE);//顶部布局
			              album_include.setVisibility(View.VISIBLE);
			              album_include.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_btn_display));
							}
					} else {
						// Otherwise the tap closes whatever bar is open; only the encrypt bar is
						// animated out.
						if(AlbumActivity.album_activity==0){
						imageInclude.setVisibility(View.GONE);
						fragmentTop.setVisibility(View.GONE);
						imageInclude.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_cancel));
						}
						else{
							imageInclude.setVisibility(View.GONE);
							fragmentTop.setVisibility(View.GONE);
							album_include.setVisibility(View.GONE);
						}
					}
			}
		});
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			ImageLoader.getInstance().displayImage("file://" + fileInfos.get(position).getSourcePath(),
								imageView, options, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										spinner.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										spinner.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										spinner.setVisibility(View.GONE);
									}
								}
						);

			// Added and returned as the page object, so isViewFromObject can match the page view
			// by equality.
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to restore.
			return null;
		}

	}
}
