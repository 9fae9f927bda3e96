/*
 * Hosts a two-page ViewPager whose page 0 is EncryptPhotoFragment and page 1 LocalPhotoFragment,
 * with a header avatar, title buttons and a side menu opened from the avatar. onCreate copies the
 * stored user record into MyLocalInfo static fields, builds the views through gotoEncrypt and runs
 * initLaunchData on a background thread. It also registers a receiver that shows the unread dot
 * when Constant.broadcastAction arrives. Clicks and back presses go to the fragment the adapter
 * holds for the current page, and onPageSelected keeps the title buttons, the goto_local icon and
 * the shared ENCRYPT_FLAG reload in step. Several views sit in static fields shared across
 * instances, and onRestart rebuilds the layout when rl_title1 is null.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.residemenu.DragLayout;
import com.ray.antush.core.residemenu.SetFragment;
import com.ray.antush.core.view.ViewPagerCompat;
import com.ray.antush.photo.adapter.PhotoAlbumViewAdapter;
import com.ray.antush.photo.fragment.EncryptPhotoFragment;
import com.ray.antush.photo.fragment.LocalPhotoFragment;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.utils.BitmapUtils;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.ImageUtils;
import com.ray.antush.album.camera.CameraActivity;
import com.umeng.analytics.MobclickAgent;

public class EncryptActivity extends EncryptBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	public Button back;
	public Button allBtn;
	public LinearLayout title2;
	public RelativeLayout titlebar;
	public RelativeLayout titialbar;

	public ViewPagerCompat viewpager;
	public Button chooseBtn;
	/**
	 * Static. onRestart takes a null value here to mean the views must be built again.
	 */
	public static RelativeLayout rl_title1;
	public static RelativeLayout title;
	/**
	 * Index of the last page selected; set only in onPageSelected.
	 */
	public int pagePosition = 0;
	public boolean xkIsUpdate = false;
	public boolean localIsUpdate = false;
	public Button share_activity;
	public Button cameraLogo;
	public Button secret_album;
	private Button secrteTitleBtn;
	private Button localTitleBtn;
	public TextView titleTv;
	public ImageView set;
	public ImageView knoew_iv;
	public ImageView leftBtn;
	public TextView text;
	public RelativeLayout shareLatout;
	public PhotoAlbumViewAdapter adapter2;
	/**
	 * Static. On page 0, onBackPressed treats this view being visible as a state that
	 * encryptPhotoFragment must reset before the back press goes further.
	 */
	public static View topBar;
	public TextView number;
	public RoundImageViewByXfermode headpicture;// 设置界面头像
	private ImageView notifiIv;
	private RoundImageViewByXfermode headerpicIV;
	private Bitmap headbmp;
	private ImageView goto_local;
	private Dialog dialog = null;
	private ImageView readpoint_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reside_activity_main_encrypt);
		// 屏蔽截屏
		if (Constant.IS_SCREEN) {
			// When the build constant is set, FLAG_SECURE keeps the window contents out of
			// screenshots.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		// The stored record's values are copied into static MyLocalInfo fields that other screens
		// read, such as the uid that ChangeBindPhoneActivity passes on.
		userInfo = MyLocalInfo.getUserInfo(EncryptActivity.this);
		if (userInfo != null) {
			MyLocalInfo.aaNo = userInfo.getAaNo();
			MyLocalInfo.uid = userInfo.getuId();
			MyLocalInfo.uname = userInfo.getUserName();
			MyLocalInfo.rongyunToken = userInfo.getToken();
			MyLocalInfo.guid = userInfo.getGuid();
		}
		// Must come after userInfo is loaded, because initView reads userInfo to choose the avatar
		// source.
		gotoEncrypt();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.broadcastAction);
		// From API 33 the flagged form is used; RECEIVER_NOT_EXPORTED accepts only broadcasts sent
		// from within this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mRefreshBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		}
	}

	public void gotoEncrypt() {
		Constant.isRunWelcome = 2;
		initEncryptView();
		// initLaunchData runs off the main thread, so it cannot update views directly.
		new Thread(new Runnable() {

			@Override
			public void run() {
				initLaunchData();
			}
		}).start();
	}

	public void initEncryptView() {
		// Order matters: initViewPager uses the viewpager that initView looks up.
		initView();
		initViewPager();
		initResideMenu();
	}

	// 设置界面初始化图像信息
	private void getIntentData() {
		// Does nothing until the views exist. The avatar source is chosen in this order: a file
		// path passed as the headpicPath extra, then the cached head bitmap, then the head URL
		// from mUserInfo, then a placeholder.
		if (headerpicIV != null) {
			String headpic = getIntent().getStringExtra("headpicPath");
			userInfo = MyLocalInfo.getUserInfo(EncryptActivity.this);
			Bitmap headBitmap = ImageUtils.getMyHeadBitmap();
			String headpath = mUserInfo.getHeadUrl();

			if (headpic != null) {
				// The file bytes pass through BitmapUtils.compressImage before they are decoded
				// for display.
				byte[] picData = FileTool.readFile(headpic);
				byte[] data = BitmapUtils.compressImage(picData);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				headerpicIV.setImageBitmap(bitmap);
			} else if (headBitmap != null) {
				SetFragment.headerpicture.setImageBitmap(headBitmap);
				headerpicIV.setImageBitmap(headBitmap);
			} else if (headpath != null) {
				ImageUtils.handleHead(headpath, mUserInfo.getAaNo(),
						headerpicIV);
			} else {
				headerpicIV.setImageResource(R.drawable.pictureloading);
			}

			if (SetFragment.name != null) {
				SetFragment.name.setText(MyLocalInfo.uname);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On page 1 the back press is consumed unless localPhotoFragment exists and its
		// onBackPressed returns true. On page 0, a visible topBar is reset through
		// encryptPhotoFragment.initView and the press is consumed. super is never called, so
		// leaving goes only through checkIsLogout and logout.
		if (viewpager != null) {
			if (viewpager.getCurrentItem() == 1) {
				if (adapter2.localPhotoFragment == null
						|| !adapter2.localPhotoFragment.onBackPressed()) {
					return;
				}
			} else {
				if (topBar.getVisibility() == View.VISIBLE) {
					adapter2.encryptPhotoFragment.initView();
					return;
				}
			}
		}
		if (checkIsLogout()) {
			logout();
		}
	}

	private void initViewPager() {
		// Tabs are added in page order, so index 0 is EncryptPhotoFragment and 1 is
		// LocalPhotoFragment; the getCurrentItem checks throughout rely on these indices.
		adapter2 = new PhotoAlbumViewAdapter(EncryptActivity.this, this);
		viewpager.setAdapter(adapter2);
		viewpager.setOnPageChangeListener(this);
		adapter2.addTab(null, EncryptPhotoFragment.class, null);
		adapter2.addTab(null, LocalPhotoFragment.class, null);
	}

	private void initView() {
		shareLatout = (RelativeLayout) findViewById(R.id.shareLatout);
		number = (TextView) findViewById(R.id.encrypt_activity_number);
		back = (Button) findViewById(R.id.encrypt_activity_back);
		readpoint_iv = (ImageView) findViewById(R.id.readpoint_iv);
		topBar = findViewById(R.id.fragment_encrypt_include);
		rl_title1 = (RelativeLayout) findViewById(R.id.rl_title1);
		title = (RelativeLayout) findViewById(R.id.rl_title);
		title2 = (LinearLayout) findViewById(R.id.lenar2);
		text = (TextView) findViewById(R.id.encrypt_activity_text);
		allBtn = (Button) findViewById(R.id.encrypt_activity_all);
		chooseBtn = (Button) findViewById(R.id.chooseBtn);
		cameraLogo = (Button) findViewById(R.id.camera_logo);
		secret_album = (Button) findViewById(R.id.secret_album);
		share_activity = (Button) findViewById(R.id.share_activity);
		viewpager = (ViewPagerCompat) findViewById(R.id.encrypt_viewpager);
		secrteTitleBtn = (Button) findViewById(R.id.sertetilte_Btn);
		localTitleBtn = (Button) findViewById(R.id.localtitle_Btn);
		headerpicIV = (RoundImageViewByXfermode) findViewById(R.id.headpic_iv);
		notifiIv = (ImageView) findViewById(R.id.notifi_iv);
		goto_local = (ImageView) findViewById(R.id.goto_local);
		// 初始化头像
		headbmp = ImageUtils.getMyHeadBitmap();
		// The avatar falls back from the cached bitmap to the head URL in userInfo, and then to
		// the placeholder.
		if (headbmp != null) {
			headerpicIV.setImageBitmap(headbmp);
		} else if (userInfo != null && userInfo.getHeadUrl() != null) {

			ImageUtils.handleHead(userInfo.getHeadUrl(), userInfo.getAaNo(),
					headerpicIV);
		} else {
			headerpicIV.setImageResource(R.drawable.pictureloading);
		}

		// 设置是否显示更新的提醒图标
		if (Constant.IS_UPDATE) {
			// IS_UPDATE and IS_NEW_MSG are read once here. Later, the receiver shows the unread
			// dot and the share clicks hide it.
			notifiIv.setVisibility(View.VISIBLE);
		} else {
			notifiIv.setVisibility(View.INVISIBLE);
		}

		secrteTitleBtn.setOnClickListener(this);
		localTitleBtn.setOnClickListener(this);
		headerpicIV.setOnClickListener(this);
		back.setOnClickListener(this);
		allBtn.setOnClickListener(this);
		chooseBtn.setOnClickListener(this);
		cameraLogo.setOnClickListener(this);
		secret_album.setOnClickListener(this);
		share_activity.setOnClickListener(this);
		shareLatout.setOnClickListener(this);
		rl_title1.setOnClickListener(this);
		goto_local.setOnClickListener(this);

		if (Constant.IS_NEW_MSG) {
			readpoint_iv.setVisibility(View.VISIBLE);
		} else {
			readpoint_iv.setVisibility(View.GONE);
		}
	}

	// 进入图片界面的浮层提示的方法
	@SuppressWarnings("unused")
	private void firstReminder() {
		// The flag is stored as true before the check, so the overlay appears at most once even if
		// its dismiss image is never tapped.
		boolean dialogFlag = MyLocalInfo.getPicFirstReminderFlag(this);
		MyLocalInfo.setPicFirstReminderFlag(this, true);
		if (!dialogFlag) {
			LayoutInflater inflater = getLayoutInflater();
			dialog = new Dialog(this, R.style.first_HalfScreen);
			dialog.setContentView(inflater.inflate(
					R.layout.picturefirstreminder,
					(ViewGroup) findViewById(R.id.dialog)));
			dialog.getWindow().setGravity(Gravity.FILL);
			dialog.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = dialog.getWindow()
					.getAttributes();
			// Width and height come from the default display, so the overlay covers the whole
			// screen.
			layoutParams.width = display.getWidth(); // 设置宽度
			layoutParams.height = display.getHeight(); // 设置高度
			dialog.getWindow().setAttributes(layoutParams);
			knoew_iv = (ImageView) dialog.findViewById(R.id.knoew_iv);
			knoew_iv.setOnClickListener(new MyClick());
		}
	}

	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.knoew_iv:
				MyLocalInfo.setPicFirstReminderFlag(EncryptActivity.this, true);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * true means everything is selected, so the button offers cancel; false restores the
	 * select-all label.
	 */
	public void alterAllBtn(boolean isAll) {
		if (isAll) {
			allBtn.setText("取消");
		} else {
			allBtn.setText("全选");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headpic_iv:
			// The avatar opens the side menu held by the DragLayout.
			DragLayout draglayout = (DragLayout) findViewById(R.id.dl);
			draglayout.open();
			break;
		case R.id.sertetilte_Btn:
			// Title buttons only switch pages; their colours are updated in onPageSelected.
			viewpager.setCurrentItem(0);
			goto_local.setVisibility(View.VISIBLE);
			break;
		case R.id.localtitle_Btn:
			viewpager.setCurrentItem(1);
			goto_local.setVisibility(View.INVISIBLE);
			break;
		case R.id.goto_local:
			startActivity(new Intent(this, PicEncrptyActivity.class));
			break;
		case R.id.camera_logo:
			Intent mIntents = new Intent(this, CameraActivity.class);
			startActivity(mIntents);
			break;
		case R.id.shareLatout:
			// Both share entries clear the unread dot and go through checkUserInfo.
			readpoint_iv.setVisibility(View.INVISIBLE);
			checkUserInfo();
			break;
		case R.id.share_activity:
			readpoint_iv.setVisibility(View.INVISIBLE);
			checkUserInfo();
			break;
		case R.id.encrypt_activity_all:
			// Select-all is forwarded to the fragment of the current page.
			if (viewpager.getCurrentItem() == 0) {
				goto_local.setVisibility(View.VISIBLE);
				adapter2.encryptPhotoFragment.all();
			} else {
				adapter2.localPhotoFragment.all();
			}
			break;
		case R.id.encrypt_activity_back:
			// rl_title1 becomes unclickable. Page 0 then resets encryptPhotoFragment, and page 1
			// calls onBackTitle and reloads through initEncryData.
			rl_title1.setClickable(false);
			if (viewpager.getCurrentItem() == 0) {
				goto_local.setVisibility(View.VISIBLE);
				adapter2.encryptPhotoFragment.initView();
			} else {
				adapter2.localPhotoFragment.onBackTitle();
				adapter2.localPhotoFragment.initEncryData();
			}
			break;
		case R.id.chooseBtn:
			// Entering choose mode swaps chooseBtn for the select-all button.
			allBtn.setVisibility(View.VISIBLE);
			chooseBtn.setVisibility(View.GONE);
			adapter2.localPhotoFragment.choosePic();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2015 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			Bitmap bitmap = (Bitmap) extras.get("data");
		}
	}

	private void checkUserInfo() {
		// The gesture-guard flag is set before leaving, whichever screen follows. A missing record
		// or user name opens PersonalActivity with backTo set to shareActivity. Otherwise
		// ShareActivity opens at position 0 and this activity finishes.
		MyLocalInfo.setGestureGuard(EncryptActivity.this, true);
		userInfo = MyLocalInfo.getUserInfo(EncryptActivity.this);
		if (userInfo == null || userInfo.getUserName() == null) {

			Intent mIntent = new Intent(EncryptActivity.this,
					PersonalActivity.class);
			mIntent.putExtra("backTo", "shareActivity");
			startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(EncryptActivity.this,
					ShareActivity.class);
			mIntent.putExtra("position", 0);
			startActivity(mIntent);
			EncryptActivity.this.finish();

		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	public void secrteTitleBar() {
		// Page 0 style: the secret button gets its chosen background and white text, and the local
		// button its unchosen background with 0xff8a33e3 text. localTitleBar is the mirror of
		// this.
		secrteTitleBtn.setBackgroundResource(R.drawable.secrtechoose);
		secrteTitleBtn.setTextColor(0xffffffff);
		localTitleBtn.setBackgroundResource(R.drawable.localnochoose);
		localTitleBtn.setTextColor(0xff8a33e3);
	}

	public void localTitleBar() {
		secrteTitleBtn.setBackgroundResource(R.drawable.secrtenochoose);
		secrteTitleBtn.setTextColor(0xff8a33e3);
		localTitleBtn.setBackgroundResource(R.drawable.localchoose);
		localTitleBtn.setTextColor(0xffffffff);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// During a move, the pager asks its parents not to intercept the rest of the gesture.
			// While LocalPhotoFragment.flag is set, the event is reported as consumed without the
			// default handling.
			viewpager.requestDisallowInterceptTouchEvent(true);
			break;
		}

		return LocalPhotoFragment.flag ? true : super.onTouchEvent(event);
	}

	@Override
	public void onPageSelected(int position) {
		pagePosition = position;
		// ENCRYPT_FLAG is read once and cleared on whichever page is selected. Only on page 1 does
		// it trigger a reload; for example, selecting page 1 with the flag true reloads the local
		// data, clears the flag, hides the counter and resets the select-all label.
		boolean isUpdate = Constant.ENCRYPT_FLAG;
		if (position == 0) {
			goto_local.setVisibility(View.VISIBLE);
			secrteTitleBar();
			if (isUpdate) {
				Constant.ENCRYPT_FLAG = false;
			}
			if (adapter2.encryptPhotoFragment != null) {
				adapter2.encryptPhotoFragment.seletTitle();
			}
		} else {
			goto_local.setVisibility(View.INVISIBLE);
			localTitleBar();
			if (isUpdate) {
				adapter2.localPhotoFragment.initEncryData();
				Constant.ENCRYPT_FLAG = false;
			}
			number.setVisibility(View.GONE);
			allBtn.setText("全选");
			if (adapter2.localPhotoFragment != null) {
				adapter2.localPhotoFragment.initTitleView();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A null static rl_title1 means the views were not built, so the layout and views are
		// created again before the avatar refresh.
		if (rl_title1 == null) {
			setContentView(R.layout.reside_activity_main_encrypt);
			initEncryptView();
		}
		// Refreshes the avatar and the side-menu name each time the activity comes back into view.
		getIntentData();

		if (rl_title1 != null) {
			// rl_title1 starts unclickable after every restart.
			rl_title1.setClickable(false);
		}

	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; each matching broadcast shows the
	 * unread dot.
	 */
	public BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.broadcastAction.equals(action)) {
				readpoint_iv.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking needs onResume and onPause called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate. The first-run dialog is then dismissed if it was
		// created, and any exception from dismissing is ignored.
		unregisterReceiver(mRefreshBroadcastReceiver);
		try {
			if (null != dialog) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

}
