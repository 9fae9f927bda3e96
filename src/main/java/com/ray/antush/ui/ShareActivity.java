/*
 * Main share screen that sets up the logged-in session and shows the user's head picture, a
 * new-friend marker and entry buttons. onCreate handles the session when user info is stored and
 * RongIM is not yet initialised. It copies the user fields into MyLocalInfo statics, registers XG
 * push under the login name and connects Rongyun. It redirects to gesture login when login did not
 * succeed or no gesture password is set, and opens LoginActivity when no user info exists.
 * onCreate and onRestart both clear the new-message flag, request the new-friend count, whose
 * reply in callbackHandler toggles the notice marker, and cancel the notification. onRestart also
 * reloads the head picture.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.MyNotification;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.residemenu.DragLayout;
import com.ray.antush.core.residemenu.SetFragment;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.share.fragment.ShareListFragment;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.BitmapUtils;
import com.ray.core.util.DigitUtil;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.ImageUtils;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.album.camera.CameraActivity;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.core.util.StringUtils;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

public class ShareActivity extends MyGuardActivity implements View.OnClickListener {

	private RelativeLayout secrteLayout;
	private Button secretalbumBtn, cameraBtn;
	private RoundImageViewByXfermode headpic_iv;
	public DragLayout draglayout;
	private ImageView sharelisticon, notice, newVersionCode_iv;
	public int isTopNum = 1;
	public int pagePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constant.isExit is reset to false each time this screen is created.
		Constant.isExit = false;
		context = this;
		userInfo = MyLocalInfo.getUserInfo(this);
		if(userInfo!=null){
			// The whole setup block is skipped when RongIM is already initialised, so an existing
			// session is reused and no gesture-login redirect happens.
			if(!RongIMUtil.getInstance(context).isInit()){
				MyLocalInfo.aaNo = userInfo.getAaNo();
				MyLocalInfo.uid = userInfo.getuId();
				MyLocalInfo.uname = userInfo.getUserName();
				MyLocalInfo.rongyunToken=userInfo.getToken();
				MyLocalInfo.guid=userInfo.getGuid();
				//注册信鸽推送
				XGPushManager.registerPush(context, userInfo.getLoginName());
				//初始化信鸽通信
				initXg();
				//初始化系统
				initSystem();
				//初始化融云
				connectRongyun();
				//未登录成功或没有手势密码时跳转到手势登录
				if(!MyLocalInfo.isLoginSuccess||StringUtils.isBlank(userInfo.getGesturePwd())){
					Intent intent = new Intent(this, GestureLoginActivity.class);
	    			// The gesture screen gets the same "103000" extra that the LoginActivity
	    			// branch below passes.
	    			intent.putExtra("103000", 3011);	
    				startActivity(intent);
				}
				
			}
		}else{
			// 没有用户信息时跳转到登录
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("103000", 3011);	
			startActivity(intent);
		}
		// FLAG_SECURE is added when Constant.IS_SCREEN is set, so Android blocks screenshots of
		// this window and its display on non-secure screens.
		if(Constant.IS_SCREEN){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.reside_activity_main_share);

		initeView();
		// 获取新的好友数量
		getNewFriendCount(callbackHandler);
		initResideMenu();
		// The in-memory flag and the value stored through MyLocalInfo are cleared together so both
		// agree.
		Constant.IS_NEW_MSG=false;
		MyLocalInfo.setIsNewMsg(context, Constant.IS_NEW_MSG);
		//取消通知弹窗
    	MyNotification.cancelNotification();
	}
	// 隐藏listview的右滑按钮
	public void hideListView() {
		// mSharelist is static and can be null before ShareListFragment has set it, hence the
		// check.
		if (null != ShareListFragment.mSharelist) {
			ShareListFragment.mSharelist.slideBack();
		}
	}
	// 清除融云历史消息
	public void clearRongyunMessage(String targetId) {
		// Nothing happens when targetId is null or the Rongyun client is not available.
		if (targetId != null) {
			if (RongIMUtil.getInstance(context).getClient() != null) {
				// 清除融云消息
				RongIMUtil.getInstance(context)
						.removeConversation(targetId);
			}
		}

	}

	/**
	 * 初始化控件
	 */
	public void initeView() {
		secrteLayout = (RelativeLayout) findViewById(R.id.secrteLayout);
		secretalbumBtn = (Button) findViewById(R.id.secretalbum);
		cameraBtn = (Button) findViewById(R.id.camera);
		headpic_iv = (RoundImageViewByXfermode) findViewById(R.id.headpic_iv);
		sharelisticon = (ImageView) findViewById(R.id.sharetopicon);
		notice = (ImageView) findViewById(R.id.notice);
		newVersionCode_iv = (ImageView) findViewById(R.id.notifi_iv);
		draglayout = (DragLayout) findViewById(R.id.dl);
		// The head picture is chosen in this order: the cached bitmap, then a load from the head
		// URL keyed by aaNo, then the loading placeholder.
		Bitmap bmp = ImageUtils.getMyHeadBitmap();
		if (bmp != null) {
			headpic_iv.setImageBitmap(bmp);
		} else if (userInfo.getHeadUrl() != null) {
			ImageUtils.handleHead(userInfo.getHeadUrl(),
					userInfo.getAaNo(), headpic_iv);
		} else {
			headpic_iv.setImageResource(R.drawable.pictureloading);
		}
		// INVISIBLE, unlike GONE, keeps the update marker's space in the layout.
		if (Constant.IS_UPDATE) {
			newVersionCode_iv.setVisibility(View.VISIBLE);
		} else {
			newVersionCode_iv.setVisibility(View.INVISIBLE);
		}
		cameraBtn.setOnClickListener(this);
		secretalbumBtn.setOnClickListener(this);
		secrteLayout.setOnClickListener(this);
		headpic_iv.setOnClickListener(this);
		sharelisticon.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//清除新消息标记
		Constant.IS_NEW_MSG=false;
		MyLocalInfo.setIsNewMsg(context, Constant.IS_NEW_MSG);
		// 获取图片路径
		getIntentData();
		// 获取新的好友数量
		getNewFriendCount(callbackHandler);
		// 取消通知弹窗
		MyNotification.cancelNotification();
		//判断融云是否连接
		if(!RongIMUtil.getInstance(context).isInit()){
			//连接融云
			initRongyun();
		}
	}

	/**
	 * 返回时获取图片数据
	 */
	@SuppressWarnings("deprecation")
	private void getIntentData() {
		// The path comes from the "headpicPath" extra of the activity's current Intent. The file
		// at that path is read, compressed with BitmapUtils and decoded, and takes priority over
		// the cached bitmap and the URL.
		String headpic = getIntent().getStringExtra("headpicPath");
		userInfo = MyLocalInfo.getUserInfo(this);
		Bitmap headBitmap = ImageUtils.getMyHeadBitmap();
		String headpath = mUserInfo.getHeadUrl();
		if (headpic != null) {
			byte[] picData = FileTool.readFile(headpic);
			byte[] data = BitmapUtils.compressImage(picData);
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(data, 0, data.length);
			headpic_iv.setImageBitmap(bitmap);
		} else {
			if (headBitmap != null) {
				// The cached bitmap is also pushed into SetFragment's static header view so the
				// side menu shows the same picture.
				SetFragment.headerpicture.setImageBitmap(headBitmap);
				headpic_iv.setImageBitmap(headBitmap);
			} else if (headpath != null) {
				ImageUtils.handleHead(headpath,
						mUserInfo.getAaNo(), headpic_iv);
			} else {
				headpic_iv.setImageResource(R.drawable.pictureloading);
			}
		}
		// The side-menu name is always refreshed from MyLocalInfo.uname, whichever picture branch
		// ran.
		SetFragment.name.setText(MyLocalInfo.uname);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.headpic_iv:
			draglayout.open();
			break;
		case R.id.sharetopicon:
			draglayout.close();
			// Opening the contacts screen hides the new-friend marker at once.
			notice.setVisibility(View.INVISIBLE);
			Intent sharelinkman = new Intent(ShareActivity.this,
					ShareLinkmanActivity.class);
			startActivity(sharelinkman);
			break;
		case R.id.secrteLayout:
			// Setting the gesture guard before opening EncryptActivity gates the encrypted album.
			// This screen then finishes, so going back from there does not return here. The
			// secretalbum button below does exactly the same.
			MyLocalInfo.setGestureGuard(ShareActivity.this, true);
			Intent encrypt = new Intent(ShareActivity.this, EncryptActivity.class);
			startActivity(encrypt);
			this.finish();
			break;
		case R.id.secretalbum:
			MyLocalInfo.setGestureGuard(ShareActivity.this, true);
			Intent secrt = new Intent(ShareActivity.this, EncryptActivity.class);
			startActivity(secrt);
			this.finish();
			break;

		case R.id.camera:
			Intent intent = new Intent(ShareActivity.this, CameraActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Handler处理 获取新的好友数量
	 */
	private Handler callbackHandler = new Handler() {
		public void handleMessage(Message msg) {
			MsgVo vo = (MsgVo) msg.obj;
			switch (msg.what) {
			case 101001:
				if (vo != null) {
					String ext = vo.getExt();
					// The count comes from the reply's ext string; a missing or non-numeric value
					// parses to 0 and hides the marker. Example: a server count of 3 against a
					// stored count of 2 shows the marker, while a stored count of 3 hides it.
					Constant.NEW_FRIEND_COUNT = DigitUtil.parseToInt(ext, 0);
					if (Constant.NEW_FRIEND_COUNT == 0) {
						notice.setVisibility(View.GONE);
					} else {
						//查看本地的新的好友数量
						int newfriendnumber=MyLocalInfo.getNewFriendNumber(ShareActivity.this);
						if(Constant.NEW_FRIEND_COUNT>newfriendnumber){
							notice.setVisibility(View.VISIBLE);
						}else{
							notice.setVisibility(View.GONE);
						}
					}
				}
				break;
			// A failed request also hides the marker.
			case 101002:
				notice.setVisibility(View.GONE);
				break;

			}

		};
	};

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back only logs out when checkIsLogout returns
		// true and otherwise does nothing.
		if(checkIsLogout()){
			logout();
		}
	}

}
