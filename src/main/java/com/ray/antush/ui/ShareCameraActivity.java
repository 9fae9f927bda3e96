/*
 * Hosts ShareCameraFragment and receives each captured photo through TakePhotoHandlerListener.
 * When the "share" extra is "1", the photo is encrypted to a file with a base64 thumbnail and
 * recorded in FileInfoDAO. ImagePreviewActivity is then opened with the target id. Otherwise the
 * photo is written as a plain file and sent to the system crop screen. The 150×150 crop comes back
 * in onActivityResult and is passed to PersonalActivity as JPEG bytes. The static fields expose
 * the live instance while it exists.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.camera.ShareCameraFragment;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.FileInfo;
import com.ray.core.component.MyActivityManager;
import com.ray.core.util.CryptUtil;
import com.ray.antush.utils.DateUtil;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShareCameraActivity extends MyActivity implements
		ShareCameraFragment.TakePhotoHandlerListener {
	private String share,targetId,backTo;
	// 加密文件数据库
	private FileInfoDAO fileInfoDao;
	/**
	 * Both statics are set in onCreate and cleared in onDestroy.
	 */
	public static boolean isshareCameraActivity = false;
	public static ShareCameraActivity shareCameraActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constant.IS_SCREEN){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.activity_sharedcamera);
		shareCameraActivity = this;
		isshareCameraActivity = true;
		// 从Intent获取参数
		share = getIntent().getStringExtra("share");
		targetId = getIntent().getStringExtra("targetId");
		backTo=getIntent().getStringExtra("backTo");
		initViews();
		// 数据库
		fileInfoDao = FileInfoDAO.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		// They are cleared only if they still point to this instance, so an older instance
		// destroyed later cannot wipe a newer one's registration.
		if (shareCameraActivity == this) {
			shareCameraActivity = null;
			isshareCameraActivity = false;
		}
		super.onDestroy();
	}

	// 拍照
	@Override
	public boolean beforeTakePicture() {
		// Always returns true, so every capture goes ahead.
		return true;
	}

	@Override
	public void afterTakePicture() {
	}

	/**
	 * 加载cammerafragment
	 */
	public void initViews() {
		// The fragment is looked up in the inflated layout, so this must run after setContentView,
		// as onCreate does.
		ShareCameraFragment sharecamera = (ShareCameraFragment) getSupportFragmentManager()
				.findFragmentById(R.id.sharecamera);
		// 接口回调。拍完照后，调用
		sharecamera.setTakePhotoHandlerListener(this);
	}

	// 获取相机照片，判断是密信还是来往
	@Override
	public void takePhotoHandler(byte[] data) {
		if ("1".equals(share)) {
			Map<String, String> rs = encrypt(data);
			String dataPath = rs.get("dataPath");
			String thumb = rs.get("thumbPath");
			// encrypt returns an empty map on any failure, so a blank dataPath is the failure
			// signal.
			if (StringUtils.isBlank(dataPath)) {
				showToast("加密失败", Toast.LENGTH_SHORT);
			} else {
				// 密信。把照片转到密信预览界面
				Intent intent = new Intent(this, ImagePreviewActivity.class);
				intent.putExtra("targetId", targetId);
				intent.putExtra("dataPath", dataPath);
				intent.putExtra("thumbPath", thumb);
				startActivity(intent);
				finish();
			}

		} else {
			// 来往。照片转移到送照界面。
			String headpic = Constant.DIR_MEDIA_IMG_PATH
					+ DateUtil.gettimes(new Date());
			// 把照片写入到这个路径
			FileTool.writeByteToFile(headpic, data);
			Uri uri = Uri.fromFile(new File(headpic));
			startPhotoZoom(uri);
		}

	}

	// 从相册获取照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is a picked image, 2 is the camera's ats.jpg on external storage, and 3
		// is the crop result; codes 1 and 2 both feed back into the crop.
		switch (requestCode) {
		// 调用相册
		case 1:
			Uri uri_image = data.getData();
			startPhotoZoom(uri_image);
			break;
		// 调用相机
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/ats.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			// Only the crop case checks for a missing result Intent.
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
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop asks for a square 1:1 area scaled to 150×150 and returned as a bitmap in the
		// result extras, under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪的图片，并跳转到personal界面
	 */

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// MyActivityManager is asked to finish PersonalActivity before a new one is started
			// with the cropped data.
			MyActivityManager.getAppManager().finishActivity(
					PersonalActivity.class);
			// 取得裁剪后的图片
			Bitmap bitmap = (Bitmap) extras.getParcelable("data");
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// The cropped bitmap is re-encoded as JPEG at quality 100 and sent as a byte array in
			// the "headdata" extra.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
			byte[] data = bStream.toByteArray();
			Intent intent = new Intent(ShareCameraActivity.this,
					PersonalActivity.class);
			intent.putExtra("headdata", data);
			// backflag "1" and the backTo value received at launch are forwarded to
			// PersonalActivity.
			intent.putExtra("backflag", "1");
			intent.putExtra("backTo", backTo);
			startActivity(intent);
		}
	}

	/**
	 * 加密函数
	 */
	public synchronized Map<String, String> encrypt(byte[] content) {
		Map<String, String> result = new HashMap<>();
		// 判断文件是否存在
		File dir = new File(Constant.DIR_TMP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 每秒最多产生1000张图
		String fileName = StringUtils.getStringFromDate(new Date(),
				"yyyyMMdd_HHmmssSSS");
		String encryptPath = Constant.DIR_DICM_DEFAULT_PATH + fileName
				+ Constant.ENCRYPT_SUFFIX;
		// 生成缩略图，缩略图为base64
		String thumbName = UUID.randomUUID().toString();
		String thumbPath = Constant.DIR_THUMB_DEFAULT_PATH + thumbName;
		byte[] buffer = Base64.encode(ImageUtils.getThumbByBytes(content),
				Base64.DEFAULT);
		boolean isSuccess = FileUtils.writeFile(buffer,
				Constant.DIR_THUMB_DEFAULT_PATH, thumbName);
		// The steps run in order: encryption only runs if the thumbnail was written, and the
		// database row and result entries are added only when CryptUtil.encrypt returns 0.
		if (isSuccess) {
			int ret = CryptUtil.encrypt(content, encryptPath);
			if (ret == 0) {
				// 把 加密过后的图片，往数据库中进行插入
				long curTime = new Date().getTime();
				FileInfo fileInfo = new FileInfo();
				fileInfo.setEncryptPath(encryptPath);
				// The database name ends in ".jpg", while the encrypted file uses
				// Constant.ENCRYPT_SUFFIX.
				fileInfo.setFileName(fileName + ".jpg");
				// Times are milliseconds since the epoch stored as strings; encrypt and
				// last-modified times start equal.
				fileInfo.setEncryptTime("" + curTime);
				// The size recorded is the plaintext photo's byte count, not the encrypted file's.
				fileInfo.setFileSize("" + content.length);
				fileInfo.setEncryptType(ConstantEnum.EncryptFileType.PIC.getValue());
				fileInfo.setLastModifiedTime("" + curTime);// 初始化
				fileInfo.setSourceType(ConstantEnum.SourceType.CAMERA.getValue());
				fileInfo.setIsHidden("0");// 初始化
				fileInfo.setuId(MyLocalInfo.uid);
				fileInfo.setEncryptThumb(thumbPath);
				fileInfoDao.insert(fileInfo);
				result.put("dataPath", encryptPath);

				result.put("thumbPath", thumbPath);
			} else {
				System.out.println("encrypt fail:" + ret);
			}
		} else {
			// 缩略图生成失败
			Log.i("Camera", "encrypt thumb error");
		}
		return result;
	}

}
