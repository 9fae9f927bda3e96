/*
 * Shows the user's encrypted photos as date groups in an expandable timeline, and lets them
 * decrypt, delete, share or hide the checked ones from a bottom bar. Loading runs on a pool
 * thread: `getEncryptFileList` pages rows out of `FileInfoDAO`, and `getImageDateFolderMap`
 * regroups the whole list after each page. The result is posted to `handler`, which swaps it into
 * the adapter on the handler's thread. Selection is tracked through static fields
 * (`CHECKED_COUNT`, `flag`, `hideing`) shared with the hosting `EncryptActivity`. Every action
 * ends in `updataOfCheck` or `initView` to reset the bars. When `Constant.IS_HIDDEN_PIC` is set,
 * an accelerometer shake toggles whether hidden photos are listed, or opens the hide dialog.
 */
package com.ray.antush.photo.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.adapter.TimelineViewAdapter;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.ui.EncryptBaseActivity;
import com.ray.antush.ui.PicEncrptyActivity;
import com.ray.antush.ui.SafeShareLinkmanActivity;
import com.ray.antush.view.timeline.PinnedHeaderExpandableListView;
import com.ray.core.component.BitmapManager;
import com.ray.core.component.ThreadPoolManager;
import com.ray.antush.utils.DateUtil;
import com.ray.core.util.FileTool;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EncryptPhotoFragment extends Fragment implements View.OnClickListener, SensorEventListener {

	public final static String TAG = "EncryptImage";
	private EncryptActivity activity;

	private FileInfoDAO fileInfoDao;
	private LinearLayout bottomlay;
	private View line;
	public TimelineViewAdapter adapter;
	private PinnedHeaderExpandableListView mListView;
	private Button importPic_Btn;
	private TextView mTextView;
	private ImageView noencryptpic;
	private View bottomBar;
	private Button decodeBtn, deleteBtn, shareBtn;
	/**
	 * Number of checked photos, shared statically. It is kept in step by `checkAll`, decremented
	 * once per file removed by delete or decrypt, and shown in `activity.number` by `selecte`.
	 */
	public static int CHECKED_COUNT = 0;
	private ProgressBar progressBar;
	private SensorManager mSensorManager;
	/**
	 * Show/hide state read in `onCreateView`. `handlerOnStart` compares it with the stored state
	 * and reloads when the two differ.
	 */
	public static boolean hideState;
	/**
	 * True when no selection mode is active: `initView` and `seletTitle` set it, and
	 * `updataOfCheck` clears it. A shake toggles visibility only while it is true.
	 */
	public static boolean flag = true;
	/**
	 * False while a paged load runs. `all` refuses to select while it is false.
	 */
	public static boolean isLoadedEnd = true;
	/**
	 * Set false when the hide dialog opens and true when either button is handled. The dismiss
	 * listener resets the view only if no button was pressed.
	 */
	private static boolean cancel = true;
	/**
	 * True while the selection bars are shown. A shake while selection mode is active opens `hide`
	 * only if this is set.
	 */
	public static boolean hideing = false;
	private Intent mIntent;
	/**
	 * Debounce for the shake toggle: cleared on a toggle and set again 2 seconds later by a pool
	 * task.
	 */
	private static boolean isfist = true;
	private Dialog dialog = null;
	private SharedPreferences sharedPreferences;
	private ImageView knoew_iv;
	private View line_bot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (EncryptActivity) getActivity();
		fileInfoDao = FileInfoDAO.getInstance(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views must be bound before anything below, since `hide`, `initView` and the handler all
		// touch them.
		View view = inflater.inflate(R.layout.fragment__timeline_encrypt_photo_album, null);
		initeView(view);
		if (Constant.IS_HIDDEN_PIC) {
			sharedPreferences = activity.getSharedPreferences("prompt_hide", Context.MODE_PRIVATE);
			// The prompt keeps appearing until the user confirms it, which stores `is_prompt` as
			// false.
			if (sharedPreferences.getBoolean("is_prompt", true)) {
				activity.showConfirmDialog("摇一摇可以关闭隐藏图片显示，藏起来就没人看见啦！", "", new CommonDialog.OnDialogBtnClick() {
					@Override
					public void confirmClick() {
						SharedPreferences.Editor editor = activity.getSharedPreferences("prompt_hide", Context.MODE_PRIVATE).edit();
						editor.putBoolean("is_prompt", false);
						editor.commit();
					}

					@Override
					public void cancelClick() {
					}
				}).setRightButton("下次不再提示");
			}
			hideState = MyLocalInfo.getImageShowAndHideState(activity);
			// The sensor manager exists only when hidden-photo mode is on. `onResume` and `onStop`
			// check the same constant before using it.
			mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading starts before `initView`, so the pool task can already be running while the
		// checks and bars are being reset.
		handlerOnStart();
		initView();
	}

	/**
	 * 提示弹窗
	 */
	private void firstReminder() {
		// The flag is read and then set to true before the dialog is built, so the full-screen
		// reminder appears at most once.
		boolean dialogFlag = MyLocalInfo.getPicFirstReminderFlag(activity);
		MyLocalInfo.setPicFirstReminderFlag(activity, true);
		if (!dialogFlag) {
			LayoutInflater inflater = activity.getLayoutInflater();
			dialog = new Dialog(activity, R.style.first_HalfScreen);
			dialog.setContentView(inflater.inflate(R.layout.picturefirstreminder, (ViewGroup) activity.findViewById(R.id.dialog)));
			dialog.getWindow().setGravity(Gravity.FILL);
			dialog.show();
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// The dialog window is sized to the whole display, so the reminder covers the screen.
			params.width = display.getWidth();
			params.height = display.getHeight();
			dialog.getWindow().setAttributes(params);
			knoew_iv = (ImageView) dialog.findViewById(R.id.knoew_iv);
			knoew_iv.setOnClickListener(new MyClick());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Constant.IS_HIDDEN_PIC) {
			// The game-rate accelerometer feed drives the shake detection in `onSensorChanged`. It
			// is unregistered again in `onStop`.
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// `mIntent` is only set by `sharePic` and never reset. Once a share has been started,
		// every later stop clears the selection.
		if (mIntent != null) {
			clearChoosePic();
		}
		if (Constant.IS_HIDDEN_PIC) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// The decode, delete and share buttons only reach this switch while `selecte` has attached
		// the fragment as their listener. `nothingSelecte` detaches it.
		switch (view.getId()) {
		case R.id.encrypt_activity_decode:
			decode();
			break;

		case R.id.encrypt_activity_all:
			sharePic();
			break;

		case R.id.encrypt_activity_delete:
			delete();
			break;
		case R.id.import_Btn:
			startActivity(new Intent(activity, PicEncrptyActivity.class));
			break;
		default:
			break;
		}
	}

	// 启动一键分享
	private void sharePic() {
		List<FileInfo> fileList = new ArrayList<FileInfo>();
		// for()遍历选中数据
		for (int i = 0; i < encryptFileList.size(); i++) {
			FileInfo fileInfo = encryptFileList.get(i);
			if (fileInfo.isChecked()) {
				fileList.add(fileInfo);
			}
		}
		// At most four checked photos can be shared. With five or more, only a toast is shown and
		// no screen opens.
		if (fileList.size() > 4) {
			activity.showToast("最多只能选4张", Toast.LENGTH_LONG);
		} else {
			mIntent = new Intent(activity, SafeShareLinkmanActivity.class);
			// 作用:跳转界面,完成分享功能
			mIntent.putExtra("picfile", (Serializable) fileList);
			startActivity(mIntent);
		}
	}

	// 清空选中图片
	private void clearChoosePic() {
		updataOfCheck(0);
		initView();
	}

	/**
	 * Toggles select-all. If every loaded photo is already checked, all are cleared; otherwise all
	 * are checked. For example, 3 checked out of 10 leads to checking all 10.
	 */
	public void all() {
		if (!isLoadedEnd) {
			activity.showToast("正在加载数据...", Toast.LENGTH_SHORT);
		} else {
			// Comparing with the list size decides the direction. An empty list with count 0
			// counts as "all checked", so it clears.
			if (CHECKED_COUNT == encryptFileList.size()) {
				activity.alterAllBtn(false);
				checkAll(false);
				CHECKED_COUNT = 0;
			} else {
				activity.alterAllBtn(true);
				checkAll(true);
				CHECKED_COUNT = encryptFileList.size();
			}
			updataOfCheck(CHECKED_COUNT);
			adapter.notifyDataSetChanged();
			// Groups are re-expanded after the adapter refresh so that children stay visible.
			expandGroup();
		}
	}

	/**
	 * 隐藏界面
	 */
	private void hide() {
		// Marks the dialog as open but unanswered. The dismiss listener uses this to tell a touch
		// outside from a button press.
		cancel = false;
		activity.showConfirmDialog("您确定要隐藏或者显示图片吗？", "", new CommonDialog.OnDialogBtnClick() {
			@Override
			public void confirmClick() {
				cancel = true;
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						// When hidden photos are not being listed, the checked ones are flagged
						// `1` in the database and dropped from the in-memory list, so they
						// disappear at once.
						if (!MyLocalInfo.getImageShowAndHideState(activity)) {
							// 隐藏的话，把选中的移除，然后再把未选中的刷到界面
							for (Iterator<FileInfo> iter = encryptFileList.iterator(); iter.hasNext();) {
								FileInfo fileInfo = iter.next();
								if (fileInfo.isChecked()) {
									fileInfoDao.hiddenFile(fileInfo.getId() + "", "1");
									fileInfo.setIsHidden("1");
									iter.remove();
								}
							}
						} else {
							// 显示，把隐藏的放出来
							// 显示的话把选中的隐藏图片显示出来
							for (Iterator<FileInfo> iter = encryptFileList.iterator(); iter.hasNext();) {
								FileInfo fileInfo = iter.next();
								// When hidden photos are being listed, this button un-hides the
								// checked ones that carry `1`. They stay in the list, only their
								// flag changes.
								if (fileInfo.isChecked() && "1".equals(fileInfo.getIsHidden())) {
									fileInfoDao.hiddenFile(fileInfo.getId() + "", "0");
									fileInfo.setIsHidden("0");
								}
							}
						}
						// Only this branch republishes the list to EncryptList; both branches
						// post new groups.
						EncryptList.getInstance().setFileInfos(encryptFileList);
						List<PhotoFolder> listImageFolderInfo = getImageDateFolderMap(encryptFileList);
						Message msg = new Message();
						msg.obj = listImageFolderInfo;
						handler.sendMessage(msg);
						hideing = true;

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Selection reset runs on the UI thread, because the regrouping
								// and the DB writes above happen on a pool thread.
								updataOfCheck(0);
								initView();
							}
						});
					}

				});
			}

			@Override
			public void cancelClick() {
				cancel = true;
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						// This branch behaves exactly like the hide branch of `confirmClick` when
						// hidden photos are not listed.
						if (!MyLocalInfo.getImageShowAndHideState(activity)) {
							// 隐藏的话，把选中的移除，然后再把未选中的刷到界面
							for (Iterator<FileInfo> iter = encryptFileList.iterator(); iter.hasNext();) {
								FileInfo fileInfo = iter.next();
								if (fileInfo.isChecked()) {
									fileInfoDao.hiddenFile(fileInfo.getId() + "", "1");
									fileInfo.setIsHidden("1");
									iter.remove();
								}
							}
						} else {
							// 显示状态下，把选中的未隐藏图片设为隐藏
							for (Iterator<FileInfo> iter = encryptFileList.iterator(); iter.hasNext();) {
								FileInfo fileInfo = iter.next();
								// When hidden photos are listed, checked photos still flagged `0`
								// become hidden but stay in view. This is the reverse of
								// `confirmClick`'s show branch.
								if (fileInfo.isChecked() && "0".equals(fileInfo.getIsHidden())) {
									fileInfoDao.hiddenFile(fileInfo.getId() + "", "1");
									fileInfo.setIsHidden("1");
								}
							}
						}
						Message msg = new Message();
						msg.obj = getImageDateFolderMap(encryptFileList);
						handler.sendMessage(msg);
						hideing = true;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updataOfCheck(0);
								initView();
							}
						});
					}
				});
			}
		}).setonDialogDismissListener(new CommonDialog.OnDialogDismissListener() {

			@Override
			public void dialogDismissListener() {
				// Only a dismissal without a button press, such as a touch outside, resets the
				// view here. The button paths reset it themselves on the UI thread.
				if (!cancel) {
					initView();
				}
			}
		}).setLeftButton("隐藏").setRightButton("取消隐藏").setCanceledOnTouchOutside(true);

	}

	// 删除
	private void delete() {
		activity.showConfirmDialog("确认", "确认删除吗？", new CommonDialog.OnDialogBtnClick() {
			@Override
			public void confirmClick() {
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						// Work runs on a pool thread. Each checked file is logged with code 19,
						// its cached bitmaps are dropped, its DB row and both files are removed,
						// and `CHECKED_COUNT` is decremented. A full delete therefore brings the
						// count back to 0.
						for (Iterator<FileInfo> iter = encryptFileList.iterator(); iter.hasNext();) {
							FileInfo fileInfo = iter.next();
							if (fileInfo.isChecked()) {
								LogInfoService.saveLogInfo(activity, 19, fileInfo);
								// 清除缓存，删除数据库记录及加密文件和缩略图
								BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptThumb());
								BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptPath());
								fileInfoDao.delete(fileInfo.getId() + "");
								FileTool.deleteFile(fileInfo.getEncryptPath());
								FileTool.deleteFile(fileInfo.getEncryptThumb());
								iter.remove();
								CHECKED_COUNT--;
							}
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The list is regrouped from `EncryptList` rather than from the
								// edited local list. The later `initView` then resets the count
								// and the bars.
								notifyDataSetChangedForFragment();
								updataOfCheck(CHECKED_COUNT);
								initView();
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

	// 解密
	private void decode() {

		// The number of checked photos is checked against `Constant.DECRYPT_LIMIT` before the
		// confirm dialog opens. Above it, only a toast is shown.
		if (CHECKED_COUNT > Constant.DECRYPT_LIMIT) {
			activity.showToast("一次只能解密" + Constant.DECRYPT_LIMIT + "张", Toast.LENGTH_SHORT);
		} else {
			activity.showConfirmDialog("确定解密所选图片？", "为了保护你的图片安全,每次多张图片解密限制在10张以内", new CommonDialog.OnDialogBtnClick() {

				@Override
				public void confirmClick() {
					List<FileInfo> fileList = new ArrayList<FileInfo>();
					// for()遍历选中数据
					for (int i = 0; i < encryptFileList.size(); i++) {
						FileInfo fileInfo = encryptFileList.get(i);
						if (fileInfo.isChecked()) {
							fileList.add(fileInfo);
						}
					}
					// a.解密（耗时操作）
					// b.解密的同时记录日志信息
					// c.解密后，那张图片不再高亮显示
					activity.decrypt(fileList, new EncryptBaseActivity.EncryptAndDecryptCompleteListener() {

						@Override
						public void updateData(FileInfo fileInfo) {
							LogInfoService.saveLogInfo(activity, 17, fileInfo);
							encryptFileList.remove(fileInfo);
							CHECKED_COUNT--;
							fileInfo.setChecked(false);
							// A decrypted file goes to the front of the local-photo list only when
							// that list is non-empty and its first entry's source file sits in the
							// same parent folder.
							if (EncryptList.getInstance().getLocalFileInfos() != null && EncryptList.getInstance().getLocalFileInfos().size() > 0
									&& new File(fileInfo.getSourcePath()).getParentFile().equals(new File(((FileInfo) EncryptList.getInstance().getLocalFileInfos().get(0)).getSourcePath()).getParentFile())) {
								// 添加到localList中的第一张
								EncryptList.getInstance().getLocalFileInfos().add(0, fileInfo);
							}
						}

						@Override
						public void updateData(int sourcePathId) {
						}

						@Override
						public void updateDataOnFailure() {
							CHECKED_COUNT--;
						}

						@Override
						public void updateDataOnFinish() {
							notifyDataSetChangedForFragment();
							updataOfCheck(CHECKED_COUNT);
							// This sets the shared encrypt flag and refreshes the local-photo
							// grid, so the other tab reflects the restored files.
							Constant.ENCRYPT_FLAG = true;
							activity.adapter2.localPhotoFragment.gridViewAdapter.notifyDataSetChanged();
							initView();
						}
					});
				}

				@Override
				public void cancelClick() {
				}
			}).setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Sets every loaded photo's checked state and makes `CHECKED_COUNT` match: the list size when
	 * checking, 0 when clearing. A null list leaves the count untouched.
	 */
	public void checkAll(boolean flag) {
		if (encryptFileList != null) {
			int size = encryptFileList.size();
			for (int i = 0; i < size; i++) {
				encryptFileList.get(i).setChecked(flag);
			}
			if (flag) {
				CHECKED_COUNT = encryptFileList.size();
			} else {
				CHECKED_COUNT = 0;
			}
		}
	}

	/**
	 * judge checkedCount
	 */
	public void updataOfCheck(int checkedCount) {
		// Any call enters selection mode (`flag` false), even with a count of 0. This blocks the
		// shake toggle until `initView` or `seletTitle` runs.
		flag = false;
		if (checkedCount == 0) {
			nothingSelecte();
			noSelectPic();
		} else {
			// The select-all button shows as active only when every loaded photo is checked.
			activity.alterAllBtn(encryptFileList.size() == checkedCount ? true : false);
			haveSelectPic();
			selecte();
		}
	}

	/**
	 * 把所有的页面恢复，包括清除选中状态、收起顶部栏和底部栏等等
	 */
	public void initView() {
		// Resets count, checks and flags first, then hides the bars with an animation. That only
		// happens when both are `VISIBLE` (value 0).
		CHECKED_COUNT = 0;
		noSelectPic();
		checkAll(false);
		flag = true;
		hideing = false;
		if (bottomBar.getVisibility() == 0 && EncryptActivity.topBar.getVisibility() == 0) {
			EncryptActivity.title.setVisibility(View.VISIBLE);
			EncryptActivity.topBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.top_calcel));
			EncryptActivity.topBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_cancel));
			bottomBar.setVisibility(View.GONE);
			hideing = false;
		}
		EncryptActivity.title.setVisibility(View.VISIBLE);
		activity.title2.setVisibility(View.VISIBLE);
	}

	/**
	 * 清除选中状态，直接隐藏顶部栏和底部栏（无动画）
	 */
	public void seletTitle() {
		CHECKED_COUNT = 0;
		noSelectPic();
		checkAll(false);
		flag = true;
		hideing = false;
		EncryptActivity.title.setVisibility(View.VISIBLE);
		EncryptActivity.topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		EncryptActivity.title.setVisibility(View.VISIBLE);
		activity.title2.setVisibility(View.VISIBLE);
	}

	/**
	 * 有图片选中时，启用底部按钮并显示选择标题栏
	 */
	public void selecte() {
		// Rebinding the three listeners reverses `nothingSelecte`, which sets them to null. The
		// title shows the live `CHECKED_COUNT`.
		decodeBtn.setBackgroundResource(R.color.bg_color);
		decodeBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		EncryptActivity.title.setVisibility(View.VISIBLE);
		activity.title2.setVisibility(View.GONE);
		EncryptActivity.topBar.setVisibility(View.VISIBLE);
		activity.text.setText("图片选择");
		activity.number.setVisibility(View.VISIBLE);
		// 选择了图片以后更新选择的图片数量
		activity.number.setText(CHECKED_COUNT + "");
	}

	/**
	 * 顶部栏和底部栏以动画方式浮上来
	 */
	public void display() {
		// Shows the selection bars with slide-in animations, but only if both are currently
		// hidden, which avoids re-animating bars already on screen.
		hideing = true;
		activity.chooseBtn.setVisibility(View.GONE);
		if (bottomBar.getVisibility() != 0 && EncryptActivity.topBar.getVisibility() != 0) {
			EncryptActivity.topBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.top_btn_display));
			EncryptActivity.topBar.setVisibility(View.VISIBLE);
			activity.allBtn.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_btn_display));
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 清空选中状态，停用底部按钮
	 */
	public void nothingSelecte() {
		// Clears all checks and refreshes the adapter. It then detaches the decode, delete and
		// share listeners, so those buttons do nothing until `selecte` runs.
		CHECKED_COUNT = 0;
		noSelectPic();
		checkAll(false);
		activity.alterAllBtn(false);
		adapter.notifyDataSetChanged();
		expandGroup();
		decodeBtn.setBackgroundResource(R.color.bg_color);
		decodeBtn.setOnClickListener(null);
		deleteBtn.setOnClickListener(null);
		shareBtn.setOnClickListener(null);
		activity.number.setText("0");
	}

	/**
	 * Paging cursor and page size. Pages grow 50, 100, 200, 300, 400 and so on, starting at rows
	 * 0, 50, 150, 350, 650.
	 */
	private int start = 0;
	private int queryCount = 50;
	/**
	 * Incremented by each `initEncryData` call. An older recursive load sees a mismatch at its
	 * next page and stops, letting the newest load take the lock and continue.
	 */
	private volatile int loadGeneration = 0;
	private int runningGeneration = 0;

	public void initEncryData() {
		start = 0;
		queryCount = 50;
		isLoadedEnd = false;
		// The lists are cleared on the caller's thread and cleared again inside the lock. This
		// covers a prior load that may have appended in between.
		encryptFileList.clear();
		listImageFolderInfo.clear();
		loadGeneration++;
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// The lock serializes loads. `runningGeneration` records which request this task
				// serves, so a newer call makes it quit at its next page.
				synchronized (EncryptPhotoFragment.this) {
					start = 0;
					queryCount = 50;
					runningGeneration = loadGeneration;
					encryptFileList.clear();
					getEncryptFileList();
				}
			}
		});
	}

	/**
	 * 获取加密列表数据
	 */
	public void getEncryptFileList() {
		if (runningGeneration != loadGeneration) {
			return;
		}
		// The local `encryptFileList` here is one page, and `this.encryptFileList` is the
		// accumulated list. The names are deliberately distinct by qualifier.
		List<FileInfo> encryptFileList = getEncryptFileList(start, queryCount);
		if (encryptFileList == null || encryptFileList.size() == 0) {
			// An empty or null page ends the paging. The empty message refreshes the empty-state
			// views without replacing the adapter's groups.
			handler.sendEmptyMessage(0);
			isLoadedEnd = true;
			return;
		}
		if (this.encryptFileList == null) {
			this.encryptFileList = encryptFileList;
			EncryptList.getInstance().setFileInfos(this.encryptFileList);
			List<PhotoFolder> listImageFolderInfo = getImageDateFolderMap(this.encryptFileList);
			Message msg = new Message();
			msg.obj = listImageFolderInfo;
			handler.sendMessage(msg);
		} else {
			this.encryptFileList.addAll(encryptFileList);
			// After every page, the whole accumulated list is published to `EncryptList` and
			// regrouped. The timeline therefore fills in progressively.
			EncryptList.getInstance().setFileInfos(this.encryptFileList);
			List<PhotoFolder> listImageFolderInfo = getImageDateFolderMap(this.encryptFileList);
			Message msg = new Message();
			msg.obj = listImageFolderInfo;
			handler.sendMessage(msg);
		}
		start += queryCount;
		// The page size grows by 50 only from its initial 50, then by 100. Starting from 50, the
		// sizes go 100, 200, 300.
		if (queryCount <= 50) {
			queryCount += 50;
		} else {
			queryCount += 100;
		}
		// The loop is recursive: each page triggers the next until a page comes back empty or a
		// newer generation supersedes this one.
		getEncryptFileList();
	}

	/**
	 * 查询加密文件信息
	 * 
	 * @param start
	 *            开始位置 ，不能为负数
	 * @param queryCount
	 *            查询出的条数，不能为负数
	 * @return 文件信息集合
	 */
	public List<FileInfo> getEncryptFileList(int start, int queryCount) {
		List<FileInfo> encryptFileList;
		// When hidden photos are shown, the hidden filter is null so every row is returned.
		// Otherwise only rows with hidden flag `0` are returned.
		if (MyLocalInfo.getImageShowAndHideState(activity)) {
			encryptFileList = fileInfoDao.query2(MyLocalInfo.uid, "1", null, start, queryCount);
		} else {
			encryptFileList = fileInfoDao.query2(MyLocalInfo.uid, "1", "0", start, queryCount);
		}
		return encryptFileList;
	}

	/**
	 * 获取数据进行展示
	 */
	private void handlerOnStart() {
		// An empty list triggers a full load. Otherwise the current list is regrouped, and a
		// reload is also started if the stored show/hide state differs from `hideState`.
		if (encryptFileList.size() == 0) {
			initEncryData();
		} else {
			// 隐藏状态发生变化，则再次从数据库读取处理
			if (!MyLocalInfo.getImageShowAndHideState(activity) == hideState) {
				initEncryData();
			}
			notifyDataSetChangedForFragment();
		}
	}

	/**
	 * 从EncryptList重新取出列表，按日期分组后刷新界面
	 */
	public void notifyDataSetChangedForFragment() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				// The field is replaced by whatever list `EncryptList` currently holds, so later
				// edits act on that list.
				encryptFileList = EncryptList.getInstance().getFileInfos();
				List<PhotoFolder> listImageFolderInfo = getImageDateFolderMap(encryptFileList);
				Message msg = new Message();
				msg.obj = listImageFolderInfo;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Photos currently loaded for display, paged in and shared with `EncryptList`. Checked state
	 * lives on each `FileInfo`.
	 */
	public List<FileInfo> encryptFileList = new ArrayList<FileInfo>();
	public List<FileInfo> checkFileList = new ArrayList<FileInfo>();

	private List<PhotoFolder> listImageFolderInfo = new ArrayList<PhotoFolder>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler(msg);
		}
	};

	@SuppressWarnings("unchecked")
	private void handler(Message msg) {
		// 刷新界面
		List<PhotoFolder> listImageFolderInfo = new ArrayList<PhotoFolder>();
		// The groups are copied out of msg.obj into a list the adapter keeps.
		if (msg != null && msg.obj != null)
			listImageFolderInfo.addAll((List<PhotoFolder>) msg.obj);
		// The spinner is hidden on the first message, whether or not any rows arrived.
		progressBar.setVisibility(View.GONE);
		// An empty photo list switches to the empty state: import button, text and image. It
		// clears the adapter and may show the one-time reminder.
		if (encryptFileList == null || encryptFileList.size() == 0) {
			mListView.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			noencryptpic.setVisibility(View.VISIBLE);
			importPic_Btn.setVisibility(View.VISIBLE);
			line_bot.setVisibility(View.GONE);
			adapter.setList(null);
			adapter.notifyDataSetChanged();
			// 首次提示
			firstReminder();
		} else {
			mListView.setVisibility(View.VISIBLE);
			line_bot.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
			noencryptpic.setVisibility(View.GONE);
			importPic_Btn.setVisibility(View.GONE);
			// Groups are replaced only when the message carried some. The final empty message from
			// paging leaves the shown groups alone.
			if (listImageFolderInfo != null && listImageFolderInfo.size() != 0) {
				// Having photos to show also marks the reminder as seen, so it won't pop up later.
				MyLocalInfo.setPicFirstReminderFlag(activity, true);
				adapter.setList(listImageFolderInfo);
				adapter.notifyDataSetChanged();
				expandGroup();
			}
		}
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void initeView(View view) {
		mListView = (PinnedHeaderExpandableListView) view.findViewById(R.id.timeline_encrypt_photo_album_list_view);
		mTextView = (TextView) view.findViewById(R.id.timeline_encrypt_photo_album_text_view);
		noencryptpic = (ImageView) view.findViewById(R.id.noencryptpic);
		line_bot = view.findViewById(R.id.line_bottom);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		bottomBar = (View) view.findViewById(R.id.fragment_encrypt_include);
		decodeBtn = (Button) view.findViewById(R.id.encrypt_activity_decode);
		deleteBtn = (Button) view.findViewById(R.id.encrypt_activity_delete);
		shareBtn = (Button) view.findViewById(R.id.encrypt_activity_all);
		importPic_Btn = (Button) view.findViewById(R.id.import_Btn);
		bottomlay = (LinearLayout) view.findViewById(R.id.bottonlay);
		line = view.findViewById(R.id.view);
		line.setVisibility(View.VISIBLE);
		bottomlay.setBackgroundColor(activity.getResources().getColor(R.color.bg_color));
		// a.decode
		decodeBtn.setOnClickListener(this);
		// c.delete
		deleteBtn.setOnClickListener(this);
		// d.share
		shareBtn.setOnClickListener(this);
		// e.import
		importPic_Btn.setOnClickListener(this);

		// The adapter starts on this fragment's own group list. Later, `handler` hands it fresh
		// lists via `setList`.
		adapter = new TimelineViewAdapter(activity, listImageFolderInfo);
		mListView.setAdapter(adapter);
		mListView.setGroupIndicator(null);
		mListView.setSelection(0);
		expandGroup();
		// groupview的点击事件
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 返回true，组点击失效
				return true;
			}
		}, false);
		mListView.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {

			@Override
			public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
			}

			@Override
			public View getPinnedHeader() {
				View headerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_listview_head, null);
				headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				return headerView;
			}
		});
	}

	private void noSelectPic() {
		decodeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_decode_def), null, null);
		shareBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sharepic), null, null);
		deleteBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_delete_def), null, null);

		decodeBtn.setTextColor(getResources().getColor(R.color.gray));
		shareBtn.setTextColor(getResources().getColor(R.color.gray));
		deleteBtn.setTextColor(getResources().getColor(R.color.gray));

	}

	private void haveSelectPic() {

		decodeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_decode_def02), null, null);
		shareBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sharepicselect), null, null);
		deleteBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_delete_def02), null, null);

		decodeBtn.setTextColor(getResources().getColor(R.color.guid_fontcolor));
		shareBtn.setTextColor(getResources().getColor(R.color.guid_fontcolor));
		deleteBtn.setTextColor(getResources().getColor(R.color.guid_fontcolor));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Constant.IS_HIDDEN_PIC) {
			Sensor sensor = event.sensor;
			int sensorType = sensor.getType();
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// A shake counts when the acceleration on any axis exceeds 15 in magnitude.
				// Gravity alone (about 9.8 on one axis at rest) stays below this.
				if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {
					// Outside selection mode, the first shake flips the stored show/hide state and
					// reloads. Further shakes are ignored for 2 seconds until the pool task sets
					// `isfist` again.
					if (flag && isfist) {
						isfist = false;
						if (MyLocalInfo.getImageShowAndHideState(activity)) {
							MyLocalInfo.setImageShowAndHideState(activity, false);
						} else {
							MyLocalInfo.setImageShowAndHideState(activity, true);
						}
						initEncryData();
						/** 开线程方式处理睡眠问题 */
						ThreadPoolManager.getInstance().addTask(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									isfist = true;
								} catch (InterruptedException e) {
									Log.e(TAG, "", e);
								}
							}
						});
					} else {
						// In selection mode with the bars shown, a shake opens the hide dialog
						// once; clearing `hideing` stops repeats from the same shake.
						if (hideing) {
							hideing = false;
							hide();
						}
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 遍历数据全展开
	public void expandGroup() {
		// Expands every index up to the list view's item count, as returned by `getCount`.
		int groupCount = mListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			mListView.expandGroup(i);
		}
	}

	/**
	 * 获取图片按日期分组数据集合
	 */
	private synchronized List<PhotoFolder> getImageDateFolderMap(List<FileInfo> _fileInfos) {

		// synchronized because it runs on pool threads; each call builds a new group list.
		// The loop walks a copy of the input, so the caller's list is not
		// iterated while it changes.
		if (_fileInfos == null) {
			return null;
		}

		// The grouping works on a snapshot copy. Entries with a null or blank encrypt time are
		// skipped, and a non-numeric time makes `Long.parseLong` throw.
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		fileInfos.addAll(_fileInfos);

		Map<String, List<FileInfo>> folderMap = new HashMap<String, List<FileInfo>>();
		int len = fileInfos.size();
		for (int i = 0; i < len; i++) {
			FileInfo imageInfo = fileInfos.get(i);
			String time = imageInfo.getEncryptTime(); // 加密时间
			if (time == null || time.trim().length() == 0) {
				continue;
			}
			Long datetime = Long.parseLong(time);
			if (datetime == null) {
				continue;
			}

			// Photos are keyed by their encrypt time formatted with `DATE_FORMAT_YMD`, so all
			// photos from one day share a group.
			String str = DateUtil.getStringByFormat(datetime, DateUtil.DATE_FORMAT_YMD);// 将时间转换成特定格式
			if (!folderMap.containsKey(str)) {
				List<FileInfo> chileList = new ArrayList<FileInfo>();
				chileList.add(imageInfo);
				folderMap.put(str, chileList);
			} else {
				List<FileInfo> chileList = folderMap.get(str);
				chileList.add(imageInfo);
			}
		}
		List<PhotoFolder> listImageFolderInfo = new ArrayList<PhotoFolder>();
		Iterator<Map.Entry<String, List<FileInfo>>> it = folderMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<FileInfo>> entry = it.next();
			PhotoFolder mImageFolderInfo = new PhotoFolder();
			List<FileInfo> value = entry.getValue();
			mImageFolderInfo.setFolderName(entry.getKey());
			mImageFolderInfo.setChildCounts(value.size());
			mImageFolderInfo.setImageInfos(value);
			listImageFolderInfo.add(mImageFolderInfo);
		}
		// Group order comes from the comparator below. `HashMap` iteration order is unspecified,
		// so the sort is what fixes the order.
		Collections.sort(listImageFolderInfo, new ComparatorImageFolderInfo());
		return listImageFolderInfo;
	}

	/** 按照日期降序排序 **/
	public class ComparatorImageFolderInfo implements Comparator<PhotoFolder> {

		@Override
		public int compare(PhotoFolder lhs, PhotoFolder rhs) {
			// Arguments are swapped so the names sort in descending string order, for example a
			// folder named "b" comes before "a".
			return rhs.getFolderName().compareTo(lhs.getFolderName());
		}

	}

	/**
	 * 点击事件
	 */
	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.knoew_iv:
				// Tapping the acknowledge image marks the reminder as seen again and closes the
				// dialog.
				MyLocalInfo.setPicFirstReminderFlag(activity, true);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	}
}
