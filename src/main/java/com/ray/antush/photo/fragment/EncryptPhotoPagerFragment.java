/*
 * Shows encrypted photos in a swipeable pager, with a bottom bar to decrypt, share or delete the
 * current photo, and lets a vertical swipe toggle a photo's hidden flag. The pager reads the list
 * field, which starts as EncryptList's temp list and is refilled from its full list when the last
 * page is reached. Decrypt and delete remove the entry from both lists, rebuild the pages, and
 * finish the host activity once nothing is left. The info field holds the entry the buttons act
 * on; page selection and page building both set it.
 */
package com.ray.antush.photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.model.FileInfo;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.ui.EncryptBaseActivity;
import com.ray.antush.ui.SafeShareLinkmanActivity;
import com.ray.antush.ui.ShowEncryptImageActivity;
import com.ray.core.component.BitmapManager;
import com.ray.core.component.ThreadPoolManager;
import com.ray.core.util.FileTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 预览图片FragmentPager 带底部tab
 * 
 */
public class EncryptPhotoPagerFragment extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager pager;
	private ShowEncryptImageActivity activity;
	private Button decodeBtn, shareBtn, deleteBtn;
	/**
	 * Taken from EncryptList's temp list when the fragment is constructed; onPageSelected clears
	 * and refills it in place, so the adapter always reads this same object.
	 */
	private List<FileInfo> fileInfos = EncryptList.getInstance()
			.getTempFileInfos();
	private String path;
	private String thumbPath;
	private FileInfoDAO fileDBManager;
	private ImageAdapter adapter;
	private LinearLayout fragmentTop;
	private ImageView fragmentImage;
	/**
	 * The entry that decrypt, share, delete and the slide gestures act on; it is reassigned on
	 * every page selection and every page build.
	 */
	private FileInfo info;
	public static final int INDEX = 1;
	private TextView text;
	private LinearLayout bottomlay;
	private View line;
	private View imageInclude;
	private DisplayImageOptions options;

	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be ShowEncryptImageActivity, or this cast throws ClassCastException;
		// decrypt and showConfirmDialog are called on it later.
		activity = (ShowEncryptImageActivity) getActivity();
		fileDBManager = FileInfoDAO.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_encrpt_pic_page,
				container, false);
		pager = (ViewPager) rootView.findViewById(R.id.image_pager);

		adapter = new ImageAdapter();
		// The adapter must be set before setCurrentItem, because ViewPager clamps the requested
		// index to the adapter's count.
		pager.setAdapter(adapter);

		// The fragment needs an arguments bundle; a missing "position" key opens the first page.
		int position = getArguments().getInt("position", 0);
		pager.setCurrentItem(position);

		// Registered after the initial setCurrentItem, so that jump fires no onPageSelected; info
		// for the first page comes from instantiateItem instead.
		pager.setOnPageChangeListener(this);

		imageInclude = rootView
				.findViewById(R.id.fragment_encrpte_include);
		text = (TextView) rootView.findViewById(R.id.fragment_text);
		text.setTextColor(activity.getResources().getColor(R.color.white));
		decodeBtn = (Button) rootView.findViewById(R.id.encrypt_activity_decode);
		deleteBtn = (Button) rootView.findViewById(R.id.encrypt_activity_delete);
		shareBtn = (Button) rootView.findViewById(R.id.encrypt_activity_all);
		fragmentTop = (LinearLayout) rootView.findViewById(R.id.fragment_top);
		fragmentImage = (ImageView) rootView.findViewById(R.id.fragment_image);
		bottomlay = (LinearLayout) rootView.findViewById(R.id.bottonlay);
		line = (View) rootView.findViewById(R.id.view);
		line.setVisibility(View.GONE);
		decodeBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		fragmentImage.setOnClickListener(this);
		// 点击提示
		if (position >= 0 && Constant.IS_HIDDEN_PIC) {
			sharedPreferences = activity.getSharedPreferences("prompt_hide1", Context.MODE_PRIVATE);
			// The flag defaults to true, so the hint shows on every open until the user confirms
			// it once.
			boolean boo = sharedPreferences.getBoolean("is_prompt1", true);
			if(boo){
				activity.showConfirmDialog("提示信息", "上下滑动可以隐藏图片"
						, new CommonDialog.OnDialogBtnClick() {
							@Override
							public void confirmClick() {
								// The confirm button is relabelled "don't remind next time", so
								// confirming stores false; cancelling keeps the hint for later
								// opens.
								SharedPreferences.Editor edit = activity.getSharedPreferences("prompt_hide1", Context.MODE_PRIVATE).edit();
								edit.putBoolean("is_prompt1", false);
								edit.commit();
							}
							
							@Override
							public void cancelClick() {
							}
						}).setRightButton("下次不再提示");
			}
		}
		return rootView;
	}

	/**
	 * Sets each button's top icon and white text; it runs again every time a page is built.
	 */
	private void haveSelectPic() {
		decodeBtn
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.encrptublock), null, null);
		shareBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.encrptshar), null, null);
		deleteBtn
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.localdelete), null, null);

		decodeBtn.setTextColor(getResources().getColor(R.color.white));
		shareBtn.setTextColor(getResources().getColor(R.color.white));
		deleteBtn.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Also reloads the list: when the last loaded page is selected and the temp list is
		// shorter than the full list, the full list replaces it. Example: 3 temp entries and 10 in
		// total; selecting index 2 refills to 10 entries, and the pager can then go on to index 3.
		info = fileInfos.get(arg0);
		if (arg0 == fileInfos.size() - 1
				&& fileInfos.size() != EncryptList.getInstance().getFileInfos()
						.size()) {
			fileInfos.clear();
			fileInfos.addAll(EncryptList.getInstance().getFileInfos());
			// POSITION_NONE in the adapter makes this call rebuild every page from the refilled
			// list.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.encrypt_activity_decode:
			decodePic();
			break;
		case R.id.encrypt_activity_all:
			sharePic();
			break;
		case R.id.encrypt_activity_delete:
			deletePic();
			break;
		case R.id.fragment_image:
			// Tapping the overlay image acts as the back key.
			activity.onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, then has the host decrypt the current entry; the listener's
	 * updateData(FileInfo) does all list and view updates once decryption completes.
	 */
	private void decodePic() {
		activity.showConfirmDialog("解密", "确认要解密吗？", new CommonDialog.OnDialogBtnClick() {
			@Override
			public void confirmClick() {
				activity.decrypt(info, new EncryptBaseActivity.EncryptAndDecryptCompleteListener() {
					@Override
					public void updateData(FileInfo info) {
						// 保存日志
						LogInfoService.saveLogInfo(activity,
								16, info);
						// Removes the decrypted entry from the pager's list before the shared
						// lists, so the rebuild below no longer shows it.
						fileInfos.remove(info);

						if (EncryptList.getInstance().getLocalFileInfos() != null
								&& EncryptList.getInstance()
										.getLocalFileInfos().size() > 0) {
							// The entry is put back at the head of the local list only when it
							// sits in the same folder as that list's first entry. For example,
							// source /a/x.jpg is added when the local list starts with /a/y.jpg,
							// and not when it starts with /b/y.jpg.
							File parentFile = new File(info.getSourcePath())
									.getParentFile();
							if (parentFile
									.equals(new File(
											EncryptList.getInstance()
													.getLocalFileInfos().get(0)
													.getSourcePath())
											.getParentFile())) {
								EncryptList.getInstance().getLocalFileInfos()
										.add(0, info);
							}
						}
						EncryptList.getInstance().getFileInfos().remove(info);

						adapter.notifyDataSetChanged();
						// A global flag set after each decrypt; other screens can read it.
						Constant.ENCRYPT_FLAG = true;

						// Once the last photo is gone, the host is finished and the top and bottom
						// bars are hidden with their exit animations.
						if (fileInfos.size() == 0) {
							activity.finish();

							imageInclude.setVisibility(View.GONE);
							imageInclude.startAnimation(AnimationUtils
									.loadAnimation(activity,
											R.anim.bottom_cancel));
							fragmentTop.setVisibility(View.GONE);
							// EncryptActivity exposes its title and top bar as static views; when
							// the bar is showing, the title is restored and the bar slides away.
							if (EncryptActivity.topBar.getVisibility() == View.VISIBLE) {
								EncryptActivity.title
										.setVisibility(View.VISIBLE);
								EncryptActivity.topBar.startAnimation(AnimationUtils
										.loadAnimation(activity,
												R.anim.top_calcel));
								EncryptActivity.topBar
										.setVisibility(View.GONE);
							}

						} else {
							// With photos left, the caption shows the file name of the page now
							// under the pager.
							text.setText(fileInfos.get(pager.getCurrentItem())
									.getFileName());
						}
					}

					@Override
					public void updateDataOnFinish() {
					}

					@Override
					public void updateDataOnFailure() {
					}

					@Override
					public void updateData(int result) {
					}
				});
			}

			@Override
			public void cancelClick() {
			}
		}).setCanceledOnTouchOutside(false);
	}

	/**
	 * Passes the encrypted file and thumbnail paths, not decrypted data, to the contact picker,
	 * and then closes this viewer.
	 */
	private void sharePic() {
		path = info.getEncryptPath();
		thumbPath = info.getEncryptThumb();
		Intent mIntent;
		mIntent = new Intent(getActivity(), SafeShareLinkmanActivity.class);
		mIntent.putExtra("path", path);
		mIntent.putExtra("thumbPath", thumbPath);
		startActivity(mIntent);
		getActivity().finish();
	}

	private void deletePic() {
		activity.showConfirmDialog("确认", "确认删除吗？", new CommonDialog.OnDialogBtnClick() {
			@Override
			public void confirmClick() {
				// Database, cache and file removal run on the pool thread. List removal and view
				// updates are posted back with runOnUiThread, because the adapter's list and views
				// may only be touched on the main thread.
				final FileInfo target = info;
				// target is captured before the task is queued, so a page change during the work
				// cannot change which entry is deleted.
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						// 保存日志
						LogInfoService.saveLogInfo(activity,
								18, target);
						// Both cache entries are dropped, keyed by thumbnail path and image path,
						// so later loads cannot show the deleted picture.
						BitmapManager.getBitmapManager().removeCache(
								target.getEncryptThumb());
						BitmapManager.getBitmapManager().removeCache(
								target.getEncryptPath());
						// The database row is keyed by the id converted to a string; the encrypted
						// file and its thumbnail are deleted after it.
						fileDBManager.delete(target.getId() + "");
						FileTool.deleteFile(target.getEncryptPath());
						FileTool.deleteFile(target.getEncryptThumb());
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fileInfos.remove(target);
								EncryptList.getInstance().getFileInfos().remove(target);
								adapter.notifyDataSetChanged();
								if (fileInfos.size() == 0) {
									activity.finish();

									imageInclude.setVisibility(View.GONE);
									imageInclude.startAnimation(AnimationUtils.loadAnimation(
											activity, R.anim.bottom_cancel));
									fragmentTop.setVisibility(View.GONE);

									if (EncryptActivity.topBar.getVisibility() == View.VISIBLE) {
										EncryptActivity.title
												.setVisibility(View.VISIBLE);
										EncryptActivity.topBar
												.startAnimation(AnimationUtils
														.loadAnimation(activity,
																R.anim.top_calcel));
										EncryptActivity.topBar
												.setVisibility(View.GONE);
									}

								} else {
									text.setText(fileInfos.get(
											pager.getCurrentItem())
											.getFileName());
								}
							}
						});
					}
				});
			}

			@Override
			public void cancelClick() {
			}
		}).setCanceledOnTouchOutside(false);
	}

	/**
	 * Builds one page per entry in the fragment's list, and decodes each image through
	 * ImageLoader.
	 */
	private class ImageAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so
			// removals and hidden-flag changes are redrawn.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero pages.
			return fileInfos != null && fileInfos.size() > 0 ? fileInfos.size()
					: 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(
					R.layout.image_detail_fragment, view, false);
			assert imageLayout != null;
			TouchImageView imageView = (TouchImageView) imageLayout
					.findViewById(R.id.image);
			final View matte = (View) imageLayout.findViewById(R.id.image_matte);
			// Tapping an image toggles the bottom bar, top area and caption together; the caption
			// shows this page's own file name when the bars appear.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (fragmentImage.isShown()) {
						fragmentImage.setVisibility(View.GONE);
					} else {
						fragmentImage.setVisibility(View.VISIBLE);
					}
					if (imageInclude.getVisibility() == View.GONE) {
						text.setText(fileInfos.get(position).getFileName());
						imageInclude.setVisibility(View.VISIBLE);
						fragmentTop.setVisibility(View.VISIBLE);
						imageInclude.startAnimation(AnimationUtils
								.loadAnimation(activity,
										R.anim.bottom_btn_display));
					} else {
						text.setText("");
						fragmentImage.setVisibility(View.GONE);
						imageInclude.setVisibility(View.GONE);
						imageInclude.startAnimation(AnimationUtils
								.loadAnimation(activity,
										R.anim.bottom_cancel));
						fragmentTop.setVisibility(View.GONE);
					}
				}
			});
			// Uses the pager's current item rather than this page's position; neighbouring pages
			// are built too, and this keeps info on the visible photo.
			info = fileInfos.get(pager.getCurrentItem());
			haveSelectPic();

			// Up and down slides do the same thing: flip the current entry's flag between "1" and
			// "0" in the database and in the entry, set this page's matte, then rebuild all pages.
			imageView.setImageUpSlideListener(new TouchImageView.ImageUpSlideListener() {
				@Override
				public void imageUpSlide() {
					if (Constant.IS_HIDDEN_PIC) {
						if ("1".equals(info.getIsHidden())) {
							fileDBManager.hiddenFile(info.getId() + "", "0");
							info.setIsHidden("0");
							matte.setVisibility(View.VISIBLE);
						} else {
							fileDBManager.hiddenFile(info.getId() + "", "1");
							info.setIsHidden("1");
							matte.setVisibility(View.GONE);
						}

						adapter.notifyDataSetChanged();
					}
				}

			});

			imageView
					.setImageDownSlideListener(new TouchImageView.ImageDownSlideListener() {
						@Override
						public void imageDownSlide() {
							if (Constant.IS_HIDDEN_PIC) {
								if ("1".equals(info.getIsHidden())) {
									fileDBManager.hiddenFile(info.getId() + "", "0");
									info.setIsHidden("0");
									matte.setVisibility(View.VISIBLE);
								} else {
									fileDBManager.hiddenFile(info.getId() + "", "1");
									info.setIsHidden("1");
									matte.setVisibility(View.GONE);
								}

								adapter.notifyDataSetChanged();
							}

						}
					});

			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			ImageLoader.getInstance().displayImage("decode://" +
					fileInfos.get(position).getEncryptPath(), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					// After a load, the matte follows the stored flag: it is visible when isHidden
					// is "1".
					if("1".equals(fileInfos.get(position).getIsHidden())){
						matte.setVisibility(View.VISIBLE);
					}else{
						matte.setVisibility(View.GONE);
					}
				}
			});

			// The page is added at child index 0 and is also the key object for isViewFromObject.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is its root view, so identity comparison is enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; restoreState is empty to match.
			return null;
		}
	}

}
