/*
 * Shows the device's image folders in a list and, once one is tapped, that folder's images in a
 * grid in the same screen. The folder list is loaded on a pool thread and handed to the list
 * adapter through message 1 on the main-thread handler. A grid tap does one of two things. If the
 * screen was opened with extra PersonalSet "1", the image goes to the system crop activity, and
 * the cropped bitmap is sent to PersonalActivity as JPEG bytes. Otherwise ShowEncryptImageActivity
 * opens at that position. The public static fields share the chosen images and this instance with
 * other code.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.constant.Constant;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.adapter.AlbumAdapter;
import com.ray.antush.photo.adapter.AlbumGridAdapter;
import com.ray.antush.util.ExternalUtil;
import com.ray.core.component.MyActivityManager;
import com.ray.core.component.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends MyGuardActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Replaced as a whole by the background load; the handler reads it only after message 1.
	 */
	private List<PhotoFolder> listImageFolderInfo = new ArrayList<PhotoFolder>();
	private ListView activity_album_local_lv;
	private AlbumAdapter adapter;
	/**
	 * Taken from extra "backTo" and passed on to PersonalActivity. Under the name
	 * "encryptActivity" on back, and as "backTo" after a crop.
	 */
	private String backTo;
	/**
	 * Holds extra "PersonalSet"; "1" marks that the album was opened to pick a head picture.
	 */
	private String backtowhere;
	private GridView activity_album_local_gv;
	public AlbumGridAdapter gridViewAdapter;
	/**
	 * True while a folder's grid is shown, so the back button returns to the folder list instead
	 * of leaving.
	 */
	private boolean isOpenFile = false;
	/**
	 * Set to the tapped folder's images, and on every grid tap to the grid adapter's current list,
	 * before the tapped position is used.
	 */
	public static List<FileInfo> albumFileList = new ArrayList<FileInfo>();
	/**
	 * Points to the newest instance; onDestroy clears it only if it still points to the instance
	 * being destroyed.
	 */
	public static AlbumActivity albumActivity;
	/**
	 * 1 after a grid tap, 0 after a folder tap.
	 */
	public static int album_activity = 0;
	static boolean isActive = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		if (Constant.IS_SCREEN) {
			// 设置 flag
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		albumActivity=this;
		isActive=true;
		setBaseContentView(R.layout.activity_album);
		backTo = getIntent().getStringExtra("backTo");
		backtowhere = getIntent().getStringExtra("PersonalSet");
		init();
		initTitle();
	}

	public void initTitle() {
		setTitleText("相册");
		getRightBtn().setVisibility(View.GONE);
		getLeftBtn().setVisibility(View.VISIBLE);
		getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grid mode goes back by starting a new AlbumActivity with PersonalSet "1" and
				// finishing this one. The new instance therefore treats grid taps as head-picture
				// picks.
				if(isOpenFile){
					isOpenFile=false;
					Intent mIntent = new Intent(AlbumActivity.this,
							AlbumActivity.class);
					mIntent.putExtra("PersonalSet", "1");
					startActivity(mIntent);
				}else {
					// Opened from personal settings: goes back to PersonalActivity, forwarding
					// backTo.
					if ("1".equals(backtowhere)) {
						Intent mIntent = new Intent(AlbumActivity.this,
								PersonalActivity.class);
						mIntent.putExtra("encryptActivity", backTo);
						startActivity(mIntent);
					}
				}
					// Runs in every branch, so this instance always closes on back.
					finish();
			}
		});
	}

	private void init() {
		// Only queues the task. Message 1 is handled on the main thread after onCreate returns,
		// and by then the adapter below exists.
		initEncryData();
		adapter = new AlbumAdapter(this, listImageFolderInfo);
		activity_album_local_lv = (ListView) findViewById(R.id.activity_album_local_lv);
		activity_album_local_gv = (GridView) findViewById(R.id.activity_album_local_gv);
		// Starts with no list; onItemClick fills it when a folder is chosen.
		gridViewAdapter = new AlbumGridAdapter(this, null);
		activity_album_local_lv.setDivider(null);
		activity_album_local_lv.setAdapter(adapter);
		activity_album_local_lv.setOnItemClickListener(this);
		activity_album_local_gv.setAdapter(gridViewAdapter);
		activity_album_local_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						album_activity=1;
						 AlbumGridAdapter adapter =	(AlbumGridAdapter) parent.getAdapter();
						
						albumFileList=adapter.getList();
						
						// Same extra as backtowhere, read again from the intent.
						String userset = getIntent().getStringExtra(
								"PersonalSet");
						if ("1".equals(userset)) {

								String headPath = albumFileList.get(position)
										.getSourcePath();
								File file = new File(headPath);
								// A path that no longer exists is ignored and nothing opens.
								if (file.exists()) {
									startPhotoZoom(Uri.fromFile(file));
								}
							
						} else {
							Intent mIntent = new Intent(AlbumActivity.this,
									ShowEncryptImageActivity.class);
							mIntent.putExtra("position", position);
							mIntent.putExtra("index", 2);
							startActivity(mIntent);
						}
							
					}
				});
	}

	/**
	 * 获取数据
	 */
	public void initEncryData() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				ExternalUtil ecUtil = ExternalUtil
						.getInstance(AlbumActivity.this);
				// Runs on a pool thread. The field then points to a new list, and message 1 hands
				// it to the adapter on the main thread.
				// 获取文件夹下的图片
				listImageFolderInfo = ecUtil.getDirImageInfoList();
			
				handler.sendEmptyMessage(1);
			}

		});

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Folder tap switches to grid mode. The list view stays hidden until the back button
		// restarts the screen.
		isOpenFile=true;
		album_activity=0;
		PhotoFolder folderInfo = (PhotoFolder) parent.getAdapter().getItem(
				position);
		if (gridViewAdapter == null) {
			gridViewAdapter = new AlbumGridAdapter(AlbumActivity.this, null);
		}		setTitleText(folderInfo.getFolderName());
		albumFileList = folderInfo.getImageInfos();
		// The same list object is shared by albumFileList, the EncryptList singleton and the grid
		// adapter.
		EncryptList.getInstance().setLocalFileInfos(albumFileList);
		gridViewAdapter.setList(albumFileList);
		gridViewAdapter.notifyDataSetChanged();
		activity_album_local_lv.setVisibility(View.GONE);
		activity_album_local_gv.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新相册文件夹列表
	 * 
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setList(listImageFolderInfo);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 crops the URI in data, code 2 crops the fixed file ats.jpg in the external
		// storage root, and code 3 is the crop started by startPhotoZoom.
		switch (requestCode) {

		case 1:
			startPhotoZoom(data.getData());
			break;
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/ats.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 裁剪图片调用系统的图片裁剪功能
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Crop request: a 1:1 square scaled to 150 by 150 pixels, with return-data true. The
		// bitmap therefore comes back in the result extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例(这里设置正方形)
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// Closes any open PersonalActivity before starting a new one, so only the one carrying
			// the new head data remains.
			MyActivityManager.getAppManager().finishActivity(
					PersonalActivity.class);
			Bitmap bitmap = extras.getParcelable("data");
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// With no bitmap the stream stays empty and a zero-length array is still sent.
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
			}
			byte[] data = bStream.toByteArray();
			Intent mIntent = new Intent(AlbumActivity.this,
					PersonalActivity.class);
			mIntent.putExtra("headdata", data);
			mIntent.putExtra("PersonalSet", "1");
			mIntent.putExtra("backTo", backTo);
			startActivity(mIntent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Example: the back relaunch can create the new instance before this one is destroyed.
		// This check keeps that newer reference intact.
		if (albumActivity == this) {
			albumActivity = null;
		}
		super.onDestroy();
	}

}
