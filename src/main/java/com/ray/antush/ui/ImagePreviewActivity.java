/*
 * Decrypts a locally stored encrypted image, shows it with a text box and a menu of time values,
 * and on send turns it into an encrypted upload plus a chat message. onCreate runs initview,
 * getIntentData and showPicture in that order: the views must exist before the data fills them,
 * and showPicture reads the dataPath that getIntentData sets. showPicture leaves the decoded bytes
 * in imgData, which sendData re-encrypts with the recipient's public key from MyPubCache and the
 * chosen time. sendData uploads the encrypted file and then its thumbnail, and sendMsg sends a
 * RongIMClient private message that carries the thumbnail URL. The send button stays disabled
 * while a send is in flight, and each failure path turns it back on.
 */
package com.ray.antush.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvarel.cf.Pri;
import com.selvarel.cf.UnionByteArray;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.core.view.MyEditText;
import com.ray.antush.core.view.SendFailDialog;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.FileInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.share.view.FloatingActionButton;
import com.ray.antush.share.view.FloatingActionsMenu;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.Utils;
import com.ray.core.component.MyActivityManager;
import com.ray.antush.utils.BitmapUtils;
import com.ray.core.util.CryptUtil;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.RongyunUtil;
import com.ray.core.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;
import com.upyun.block.api.utils.UploadTask;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImagePreviewActivity extends MyGuardActivity implements
		View.OnClickListener {
	private MyEditText txtContent;
	private Button send;
	private Button write;
	private ImageView photoImage;
	private String dataPath;
	private String headPath;
	private String thumbPath;
	private ImageView back;
	/**
	 * Static, so it holds the settime view of whichever instance last ran initview.
	 */
	public static ImageView settime;
	private FloatingActionsMenu rightLabels;
	private Context context = this;
	private String TAG = "ImagePreviewActivity";
	/**
	 * Stays null until showPicture decodes the image; sendData refuses to send while it is null or
	 * empty.
	 */
	private byte[] imgData = null;
	private InputMethodManager imm;
	/**
	 * One menu button is built per value in timeDialogInit. The value a user taps replaces
	 * setChechPicTime, which starts at 10 and goes both into the encryption settings and into the
	 * outgoing message.
	 */
	private int[] settimes = new int[] { 1, 3, 10, 15 };
	private int setChechPicTime = 10;
	private CtsInfo userinfo;
	private String headPicPath;
	private ImageView headpic;
	private String ananNumber;
	private String aanumber;
	private String guid;
	private ArrayList<FileInfo> picfile;
	private TextView timeTextView;
	private String targetId;
	private Dialog sendFailDialog;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the activity. What 1 carries the decoded Bitmap for the preview.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					photoImage.setImageBitmap(bitmap);
				}
				break;
			}
		}
	};

	private boolean flag = true;
	/**
	 * Gets each failed send from sendMsg's onError, with the message id in what and the ErrorCode
	 * in obj. Code 405 shows a notice dialog whose cancel button leads to startTo, then deletes
	 * the message by id. Any other code goes straight to startTo.
	 */
	private Handler sendFailHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			RongIMClient.SendMessageCallback.ErrorCode code = (RongIMClient.SendMessageCallback.ErrorCode) msg.obj;
			if (code != null && code.getValue() == 405) {
				showShareEncryptDialog("", 101);
				sendFailDialog("温馨提示", null, new SendFailDialog.OnFailDialogBtnClick() {

					@Override
					public void cancelClick() {
						startTo();
					}

				});

				deleteMessage(msg.what);

			} else {
				startTo();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iamgepreview);
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays while
		// Constant.IS_SCREEN is set.
		if (Constant.IS_SCREEN) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initview();
		getIntentData();
		showPicture(dataPath);
	}

	/**
	 * Resolves targetId in steps: the targetId extra first, then ananNumber, then the guid of a
	 * passed userinfo, which wins over both. With userinfo the head is loaded from its URL.
	 * Without it, the stored contact for targetId supplies headPicPath and aanumber, so aanumber
	 * stays null when userinfo is given.
	 */
	public void getIntentData() {
		headpic = (ImageView) findViewById(R.id.headpic);
		picfile = (ArrayList<FileInfo>) getIntent().getSerializableExtra(
				"picfile");
		userinfo = (CtsInfo) getIntent().getSerializableExtra("userinfo");
		headPicPath = getIntent().getStringExtra("headPath");
		guid = getIntent().getStringExtra("guid");
		ananNumber = getIntent().getStringExtra("ananNumber");
		targetId = getIntent().getStringExtra("targetId");
		if (targetId == null) {
			targetId = ananNumber;
		}
		if (picfile != null) {
			// Only the first FileInfo is used; its encrypted image and thumbnail paths win over
			// the dataPath and thumbPath extras.
			dataPath = picfile.get(0).getEncryptPath();
			thumbPath = picfile.get(0).getEncryptThumb();
		} else {
			dataPath = getIntent().getStringExtra("dataPath");
			thumbPath = getIntent().getStringExtra("thumbPath");
		}
		// 获取好友的头像
		if (userinfo != null) {
			String headpath = userinfo.getHead();
			targetId = userinfo.getGuid();
			if (headpath != null) {
				// 设置头像
				ImageLoader.getInstance().displayImage(headpath, headpic,
						new SimpleImageLoadingListener());
			}
		} else {
			CtsInfo ctsinfo = CtsInfoDAO.getInstance(context)
					.getCtsInfoByGuid(MyLocalInfo.uid, targetId);
			if (ctsinfo != null) {
				headPicPath = ctsinfo.getHead();
				aanumber = ctsinfo.getAid();
			}
		}
//		将好友的公钥缓存起来
		if (targetId != null) {
			// Fills the key cache here so sendData's MyPubCache.getValue finds the key. If no
			// stored contact has one, sendData later stops with a toast.
			byte[] cert = MyPubCache.getValue(targetId);
			if (cert == null) {
				CtsInfo ctsInfoByGuid = CtsInfoDAO.getInstance(context)
						.getCtsInfoByGuid(MyLocalInfo.uid, targetId);
				if (ctsInfoByGuid != null) {
					MyPubCache.setBase64Value(targetId,
							ctsInfoByGuid.getPub());
				}
			}
		}

		ImageUtils.handleHead(headPicPath, aanumber, headpic);

	}

	/**
	 * Reads the dataPath field, not its parameter. The decrypted result is used only when ret is
	 * 0; it is then compressed, decoded and posted to handler.
	 */
	public void showPicture(String picpath) {
		if (dataPath != null) {
			UnionByteArray arr = CryptUtil.decrypt(dataPath);
			if (arr != null && arr.ret == 0) {
			try {

					imgData = BitmapUtils.compressImage(arr.bArray);
					if (imgData != null && imgData.length > 0) {
						
						Bitmap bitmap = BitmapFactory.decodeByteArray(
								imgData, 0, imgData.length);
						if (bitmap != null) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = bitmap;
							handler.sendMessage(msg);
						}
					}
				
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemoryError", e);
			}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.settime:
			rightLabels.toggle();
			break;
		case R.id.send:
			// Checked before the button is disabled, so a failure here leaves send enabled.
			boolean isConnctionNet = isConnectingToInternet(context);
			if (!isConnctionNet) {
				showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
				return;
			}
			// Disabled to block a second send while this one is in flight; failures in
			// sendData re-enable it.
			send.setEnabled(false);
			sendData();
			break;
		}
	}

	// 初始化右上角按钮对话框
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@SuppressWarnings("deprecation")
	private void timeDialogInit() {
		// The loop variable is final, so each listener keeps its own value. Tapping the button for
		// 3 sets setChechPicTime to 3, shows "3" in timeTextView and collapses the menu.
		for (final int time : settimes) {
			final FloatingActionButton addedOnce = new FloatingActionButton(this);
			addedOnce.setText("" + time);
			addedOnce.setTextSize(20f);
			// -1 is the int 0xFFFFFFFF, which is opaque white.
			addedOnce.setTextColor(-1);
			addedOnce.setPaddingRelative(0, 5, 0, 10);
			rightLabels.addButton(addedOnce);
			addedOnce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChechPicTime = time;
					timeTextView.setText("" + time);
					rightLabels.collapse();
				}
			});
		}
	}

	// 发送数据
	private void sendData() {
		
		byte[] cert = MyPubCache.getValue(targetId);
		if (cert == null) {
			send.setEnabled(true);
			showToast("获取数据失败",Toast.LENGTH_SHORT);
			return;
		}
		if (!RongIMUtil.getInstance(context).isInit()
				|| RongIMUtil.getInstance(context).getClient() == null) {
			showToast("通讯失败", Toast.LENGTH_SHORT);
			send.setEnabled(true);
			initRongyun();
			return;
		}
		// Also stores the result in the shared Constant.isConnectNet, which sendMsg writes again.
		Constant.isConnectNet = isConnectingToInternet(context);
		if (!Constant.isConnectNet) {
			showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
			send.setEnabled(true);
			return;
		}
		final ArrayList<String> thumblist = new ArrayList<>();
		// A random UUID without dashes (32 hex characters) plus ENCRYPT_SUFFIX. The encrypted
		// file, the thumbnail copy and the upload key all use this one name.
		String path = StringUtils.generateUUID().replaceAll("-", "").concat(Constant.ENCRYPT_SUFFIX);
		String dstFile = Constant.DIR_SF_PATH + path;
		final String srcFile;
		int res;
		// A one-element array holding the chosen time, for example {10} when no button was tapped.
		int[] customPri = { setChechPicTime };
		// 加密
		Pri pri = new Pri();
		pri.cert = MyPubCache.getValue(targetId);
		pri.customPri = customPri;
		
		// The thumbnail copy sits beside dstFile under the same name plus ENCRYPT_THUMB_SUFFIX_T,
		// and it is the file uploaded as the thumbnail.
		srcFile = Constant.DIR_SF_PATH + path + Constant.ENCRYPT_THUMB_SUFFIX_T;
		boolean copyRs = ImageUtils.handleThumb(thumbPath, srcFile);
		if (!copyRs) {
			Log.e(TAG, "复制缩略图文件失败");
			send.setEnabled(true);
			showToast("发送失败", Toast.LENGTH_SHORT);
			return;
		}

		if (imgData == null || imgData.length == 0) {
			Log.e(TAG, "load image error:");
			send.setEnabled(true);
			showToast("发送失败", Toast.LENGTH_SHORT);
			return;
		}
		// imgData was already compressed in showPicture; it is compressed again before encryption.
		byte[] srcData = BitmapUtils.compressImage(imgData);

		if (srcData == null || srcData.length == 0) {
			Log.e(TAG, "compressImage image error:");
			send.setEnabled(true);
			showToast("发送失败", Toast.LENGTH_SHORT);
			return;
		}
		// Any nonzero result aborts the send. Only when the result is zero is the progress dialog
		// shown.
		res = CryptUtil.encryptAndPriExt(srcData, dstFile, pri, null);
		if (res != 0) {
			Log.e(TAG, "添加文件权限失败");
			send.setEnabled(true);
			showToast("发送失败", Toast.LENGTH_SHORT);
			return;
		}
		showShareEncryptDialog("发送中", 0);
		
		// Picks the upload branch; with the value 1, the Qiniu branch at case 1 runs.
		final int storageType = 1;//存储方式
		switch (storageType) {
		case 0:
			final String ypPath = MyLocalInfo.aaNo + "/" + targetId
					+ StringUtils.getTodayPath().concat(path);
			final String ypThumbPath = ypPath.concat(Constant.ENCRYPT_THUMB_SUFFIX_T);
			thumblist
					.add(Utils.getUpyunUrlByBucket(ConstantEnum.YpyunConfig.FILE
							.getBucket()) + ypThumbPath);
			// Uploads dataPath to ypPath. The completion listener ignores isComplete, uploads
			// thumbPath and sends the message with the URL already added to thumblist.
			UploadTask task = new UploadTask(dataPath, ypPath,
					ConstantEnum.YpyunConfig.FILE.getBucket(),
					ConstantEnum.YpyunConfig.FILE.getSecret(),
					new ProgressListener() {
						@Override
						public void transferred(long transferedBytes,
								long totalBytes) {

						}
					}, new CompleteListener() {
						@Override
						public void result(boolean isComplete, String result,
								String error) {
							UploadTask task = new UploadTask(thumbPath,
									ypThumbPath,
									ConstantEnum.YpyunConfig.FILE.getBucket(),
									ConstantEnum.YpyunConfig.FILE.getSecret());
							task.execute();
							showShareEncryptDialog("发送成功", 101);
							String content = txtContent.getText().toString();
							sendMsg(content, setChechPicTime, thumblist);
						}
					});
			task.execute();
			break;
		case 1:
			//七牛存储
			String key = MyLocalInfo.aaNo.concat(Constant.FILENAME_SUBFIX).concat(targetId)
					.concat(Constant.FILENAME_SUBFIX).concat(path);
			byte[] data = FileTool.readFile(dstFile);
			final String token = ConstantEnum.QiniuConfig.ANTUSH.getToken();
			// With no token, this asks for a new one and ends the send, so the user has to press
			// send again once the token is ready.
			if (StringUtils.isBlank(token)) {
				//重新生成七牛文件管理token
				checkQiniuToken(ConstantEnum.QiniuConfig.ANTUSH.getBucket());
				showToast("上传文件失败", Toast.LENGTH_SHORT);
				showShareEncryptDialog("上传失败", 101);
				send.setEnabled(true);
				return;
			}
			Log.i("qiniu","=====开始上传");
			UploadManager uploadManager = new UploadManager();
			// Uploads the bytes read from dstFile. Only an OK response goes on to the thumbnail
			// upload, which reuses the same token under key plus the thumbnail suffix.
			uploadManager.put(data, key, token,new UpCompletionHandler() {
				@Override
				public void complete(final String key, ResponseInfo info,
						JSONObject response) {
					Log.i("qiniu","=====上传完成"+info.toString());
					Log.i("qiniu",info.toString());
					if (info.isOK()) {
						//图片上传成功后，再上传缩略图
						Log.i("qiniu","上传成功");
						byte[] data = FileTool.readFile(srcFile);
						final String tkey = key.concat(Constant.ENCRYPT_THUMB_SUFFIX_T);
						UploadManager uploadThumbManager = new UploadManager();
						uploadThumbManager.put(data, tkey, token, new UpCompletionHandler() {
							
							@Override
							public void complete(String tkey, ResponseInfo info,
									JSONObject response) {
								Log.i("qiniu",info.toString());
								if (info.isOK()) {
									Log.i("qiniu","上传缩略图成功");
									String domain = ConstantEnum.QiniuConfig.ANTUSH.getDomain();
									// Makes sure there is exactly one slash between domain and
									// key: a domain "d" becomes "d/", giving "d/" + tkey.
									if (domain != null && !domain.endsWith("/")) {
										domain = domain.concat("/");
									}
									thumblist.add(domain + tkey);
									String content = txtContent.getText().toString();
									sendMsg(content, setChechPicTime, thumblist);
								} else {
									Log.i("qiniu","上传缩略图失败");
									showShareEncryptDialog("上传失败", 101);
									send.setEnabled(true);
									return;
								}
								
							}
						}, new UploadOptions(null, null, false,
				                new UpProgressHandler(){
				                    public void progress(String key, double percent){
				                    	Log.i("qiniu",key + "进度:" + percent);
				                    }
				                }, new UpCancellationSignal(){
				                    public boolean isCancelled(){
				                        return false;
				                    }
				                }));
					} else {
						Log.i("qiniu","上传失败");
						showShareEncryptDialog("上传失败", 101);
						send.setEnabled(true);
						return;
					}
				}
			}, null);
			break;
		}

	}

	/**
	 * Builds the AtsMessage from the typed text, an empty string, the setChechPicTime field
	 * (effTime is not read) and the thumbnail URLs. Rechecks the network and the client before
	 * sending it privately to targetId.
	 */
	private void sendMsg(final String content, int effTime,final ArrayList<String> thumblist) {
		Constant.isConnectNet = isConnectingToInternet(context);
		if (!Constant.isConnectNet) {
			showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
			dismissShareEncryptDialog();
			send.setEnabled(true);
			return;
		}
		final AtsMessage msg = RongyunUtil.obtainMessage(content, "",
				setChechPicTime, thumblist);

		if (RongIMUtil.getInstance(context).getClient() == null) {
			showToast("通讯失败", Toast.LENGTH_SHORT);
			dismissShareEncryptDialog();
			send.setEnabled(true);
			initRongyun();
		} else {
			RongIMUtil
					.getInstance(context)
					.getClient()
					.sendMessage(RongIMClient.ConversationType.PRIVATE, targetId, msg,
							new RongIMClient.SendMessageCallback() {
								@Override
								public void onSuccess(int arg0) {
									Log.i("send", "发送成功");
									startTo();
								}

								@Override
								public void onError(int arg0, RongIMClient.SendMessageCallback.ErrorCode arg1) {
									Log.i(
											"send",
											"发送失败" + arg0 + ":"
													+ arg1.getValue() + "->"
													+ arg1.getMessage());
									if (arg1.getValue() == 405) {
										RongIMUtil.getInstance(context)
												.setMessageSentStatus(arg0,
														RongIMClient.SentStatus.SENT);
									} else {

										showToast("发送失败", Toast.LENGTH_SHORT);
										showShareEncryptDialog("发送失败",101);
										// 重新连接融云
										reconnectRm();
									}

									Message sMsg = new Message();
									sMsg.what = arg0;
									sMsg.obj = arg1;
									sendFailHandler.sendMessage(sMsg);

								}

								@Override
								public void onProgress(int arg0, int arg1) {
								}
							});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it is not left attached to the window of a finished
		// activity.
		dismissShareEncryptDialog();
	}

	/**
	 * Opens ShareDialoguActivity for targetId, then finishes this activity and any
	 * SafeShareLinkmanActivity held by the app manager.
	 */
	private void startTo() {
		Intent mIntent = new Intent(this, ShareDialoguActivity.class);
		mIntent.putExtra("targetId", targetId);
		startActivity(mIntent);
		finish();
		MyActivityManager.getAppManager().finishActivity(
				SafeShareLinkmanActivity.class);
	}

	/**
	 * Binds the views and builds the time menu, since timeDialogInit needs rightLabels already
	 * found. Both touch listeners return false, so the views still handle the touch themselves.
	 */
	public void initview() {
		txtContent = (MyEditText) findViewById(R.id.message);
		txtContent.requestFocus();
		photoImage = (ImageView) findViewById(R.id.image);
		settime = (ImageView) findViewById(R.id.settime);
		settime.setBackgroundResource(R.drawable.alarmclock);
		write = (Button) findViewById(R.id.write);
		send = (Button) findViewById(R.id.send);
		back = (ImageView) findViewById(R.id.back);
		timeTextView = (TextView) findViewById(R.id.timetv);
		rightLabels = (FloatingActionsMenu) findViewById(R.id.right_labels);
		timeDialogInit();

		write.setOnClickListener(this);
		send.setOnClickListener(this);
		back.setOnClickListener(this);
		settime.setOnClickListener(this);
		txtContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text box closes the time menu, shows the cursor and asks for the
				// soft keyboard.
				rightLabels.collapse();
				txtContent.setCursorVisible(true);
				imm.showSoftInputFromInputMethod(txtContent.getWindowToken(),
						0);
				return false;
			}
		});
		photoImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the image hides the cursor and the keyboard while the input method is
				// active.
				if (imm.isActive()) {
					txtContent.setCursorVisible(false);
					imm.hideSoftInputFromWindow(txtContent.getWindowToken(), 0);
				}
				return false;
			}
		});
	}
}
