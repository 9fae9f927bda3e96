/*
 * Lets the user pick up to four images for a chat message and passes them to
 * ChatSendImageActivity, along with the conversation extras this activity received. The grid shows
 * either the current user's stored images, loaded from FileInfoDAO and drawn from their encrypted
 * thumbnails, or the images of one phone folder chosen in a bottom dialog. mDataList always starts
 * with an empty placeholder FileInfo that acts as the camera cell. curImageType picks the holder
 * class for every cell, and mChooseFileInfoList holds the same FileInfo objects whose checked
 * flags the holders toggle. A taken photo is encrypted and sent on its own, and a RESULT_OK from
 * the send screen is passed back before this activity finishes.
 */
package com.ray.antush.im;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.ContentResolverImpl;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.FileUtils;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatShareImageActivity extends BaseListActivity<FileInfo> {
	/**
	 * The user's stored images, queried once in fetchDataFromDB and reused to rebuild the grid and
	 * to fill the dialog header.
	 */
	private ArrayList<FileInfo> mFileInfos;
	/**
	 * Built the first time the dialog opens and reused on later openings.
	 */
	private Myadapter allPicAdapter;
	protected RelativeLayout chooseIamgeDataLayout;
	protected Button chooseImageBtn;
	/**
	 * Not used here; carried from the incoming intent to the send screen unchanged, as is
	 * groupTargetIds.
	 */
	private ArrayList<String> pubs;
	private ArrayList<String> groupTargetIds;
	private String conversationType;
	private String targetid;
	/**
	 * Request code for the camera; the send screen is started with 101, which onActivityResult
	 * handles in its other branch.
	 */
	protected static final int TAKE_PHOTO = 2015;
	/**
	 * Current selection, capped at four by the holders; its entries are the same objects shown in
	 * mDataList, so their checked flag matches the grid.
	 */
	private ArrayList<FileInfo> mChooseFileInfoList = new ArrayList<>();
	private String senderName;
	private String senderHead;
	// 当前显示的图片类型，0：密相册 1：手机相册
	private int curImageType = 0;
	/**
	 * Set just before the camera starts and read back when the camera result arrives.
	 */
	private String takePhotoPath;

	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_chat_share_image, 1);
		chooseIamgeDataLayout = (RelativeLayout) findViewById(R.id.chooseIamgeDataLayout);
		chooseImageBtn = (Button) findViewById(R.id.chooseImageBtn);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		chooseIamgeDataLayout.setVisibility(View.VISIBLE);
		// Left padding of 15 dp, converted to pixels for the current screen density.
		int size = (int) Utils.convertDpToPixel(getApplicationContext(), 15);
		chooseImageBtn.setPadding(size, 0, 0, 0);
		chooseImageBtn.setText("密相册\t");
		chooseImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseAllImage();
			}
		});
	}

	@Override
	protected void setUpData() {
		super.setUpData();
		// These extras are read under the same keys used when forwarding them, so the send screen
		// gets the same values.
		conversationType = getIntent().getStringExtra(
				"conversationtype");
		targetid = getIntent().getStringExtra("key_chat_target_id");
		pubs = getIntent().getStringArrayListExtra(Constants.ENCRYPT_PUB);
		groupTargetIds = getIntent().getStringArrayListExtra(Constants.GROUPMEM_TARGETUDS);
		senderName = getIntent().getStringExtra("key_chat_sender_name");
		senderHead = getIntent().getStringExtra("key_chat_sender_head");
		fetchDataFromDB();
	}

	@Override
	protected void setUpTitle(int titleResId) {
		// Ignores its argument and always sets the same title; callers pass -1 after a selection
		// change.
		toolbar_title.setText(R.string.mChooseImage);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Does nothing while the selection is empty, but still reports the click as handled.
		int size = mChooseFileInfoList.size();
		if (size > 0) {
			Intent mIntent = new Intent(this, ChatSendImageActivity.class);
			mIntent.putExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST,
					mChooseFileInfoList);
			mIntent.putExtra(Constants.KEY_CURIMAGE_TYPE, curImageType);
			mIntent.putExtra("conversationtype", conversationType);
			mIntent.putExtra("key_chat_target_id", targetid);
			mIntent.putExtra("key_chat_sender_name", senderName);
			mIntent.putExtra("key_chat_sender_head", senderHead);
			mIntent.putStringArrayListExtra(Constants.ENCRYPT_PUB, pubs);
			mIntent.putStringArrayListExtra(Constants.GROUPMEM_TARGETUDS, groupTargetIds);
			startActivityForResult(mIntent,101);
		}
		return true;
	}

	@Override
	protected int getDataViewType(int position) {
		// Every cell gets the same view type, so switching albums switches the holder class for
		// the whole grid.
		return curImageType;
	}

	@Override
	protected void setUpMenu(int menuId) {
		// Ignores menuId: the OK menu appears only while at least one image is chosen, otherwise
		// the toolbar menu is cleared.
		int size = mChooseFileInfoList.size();
		if (size > 0) {
			super.setUpMenu(R.menu.menu_ok);
		} else {
			toolbar.getMenu().clear();
		}
	}

	private void fetchDataFromDB() {
		if (mDataList == null)
			mDataList = new ArrayList<>();
		else
			mDataList.clear();

		// The list is empty at this point, so the camera placeholder is always added first; with
		// three stored images the grid gets four items and the camera stays at position 0.
		if (mDataList.size() == 0)
			mDataList.add(0, new FileInfo());

		mFileInfos = FileInfoDAO.getInstance().queryImagesByUid(
				MyPubCache.getInstance().getUserId(), false);

		int fileInfoSize = mFileInfos.size();
		for (int i = 0; i < fileInfoSize; i++) {
			FileInfo info = mFileInfos.get(i);
			mDataList.add(info);
		}

		getDataViewType(0);
		adapter.notifyDataSetChanged();
	}


	@Override
	protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
		// Cell size in the holders is SCREEWIDTH / GRID_COUNT, so the columns fill the screen
		// width.
		return new GridLayoutManager(getBaseContext(), Constants.GRID_COUNT);
	}

	@Override
	protected RecyclerView.ItemDecoration getItemDecoration() {
		return null;
	}

	@Override
	protected BaseViewHolder getDataHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.activity_chat_encrypt_image, parent, false);
		// Both holders use the same layout; type 0 reads getEncryptThumb and any other type reads
		// getSourcePath.
		return viewType == 0 ? new encryptImageHolder(view)
				: new localImageHolder(view);
	}

	/**
	 * Opens a dialog at the bottom of the screen whose first row is the stored-image album and
	 * whose other rows are the phone folders from ContentResolverImpl.
	 */
	public void chooseAllImage() {
		final Dialog localPic_Dialog = new Dialog(this,
				R.style.ChatShareDialogStyle);
		localPic_Dialog.setCanceledOnTouchOutside(true);
		localPic_Dialog.setContentView(getLayoutInflater().inflate(
				R.layout.dialog_chat_share_allimage,
				(ViewGroup) findViewById(R.id.dialog)));
		Window window = localPic_Dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		localPic_Dialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = localPic_Dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Applied after show() so that the dialog's window spans the full display width.
		p.width = (int) d.getWidth();
		localPic_Dialog.getWindow().setAttributes(p); // 设置生效

		// 密相册
		View encrapt = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_chat_encrypt_iamge, null);
		RelativeLayout encrpt_layout = (RelativeLayout) encrapt
				.findViewById(R.id.encrpt_layout);
		// Hidden until showEncrptPic finds at least one stored image.
		encrpt_layout.setVisibility(View.GONE);
		ImageView firstPic = (ImageView) encrapt
				.findViewById(R.id.local_item_image);
		TextView folder_Tv = (TextView) encrapt.findViewById(R.id.folder_Tv);
		TextView number_Tv = (TextView) encrapt.findViewById(R.id.number_Tv);

		ListView list = (ListView) localPic_Dialog
				.findViewById(R.id.mChatShareChooseAllImageDialogListView);
		// The header takes list position 0, so folder rows start at 1, and the wrapping header
		// adapter returned by parent.getAdapter() maps position n to folder n-1.
		list.addHeaderView(encrapt, null, true);
		ArrayList<PhotoFolder> localPhotoFolder = ContentResolverImpl
				.getDirImageInfoList(getApplicationContext());

		if (allPicAdapter == null)
			allPicAdapter = new Myadapter(getBaseContext(), localPhotoFolder);

		list.setAdapter(allPicAdapter);

		showEncrptPic(encrpt_layout, firstPic, folder_Tv, number_Tv);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any album switch drops the old selection and unchecks its items, so checked
				// flags do not carry into the next album; the title and menu are refreshed to
				// match.
				for (FileInfo chosen : mChooseFileInfoList) {
					chosen.setChecked(false);
				}
				mChooseFileInfoList.clear();
				setUpTitle(-1);
				setUpMenu(-1);
				if (position == 0) {
					curImageType = 0;
					chooseImageBtn.setText("密相册\t");
					// Rebuilds from the cached mFileInfos without querying again, keeping the
					// placeholder at index 0.
					mDataList.clear();
					mDataList.add(0, new FileInfo());
					mDataList.addAll(mFileInfos);
					adapter.notifyDataSetChanged();
				} else {
					curImageType = 1;
					// Loads the images of the chosen folder behind the same placeholder.
					PhotoFolder folderInfo = (PhotoFolder) parent.getAdapter()
							.getItem(position);
					List<FileInfo> list = folderInfo.getImageInfos();
					mDataList.clear();
					mDataList.add(0, new FileInfo());
					for (int i = 0; i < list.size(); i++) {
						FileInfo info = (FileInfo) list.get(i);
						mDataList.add(info);
					}
					chooseImageBtn.setText(folderInfo.getFolderName() + "\t");
					adapter.notifyDataSetChanged();
				}
				localPic_Dialog.dismiss();
			}
		});

	}

	private void showEncrptPic(View encrapt, ImageView firstPic,
			TextView folder_Tv, TextView number_Tv) {
		// Shows the first stored image's encrypted thumbnail and the image count; with 12 stored
		// images the count text begins with 12.
		if (mFileInfos.size() == 0) {
			encrapt.setVisibility(View.GONE);
		} else {
			encrapt.setVisibility(View.VISIBLE);
			if (mFileInfos.size() > 0) {
				ImageLoader.getInstance().displayImage(
						"file://" + mFileInfos.get(0).getEncryptThumb(),
						firstPic);
			} else {
				firstPic.setImageResource(R.drawable.default_picture);
			}
			folder_Tv.setText("密相册");
			folder_Tv.setTextColor(getResources().getColor(R.color.guid_fontcolor));
			number_Tv.setText(mFileInfos.size() + "张图片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO) {
			// Continues only when the result code is not 0 (RESULT_CANCELED) and a temp path was
			// set before the camera started.
			if (resultCode != 0 && !StringUtils.isBlank(takePhotoPath)) {
				FileInfo info = CryptManager.getInstance().encryptTakePhoto(
						this, MyPubCache.getInstance().getUserId(), takePhotoPath);
				// The new photo replaces any earlier selection, so only the taken photo is sent,
				// always with image type 0.
				if (mChooseFileInfoList != null) {
					for (FileInfo chosen : mChooseFileInfoList) {
						chosen.setChecked(false);
					}
					mChooseFileInfoList.clear();
					adapter.notifyDataSetChanged();
				}
				mChooseFileInfoList.add(info);
				Intent intent = new Intent(this, ChatSendImageActivity.class);
				intent.putExtra(Constants.KEY_CHAT_CHOOSE_SEND_IAMGE_LIST,
						mChooseFileInfoList);

				intent.putExtra("conversationtype",
						conversationType);
				intent.putExtra("key_chat_target_id", targetid);
				intent.putExtra(Constants.KEY_CURIMAGE_TYPE, 0);
				intent.putExtra("key_chat_sender_name", senderName);
				intent.putExtra("key_chat_sender_head", senderHead);
				intent.putStringArrayListExtra(Constants.ENCRYPT_PUB, pubs);
				intent.putStringArrayListExtra(Constants.GROUPMEM_TARGETUDS, groupTargetIds);
				startActivityForResult(intent, 101);
			}
		} else if (resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmaps cached in memory for this grid and the folder list.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Caches the three row views of a folder row so getView avoids repeated lookups.
	 */
	class ViewHolderAdapter {
		public ImageView Img_menu_item;
		public TextView Tv_menu_item_name;
		public TextView Tv_menu_item_num;
	}

	/**
	 * List adapter over the phone folders shown below the header row of the dialog.
	 */
	class Myadapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PhotoFolder> mPhotoFolders;

		public Myadapter(Context context, ArrayList<PhotoFolder> mPhotoFolders) {
			this.mInflater = LayoutInflater.from(context);
			this.mPhotoFolders = mPhotoFolders;
		}

		@Override
		public int getCount() {
			return mPhotoFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotoFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderAdapter holder;
			// New rows are inflated once and tagged with their holder, and recycled rows reuse
			// that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dialog_chat_encrypt_iamge, null);
				holder = new ViewHolderAdapter();
				holder.Img_menu_item = (ImageView) convertView
						.findViewById(R.id.local_item_image);
				holder.Tv_menu_item_name = (TextView) convertView
						.findViewById(R.id.folder_Tv);
				holder.Tv_menu_item_num = (TextView) convertView
						.findViewById(R.id.number_Tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderAdapter) convertView.getTag();
			}

			PhotoFolder mPhotoFolder = mPhotoFolders.get(position);
			if (mPhotoFolder != null) {
				// Shows the folder's image from getFolderAbsolutePath as a file URI, the folder
				// name, and its child count as a plain number.
				ImageLoader
						.getInstance()
						.displayImage(
								"file://" + mPhotoFolder.getFolderAbsolutePath(),
								holder.Img_menu_item);
				holder.Tv_menu_item_name.setText(mPhotoFolder.getFolderName());
				holder.Tv_menu_item_num.setText(mPhotoFolder.getChildCounts()
						+ "");
			}

			return convertView;
		}
	}

	/**
	 * Grid cell for type 0, drawing each image from its encrypted thumbnail.
	 */
	class encryptImageHolder extends
			BaseViewHolder<FileInfo> {

		private ImageView mChatShareImage;
		private ImageView mChatShareChooseImage;

		public encryptImageHolder(View itemView) {
			super(itemView);
			mChatShareImage = (ImageView) itemView.findViewById(R.id.mChatShareImage);
			mChatShareChooseImage = (ImageView) itemView.findViewById(R.id.mChatShareChooseImage);
		}

		@Override
		public void onBind(FileInfo fileInfo) {
			// Square cells: with a width of 1080 px and 4 columns each side is 270 px.
			mChatShareImage.getLayoutParams().width = Constants.SCREEWIDTH / Constants.GRID_COUNT;
			mChatShareImage.getLayoutParams().height = Constants.SCREEWIDTH / Constants.GRID_COUNT;
			String path = fileInfo.getEncryptThumb();
			// Only the placeholder has no path here, so it shows the camera icon and no check
			// mark.
			if (path == null){
				mChatShareImage.setImageResource(R.drawable.chat_share_camera);
				mChatShareChooseImage.setVisibility(View.GONE);
			}else {
				ImageLoader.getInstance().displayImage("file://" + path,mChatShareImage);
				if (fileInfo.isChecked()){
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_selected);
				}else {
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_unchecked);
				}
				mChatShareChooseImage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onItemClick(View view, int position) {
			// The camera cell asks the camera app to write its photo to a new temp path.
			if (position == 0) {
				takePhotoPath = FileUtils
						.getTempPath();
				startActivityForResult(new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(takePhotoPath))), TAKE_PHOTO);
			} else {
				FileInfo info = mDataList.get(position);
				if (!info.isChecked()) {
					// Checking a fifth image shows a toast and leaves it unchecked; unchecking
					// always removes the image from the selection.
					if (mChooseFileInfoList.size() >= 4) {
						showToast(getResources().getString(R.string.mSendImageMaxCount));
					} else {
						info.setChecked(true);
						mChooseFileInfoList.add(info);
					}
				} else {
					info.setChecked(false);
					mChooseFileInfoList.remove(info);
				}

				// The indicator follows the resulting flag, so a refused fifth pick still shows as
				// unchecked.
				if (info.isChecked()){
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_selected);
				}else {
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_unchecked);
				}

				setUpTitle(-1);
				setUpMenu(-1);
			}
		}
	}

	/**
	 * Grid cell for phone folders; same behaviour as encryptImageHolder but it reads the image's
	 * source path.
	 */
	class localImageHolder extends
			BaseViewHolder<FileInfo> {

		private ImageView mChatShareImage;
		private ImageView mChatShareChooseImage;

		public localImageHolder(View itemView) {
			super(itemView);
			mChatShareImage = (ImageView) itemView.findViewById(R.id.mChatShareImage);
			mChatShareChooseImage = (ImageView) itemView.findViewById(R.id.mChatShareChooseImage);
		}

		@Override
		public void onBind(FileInfo fileInfo) {
			mChatShareImage.getLayoutParams().width = Constants.SCREEWIDTH / Constants.GRID_COUNT;
			mChatShareImage.getLayoutParams().height = Constants.SCREEWIDTH / Constants.GRID_COUNT;
			String path = fileInfo.getSourcePath();
			// Again only the placeholder lacks a source path and gets the camera icon.
			if (path == null){
				mChatShareImage.setImageResource(R.drawable.chat_share_camera);
				mChatShareChooseImage.setVisibility(View.GONE);
			}else {
				ImageLoader.getInstance().displayImage("file://" + path,mChatShareImage);
				if (fileInfo.isChecked()){
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_selected);
				}else {
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_unchecked);
				}
				mChatShareChooseImage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onItemClick(View view, int position) {
			// Stores the temp path in takePhotoPath before launching so the camera result can find
			// the file.
			if (position == 0) {
				String photoPath = FileUtils
						.getTempPath();
				takePhotoPath = photoPath;
				startActivityForResult(new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(photoPath))), TAKE_PHOTO);
			} else {
				FileInfo info = mDataList.get(position);
				if (!info.isChecked()) {
					// Same four-image cap as the stored-image cell, applied to the shared
					// selection list.
					if (mChooseFileInfoList.size() >= 4) {
						showToast(getResources().getString(R.string.mSendImageMaxCount));
					} else {
						info.setChecked(true);
						mChooseFileInfoList.add(info);
					}
				} else {
					info.setChecked(false);
					mChooseFileInfoList.remove(info);
				}

				if (info.isChecked()){
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_selected);
				}else {
					mChatShareChooseImage.setBackgroundResource(R.drawable.btn_album_unchecked);
				}

				// Refreshing the menu here makes the OK action appear with the first pick and
				// vanish when the last one is removed.
				setUpTitle(-1);
				setUpMenu(-1);
			}
		}
	}
}
