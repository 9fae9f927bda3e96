/*
 * Shows the user's encrypted photos in a grid split into day sections, lets the user select photos
 * to delete, decrypt or send, and switches between hidden and visible photos when the phone is
 * shaken. A refresh builds header and photo rows from the database in fetchDataFromDB and stores
 * them in mDataList, which the adapter and the click handlers index by adapter position. The
 * selection lives in fileInfoMap, keyed by those positions, and chooseNum and the action bar
 * follow it. Delete and decrypt both end in refreshData, which removes the selected rows, files
 * and records. Decryption first runs through AlbumManager, whose listener callbacks drive a
 * progress dialog.
 */
package com.ray.antush.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.album.AblumSingleActivity;
import com.ray.antush.album.AlbumManager;
import com.ray.antush.album.LocalAblumActivity;
import com.ray.antush.album.SetAlbumDeleteDialog;
import com.ray.antush.album.SetAlbumEncryptDialog;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.ChooseContactActivity;
import com.ray.antush.core.BaseSectionListFragment;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.OnHomeOperateListener;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.ray.pulltorefresh.header.SectionDataProvider;
import com.ray.pulltorefresh.section.BaseSectionViewHolder;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.callback.JsonCallback;
import com.stay4it.http.error.AppException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The host activity must implement OnHomeOperateListener; AlbumManager reports through the
 * operate-listener methods below, and the accelerometer feeds onSensorChanged.
 */
