/*
 * Reads the device's external image store through MediaStore, turns each row into a FileInfo, and
 * groups the results into PhotoFolder entries for an album view. getDirImageInfoList drives the
 * chain: it calls getImageDirFolderMap, which calls getExternalImageInfos, which queries the store
 * through getCursor. One shared instance comes from getInstance and keeps the Context it was first
 * given. getSdcardPath works on its own, listing storage roots next to the external storage
 * directory.
 */
package com.ray.antush.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ray.antush.album.PhotoFolder;
import com.ray.antush.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExternalUtil {

	private static ExternalUtil instance = null;
	private Context context;
	Uri internalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI; // -----内置图片路径
	Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // -----外存图片路径

	private ExternalUtil(Context context) {
		this.context = context;
	}

	/**
	 * The query passes null for projection, selection and order, so every column of every row
	 * comes back in the provider's default order.
	 */
	public static Cursor getCursor(Context context, Uri uri) {
		Cursor cursor;
		ContentResolver cr = context.getContentResolver();
		cursor = cr.query(uri, null, null, null, null);
		return cursor;
	}

	private void sendBroadcastUpdata() {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
				.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	/**
	 * Only the first call creates the instance; the Context passed on later calls is ignored.
	 */
	public static synchronized ExternalUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ExternalUtil(context);
		}
		return instance;
	}

	private void cursorClose(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	// *****************************图片********************************************

	public List<FileInfo> getExternalImageInfos() {
		List<FileInfo> imageInfos = new ArrayList<FileInfo>();
		List<String> urls = new ArrayList<String>();
		Cursor cursor = getCursor(context, externalUri);
		if (cursor != null) {
			int _ID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int BUCKET_DISPLAY_NAME = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int DATA = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int SIZE = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
			int DISPLAY_NAME = cursor
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			int MIME_TYPE = cursor
					.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
			int DATE_ADDED = cursor
					.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Integer _id = cursor.getInt(_ID);
					String folderName = cursor.getString(BUCKET_DISPLAY_NAME);
					String imgPath = cursor.getString(DATA);
					String imgName = cursor.getString(DISPLAY_NAME);
					long imgSize = cursor.getLong(SIZE);
					String imgType = cursor.getString(MIME_TYPE);
					long imgDateAdded = cursor.getLong(DATE_ADDED);
					// Strips everything up to and including the "/sdcard" segment so the same
					// picture seen under different storage roots gives one key. For example,
					// "/mnt/sdcard/DCIM/a.jpg" gives start 4, then "sdcard/DCIM/a.jpg", then
					// "/DCIM/a.jpg". Without "/sdcard" the index is -1 and the path stays whole.
					int satrt = imgPath.toLowerCase(Locale.CHINA)
							.indexOf("/sdcard");
					String path = imgPath.substring((satrt + 1),
							imgPath.length());
					path = path.substring(path.indexOf("/"), path.length());
					if (urls.contains(path)) {
						continue;
					}
					// The key is recorded before the file check, so a later row with the same
					// trimmed path is skipped even if this row is dropped below.
					urls.add(path);
					// Rows whose file is gone from disk or whose stored size is zero or less are
					// left out of the result.
					if (!new File(imgPath).exists() || imgSize <= 0) {
						continue;
					}
					FileInfo imageInfo = new FileInfo(_id, imgName, imgType,
							imgSize + "", imgPath, folderName, imgDateAdded);
					// 2: image from external storage
					imageInfo.setSourceType(2);
					imageInfos.add(imageInfo);
				}
			}
			cursorClose(cursor);
		}
		return imageInfos;
	}

	/**
	 * Groups images by the parent directory of their path. Each list is created holding its first
	 * image, so no list is empty.
	 */
	private Map<String, List<FileInfo>> getImageDirFolderMap() {
		Map<String, List<FileInfo>> folderMap = new HashMap<String, List<FileInfo>>();
		List<FileInfo> imageInfos = getExternalImageInfos();
		for (FileInfo imageInfo : imageInfos) {
			String folderName = imageInfo.getSourcePath();
			File file = new File(folderName);
			folderName = file.getParent();
			if (!folderMap.containsKey(folderName)) {
				List<FileInfo> chileList = new ArrayList<FileInfo>();
				chileList.add(imageInfo);
				folderMap.put(folderName, chileList);
			} else {
				folderMap.get(folderName).add(imageInfo);
			}
		}
		return folderMap;
	}

	public List<PhotoFolder> getDirImageInfoList() {
		List<PhotoFolder> list = new ArrayList<PhotoFolder>();
		Iterator<Map.Entry<String, List<FileInfo>>> it = getImageDirFolderMap()
				.entrySet().iterator();
		while (it.hasNext()) {
			PhotoFolder mImageFolderInfo = new PhotoFolder();
			Map.Entry<String, List<FileInfo>> entry = it.next();
			String key = entry.getKey();
			List<FileInfo> value = entry.getValue();
			// The display name comes from the first image's bucket name, while the map key, the
			// absolute directory, becomes the folder path.
			mImageFolderInfo.setFolderName(value.get(0).getFolderName());
			mImageFolderInfo.setChildCounts(value.size());
			mImageFolderInfo.setImageInfos(value);
			mImageFolderInfo.setFolderAbsolutePath(key);
			list.add(mImageFolderInfo);
		}
		// Folders are ordered alphabetically by lower-cased display name.
		Collections.sort(list, new ComparatorImageFolderInfo());
		return list;
	}

	public class ComparatorImageFolderInfo implements Comparator<PhotoFolder> {
		@Override
		public int compare(PhotoFolder ifi1, PhotoFolder ifi2) {
			return ifi1.getFolderName().toLowerCase(Locale.CHINESE)
					.compareTo(ifi2.getFolderName().toLowerCase(Locale.CHINESE));
		}
	}

	/***
	 * 获得存内置和外卡 地址
	 */
	@SuppressLint("DefaultLocale")
	public static List<String> getSdcardPath() {
		// Keeps the external storage directory itself plus any sibling whose name contains
		// "sdcard". For example, with /mnt/sdcard, the sibling /mnt/sdcard2 is kept and /mnt/asec
		// is not. If the parent cannot be listed, the list comes back empty.
		List<String> list = new ArrayList<String>();
		File sdcardFile = Environment.getExternalStorageDirectory();
		String sdcardPath = sdcardFile.getAbsolutePath();
		File sdcardParentFile = sdcardFile.getParentFile();
		File[] file = sdcardParentFile.listFiles();
		if (file != null) {
			for (File child : file) {
				if (sdcardPath.equals(child.getAbsolutePath())) {
					list.add(child.getAbsolutePath());
				} else {
					if (child.getName().toLowerCase().contains("sdcard")) {
						list.add(child.getAbsolutePath());
					}
				}
			}
		}
		return list;
	}
}
