/*
 * Shows one contact's profile as grouped rows in a ContainerView and acts on taps of those rows.
 * setUpData fills the shared ctsInfo field from the intent (sources 1 and 3) or from the current
 * user's cache or the local contact store (source 2). When that leaves it null, it asks the server
 * instead, and showDetail builds the rows from ctsInfo. onRowChanged dispatches taps by row id to
 * a rename dialog, a chat screen, or server calls that delete or invite the contact. On success
 * those calls update ctsInfo, the local stores or the IM client. Leaving by back or navigation
 * hands the nickname back to the caller.
 */
package com.ray.antush.contacts;

import android.content.Intent;
import android.text.TextUtils;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.ConversationDao;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.AtsHelperChatActivity;
import com.ray.antush.im.PrivateChatActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.PinyinUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.dialog.CommonDialog;
import com.ray.antush.widgets.dialog.SetNameDialog;
import com.ray.antush.widgets.row.BaseRowDescriptor;
import com.ray.antush.widgets.row.ButtonRowDescriptor;
import com.ray.antush.widgets.row.ContainerView;
import com.ray.antush.widgets.row.FriendRowDescriptor;
import com.ray.antush.widgets.row.FriendRowView;
import com.ray.antush.widgets.row.GroupDescriptor;
import com.ray.antush.widgets.row.HeaderRowDescriptor;
import com.ray.antush.widgets.row.OnRowChangedListener;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailActivity extends BaseActivity implements OnRowChangedListener {
	/**
	 * Contact being shown; null until loaded, and every row action reads it.
	 */
	private CtsInfo ctsInfo;
	private ContainerView mFriendDetailContainer;
	private String targetId;
	/**
	 * Taken from "intent_flag": it decides where ctsInfo comes from, is forwarded to the chat
	 * screen, and when it is 3 a successful delete opens HomeActivity before finishing.
	 */
	private int friendSource;//来源

	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_friend_detail, R.string.mFriendDetailTitle, 1);
	}

	@Override
	protected void setUpView() {
		mFriendDetailContainer = (ContainerView) findViewById(R.id.mFriendDetailContainer);
	}

	@Override
	protected void setUpData() {
		// Without the extra the default 1 applies, so the serialized CtsInfo extra is read.
		friendSource = getIntent().getIntExtra("intent_flag", 1);
		targetId = getIntent().getStringExtra("key_chat_target_id");
		// Any source other than 1, 2 or 3 leaves ctsInfo null, which forces the server fetch
		// below.
		switch (friendSource) {
		case 1:
		case 3:
			ctsInfo = (CtsInfo) getIntent().getSerializableExtra("key_cts_info");
			break;
		case 2:
			fetchUserInfo();
			break;
		}

		// Covers source 2 when the local lookup yields no contact, and sources 1 and 3 when the
		// intent carried none.
		if (ctsInfo == null) {
			fetchFromServer();
		} else {
			showDetail();
		}
	}

	/**
	 * 显示详情
	 */
	private void showDetail() {
		// Does nothing while no contact is loaded.
		if (ctsInfo != null) {
			ArrayList<GroupDescriptor> mContainerDescriptors = new ArrayList<GroupDescriptor>();

			ArrayList<BaseRowDescriptor> mProfileRowDescriptors = new ArrayList<BaseRowDescriptor>();
			HeaderRowDescriptor mProfileDescriptor = new HeaderRowDescriptor(R.string.mAntushId, R.id.mWidgetRowIconImg,
					ctsInfo.getHeadUrl(), ctsInfo.getUserName());
			mProfileRowDescriptors.add(mProfileDescriptor);
			GroupDescriptor mProfileGroupDescriptor = new GroupDescriptor(mProfileRowDescriptors);
			mContainerDescriptors.add(mProfileGroupDescriptor);

			ArrayList<BaseRowDescriptor> mDetailRowDescriptors = new ArrayList<BaseRowDescriptor>();
			// Row ids are string resource ids; onRowChanged switches on them, and modifyNickName
			// finds the nickname row by the same id used as a view tag.
			if ("1".equals(ctsInfo.getStatus())) {
				FriendRowDescriptor mNickNameRowDescriptor = new FriendRowDescriptor(R.string.mNickNameLabel,
						getString(R.string.mNickNameLabel), ctsInfo.getNickName(), true);
				mDetailRowDescriptors.add(mNickNameRowDescriptor);
			}

			String sex = ctsInfo.getSex();
			// Maps the stored code to a label: "1" gives mSexMan, "2" gives mSexWoman, and
			// anything else, null included, gives mSexUnkown.
			if ("1".equals(sex)) {
				sex = getString(R.string.mSexMan);
			} else if ("2".equals(sex)) {
				sex = getString(R.string.mSexWoman);
			} else {
				sex = getString(R.string.mSexUnkown);
			}
			FriendRowDescriptor mSexRowDescriptor = new FriendRowDescriptor(R.string.mSexLabel,
					getString(R.string.mSexLabel), sex, false);
			mDetailRowDescriptors.add(mSexRowDescriptor);

			FriendRowDescriptor mAaNoRowDescriptor = new FriendRowDescriptor(R.string.mAaNoLabel,
					getString(R.string.mAaNoLabel), ctsInfo.getAaNo(), false);
			mDetailRowDescriptors.add(mAaNoRowDescriptor);

			// Action rows are omitted for the logged-in user's own profile; fetchUserInfo builds
			// that profile with the user's own guid, so this test excludes it.
			if (!MyPubCache.getInstance().getGuid().equals(ctsInfo.getGuid())) {// 不是自己
				if ("1".equals(ctsInfo.getStatus())) {
					// The TARGET_ID_ANTUSHENG contact gets a chat row but no delete row.
					if (!Constants.TARGET_ID_ANTUSHENG.equals(ctsInfo.getGuid())) {// 不是安吞生
						ButtonRowDescriptor mDeleteRowDescriptor = new ButtonRowDescriptor(R.string.mDeleteLabel,
								getString(R.string.mDeleteLabel));
						mDetailRowDescriptors.add(mDeleteRowDescriptor);
					}
					
					ButtonRowDescriptor mChatRowDescriptor = new ButtonRowDescriptor(R.string.mChatLabel,
							getString(R.string.mChatLabel));
					mDetailRowDescriptors.add(mChatRowDescriptor);
				} else {
					FriendRowDescriptor mRelationRowDescriptor = new FriendRowDescriptor(R.string.mRelationLabel,
							getString(R.string.mRelationLabel), getString(R.string.mStrangerLabel), false);
					mDetailRowDescriptors.add(mRelationRowDescriptor);

					ButtonRowDescriptor mDeleteRowDescriptor = new ButtonRowDescriptor(R.string.mAddFriendLabel,
							getString(R.string.mAddFriendLabel));
					mDetailRowDescriptors.add(mDeleteRowDescriptor);
				}
			}

			GroupDescriptor mDetailGroupDescriptor = new GroupDescriptor(mDetailRowDescriptors);
			mContainerDescriptors.add(mDetailGroupDescriptor);

			// Passing this activity registers it as the row listener, so taps arrive in
			// onRowChanged.
			mFriendDetailContainer.initializeData(mContainerDescriptors, this);
			mFriendDetailContainer.notifyDataChanged();
		}

	}

	/**
	 * 根据targetId去查询用户的其他信息
	 */
	private void fetchUserInfo() {
		// Viewing oneself: the contact is assembled from the cached user with status "0", which
		// also hides the nickname row.
		if (MyPubCache.getInstance().getGuid().equals(targetId)) {
			ctsInfo = new CtsInfo();
			ctsInfo.setHeadUrl(MyPubCache.getInstance().getUser().getHeadUrl());
			ctsInfo.setUserName(MyPubCache.getInstance().getUser().getUserName());
			ctsInfo.setAaNo(MyPubCache.getInstance().getUser().getAaNo());
			ctsInfo.setSex(MyPubCache.getInstance().getUser().getSex());
			ctsInfo.setGuid(MyPubCache.getInstance().getGuid());
			ctsInfo.setStatus("0");// 0:陌生人
		} else {
			// Otherwise the contact comes from the local store, looked up by current user id and
			// target id.
			ctsInfo = CtsInfoDAO.getInstance().fetchInfoByTargetId(MyPubCache.getInstance().getUserId(), targetId);
		}
	}

	/**
	 * 根据targetId从logic去获取信息
	 */
	private void fetchFromServer() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUserId());
			json.put("targetId", targetId);
			json.put("type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request is tagged with this activity's toString, the same tag every request here
		// uses.
		Request request = RequestHelper.getRequest(30, json);
		request.setCallback(new AtsJsonCallback<CtsInfo>() {

			@Override
			public void onSuccess(CtsInfo result) {
				// The server result replaces ctsInfo, is rendered, and is then saved through
				// CtsInfoDAO.
				ctsInfo = result;
				showDetail();
				CtsInfoDAO.getInstance().addOrUpdate(result);
			}

			@Override
			public void onFailure(AppException e) {
				// Failure is only logged, so the screen stays without rows.
				Trace.e("+++++++++++++++" + e.getMessage());
			}
		});
		request.setTag(this.toString());
		RequestManager.getInstance().performRequest(request);
	}

	@Override
	public void onRowChanged(int rowId) {
		Intent mIntent;
		switch (rowId) {
		case R.string.mNickNameLabel:
			Trace.d("备注");
			// The dialog is seeded with the current nickname; ok sends the new one to
			// modifyNickName, and cancel does nothing.
			SetNameDialog dialog = new SetNameDialog(this, "修改昵称", ctsInfo.getNickName(), "请输入昵称");
			dialog.setNameListener(new SetNameDialog.OnSetNameDialogBtnClick() {
				
				@Override
				public void ok(String nickname) {
					modifyNickName(nickname);
				}
				
				@Override
				public void cancle() {
				}
			});
			dialog.show();
			break;
		case R.string.mChatLabel:
			// The screen is chosen by the intent's targetId, while the id passed on is ctsInfo's
			// guid.
			if (Constants.TARGET_ID_ANTUSHENG.equals(targetId)) {
				mIntent = new Intent(this, AtsHelperChatActivity.class);
			} else {
				mIntent = new Intent(this, PrivateChatActivity.class);
			}
			mIntent.putExtra("key_chat_target_id", ctsInfo.getGuid());
			mIntent.putExtra("intent_flag", friendSource);
			// The chat title uses the nickname unless it is blank; a nickname of "  " falls back
			// to the user name.
			mIntent.putExtra("key_chat_target_name",
					StringUtils.isBlank(ctsInfo.getNickName()) ? ctsInfo.getUserName() : ctsInfo.getNickName());
			startActivity(mIntent);
			break;
		case R.string.mDeleteLabel:
			Trace.d("删除");
			// The delete request is sent only after the user confirms.
			new CommonDialog(this, "解除好友关系", "确认要解除吗？", new CommonDialog.OnDialogBtnClick() {

				@Override
				public void confirmClick() {
					deleteFriend();
				}

				@Override
				public void cancelClick() {

				}
			}).show();
			break;
		case R.string.mAddFriendLabel:
			addFriendByAano();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 修改昵称
	 */
	private void modifyNickName(final String nickname) {
		// The server call sends friendId, so this guard only requires a loaded contact.
		if (ctsInfo == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUserId());
			json.put("friendId", ctsInfo.getFriendId());
			json.put("nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Request request = RequestHelper.getRequest(23, json);
		request.setCallback(new AtsJsonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// After the server accepts, the sort key is recomputed as pinyin of the screen
				// name so the contact sorts by its new name, and the result is stored locally.
				ctsInfo.setNickName(nickname);
				ctsInfo.setSortKey(PinyinUtil.getPingYin(ctsInfo.getScreenName()));
				CtsInfoDAO.getInstance().addOrUpdate(ctsInfo);
				
				// Only the nickname row is redrawn, by looking it up by its tag, rather than
				// rebuilding the whole container.
				FriendRowView row = (FriendRowView) mFriendDetailContainer.findViewWithTag(R.string.mNickNameLabel);
				FriendRowDescriptor mNickNameRowDescriptor = new FriendRowDescriptor(R.string.mNickNameLabel,
						getString(R.string.mNickNameLabel), ctsInfo.getNickName(), true);
				row.notifyDataChanged(mNickNameRowDescriptor);
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("+++++++++++++++" + e.getMessage());
			}
		});
		request.setTag(FriendDetailActivity.this.toString());
		RequestManager.getInstance().performRequest(request);
	}
	

	/**
	 * 删除好友
	 */
	private void deleteFriend() {
		if (ctsInfo == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUserId());
			json.put("friendId", ctsInfo.getFriendId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Request request = RequestHelper.getRequest(24, json);
		request.setCallback(new AtsJsonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				 // On success the contact, its stored conversations and the IM private
				 // conversation are removed, then the guid is blacklisted in the IM client.
				 CtsInfoDAO.getInstance().delete(ctsInfo);
				 ConversationDao.getInstance().deleteByGuid(MyPubCache.getInstance().getUserId(), ctsInfo.getGuid());
				 IMManager.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, ctsInfo.getGuid());
				 
				 IMManager.getInstance().addBlackList(ctsInfo.getGuid(), new RongIMClient.OperationCallback() {
					
					@Override
		            public void onSuccess() {
						// The blacklist outcome is only logged and does not affect the flow.
						Trace.d("addToBlacklist success");
		            }

		            @Override
		            public void onError(RongIMClient.ErrorCode errorCode) {
		            	Trace.d("addToBlacklist fail");
		            }
				});
				 
				 // Source 3 opens HomeActivity first; every source then finishes this screen.
				 if(friendSource == 3){
					 startActivity(new Intent(FriendDetailActivity.this, HomeActivity.class));
				 }
				 finish();
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("+++++++++++++++" + e.getMessage());
			}
		});
		request.setTag(FriendDetailActivity.this.toString());
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * 根据aano加好友
	 */
	private void addFriendByAano() {
		// An invitation needs a non-empty AaNo, which is sent in the "tel" field.
		if (ctsInfo == null || TextUtils.isEmpty(ctsInfo.getAaNo())) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUserId());
			json.put("tel", ctsInfo.getAaNo());
			json.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Request request = RequestHelper.getRequest(21, json);
		request.setCallback(new AtsJsonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				showToast("发送邀请成功");
				// Sending an invitation takes the guid off the IM blacklist, reversing what
				// deleteFriend added; the result is only logged.
				IMManager.getInstance().removeFromBlacklist(ctsInfo.getGuid(), new RongIMClient.OperationCallback() {
					
					@Override
		            public void onSuccess() {
		            	Trace.d("removeFromBlacklist success");
		            }

		            @Override
		            public void onError(RongIMClient.ErrorCode errorCode) {
		            	Trace.d("removeFromBlacklist error");
		            }
				});
				Intent mIntent = new Intent(FriendDetailActivity.this, HomeActivity.class);
				// HomeActivity is opened with home action 5 and this screen is closed.
				mIntent.putExtra("key_home_action", 5);
				startActivity(mIntent);
				finish();
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("+++++++++++++++" + e.getMessage());
			}
		});
		request.setTag(FriendDetailActivity.this.toString());
		RequestManager.getInstance().performRequest(request);
	}

	@Override
	public void onBackPressed() {
		// super is not called; setResultData sets the result and finishes instead.
		setResultData();
	}

	@Override
	protected void onNavigationBtnClicked() {
		setResultData();
	}

	/**
	 * 设置返回值
	 */
	private void setResultData() {
		Intent intent = new Intent();
		// The nickname extra is added only when a contact is loaded; otherwise RESULT_OK comes
		// back with an empty intent.
		if (ctsInfo != null) {
			intent.putExtra("nickname", ctsInfo.getNickName());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

}
