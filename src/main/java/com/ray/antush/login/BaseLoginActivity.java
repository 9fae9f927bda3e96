/*
 * Base screen for third-party login through the social SDK held in mController. setUpData
 * registers the QQ and WEIXIN handlers. loginForWx and loginForQQ first check that the client app
 * is installed, then run OAuth, fetch the user's profile and pass it to loginSuccess. loginSuccess
 * posts the profile as JSON. On success it stores the returned User, sets up the IM and crypt
 * helpers, and opens BindPhoneActivity with the user's phone. One loadingDialog is shared across
 * these asynchronous steps; it is closed when a flow ends and again in finish.
 */
package com.ray.antush.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.dialog.LoadingDialog;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLoginActivity extends BaseActivity {
	protected final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * A new dialog is created for each login attempt in loginForWx or loginForQQ. It stays null
	 * until then, which is why finish and loginSuccess check it for null.
	 */
	LoadingDialog loadingDialog = null;

	@Override
	protected void setUpData() {
		initSocialSDK();
	}
	
	protected void initSocialSDK() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET"); 
      	wxHandler.addToSocialSDK();
      	mController.getConfig().setSsoHandler(qqSsoHandler);
	}
	
	public void loginForWx(Context mContext){
		// Looks up the SSO handler by the code it is registered under in the SDK config. If the
		// client app is missing, only a toast is shown and no OAuth starts.
		boolean isInstall = mController.getConfig().getSsoHandler(10086).isClientInstalled();
		if (!isInstall) {
			showToast("请先安装微信");
		} else {
			
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener(){ 
				 @Override
				public void onStart(SHARE_MEDIA platform) {
					Trace.d("授权开始。");
				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Trace.e("授权错误。");
					loadingDialog.dismiss();
					// An auth error ends the screen, and the finish override below also dismisses
					// the dialog.
					finish();
				}

				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					Trace.d("授权成功。");
					mController.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
							Trace.d("获取平台数据...");
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							// Only status 200 with a non-null profile map proceeds. Here the
							// openid comes straight from the profile map. The Integer sex becomes
							// a string through concatenation: 1 becomes "1", and a missing value
							// becomes "null".
							if(status == 200 && info != null) {
								String openid = (String) info.get("openid");
								String nickname = (String) info.get("nickname");// 昵称
								String headUrl = (String) info.get("headimgurl");
								Integer sex = (Integer) info.get("sex");// 性别
								String province = (String) info.get("province");// 省
								String city = (String) info.get("city");// 市

								// The way value 1 is sent for the WEIXIN path; the QQ path sends
								// 2.
								loginSuccess(1,openid, nickname, headUrl, ""+sex, province, city);
							}else {
								Trace.e("登录失败"+status);
								loadingDialog.dismiss();
							}
						}
					});
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Trace.e("授权取消。");
					loadingDialog.dismiss();
				}
			});
		}
	}
	
	public void loginForQQ(Context mContext){
		boolean isInstall = mController.getConfig().getSsoHandler(5658).isClientInstalled();
		if (!isInstall) {
			showToast("请先安装QQ");
		} else {
			
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener(){ 
				@Override
				public void onStart(SHARE_MEDIA platform) {
					Trace.e("授权开始...");
				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Trace.e("授权错误。");
					loadingDialog.dismiss();
					finish();
				}

				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					Trace.e("授权成功。");
					// For QQ the openid is read from the OAuth result bundle, not the profile map.
					// It is captured as final so the inner listener can use it.
					final String openid = value.getString("openid");

					mController.getPlatformInfo(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
							Trace.e("登录安图生...");
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							if(status == 200 && info != null) {
								String nickname = (String) info.get("screen_name");// 昵称
								String headUrl = (String) info.get("profile_image_url");
								String gender = (String) info.get("gender");
								String sex = "";// 性别
								// Maps the gender text to the code sent to the server: 男 gives "1"
								// and 女 gives "2". Any other value, or null, leaves an empty
								// string.
								if (gender != null) {
									if ("男".equals(gender)) {
										sex = "1";
									} else if ("女".equals(gender)) {
										sex = "2";
									}
								}
								String province = (String) info.get("province");// 省
								String city = (String) info.get("city");// 市

								loginSuccess(2,openid, nickname, headUrl, sex, province, city);
							}else {
								Trace.e("登录失败" + status);
								// Unlike the WEIXIN path, a failed profile fetch here closes the
								// screen, and finish dismisses the dialog.
								finish();
							}
						}
					});
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Trace.e("授权取消");
					loadingDialog.dismiss();
				}

			});
		}
	}
	/**
	 * Dismisses any dialog still showing when the screen closes, so it does not outlive the
	 * activity.
	 */
	@Override
	public void finish() {
		super.finish();
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * When openid is empty, no request is sent and only the dialog is closed. Otherwise the
	 * profile fields are put into a JSON body and sent through RequestHelper.getRequest with 10. A
	 * JSONException is only printed, so the request would go out with whatever fields were already
	 * added.
	 */
	public void loginSuccess(final int loginWay,String openid,String nickname,String headUrl,String sex,
			String province,String city){
		if(!StringUtils.isEmpty(openid)) {
			JSONObject json = new JSONObject();
			try {
				json.put("way", loginWay);
				json.put("openid", openid);
				json.put("name", nickname);
				json.put("sex", sex);
				json.put("head", headUrl);
				json.put("province", province);
				json.put("city", city);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			Request request = RequestHelper.getRequest(10, json);
			request.setCallback(new AtsJsonCallback<User>() {
				@Override
				public void onSuccess(User result) {
					loadingDialog.dismiss();
					// The IM layer is initialised only when RongManager reports it is not yet
					// initialised.
					if(!RongManager.isInit()){
						IMManager.init(BaseLoginActivity.this.getApplicationContext());
					}
					// User info is saved, the crypt keys are set and the cache is filled before
					// BindPhoneActivity starts. That screen reads
					// MyPubCache.getInstance().getUser() when it sets up its views.
					PrefInfoUtil.setUserInfo(BaseLoginActivity.this, result.toString());
					CryptManager.init(result.getKey(),result.getPwd());
					MyPubCache.getInstance().setCurrentUser(result);
					Intent mIntent = new Intent(BaseLoginActivity.this,BindPhoneActivity.class);
					mIntent.putExtra("BIND_TEL", result.getTel());
					startActivity(mIntent);
					finish();
				}

				@Override
				public void onFailure(AppException e) {
					// On failure the dialog closes but the screen stays open, so the user can try
					// again.
					loadingDialog.dismiss();
					Trace.e("+++++++++++++++" + e.getMessage());
				}
			});
			RequestManager.getInstance().performRequest(request);
		} else if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
