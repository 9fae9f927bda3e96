/*
 * Records a new gesture by asking for it twice. The first draw is held in firstPwd; a matching
 * second draw stores its Utils.md5 digest, and a mismatch clears firstPwd so the user starts over.
 * With intentFlag 0, setUpData also fetches the user's settings and the first pages of friends. A
 * match in that mode saves the hash on the MyPubCache user, sets app status 1 and opens
 * HomeActivity. With a non-zero Constant.INTENT_FLAG extra, those fetches are skipped, and the
 * hash goes to MyLocalInfo before EncryptActivity opens.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.ListModel;
import com.ray.antush.model.UserSet;
import com.ray.antush.service.MyService;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;
import com.tencent.open.utils.ThreadManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手势密码
 */
public class GestureSetActivity extends BaseGestureActivity {

	private ImageView mHeadImage;

	/**
	 * First drawn pattern awaiting confirmation; null or empty means the next draw counts as the
	 * first.
	 */
	private String firstPwd;
	/**
	 * Set only when intentFlag is 0; both server requests send it as uid.
	 */
	private String uid;
	/** Version B's register (3009) or third-party bind (3008): the gesture is B's user's. */
	private int intentFlag;

	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_gesture_set);
	}

	@Override
	protected void setUpData() {
		intentFlag = getIntent().getIntExtra(Constant.INTENT_FLAG, 0);
		// Any non-zero flag skips uid, initSys and both server loads.
		if (intentFlag != 0) {
			return; // B's user: B's main screen sets up its session
		}
		uid = MyPubCache.getInstance().getUser().getUserId();
		initSys();
		fetchUserSetList();
		// loadFriend is started from a ThreadManager background thread, while fetchUserSetList is
		// queued directly.
		ThreadManager.executeOnSubThread(new Runnable() {
			@Override
			public void run() {
				loadFriend(1);
			}
		});
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		mHeadImage = (ImageView) findViewById(R.id.mHeadImage);
		// The avatar comes from the MyPubCache user even when intentFlag is non-zero.
		ImageLoader.getInstance().displayImage(MyPubCache.getInstance().getUser().getHeadUrl(), mHeadImage,Constants.defaultRoundOptions);
	}

	@Override
	protected void checkIfNeedVerifyGesture() {
		//当前是要设置手势密码，无需验证手势密码
	}

	@Override
	public void onComplete(String password) {
		// TextUtils.isEmpty treats both the initial null and the "" reset as no first draw.
		if (TextUtils.isEmpty(firstPwd)) {
			firstPwd = password;
			mHintText.setText(getResources().getString(R.string.mDrawGesturePwdSetAgain));
			mLocusPwdView.clearPattern();
		} else {
			// A mismatch returns to the first step, so the user must draw both times again.
			if (!password.equals(firstPwd)) {
				mHintText.setText(getResources().getString(R.string.mDrawGesturePwdSetFirst));
				mErrorText.setText(getResources().getString(R.string.mGestureErrorMsg));
				mLocusPwdView.clearPattern();
				firstPwd = "";
			} else if (intentFlag != 0) {
				MyLocalInfo.isLoginSuccess = true;
				MyLocalInfo.backgroundTime = System.currentTimeMillis();
				MyLocalInfo.updateGesturePwd(this, MyLocalInfo.getUserInfo(this).getuId(), Utils.md5(password));
				startActivity(new Intent(this, EncryptActivity.class));
				// Only INTENT_FROM_LOGIN starts MyService with SERVICE_CHECK_LINKMAN; any other
				// non-zero flag instead closes the login and register activities.
				if (intentFlag == Constant.INTENT_FROM_LOGIN) {
					startService(new Intent(this, MyService.class).putExtra(Constant.SERVICE_FLAG, Constant.SERVICE_CHECK_LINKMAN));
				} else {
					MyLocalInfo.finishLoginsAndRegistsActivity(this);
				}
				finish();
			} else {
				// The digest is set on the cached user before it is written to preferences, so the
				// saved string is written after the hash is in place.
				MyPubCache.getInstance().getUser().setGesturePwd(Utils.md5(password));
				//持久化用户信息
				PrefInfoUtil.setUserInfo(this, MyPubCache.getInstance().getUser().toString());
				//登录成功修改app状态
				AppStatusTracker.getInstance().setAppStatus(1);
				startActivity(new Intent(this, HomeActivity.class));
				finish();
			}
		}
	}

	private void loadFriend(final int pageNum) {
		// Requests contacts 100 per page as type 25. postRequest saves each non-empty page through
		// CtsInfoDAO before onSuccess decides whether to fetch the next page.
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("isNew", 0);
			json.put("pageno", pageNum);
			json.put("pagesize", 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = RequestHelper.getRequest(25, json);
		request.setCallback(new AtsJsonCallback<ListModel<CtsInfo>>() {
			@Override
			public void onSuccess(ListModel<CtsInfo> result) {
				if (result != null && result.getList() != null) {
					// Paging stops after page 4: the call with pageNum 3 requests page 4, and page
					// 4's callback does not recurse because 4 > 3. With 6 total pages, pages 1 to
					// 4 load and the load-friend status is never set to true.
					if (result.getCurPage() < result.getTotalPage()) {
						if(pageNum<=3) {
							loadFriend(pageNum + 1);
						}
					} else {
						// The status becomes true only when the last page arrives or the response
						// has no list.
						PrefInfoUtil.setLoadFriendStatus(GestureSetActivity.this, true);
					}
				} else {
					Trace.d("没有数据");
					PrefInfoUtil.setLoadFriendStatus(GestureSetActivity.this, true);
				}
			}

			@Override
			public void onFailure(AppException e) {
				// A failure only logs; the load-friend status is left unchanged.
				Trace.e("load friend fail " + e.getMessage());
			}

			@Override
			public ListModel<CtsInfo> postRequest(ListModel<CtsInfo> ctsInfoListModel) {
				if (ctsInfoListModel == null) {
					return null;
				} else {
					ArrayList<CtsInfo> list = ctsInfoListModel.getList();
					if (list != null && list.size() > 0) {
						CtsInfoDAO.getInstance().batchSaveOrUpdate(list);
					}
					return super.postRequest(ctsInfoListModel);
				}
			}
		});
		// Both requests are tagged with this activity's toString value.
		request.setTag(this.toString());
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * 获取用户设置并保存到本地
	 */
	private void fetchUserSetList() {
		// Requests type 20 settings for uid. postRequest writes each entry into preferences, while
		// onSuccess does nothing.
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = RequestHelper.getRequest(20, json);
		request.setCallback(new AtsJsonCallback<ListModel<UserSet>>() {
			@Override
			public void onSuccess(ListModel<UserSet> result) {
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("load friend fail " + e.getMessage());
			}

			@Override
			public ListModel<UserSet> postRequest(ListModel<UserSet> listModel) {
				if (listModel == null) {
					return null;
				} else {
					ArrayList<UserSet> list = listModel.getList();
					if (list != null && list.size() > 0) {
						for (UserSet userSet : list) {
							// Setup type 0 is stored as a boolean that is true only for "1" ("1"
							// gives true, "0" gives false); any other type, including null, stores
							// the raw string under the same setup name.
							if(userSet.getSetupType()!=null&&userSet.getSetupType()==0) {
								PrefInfoUtil.setValue(GestureSetActivity.this, userSet.getSetupName(), "1".equals(userSet.getSetupValue()) ? true : false);
							}else {
								PrefInfoUtil.setValue(GestureSetActivity.this, userSet.getSetupName(), userSet.getSetupValue());
							}
						}
					}
					return super.postRequest(listModel);
				}
			}
		});
		request.setTag(this.toString());
		RequestManager.getInstance().performRequest(request);
	}
}