public class AlbumFragment extends BaseSectionListFragment<FileInfo> implements AlbumManager
		.OnAblumOperateListener, View.OnClickListener, SensorEventListener{

	/**
	 * Host callback; it is null after onDetach, so every use is guarded.
	 */
	private OnHomeOperateListener listener;
	private SensorManager mSensorManager;

	/**
	 * Set in setUpData and used as the Context for toasts and preferences.
	 */
	private Activity activity;

	// 批量操作相关
	private TextView chooseNum_tv;
	/**
	 * Empty-page layout and the batch-action bar; onSuccess and refreshData never show both at
	 * once.
	 */
	private LinearLayout AlbumFragment_list_null_ll,prompt_rl;
	private RelativeLayout decryptImg_btn, sendImg_btn,deleteImg_btn;
	private SetAlbumEncryptDialog mSetAlbumEncryptDialog;
	// 本地相册
	private TextView input_localAlbum_tv;
	/**
	 * 加密时间统计,加密任务时间统计
	 */
	private long taskTime = 0, startTime = 0;
	/**
	 * Recomputed from fileInfoMap.size() on each tap; the send limit reads it, while the decrypt
	 * limit reads the map directly.
	 */
	private int chooseNum = 0; // 选中个数
	private boolean ischoose = false;// 是否进入选择加密模式
	private FileInfo mFileInfo = null;
	/**
	 * Batch handed to AlbumManager by decryptDecrypt; onPreExecuted reads its first entry, so it
	 * must be filled before execute.
	 */
	private ArrayList<FileInfo> mInfos;
	// 把每个位置的FileInfo保存起来，考虑到map的遍历是无序的，故此处选择TreeMap
	private TreeMap<Integer, FileInfo> fileInfoMap = new TreeMap<Integer, FileInfo>(new
			descendComparator());
	private ArrayList<Integer> firstPositions = new ArrayList<>();
	/**
	 * Progress counter for the decrypt dialog, raised once per photo in onPreOperated and reset to
	 * 0 in onPostExecuted.
	 */
	private int num = 0;

	// 隐藏照片功能
	private boolean hiddenStatus = false;
	/**
	 * Gate for shake handling: it starts from the feature flag, turns false on a shake and returns
	 * to true one second later.
	 */
	private boolean isOpen = Constants.IS_HIDDEN_PIC;
	/**
	 * Runs the delayed reset of isOpen.
	 */
	private Handler handler = new Handler();

	/**
	 * map的key值按降序排列
	 */
	class descendComparator implements Comparator {
		/**
		 * Negating Integer.compareTo reverses the order, so keys 2, 7 and 4 iterate as 7, 4, 2;
		 * refreshData depends on this.
		 */
		public int compare(Object o1, Object o2) {
			Integer num1 = (Integer) o1;
			Integer num2 = (Integer) o2;
			return -num1.compareTo(num2);
		}
	}

	//called before onCreate
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement OnHomeOperateListener.
		listener = (OnHomeOperateListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that callbacks arriving after detach skip the host.
		listener = null;
	}

	@Override
	protected void setUpData() {
		activity = getActivity();
		// 获取传感器服务
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Restores the hidden/visible choice saved by the last shake, so the first load shows the
		// same set.
		hiddenStatus = PrefInfoUtil.getHiddenPicStatus(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		return inflater.inflate(R.layout.fragment_encryptaibum_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//绑定控件
		chooseNum_tv = (TextView) view.findViewById(R.id.chooseNum_tv);
		decryptImg_btn = (RelativeLayout) view.findViewById(R.id.decryptImg_btn);
		sendImg_btn = (RelativeLayout) view.findViewById(R.id.sendImg_btn);
		deleteImg_btn = (RelativeLayout) view.findViewById(R.id.deleteImg_btn);
		prompt_rl = (LinearLayout) view.findViewById(R.id.prompt_rl);
		input_localAlbum_tv = (TextView) view.findViewById(R.id.input_localAlbum_tv);
		AlbumFragment_list_null_ll = (LinearLayout) view.findViewById(R.id
				.AlbumFragment_list_null_ll);

		//设置点击事件
		decryptImg_btn.setOnClickListener(this);
		sendImg_btn.setOnClickListener(this);
		deleteImg_btn.setOnClickListener(this);
		input_localAlbum_tv.setOnClickListener(this);

		// Image loading pauses while the grid moves and resumes when it settles.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					ImageLoader.getInstance().resume();
				} else {
					ImageLoader.getInstance().pause();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Movements of 4 pixels or less are dropped so that small jitters never reach the
				// host; dy = 3 is ignored and dy = -6 is forwarded.
				if (Math.abs(dy) > 4 && listener != null) {
					listener.onListScrolled(dy);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts a reload each time the fragment starts.
		recyclerView.setRefreshing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onRefresh(final int mode) {
		// 从本地读取数据,default 读取所有相册模式
		Request mRequest = new Request("");
		mRequest.setCallback(new JsonCallback<ArrayList<SectionDataProvider<FileInfo>>>() {
			@Override
			public ArrayList<SectionDataProvider<FileInfo>> preRequest() {
				return fetchDataFromDB(hiddenStatus);
			}

			@Override
			public void onSuccess(ArrayList<SectionDataProvider<FileInfo>> result) {
				if (listener != null) {
					// The host shows its album menu only when at least one row exists.
					if(StringUtils.isValidate(result)) {
						listener.showAlbumMenu(true);
					} else {
						listener.showAlbumMenu(false);
					}
				}
				mDataList = result;
				//判断是否有数据显示提示页
				if (mDataList == null || mDataList.size() == 0) {
					AlbumFragment_list_null_ll.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
					prompt_rl.setVisibility(View.GONE);
				} else {
					AlbumFragment_list_null_ll.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					prompt_rl.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				recyclerView.onRefreshCompleted(mode);
			}

			@Override
			public void onFailure(AppException e) {
				// Completion is reported on failure too, so the refresh indicator stops either
				// way.
				recyclerView.onRefreshCompleted(mode);
			}
		});
		RequestManager.getInstance().performRequest(mRequest);
	}

	@Override
	protected GridLayoutManager getRecyclerLayoutManager() {
		// Constants.GRID_COUNT sets the column count; onBind uses the same constant to size each
		// cell.
		return new GridLayoutManager(getContext(), Constants.GRID_COUNT);
	}

	// 创建header
	@Override
	protected BaseSectionViewHolder getHeaderDataHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
				.fragment_album_header_item, parent, false);
		return new BasicHeaderViewHolder(view);
	}

	/**
	 * 从数据库读取图片并按日期分组，文件已不存在的记录会被删除
	 *
	 * @param  isHidden true返回隐藏图片，false 返回非隐藏图片
	 */
	private ArrayList<SectionDataProvider<FileInfo>> fetchDataFromDB(boolean isHidden) {
		// Rows are appended in query order, so each day's photos must arrive together; a day that
		// returns after a different day opens a second header for itself.
		ArrayList<SectionDataProvider<FileInfo>> temp = new ArrayList<>();
		ArrayList<FileInfo> mFileInfos = FileInfoDAO.getInstance().queryImagesByUid
				(MyPubCache.getInstance().getUserId(), isHidden);
		// 临时变量，相同header map
		int firstPosition = 0, headerCount = 0;
		int fileInfoSize = mFileInfos.size();
		String day = "";

		// One Date is reused for every record through setTime.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Uses the same pattern as each record's day, so a plain string compare detects today.
		String today = sdf.format(new Date());

		// A new header opens whenever the date differs from the previous record's. Because day
		// starts empty, the first record always opens one.
		for (int i = 0; i < fileInfoSize; i++) {
			FileInfo info = mFileInfos.get(i);
			if(info != null) {
				File file = new File(info.getEncryptPath());
				if (!file.exists()) {
					// Records whose encrypted file is gone are deleted from the database and get
					// no row, so no row points at a missing file.
					FileInfoDAO.getInstance().delete(info);
					continue;
				}
				// encryptTime holds epoch milliseconds as text; a non-numeric value makes
				// parseLong throw NumberFormatException.
				date.setTime(Long.parseLong(info.getEncryptTime()));
				String curDay = sdf.format(date);
				if (!curDay.equals(day)) {
					day = curDay;
					// Each header sits at the next free list position, after the rows already placed. For
					// example, with records 0 and 1 on one day and record 2 on another, headers go
					// to positions 0 and 3, and the records go to 1, 2 and 4.
					firstPosition = temp.size();
					// Counts headers so far, including the one just opened; every later photo in
					// the section stores this value.
					headerCount++;
					if (today.equals(sdf.format(date))) {
						// Today's section is labelled with the word for today instead of its date.
						SectionDataProvider<FileInfo> mFileInfoSectionDataProvider = new SectionDataProvider (true, firstPosition, "今天");
						mFileInfoSectionDataProvider.setHeaderIndex(headerCount);
						temp.add(mFileInfoSectionDataProvider);
					} else {
						SectionDataProvider<FileInfo> mFileInfoSectionDataProvider = new SectionDataProvider (true, firstPosition, sdf.format(date));
						mFileInfoSectionDataProvider.setHeaderIndex(headerCount);
						temp.add(mFileInfoSectionDataProvider);
					}
				}
				// Each photo row carries its section's header position and the header count; in
				// the example above, record 2 stores 3 and 2.
				SectionDataProvider<FileInfo> mFileInfoSectionDataProvider = new SectionDataProvider(firstPosition, info);
				mFileInfoSectionDataProvider.setHeaderIndex(headerCount);
				temp.add(mFileInfoSectionDataProvider);
			}
		}
		// Empty when the query returns nothing or every file is missing; onSuccess then shows the
		// empty page.
		return temp;
	}

	@Override
	protected BaseSectionViewHolder getDataHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
				.sample_fragment_list, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * 模式切换，清空已选择的条目
	 */
	public void onModeChanged(boolean edit) {
		ischoose = edit;
		fileInfoMap.clear();
		chooseNum = 0;
		// The rebind also lets onBind, outside selection mode, clear each photo's checked flag.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Deletion waits for confirmation; cancel leaves the selection as it is.
			case R.id.deleteImg_btn:
				// 删除图片提示框
				SetAlbumDeleteDialog mSetUpdataDialog = new SetAlbumDeleteDialog(getContext());
				mSetUpdataDialog.show();
				mSetUpdataDialog.setNameListener(new SetAlbumDeleteDialog.onSetUpdataDialog() {
					@Override
					public void ok() {
						deleteFromATSDB();
						chooseNum = 0;
						chooseNum_tv.setText(chooseNum + "");
						prompt_rl.setVisibility(View.GONE);
					}

					@Override
					public void cancle() {
					}
				});
				break;
			case R.id.sendImg_btn:
				// At most four photos can be sent; five or more shows a toast and keeps the
				// selection.
				if (chooseNum > 4) {
					Utils.toastShortMsg(activity, getResources().getString(R.string.mSendImageMaxCount));
				} else {
					prompt_rl.setVisibility(View.GONE);
					chooseNum = 0;
					ischoose = false;
					chooseNum_tv.setText(chooseNum + "");
					if (listener != null) {
						listener.showAlbumMenu(false);
					}
					Intent mIntent = new Intent(getActivity(), ChooseContactActivity.class);
					// Copies the selection in descending position order before the map is cleared,
					// so the extras still carry the photos after the grid drops its check marks.
					Iterator<Map.Entry<Integer, FileInfo>> it = fileInfoMap.entrySet().iterator();
					ArrayList<FileInfo> mInfos = new ArrayList<> ();
					while (it.hasNext()) {
						Map.Entry<Integer, FileInfo> entry = it.next();
						FileInfo mFileInfo = entry.getValue();
						mInfos.add(mFileInfo);
					}
					fileInfoMap.clear();
					adapter.notifyDataSetChanged();
					mIntent.putExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST, mInfos);
					mIntent.putExtra(Constants.KEY_CURIMAGE_TYPE, 0);
					mIntent.putExtra("key_choose_contact_action", 2);
					startActivity(mIntent);
				}
				break;
			case R.id.decryptImg_btn:
				// More than ten selected photos shows a toast and starts nothing.
				if(fileInfoMap.size() > 10){
					Utils.toastShortMsg(getContext(), "一次解密最多解密10张");
				} else {
					// The bar and the count reset at once, while fileInfoMap stays filled until
					// onPostExecuted uses it.
					decryptDecrypt();
					prompt_rl.setVisibility(View.GONE);
					chooseNum = 0;
					chooseNum_tv.setText(chooseNum + "");
				}
				break;
			case R.id.input_localAlbum_tv:// 进入本地相册
				Intent intent = new Intent();
				intent.setClass(getContext(), LocalAblumActivity.class);
				//获取照相机图片路径
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				// Asks LocalAblumActivity for the camera catalog.
				intent.putExtra("key_photo_data_catalog", "Camera");
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onPreExecuted() {
		// Start of the whole batch; onPostExecuted logs the total cost from it.
		startTime = System.currentTimeMillis();
		Trace.d("onPreExecuted");
		// Replaces the dialog built in decryptDecrypt with one showing the first photo's encrypted
		// path; mInfos is non-empty here because decryptDecrypt executes only with at least one
		// photo.
		mSetAlbumEncryptDialog = new SetAlbumEncryptDialog(getContext(), mInfos.get(0)
				.getEncryptPath());
		mSetAlbumEncryptDialog.show();
	}

	@Override
	public void onPreOperated(FileInfo fileInfo) {
		// Start time of this photo, read by onPostOperated to log its cost.
		taskTime = System.currentTimeMillis();
		Trace.d("onPreOperated:" + fileInfo.toString());
		num++;
		// Shows the done count over the selection size, so the second of three photos reads 2/3.
		mSetAlbumEncryptDialog.upDateNum("解密中" + num + "/" + fileInfoMap.size());
	}

	@Override
	public boolean onPostOperated(FileInfo fileInfo) {
		Trace.d("onPostOperated: cost:" + (System.currentTimeMillis() - taskTime) + "ms---" +
				fileInfo.toString());
		return true;
	}

	@Override
	public void onPostExecuted() {
		Trace.d("onPostExecuted: cost:" + (System.currentTimeMillis() - startTime) + "ms");
		mSetAlbumEncryptDialog.dismiss();
		// A photo whose decrypt failed still has its encrypted file (SecretTask removes it only
		// on success): it leaves the selection and stays in the album.
		Iterator<Map.Entry<Integer, FileInfo>> failed = fileInfoMap.entrySet().iterator();
		while (failed.hasNext()) {
			FileInfo info = failed.next().getValue();
			if (new File(info.getEncryptPath()).exists()) {
				info.setChecked(false);
				failed.remove();
			}
		}
		// Only photos whose encrypted file is gone remain in the map, so refreshData removes their
		// thumbnails, records and rows. With three selected and one failure, two rows go and the
		// failed photo stays, unchecked.
		refreshData();
		num = 0;
		chooseNum = 0;
		chooseNum_tv.setText(chooseNum + "");
		// Rebinds every cell against the selection that refreshData just emptied.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 批量解密
	 */
	private void decryptDecrypt() {
		//将TreeMap中所有的值存入list中，再交给AlbumManager处理
		Iterator<Map.Entry<Integer, FileInfo>> it = fileInfoMap.entrySet().iterator();
		// Values come out in the map's descending position order.
		mInfos = new ArrayList<>();
		while (it.hasNext()) {
			Map.Entry<Integer, FileInfo> entry = it.next();
			FileInfo mFileInfo = entry.getValue();
			mInfos.add(mFileInfo);
		}
		// With nothing selected, no manager starts and no dialog appears.
		if (mInfos != null && mInfos.size() > 0) {
			mSetAlbumEncryptDialog = new SetAlbumEncryptDialog(getContext());
			AlbumManager mAlbumManager = new AlbumManager(getContext(), 2, MyPubCache.getInstance
					().getUserId());
			mAlbumManager.setData(mInfos);
			// Registered before execute so that onPreExecuted and the per-photo callbacks reach
			// this fragment.
			mAlbumManager.setOnAblumOperateListener(this);
			mAlbumManager.execute();
		}
	}

	private void deleteFromATSDB() {
		// refreshData shows the action bar when rows remain, so it is hidden again afterwards.
		refreshData();
		prompt_rl.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除已选中的图片文件和记录，并从列表中移除对应条目及空的header
	 */
	private void refreshData() {
		firstPositions.clear();
		// fileInfoMap按降序遍历，先删除靠后的位置，前面的位置不受影响
		Iterator<Integer> it = fileInfoMap.keySet().iterator();
		while (it.hasNext()) {
			int position = it.next();
			// Keys are positions in mDataList, so each must still point at the photo row it was
			// saved for.
			FileInfo mFileInfo = mDataList.get(position).t;

			// The encrypted file, its thumbnail and the database record all go before the row is
			// dropped.
			FileUtils.deleteFile(mFileInfo.getEncryptPath());
			// its thumbnail is a plain (Base64) copy of the photo
			FileUtils.deleteFile(mFileInfo.getEncryptThumb());
			FileInfoDAO.getInstance().delete(mFileInfo);
			mDataList.remove(position);
			// After the removal, position holds the next row. If that row and the one before it
			// are both headers, the section has lost its last photo: [H, A, H, B] with A removed
			// leaves [H, H, B], and the first header goes.
			if (position < mDataList.size()) {
				if (mDataList.get(position).isHeader && mDataList.get(position - 1).isHeader) {
					// The removed header sat at position - 1, which is never a selected key, so
					// the smaller keys still to come keep their indices.
					mDataList.remove(position - 1);
				}
			} else {
				// The removed photo was the last row, so a header just before it now heads
				// nothing: [H, A, H, B] without B loses its trailing header. position - 1 exists
				// because a photo row always has a header above it.
				if (mDataList.get(position - 1).isHeader == true) {
					mDataList.remove(position - 1);
				}
			}
		}
		// Removed headers change how many headers precede each later row, so the counts are rebuilt.
		int headers = 0;
		// Each row gets the number of headers up to and including its own section, so [H, A, A, H,
		// B] gives 1, 1, 1, 2, 2.
		for (int i = 0; i < mDataList.size(); i++) {
			SectionDataProvider<FileInfo> row = mDataList.get(i);
			if (row.isHeader) {
				headers++;
			}
			row.setHeaderIndex(headers);
		}
		// With no rows left, selection mode ends and the host menu is hidden.
		if(!StringUtils.isValidate(mDataList)) {
			prompt_rl.setVisibility(View.GONE);
			ischoose = false;
			if(listener != null) {
				listener.showAlbumMenu(false);
			}
		}
		// Cleared after the loop because its keys are positions in the list that just changed.
		fileInfoMap.clear();
		//当全部删除干净时，显示空提示页
		if (mDataList.size() == 0) {
			AlbumFragment_list_null_ll.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			prompt_rl.setVisibility(View.GONE);
		} else {
			AlbumFragment_list_null_ll.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			prompt_rl.setVisibility(View.VISIBLE);
		}
	}

	class ViewHolder extends BaseSectionViewHolder<FileInfo> {
		private final ImageView isCheck, mSampleFragmentItemImg;
		private final View mMaskingView;
		public ViewHolder(View itemView) {
			super(itemView);

			isCheck = (ImageView) itemView.findViewById(R.id.isCheck);
			mSampleFragmentItemImg = (ImageView) itemView.findViewById(R.id
					.mSampleFragmentItemImg);
			mMaskingView = itemView.findViewById(R.id.mMaskingView);
		}

		@Override
		public void onBind(final FileInfo fileInfo) {
			// Cells are square, screen width over column count; a 1080-pixel width and 4 columns
			// give 270 by 270.
			mSampleFragmentItemImg.getLayoutParams().width = Constants.SCREEWIDTH / Constants.GRID_COUNT;
			mSampleFragmentItemImg.getLayoutParams().height = Constants.SCREEWIDTH / Constants.GRID_COUNT;

			ImageLoader.getInstance().displayImage("file://" + fileInfo.getEncryptThumb(), mSampleFragmentItemImg);
			// 判断是否是选择加密模式
			if (ischoose) {
				isCheck.setVisibility(View.VISIBLE);
				// The check mark follows fileInfoMap, keyed by adapter position, not the photo's
				// checked flag.
				if(fileInfoMap.containsKey(getAdapterPosition())) {
					isCheck.setBackgroundResource(R.drawable.btn_album_selected);
				} else {
					isCheck.setBackgroundResource(R.drawable.btn_album_unchecked);
				}
			} else {
				isCheck.setVisibility(View.GONE);
				// Binding outside selection mode wipes any leftover selection, so a full rebind
				// after leaving the mode resets both the map and the flags.
				fileInfoMap.clear();
				chooseNum = 0;
				prompt_rl.setVisibility(View.GONE);
				fileInfo.setChecked(false);
				isCheck.setBackgroundResource(R.drawable.btn_album_unchecked);
			}

			if(Constants.IS_HIDDEN_PIC) {
				// With the feature on, hidden photos ("1") get a mask; with it off, the mask's
				// visibility is left untouched.
				if("1".equals(fileInfo.getIsHidden())) {// 1表示隐藏照片
					Trace.d("is hidden"+fileInfo.getId());
					mMaskingView.setVisibility(View.VISIBLE);
				} else {
					mMaskingView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onItemClick(View view, int position) {
			if(ischoose) {
				isCheck.setVisibility(View.VISIBLE);
				// The photo's checked flag, not the map, decides whether this tap selects or
				// deselects.
				if(!(mDataList.get(position)).t.isChecked()) {
					fileInfoMap.put(position, (mDataList.get(position)).t);
					// chooseNum is read back from the map, so it matches the map after every tap.
					chooseNum = fileInfoMap.size();
					(mDataList.get(position)).t.setChecked(true);
					prompt_rl.setVisibility(View.VISIBLE);
					chooseNum_tv.setText(chooseNum + "");
					isCheck.setBackgroundResource(R.drawable.btn_album_selected);
				} else {
					fileInfoMap.remove(position);
					chooseNum = fileInfoMap.size();
					chooseNum_tv.setText(chooseNum + "");
					(mDataList.get(position)).t.setChecked(false);
					isCheck.setBackgroundResource(R.drawable.btn_album_unchecked);
					// The action bar hides when the last selected photo is removed.
					if(chooseNum == 0) {
						prompt_rl.setVisibility(View.GONE);
					}
				}
			} else {
				isCheck.setVisibility(View.GONE);
				Intent mIntent = new Intent(getActivity(), AblumSingleActivity.class);
				mIntent.putExtra("action_photo_view", 2);
				// Subtracting the headers counted for this row gives its index among photos alone:
				// position 4 in [H, A, A, H, B] has 2 headers and gives 2.
				mIntent.putExtra("action_choose_index", (position - (mDataList
						.get(position)).getHeaderCount()));
				// Passes the current hidden status along with the index.
				mIntent.putExtra("hidden_pic_status", hiddenStatus);
				startActivity(mIntent);
			}
		}
	}

	@Override
	public void onTouch() {

	}

	@Override
	public void onResume() {
		super.onResume();
		if(Constants.IS_HIDDEN_PIC) {
			// Registered only when the hidden-photo feature is on; SENSOR_DELAY_GAME gives
			// frequent readings, so a short shake is caught.
			mSensorManager.registerListener(this, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager
					.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onPause() {
		if(Constants.IS_HIDDEN_PIC) {
			// Unregistered in both onPause and onStop; onResume registers it again.
			mSensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if(Constants.IS_HIDDEN_PIC) {
			mSensorManager.unregisterListener(this);
		}
		super.onStop();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Trace.d("onSensorChanged");
		// Also false during the one-second pause after a shake.
		if (isOpen) {
			int sensorType = event.sensor.getType();
			//values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// A still phone reads about 9.8 m/s² of gravity, so only a jolt passes 15 on some
				// axis: (2, 16, 5) triggers and (0, 0, 9.8) does not.
				if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) >
						15)) {
					//摇动手机后，刷新列表并切换隐藏照片状态，1秒内不再响应
					// isOpen blocks further shakes until the posted runnable clears it 1000 ms
					// later. Without it, one shake would toggle the status several times.
					isOpen = false;
					if(hiddenStatus){
						hiddenStatus = false;
					} else {
						hiddenStatus = true;
					}
					// Saved and refreshed after the toggle, so both see the new status.
					PrefInfoUtil.setHiddenPicStatus(activity, hiddenStatus);
					recyclerView.setRefreshing();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isOpen = true;
						}
					}, 1000);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Trace.d("onAccuracyChanged");
	}
}
