/*
 * Edits the local user's profile (nickname, sex and avatar), sends the change to the server, then
 * moves on to the share or encrypt screen. onCreate fills the views from the stored UserInfo, from
 * a nickname draft kept in the "username" preferences, and from avatar bytes or a path passed in
 * the launching intent. Taking a photo runs camera capture, then the system crop activity, then
 * relaunches this screen with the cropped JPEG bytes as "headdata". modifyComplete uploads any new
 * avatar, asks RequestHandler to change the profile, and handler_net saves the accepted values
 * locally when the 101001 reply arrives.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.constant.ConstantEnum.YpyunConfig;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.utils.Utils;
import com.ray.core.component.MyActivityManager;
import com.ray.antush.utils.BitmapUtils;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;
import com.upyun.block.api.utils.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class PersonalActivity extends MyGuardActivity implements OnClickListener {
	private RoundImageViewByXfermode activity_personal_tx_icon;

	private Button activity_personal_button;

	private RelativeLayout sex_layout;

	private ImageView modify_iv;

	private TextView name;

	private SharedPreferences sp;

	private Editor editor;

	private String username;

	private TextView sex_tv;
	private EditText et_nickname;

	private TextView anan_tv;

	private InputMethodManager imm;

	private String usernames;

	/**
	 * Value forwarded to AlbumActivity under the same key when the user picks an avatar from the
	 * album.
	 */
	private String PersonalSet = "1";

	/**
	 * Read from the intent extras; decides where modifyComplete goes next, and is passed on to the
	 * album and to the relaunched screen.
	 */
	private String backTo;

	/**
	 * Cropped avatar JPEG bytes from the "headdata" extra; in setpicture and modifyComplete they
	 * win over headpath.
	 */
	private byte[] headData;

	private String headpath;

	/**
	 * 0 means not chosen, 1 is 男 and 2 is 女; modifyComplete refuses to submit while it is 0.
	 */
	private int sex = 0;

	private RelativeLayout sex_man_layout, sex_woman_layout;

	private ImageView iv_woman, iv_man;

	private Dialog sex_Choose_Dialog = null;

	private Dialog set_nuckName_Dialog;

	private Button cancle_Btn, ok_Btn;

	private ImageView iv_clear;

	private Button takepicture, choosefromalbum;

	/**
	 * Public static flag, raised in onCreate.
	 */
	public static boolean isPersonalActivity = false;

	private String results;

	private View mView;

	/**
	 * Local file the new avatar is written to before upload, built from Constant.DIR_HEAD_PATH and
	 * the user's aaNo.
	 */
	private String upHeadpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard is hidden straight away, using the decor view's window token, so the screen
		// does not open with it showing.
		setBaseContentView(R.layout.activity_personal);
		isPersonalActivity = true;
		imm = (InputMethodManager) PersonalActivity.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mView = getWindow().peekDecorView();
		imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		// initView must run before getIntentData, setpicture and readUserInfo, because those write
		// into the views it looks up.
		inittitle();
		initView();
		getIntentData();
		setpicture();
		// Loaded before readUserInfo, which reads it to fill sex, number and name.
		mUserInfo = MyLocalInfo.getUserInfo(this);
		readUserInfo();
	}

	private void getIntentData() {
		// 获取并解析intent
		backTo = getIntent().getExtras().getString("backTo");
	}

	private void readUserInfo() {
		// 从文件中读取username
		sp = getSharedPreferences("username", MODE_PRIVATE);
		if (sp != null) {
			// The default is the username field, which is still null when this runs from onCreate,
			// so a missing key yields null and falls through to the stored UserInfo name.
			usernames = sp.getString("username", username);
		}
		// 解析从数据库中读取出的个人信息
		if (mUserInfo != null) {
			String role = mUserInfo.getSex();
			String ananNumber = mUserInfo.getAaNo();

			// The stored sex string maps to the sex field: "2" gives 2/女, "1" gives 1/男, and
			// anything else, null included, gives 0 with an empty label.
			if ("2".equals(role)) {
				sex = 2;
				sex_tv.setText("女");
			} else if ("1".equals(role)) {
				sex = 1;
				sex_tv.setText("男");
			} else {
				sex = 0;
				sex_tv.setText("");
			}

			if (ananNumber != null) {
				anan_tv.setText(ananNumber);
			} else {
				anan_tv.setText("");
			}
			// A non-blank draft saved by the nickname dialog's afterTextChanged takes priority
			// over the name in the database, so an unsubmitted edit survives leaving the screen.
			if (!StringUtils.isBlank(usernames)) {
				name.setText(usernames);
			} else {
				name.setText(mUserInfo.getUserName());
				username = mUserInfo.getUserName();
			}
		}
	}

	public void setpicture() {
		// Reads the extras again on every call, so onRestart redraws from the same launching
		// intent.
		headpath = getIntent().getStringExtra("headpath");
		headData = getIntent().getByteArrayExtra("headdata");
		Bitmap bmp = ImageUtils.getMyHeadBitmap();
		// 优先显示裁剪出数据，次之路径所对应的图片，最次用用户信息显示
		if (null != headData) {
			try {
				Bitmap mBitmap = BitmapFactory.decodeByteArray(headData, 0, headData.length);
				activity_personal_tx_icon.setImageBitmap(mBitmap);
			} catch (Exception e) {
				Log.e("MyActivity", e.getMessage(), e);
			}
		} else if (null != headpath) {
			try {
				Bitmap mBitmap = BitmapFactory.decodeFile(headpath);
				activity_personal_tx_icon.setImageBitmap(mBitmap);
			} catch (Exception e) {
				Log.e("MyActivity", e.getMessage(), e);
			}
		} else if (bmp != null) {
			activity_personal_tx_icon.setImageBitmap(bmp);
		}
	}

	private void inittitle() {
		TextView title = getTitleText();
		title.setText("个人资料");
		title.setTextColor(getResources().getColor(R.color.white_bg));
		// Opaque ARGB colour for the title bar background.
		gettitialbar().setBackgroundColor(0xff2b2336);
		getLeftBtn().setVisibility(View.VISIBLE);
		getLeftBtn().setBackgroundResource(R.drawable.back_selector);
		getLeftBtn().setImageResource(R.drawable.backto);
		getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		activity_personal_tx_icon = (RoundImageViewByXfermode) findViewById(R.id.activity_personal_tx_icon);
		activity_personal_button = (Button) findViewById(R.id.activity_personal_button);
		anan_tv = (TextView) findViewById(R.id.anan_tv);
		modify_iv = (ImageView) findViewById(R.id.modify_iv);
		name = (TextView) findViewById(R.id.activity_personal_et);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);

		activity_personal_tx_icon.setOnClickListener(this);
		activity_personal_button.setOnClickListener(this);
		modify_iv.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
	}

	/**
	 * 去除特殊字符
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[/\\:*?<>|\"\n\t]";
		// The Java string gives the regex [/\:*?<>|"\n\t]; inside the class \: is just a colon, so
		// it strips / : * ? < > | " newline and tab, but not backslash.
		Pattern p = Pattern.compile(regEx);
		// The pattern is compiled on every call. Example: " a:b*c " becomes " abc " and then "abc"
		// after trim.
		return p.matcher(str).replaceAll("").trim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 and 2 both crop an image (the URI in the result, or ats.jpg on external
		// storage), 3 is the crop result, and 2015 is the camera capture started in MyClick.
		switch (requestCode) {
		case 1:
			startPhotoZoom(data.getData());
			break;
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory() + "/ats.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		case 2015:
			// resultCode 0 is RESULT_CANCELED, so a cancelled capture skips cropping tmp.jpg.
			if (resultCode != 0) {
				File picture = new File(Environment.getExternalStorageDirectory() + "/tmp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;
		default:
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// Asks for a square 150x150 crop returned inline ("return-data"), which setPicToView
			// reads from the "data" extra under request code 3.
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			Log.e("MyActivity", e.getMessage(), e);
		}
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// Passes PersonalActivity.class to MyActivityManager.finishActivity, then starts a
			// fresh instance that carries the cropped bytes and keeps backTo.
			MyActivityManager.getAppManager().finishActivity(PersonalActivity.class);
			Bitmap bitmap = (Bitmap) extras.getParcelable("data");
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// Quality 100 JPEG; the resulting byte array travels in the intent as "headdata".
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
			byte[] data = bStream.toByteArray();
			Intent intent = new Intent(PersonalActivity.this, PersonalActivity.class);
			intent.putExtra("headdata", data);
			intent.putExtra("backflag", "1");
			intent.putExtra("backTo", backTo);
			startActivity(intent);
		}
	}

	private void shareFriendDialog() {
		LayoutInflater inflater = getLayoutInflater();
		// 创建自定义样式dialog
		sex_Choose_Dialog = new Dialog(this, R.style.sharefriend_dialog);
		sex_Choose_Dialog.setContentView(inflater.inflate(R.layout.dialog_setheadpicture, (ViewGroup) findViewById(R.id.dialog)));
		Window window = sex_Choose_Dialog.getWindow();
		// 设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		sex_Choose_Dialog.show();
		// 获取屏幕的尺寸
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = sex_Choose_Dialog.getWindow().getAttributes();
		// Width is set after show() so the bottom-anchored sheet spans the full display width.
		params.width = display.getWidth();
		sex_Choose_Dialog.getWindow().setAttributes(params);

		takepicture = (Button) sex_Choose_Dialog.findViewById(R.id.takepicture);
		choosefromalbum = (Button) sex_Choose_Dialog.findViewById(R.id.choosefromalbum);

		takepicture.setOnClickListener(new MyClick());
		choosefromalbum.setOnClickListener(new MyClick());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Closes the avatar sheet left open while the camera or album was in front.
		if (sex_Choose_Dialog != null) {
			sex_Choose_Dialog.dismiss();
		}
		mUserInfo = MyLocalInfo.getUserInfo(context);
		// Copies the stored user's id, name, number, guid and token into the static MyLocalInfo
		// fields before the avatar is redrawn.
		if (mUserInfo != null) {
			MyLocalInfo.uid = mUserInfo.getuId();
			MyLocalInfo.uname = mUserInfo.getUserName();
			MyLocalInfo.aaNo = mUserInfo.getAaNo();
			MyLocalInfo.guid = mUserInfo.getGuid();
			MyLocalInfo.rongyunToken = mUserInfo.getToken();
		}
		setpicture();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_iv:
			set_nickName();
			break;
		case R.id.activity_personal_tx_icon:
			// The keyboard is hidden first so it does not cover the bottom sheet.
			if (imm != null) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				}
			}
			shareFriendDialog();
			break;
		case R.id.sex_layout:
			sex_Choose();
			break;
		case R.id.activity_personal_button:
			modifyComplete();
			break;
		}
	}

	private void set_nickName() {
		set_nuckName_Dialog = new Dialog(this, R.style.sharefriend_dialog);
		set_nuckName_Dialog.setCanceledOnTouchOutside(true);
		set_nuckName_Dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.persionactivirty_nickname_set, null));
		set_nuckName_Dialog.show();
		cancle_Btn = (Button) set_nuckName_Dialog.findViewById(R.id.cancle_Btn);
		ok_Btn = (Button) set_nuckName_Dialog.findViewById(R.id.ok_Btn);
		et_nickname = (EditText) set_nuckName_Dialog.findViewById(R.id.et_nickname);
		iv_clear = (ImageView) set_nuckName_Dialog.findViewById(R.id.iv_clear);
		// Prefilled with the current name, cursor placed at the end.
		et_nickname.setText(name.getText().toString().trim());
		et_nickname.setSelection(et_nickname.getText().length());

		ok_Btn.setOnClickListener(new SexClick());
		cancle_Btn.setOnClickListener(new SexClick());
		iv_clear.setOnClickListener(new SexClick());
		if (!StringUtils.isBlank(et_nickname.getText().toString())) {
			iv_clear.setVisibility(View.VISIBLE);
		} else {
			iv_clear.setVisibility(View.GONE);
		}
		et_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String nn = et_nickname.getText().toString();
				if (StringUtils.isBlank(nn)) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
				// Calling setText re-enters this callback; on the second pass the text equals its
				// filtered form, so the rewrite stops. If filtering would leave only blanks, such
				// as input "*", the text is left unchanged.
				String str = stringFilter(nn.toString());
				if(!StringUtils.isBlank(str) && !nn.equals(str)){
					et_nickname.setText(str);
				}
				et_nickname.setSelection(et_nickname.getText().toString().trim().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit is saved as a draft in the "username" preferences, so Cancel only
				// closes the dialog and the draft remains for readUserInfo.
				username = et_nickname.getText().toString().trim();
				sp = getSharedPreferences("username", MODE_PRIVATE);
				editor = sp.edit();
				editor.putString("username", username);
				editor.commit();
			}
		});
	}

	/**
	 * Shared by the nickname dialog (clear, cancel, OK) and the sex dialog (woman, man rows); each
	 * case touches only the views of the dialog that registered it.
	 */
	private class SexClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_clear:
				et_nickname.setText("");
				iv_clear.setVisibility(View.GONE);
				break;
			case R.id.cancle_Btn:
				set_nuckName_Dialog.dismiss();
				break;
			case R.id.ok_Btn:
				set_nuckName_Dialog.dismiss();
				// OK copies the trimmed text into the name view; nothing reaches the server until
				// modifyComplete.
				name.setText(et_nickname.getText().toString().trim());
				break;
			case R.id.sex_woman_layout:
				sex = 2;
				// Refreshes the check marks before closing, so the sex field, the label and the
				// icons agree.
				sex_Dialog_inite(sex);
				sex_tv.setText("女");
				sex_Choose_Dialog.dismiss();
				break;
			case R.id.sex_man_layout:
				sex = 1;
				sex_Dialog_inite(sex);
				sex_tv.setText("男");
				sex_Choose_Dialog.dismiss();
				break;
			}
		}
	}

	private void sex_Choose() {
		sex_Choose_Dialog = new Dialog(this, R.style.sharefriend_dialog);
		sex_Choose_Dialog.setCanceledOnTouchOutside(true);
		sex_Choose_Dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.personactivity_sex_shoose, null));
		sex_Choose_Dialog.show();
		sex_woman_layout = (RelativeLayout) sex_Choose_Dialog.findViewById(R.id.sex_woman_layout);
		sex_man_layout = (RelativeLayout) sex_Choose_Dialog.findViewById(R.id.sex_man_layout);
		iv_woman = (ImageView) sex_Choose_Dialog.findViewById(R.id.iv_woman);
		iv_man = (ImageView) sex_Choose_Dialog.findViewById(R.id.iv_man);
		sex_woman_layout.setOnClickListener(new SexClick());
		sex_man_layout.setOnClickListener(new SexClick());
		// Marks the current choice when the dialog opens.
		sex_Dialog_inite(sex);
	}

	private void sex_Dialog_inite(int sex) {
		// 1 shows only the man mark, 2 only the woman mark, and any other value hides both.
		if (sex == 1) {
			iv_woman.setVisibility(View.GONE);
			iv_man.setVisibility(View.VISIBLE);

		} else if (sex == 2) {
			iv_woman.setVisibility(View.VISIBLE);
			iv_man.setVisibility(View.GONE);

		} else {
			iv_woman.setVisibility(View.GONE);
			iv_man.setVisibility(View.GONE);
		}
	}

	private void modifyRemark() {
		name.setCursorVisible(true); // 设置光标可见
		name.setFocusable(true);
		name.requestFocus();
		// Makes the name field editable and toggles the soft keyboard.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 发http请求修改后台信息，如果修改成功，同时修改数据库个人信息
	 */
	private void modifyComplete() {
		// Both checks run on the emoji-filtered, trimmed name, so a name made only of emoji counts
		// as empty.
		username = StringUtils.filterEmoji(name.getText().toString().trim());
		if (username == null || username.length() == 0) {
			showToast("请设置名称", Toast.LENGTH_SHORT);
		} else if (sex == 0) {
			showToast("请设置性别", Toast.LENGTH_SHORT);
		} else {
			Intent mIntent2;
			if ("shareActivity".equals(backTo)) {
				mIntent2 = new Intent(this, ShareActivity.class);
			} else {
				mIntent2 = new Intent(this, EncryptActivity.class);
			}

			// Without a new avatar, the profile request carries a null head URL and a progress
			// dialog from showProgressDialog().
			if (null == headpath && null == headData) {
				RequestHandler.modifyPersionInfo(this, handler_net, showProgressDialog(), MyLocalInfo.uid, username, sex, null);
			} else {
				upHeadpath = Constant.DIR_HEAD_PATH + MyLocalInfo.aaNo + ".jpg";
				// headpath takes precedence: the image file is compressed into upHeadpath;
				// otherwise the raw cropped bytes are written there unchanged.
				if (headpath != null) {
					BitmapUtils.compressImage(headpath, upHeadpath);
				} else if (headData != null) {
					FileTool.writeByteToFile(upHeadpath, headData);
				}
				// The object key is a random UUID with its dashes removed plus ".jpg", for example
				// 32 hex characters followed by ".jpg".
				String uuid = UUID.randomUUID().toString().replaceAll("-", "").concat(".jpg");
				// 头像上传服务：0-又拍云，1-七牛
				switch (1) {
				case 0:
					final String path = StringUtils.getTodayPath().concat(uuid);
					final String headUrl = Utils.getUpyunUrlByBucket(YpyunConfig.HEAD.getBucket()) + path;
					new UploadTask(upHeadpath, path, YpyunConfig.HEAD.getBucket(), YpyunConfig.HEAD.getSecret(), new ProgressListener() {
						@Override
						public void transferred(long transferedBytes, long totalBytes) {
						}
					}, new CompleteListener() {
						@Override
						public void result(boolean isComplete, String result, String error) {
							RequestHandler.modifyPersionInfo(PersonalActivity.this, handler_net, null, MyLocalInfo.uid, username, sex, headUrl);
						}
					}).execute();
					break;
				case 1:
					final UploadManager uploadManager = new UploadManager();
					// 普通上传
					String token = ConstantEnum.QiniuConfig.HEAD.getToken();
					// With no upload token, it only calls checkQiniuToken and reports failure; the
					// early return also skips the local updates and the navigation below.
					if(StringUtils.isBlank(token)){
						checkQiniuToken(ConstantEnum.QiniuConfig.HEAD.getBucket());
						showToast("上传头像失败", Toast.LENGTH_SHORT);
						return;
					}
					uploadManager.put(upHeadpath, uuid, token, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							Log.i("qiniu", info.toString());
							// The public URL is the bucket domain plus the returned key. The
							// profile change is requested only when the upload succeeds, so a
							// failed upload sends nothing.
							final String headUrl = ConstantEnum.QiniuConfig.HEAD.getDomain() + key;
							if (info.isOK()) {
								RequestHandler.modifyPersionInfo(PersonalActivity.this, handler_net, null, MyLocalInfo.uid, username, sex, headUrl);
							}
						}
					}, null);
					break;
				}
			}

			// Runs right after the request or upload is queued; navigation and finish() below do
			// not wait for handler_net.
			MyLocalInfo.uname = username; // 修改本地内存信息
			UserInfo userInfo = MyLocalInfo.getUserInfo(this);
			if (null != userInfo) {
				userInfo.setUserName(username);
			}
			if (editor != null) {
				// Putting null removes the key, which drops the nickname draft. The editor is only
				// non-null if the nickname dialog's text changed in this instance.
				editor.putString("username", null); // 清空SP文件中的备份
				editor.commit();
				editor.clear();
			}
			AlbumActivity.album_activity = 0;
			// 保存头像文件
			ImageUtils.saveHeadPic(headpath);
			mIntent2.putExtra("headpicPath", headpath);
			startActivity(mIntent2);
			finish();
		}
	}

	/**
	 * Receives RequestHandler replies on the main thread; a message whose obj is not a MsgVo with
	 * content is ignored.
	 */
	private Handler handler_net = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MsgVo vo = (MsgVo) msg.obj;
			if (vo != null) {
				results = vo.getResult();
				switch (msg.what) {
				// Clears the nickname draft, then stores the reply's value and ext, with ext used
				// as the head URL.
				case 101001:
					if (editor != null) {
						editor.putString("username", null); // 清空SP文件中的备份
						editor.commit();
					}
					saveUserInfo(vo.getValue(), vo.getExt());
					break;
				case 101002:
					// 101002 and 101003 both show the server's result text, through different
					// toast helpers.
					showToastHandler(results, 1);
					break;
				case 101003:
					showToast(results, 1);
					break;
				case 101004:
					showToastHandler("网络异常，请检查网络", 0);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 保存信息到本地数据库
	 * 
	 * @param name
	 * @param headUrl
	 */
	private void saveUserInfo(String name, String headUrl) {
		// The name argument is not read; the saved name comes from the username field set in
		// modifyComplete.
		UserInfo mUserInfo = MyLocalInfo.getUserInfo(this);

		if (headpath != null) {
			String fileName = "/mnt/sdcard/ats/.sf/.head/";
			byte[] picData = FileTool.readFile(headpath);
			byte[] data;
			// The avatar is re-read from headpath, compressed and decoded, then written to a fixed
			// folder as the user's aaNo with .jpg at quality 100.
			data = BitmapUtils.compressImage(picData);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			File imgFile = new File(fileName);
			if (!imgFile.exists()) {
				// mkdir creates only the last folder level, so the parent folders must already
				// exist.
				imgFile.mkdir();
			}
			ImageUtils.saveImageToSD(fileName + MyLocalInfo.aaNo + ".jpg", bitmap, 100);
		}
		if (mUserInfo != null) {
			if (username != null) {
				mUserInfo.setUserName(username);
			}
			if (!StringUtils.isBlank(headUrl)) {
				mUserInfo.setHeadUrl(headUrl);
			}
			// Maps the sex field back to the same "0"/"1"/"2" strings that readUserInfo parses.
			if (sex == 0) {
				mUserInfo.setSex("0");
			} else if (sex == 1) {
				mUserInfo.setSex("1");
			} else if (sex == 2) {
				mUserInfo.setSex("2");
			}
		}
		MyLocalInfo.saveUserInfo(this, mUserInfo, false);
	}

	private class MyClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.takepicture:
				try {
					Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					// 指定调用相机拍照后的照片存储路径
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/tmp.jpg")));
					startActivityForResult(cameraIntent, 2015);
				} catch (Exception e) {
					Log.e("MyActivity", e.getMessage(), e);
				}
				break;
			case R.id.choosefromalbum:
				Intent mIntent1 = new Intent(PersonalActivity.this, AlbumActivity.class);
				mIntent1.putExtra("PersonalSet", PersonalSet);
				mIntent1.putExtra("backTo", backTo);
				// Started without a request code, so onActivityResult does not receive the album's
				// return.
				startActivity(mIntent1);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
