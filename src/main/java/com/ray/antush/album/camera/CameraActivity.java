/*
 * Hosts a camera fragment in a fullscreen window and stores each captured photo in encrypted form.
 * The fragment first asks beforeTakePicture whether a capture may start, then passes the image
 * bytes to takePhotoHandler. That method runs encrypt on a new thread and raises isEncrypting
 * while it works, which is the flag beforeTakePicture checks. encrypt writes a Base64 thumbnail,
 * encrypts the full bytes to a path derived from a random UUID, and records a FileInfo row through
 * FileInfoDAO. Thumbnail clicks either close the activity or open HomeActivity, and Umeng
 * analytics sessions follow onResume and onPause.
 */
package com.ray.antush.album.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;

public class CameraActivity extends BaseActivity implements
		CameraFragment.TakePhotoHandlerListener,
        CameraFragment.ThumbnailClickListener {

	public static final int MEDIA_TYPE = 1;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

	CameraFragment cameraFragment;

	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		getSignInfo();
		// When Constants.IS_SCREEN is true, FLAG_SECURE is set so Android keeps the camera window
		// out of screenshots and non-secure displays.
		if (Constants.IS_SCREEN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
		// This must follow setContentView, because the fragment is found by its id in the inflated
		// layout. If the lookup returned null, the listener calls in initViews would throw.
		initViews();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void initViews() {
		cameraFragment = (CameraFragment) getSupportFragmentManager()
				.findFragmentById(R.id.cameraFragment);
		cameraFragment.setTakePhotoHandlerListener(this);
        cameraFragment.setThumbnailClickListener(this);
	}

	/**
	 * isEncrypting is written by the worker thread in takePhotoHandler and read by
	 * beforeTakePicture. isUpdate becomes true after a database row is created.
	 */
	private boolean isEncrypting = false;
	private boolean isUpdate = false;

	@Override
	public boolean beforeTakePicture() {
		boolean result = true;
		if (isEncrypting) {
			showToast("照片加密中，请稍等");
			result = false;
		}
		return result;
	}

	@Override
	public void takePhotoHandler(final byte[] data) {
		// File writing and encryption run off the calling thread. The flag is cleared once encrypt
		// returns, which happens on both the success path and the failure paths.
		new Thread(new Runnable() {
			@Override
			public void run() {
				isEncrypting = true;
				encrypt(data);
				isEncrypting = false;
			}
		}).start();

	}

	@Override
	public void afterTakePicture() {

	}

	/**
	 * Synchronized so captures that arrive close together are stored one after another. The
	 * thumbnail is written first. Only if that succeeds is the photo encrypted, and only on a
	 * return of 0 is a database row created. Otherwise the thumbnail is removed and a toast tells
	 * the user.
	 */
	public synchronized void encrypt(byte[] data) {
		// fileName is only the display name stored with ".jpg" appended, built from the current
		// time down to milliseconds. Both disk paths use thumbName, a random UUID.
		String fileName = StringUtils.getStringFromDate(new Date(),
				"yyyyMMdd_HHmmssSSS");
		String thumbName = UUID.randomUUID().toString();
		final String encryptPath = FileUtils.getEncryptFilePath(thumbName);
		final String thumbPath = FileUtils.getThumbFilePath(thumbName);
		
		byte[] thumbBytes = ImageUtils.getThumbByBytes(data);
		// The thumbnail is saved as Base64 text of the scaled image bytes, not as raw image data.
		byte[] baseByte = Base64.encode(thumbBytes, Base64.DEFAULT);
		boolean isSuccess = FileUtils.writeFile(baseByte, thumbPath);
		if (isSuccess) {
		    int ret = CryptManager.getInstance().encrypt(data, encryptPath);
            // A return of 0 means success. Any other value is printed, and the thumbnail already
            // written is deleted so that no thumbnail is left without an encrypted file.
            if (ret == 0) {
                long curTime = new Date().getTime();
                FileInfo fileInfo = new FileInfo();
                fileInfo.setEncryptPath(encryptPath);
                fileInfo.setFileName(fileName + ".jpg");
                fileInfo.setEncryptTime(curTime + "");
                fileInfo.setFileSize(data.length);
                fileInfo.setEncryptType(FileInfo.EncryptFileType.PIC.getValue());
                fileInfo.setLastModifiedTime(curTime + "");
                fileInfo.setSourceType(FileInfo.SourceType.CAMERA.getValue());
                fileInfo.setIsHidden("0");
                fileInfo.setuId(MyPubCache.getInstance().getUserId());
                fileInfo.setEncryptThumb(thumbPath);
                FileInfoDAO.getInstance().create(fileInfo);
                
                isUpdate = true;
                return;
            } else{
            	System.out.println("encrypt fail:"+ret);
            	FileUtils.deleteFile(thumbPath);
            }
		}
		// Reached when the thumbnail write fails or encryption returns nonzero. The toast is
		// posted to the UI thread because encrypt runs on a worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast("加密失败,请重试!");
			}
		});
	}

	/**
	 * Reads the app's first signing certificate, using PackageManager.GET_SIGNATURES, and hands
	 * its bytes to parseSignature. A NameNotFoundException is printed and otherwise ignored.
	 */
	public void getSignInfo() {
		PackageManager pm = getPackageManager();
		String packName = getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packName,
					PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
                Signature sign = packageInfo.signatures[0];
                byte[] signBytes = sign.toByteArray();
                parseSignature(signBytes);
            }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取相关签名信息
	 */
	public void parseSignature(byte[] signature) {
		// Parses the bytes as an X.509 certificate. A CertificateException is printed and
		// swallowed.
		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			if (certFactory != null) {
			    X509Certificate cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(signature));
			}
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onThumbnailClick(int position) {
        // Position 0 closes the activity, and position 1 opens HomeActivity with key_home_action
        // set to 3. Any other position does nothing.
        if (position == 0) {
            this.finish();
        } else if (position == 1) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("key_home_action", 3);
            startActivity(intent);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setUpContentView() {

	}

	@Override
	protected void setUpView() {

	}

	@Override
	protected void setUpData() {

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
	protected void onRestart() {
		super.onRestart();

		// A null cameraFragment means initViews did not complete, so the activity finishes instead
		// of continuing without a camera.
		if (cameraFragment == null) {
			this.finish();
		}
	}

	public void getUrlAndParam() {
		Intent callingIntent = getIntent();
		String action = callingIntent.getAction();
		// Only for an ACTION_VIEW intent with a data URI does this read the "url" and "id" query
		// parameters into locals.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri data = callingIntent.getData();
			if (data != null) {
				String url = data.getQueryParameter("url");
				String id = data.getQueryParameter("id");
			}
		}
	}
}
