/*
 * Runs a WeChat or QQ sign-in and then binds a phone number to the account that sign-in produced.
 * onCreate starts the platform authorization. loginSuccess sends the returned profile to the
 * server, and handler_login stores the user data the server returns, then prefills or locks the
 * phone field through checkPhone. The user then requests an SMS code, which starts a 60-second
 * countdown, and presses next. That chains checkPhoneHandler (only when no number is known), then
 * checkCodeHandler, then bindHandler, which saves the number locally and opens GestureSetActivity.
 * The field phoneNumber is shared across these steps; while it is blank, the number is read from
 * the input field.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.CheckNoteCode;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.bean.ObtainNoteCode;
import com.ray.antush.bean.UserVo;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.utils.Utils;
import com.ray.antush.login.GestureSetActivity;
import com.ray.core.util.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartyBindActivity extends MyActivity  implements View.OnClickListener {
	
	private EditText inputphone_Edt, inputcode_Edt;
	private Button sendCodeBtn, nextBtn;
	
	/**
	 * Blank means the number must be typed and checked. Non-blank makes next() skip the login-name
	 * check and go straight to the code check.
	 */
	private String phoneNumber = "";
	/**
	 * Seconds left in the resend countdown. The text watchers in checkPhone read the value 60 as
	 * "no countdown running", since the timer task resets it to 60 when it finishes.
	 */
	private int waitTime = 60;
	private Timer timer;
	private TimerTask timerTask;
	
	private Uri SMS_INBOX = Uri.parse("content://sms");
	private SmsObserver smsObserver;
	
	/**
	 * Kept in a field so checkPhoneHandler can reuse the code after the asynchronous login-name
	 * check returns.
	 */
	private String codeNumber = "";
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_thirdpartybind);
		initSocialSDK();
		// Extra "1003" picks the platform: 1 (the default when absent) for WeChat, 2 for QQ. Any
		// other value starts no authorization, but init still runs.
		int loginWay = getIntent().getIntExtra("1003", 1);
		
		if (1 == loginWay) {
			loginForWx(context);
		} else if (2 == loginWay) {
			loginForQQ(context);
		}
		init();
	}
	
	public void init() {
		initTitle();
		initView();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops the timer thread, so no further countdown messages are posted to
		// handler once the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	
	private void initTitle() {
		ImageView back = getLeftBtn();
		title = getTitleText();
		title.setText("获取验证码");
		getRightBtn().setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		inputphone_Edt = (EditText) findViewById(R.id.inputphone_Edt);
		inputcode_Edt = (EditText) findViewById(R.id.inputcode_Edt);
		sendCodeBtn = (Button) findViewById(R.id.sendCodeBtn);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		sendCodeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		// Handler_login later overwrites this field with the phone number returned by the server.
		phoneNumber = getIntent().getStringExtra("1005");
	}
	
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.sendCodeBtn:
				// The same number rule is used everywhere: the known number wins, otherwise the
				// trimmed input. Only the length is checked, so "1381234567" (10 characters) is
				// rejected, while any 11 characters are accepted.
				String tPhone = phoneNumber;
				
				if (StringUtils.isBlank(tPhone)) {
					tPhone = inputphone_Edt.getText().toString().trim();
				}
				if (StringUtils.isEmpty(tPhone)) {
					showToast("手机号码为空,请输入手机号码", 0);
				} else {
					if (tPhone.length() == 11) {
						getCode();
					} else {
						showToast("手机号码不正确,请重新输入手机号码", 0);
					}
					
				}
				break;
			
			case R.id.nextBtn:
				next();
				break;
		}
	}
	
	
	/**
	 * When no number is known yet, the login name is checked first and checkPhoneHandler then runs
	 * the code check. Otherwise the code is checked directly. Both branches store tPhone in
	 * phoneNumber so the later handlers bind that same number.
	 */
	private void next() {
		codeNumber = inputcode_Edt.getText().toString().trim();
		
		String tPhone = phoneNumber;
		
		if (StringUtils.isBlank(tPhone)) {
			tPhone = inputphone_Edt.getText().toString().trim();
		}
		if (StringUtils.isBlank(tPhone)) {
			showToast("手机号码为空,请输入手机号码！", 0);
		} else if (StringUtils.isBlank(codeNumber)) {
			showToast("验证码为空,请输入验证码！", 0);
		} else {
			
			if (StringUtils.isBlank(phoneNumber)) {
				phoneNumber = tPhone;
				RequestHandler.CheckLoginName(this, checkPhoneHandler, showProgressDialog(), tPhone);
			} else {
				phoneNumber = tPhone;
				RequestHandler.checkNoteCode(context, checkCodeHandler, showProgressDialog(), tPhone, codeNumber);
			}
			
		}
		
	}
	
	/**
	 * On 101001 it moves on to the code check with the stored phone and code. On 101002 it shows
	 * the server's text, clears phoneNumber so the next attempt checks again, and disables both
	 * buttons.
	 */
	private Handler checkPhoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101001:
					RequestHandler.checkNoteCode(context, checkCodeHandler, showProgressDialog(), phoneNumber, codeNumber);
					break;
				case 101002:
					MsgVo vo = (MsgVo) msg.obj;
					String result = vo.getResult();
					
					showToastHandler(result, 1);
					phoneNumber = "";
					inputphone_Edt.setFocusable(true);
					sendCodeBtn.setEnabled(false);
					nextBtn.setEnabled(false);
					
					break;
				case 101004:
					showToastHandler("网络异常，请检查网络", 1);
					break;
			}
		}
	};
	
	
	/**
	 * Sends the code request, then runs a countdown. The timer first fires after one second and
	 * then every second. Ticks 59 down to 1 post -1 to update the label; the tick that reaches 0
	 * resets waitTime to 60, cancels the timer and posts -2. Any earlier timer is cancelled first
	 * so two countdowns never overlap.
	 */
	public void getCode() {
		String tPhone = phoneNumber;
		
		if (StringUtils.isBlank(tPhone)) {
			tPhone = inputphone_Edt.getText().toString().trim();
		}
		if (StringUtils.isEmpty(tPhone)) {
			showToast("请输入手机号码！", 0);
		} else {
			
			requestCode();
			sendCodeBtn.setEnabled(false);
			
			if (timer != null) {
				timer.cancel();
			}
			waitTime = 60;
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, so the button is changed only through handler,
					// which handles messages on the main thread.
					waitTime--;
					if (waitTime == 0) {
						waitTime = 60;
						timer.cancel();
						Message msg = new Message();
						msg.what = -2;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			};
			timer.schedule(timerTask, 1000, 1000);
		}
	}
	
	
	
	/**
	 * On 101001 the verified number is written to the account of MyLocalInfo.uid through
	 * modifyUserInfo. On 101002 the server's reason is shown.
	 */
	private Handler checkCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101001://绑定手机号码
					RequestHandler.modifyUserInfo(ThirdPartyBindActivity.this, bindHandler, showProgressDialog(), MyLocalInfo.uid, null, null, null, phoneNumber);
					break;
				case 101002:
					CheckNoteCode codeVo = (CheckNoteCode) msg.obj;
					String result = codeVo.getResult();
					
					showToastHandler(result, 1);
					break;
				case 101004:
					showToastHandler("网络异常，请检查网络", 1);
					break;
			}
		}
	};
	
	/**
	 * On 101001 the phone is saved in the local user table, then gesture setup starts with extra
	 * "103000" set to 3008. This activity stays open.
	 */
	private Handler bindHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case 101001:
					UserInfoDao.getInstance(ThirdPartyBindActivity.this).updateTel(MyLocalInfo.uid, phoneNumber);
					Intent intent =new Intent(ThirdPartyBindActivity.this,GestureSetActivity.class);
					intent.putExtra("103000", 3008);
					startActivity(intent);
					break;
				case 101002:
					MsgVo vo = (MsgVo) msg.obj;
					String result = vo.getResult();
					
					showToastHandler(result, 1);
					break;
				case 101004:
					showToastHandler("网络异常，请检查网络", 1);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * For -1 the label shows the remaining seconds, for example "59秒", and the button stays
	 * disabled. For -2 it is enabled again with the resend text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -2:
					sendCodeBtn.setEnabled(true);
					sendCodeBtn.setTextColor(getResources().getColor(R.color.white_bg));
					sendCodeBtn.setText("重获验证码");
					break;
				case -1:
					sendCodeBtn.setTextColor(getResources().getColor(R.color.white_bg));
					sendCodeBtn.setText(waitTime + "秒");
					sendCodeBtn.setEnabled(false);
					break;
				default:
					break;
			}
		}
	};
	
	//验证号码
	private Handler handler_phoneNumber = new Handler() {
		// Receives the check started by the phone watcher in checkPhone. 101001 enables both
		// buttons; 101002 shows the reason and disables both.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101001:
					sendCodeBtn.setEnabled(true);
					nextBtn.setEnabled(true);
					break;
				case 101002:
					String result = ((MsgVo) msg.obj).getResult();
					showToastHandler(result, 1);
					inputphone_Edt.setFocusable(true);
					sendCodeBtn.setEnabled(false);
					nextBtn.setEnabled(false);
					break;
				case 101004:
					showToastHandler("网络异常，请检查网络", 1);
					break;
			}
		}
	};
	
	//发送验证码
	private Handler handler_net = new Handler() {
		// Only failures are handled here. After 101002 the button is disabled, but the countdown
		// already started by getCode still re-enables it when -2 arrives.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101002:
					ObtainNoteCode codeVo = (ObtainNoteCode) msg.obj;
					String result = codeVo.getResult();
					showToastHandler(result, 0);
					sendCodeBtn.setEnabled(false);
					break;
				
				case 101004:
					showToastHandler("网络异常，请检查网络", 0);
					break;
			}
		}
	};
	
	/**
	 * Rereads the SMS store whenever the observed content changes. Callbacks are delivered on the
	 * given handler.
	 */
	class SmsObserver extends ContentObserver{
		
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}
	}
	
	/**
	 * The progress dialog is created before the number is resolved and is handed to getNoteCode
	 * together with the number.
	 */
	public void requestCode() {
		Dialog d = showProgressDialog();
		String tPhone = phoneNumber;
		
		if (StringUtils.isBlank(tPhone)) {
			tPhone = inputphone_Edt.getText().toString().trim();
		}
		
		if (!StringUtils.isEmpty(tPhone)) {
			RequestHandler.getNoteCode(this, handler_net, d, tPhone);
		}
	}
	
	/**
	 * Fills the code field from the newest recent message. Rows are sorted by date descending and
	 * only the first row is read. The first run of six digits is taken, so a body "code 123456
	 * valid" gives "123456". Any exception is ignored and the cursor is always closed in finally.
	 */
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[]{"address", "body"};
		// Messages from the code sender in the last ten minutes
		String where = " address = '1069057059310015' AND date >  "
				+ (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = null;
		try {
			cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
			if (null == cur) {
				return;
			}
			
			if (cur.moveToNext()) {
				String body = cur.getString(cur.getColumnIndex("body"));
				Pattern pattern = Pattern.compile("[0-9]{6}");
				Matcher matcher = pattern.matcher(body);
				if (matcher.find()) {
					String res = matcher.group().substring(0, 6);
					inputcode_Edt.setText(res);
				}
				
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Authorization and profile fetch happen in two steps. An error, a cancel, or a profile status
	 * other than 200 ends the activity. The numeric "sex" value is appended to a string before it
	 * is passed to loginSuccess.
	 */
	public void loginForWx(final Context mContext) {
		mController.doOauthVerify(mContext,
				SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}
					
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						showToast("授权错误。", 0);
						finish();
					}
					
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						title.setText("绑定手机号");
						mController.getPlatformInfo(mContext,
								SHARE_MEDIA.WEIXIN,
								new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
									}
									
									@Override
									public void onComplete(int status, Map<String, Object> info) {
										if (status == 200 && info != null) {
											String openid = (String) info.get("openid");
											String nickname = (String) info.get("nickname");
											String headUrl = (String) info.get("headimgurl");
											Integer sex = (Integer) info.get("sex");
											String province = (String) info.get("province");
											String city = (String) info.get("city");
											loginSuccess(mContext, 1, openid, nickname, headUrl, sex + "", province, city);
										} else {
											Log.d("MyActivity", "发生错误：" + status);
											showToast("登录失败", 0);
											finish();
										}
									}
								});
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						showToast("授权取消。", 0);
						finish();
					}
				});
	}
	
	public void loginForQQ(final Context mContext) {
		
		// When the client check fails, only a toast is shown. No authorization starts and the
		// activity stays open with the phone form.
		boolean isInstall = mController.getConfig().getSsoHandler(5658).isClientInstalled();
		if (!isInstall) {
			showToast("请先安装QQ", 1);
		} else {
			
			mController.doOauthVerify(mContext,
					SHARE_MEDIA.QQ,
					new SocializeListeners.UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {
						}
						
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							showToast("授权错误。", 0);
							finish();
						}
						
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							title.setText("绑定手机号");
							// Unlike the WeChat path, the openid here comes from the authorization
							// Bundle, not from the profile map.
							String openid = value.getString("openid");
							mController.getPlatformInfo(mContext,
									SHARE_MEDIA.QQ,
									new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {
											String text = "登录安图生...";
											showToast(text, 0);
										}
										
										@Override
										public void onComplete(int status, Map<String, Object> info) {
											if (status == 200 && info != null) {
												String nickname = (String) info.get("screen_name");
												String headUrl = (String) info.get("profile_image_url");
												String gender = (String) info.get("gender");
												
												// Gender text maps as "男" to "1" and "女" to "2".
												// Anything else, including a missing value, gives an
												// empty string.
												String sex = "";
												if (gender != null) {
													if ("男".equals(gender)) {
														sex = "1";
													} else if ("女".equals(gender)) {
														sex = "2";
													}
												}
												String province = (String) info.get("province");
												String city = (String) info.get("city");
												loginSuccess(mContext, 2, openid, nickname, headUrl, sex, province, city);
											} else {
												Log.e("MyActivity", "发生错误：" + status);
												showToast("登录失败", 0);
												finish();
											}
										}
									});
						}
						
						@Override
						public void onCancel(SHARE_MEDIA platform) {
							showToast("授权取消", 0);
							finish();
						}
					});
		}
	}
	
	/**
	 * Does nothing when openid is empty. Otherwise it sends the login request and, without waiting
	 * for the reply, saves a local UserInfo. The openid goes into the WeChat or QQ field and also
	 * becomes the login name. The area is stored as "province,city", for example "A,B".
	 */
	public void loginSuccess(Context mContext, int loginWay, String openid, String nickname, String headUrl, String sex,
	                         String province, String city) {
		if (!StringUtils.isEmpty(openid)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("way", loginWay);
			params.put("openid", openid);
			params.put("name", nickname);
			params.put("sex", sex);
			params.put("head", headUrl);
			params.put("province", province);
			params.put("city", city);
			
			RequestHandler.loginByWay(mContext, handler_login, showProgressDialog(), params);
			
			UserInfo userInfo = MyLocalInfo.getUserInfo(mContext);
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			
			if (1 == loginWay) { //微信
				userInfo.setWxId(openid);
			} else if (2 == loginWay) { //QQ
				userInfo.setQq(openid);
			}
			
			userInfo.setLoginName(openid);
			userInfo.setHeadUrl(headUrl);
			userInfo.setUserName(nickname);
			userInfo.setSex(sex);
			userInfo.setArea(province+","+city);
			
			MyLocalInfo.saveUserInfo(this,userInfo, true);
		}
	}
	
	/**
	 * On 101001 it takes the server's phone, adjusts the phone field through checkPhone, copies
	 * the server's ids, token and profile into the stored UserInfo, mirrors them into MyLocalInfo
	 * statics, logs event 11 with the device IMEI, saves, then loads contacts and calls
	 * initSystem. On 101002 or 101004 the activity is closed.
	 */
	private Handler handler_login = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserVo vo = (UserVo) msg.obj;
			switch (msg.what) {
				case 101001:
					
					disconnect();
					phoneNumber = vo.getPhone();
					checkPhone();
					UserInfo userInfo = MyLocalInfo.getUserInfo(ThirdPartyBindActivity.this);
					userInfo.setuId(vo.getAtsUserId());
					userInfo.setAaNo(vo.getAaNo());
					userInfo.setGuid(vo.getGuid());
					userInfo.setHeadUrl(vo.getHeadPic());
					userInfo.setSex(vo.getSex());
					userInfo.setUserName(vo.getUserName());
					userInfo.setTel(vo.getPhone());
					
					userInfo.setToken(vo.getToken());
					MyLocalInfo.uid=userInfo.getuId();
					LogInfoService.saveLogInfo(ThirdPartyBindActivity.this, MyLocalInfo.uid, 11, "", "", Utils.getIMEI(ThirdPartyBindActivity.this));
					MyLocalInfo.aaNo = userInfo.getAaNo();
					MyLocalInfo.uname = userInfo.getUserName();
					MyLocalInfo.rongyunToken = userInfo.getToken();
					MyLocalInfo.guid = userInfo.getGuid();
					
					MyLocalInfo.saveUserInfo(ThirdPartyBindActivity.this, userInfo,true);

					//  加载数据
					loadLinkmanByService(0);
					initSystem();
					
					
					break;
				case 101002:
					String result = vo.getResult();
					showToastHandler(result, 0);
					finish();
					break;
				
				case 101004:
					showToast("网络异常，请检查网络", 0);
					finish();
					break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * When the server returned no phone, the field is prefilled with the device number and
	 * watchers are attached. setText runs before the watcher is added, so the prefill itself
	 * triggers no check. When a phone exists, the field is shown and locked.
	 */
	public void checkPhone(){
		
		if (StringUtils.isBlank(phoneNumber)) {
			inputphone_Edt.setText(Utils.getPhoneNumber(this));
			
			inputphone_Edt.addTextChangedListener(new TextWatcher() {
				
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String tPhone = inputphone_Edt.getText().toString().trim();
					// Runs on every edit, so each edit that leaves exactly 11 characters sends a
					// new login-name check to handler_phoneNumber.
					if (tPhone.length() == 11) {
						RequestHandler.CheckLoginName(ThirdPartyBindActivity.this, handler_phoneNumber, showProgressDialog(), tPhone);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Send is enabled only when the phone field is non-empty and no countdown is
					// running (waitTime is 60).
					if (!StringUtils.isEmpty(inputphone_Edt.getText().toString().trim()) && waitTime == 60) {
						sendCodeBtn.setEnabled(true);
					} else {
						sendCodeBtn.setEnabled(false);
					}
				}
			});
			
			inputcode_Edt.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Editing the code field applies the same rule, based on the phone field and
					// the countdown state.
					if (!StringUtils.isEmpty(inputphone_Edt.getText().toString().trim()) && waitTime == 60) {
						sendCodeBtn.setEnabled(true);
					} else {
						sendCodeBtn.setEnabled(false);
					}
				}
			});
		} else {
			inputphone_Edt.setText(phoneNumber);
			inputphone_Edt.setFocusable(false);
			inputphone_Edt.setFocusableInTouchMode(false);
			inputphone_Edt.setEnabled(false);
		}
		
	}
}
