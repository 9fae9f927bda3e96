/*
 * Builds the account security settings list and routes row taps. setUpData reads the cached user
 * and the gesture-track preference, puts the rows into two groups and hands them to the container
 * with this activity as listener. Taps come back through onRowChanged with the row's id. Each row
 * id is the string resource of its own label, so one constant both names the row and selects its
 * switch case. Most rows open another screen; the toggle flips a stored preference, and logout
 * asks for confirmation first.
 */
package com.ray.antush.profile;

import android.content.Intent;

import com.ray.antush.R;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.model.User;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.core.util.StringUtils;
import com.ray.antush.widgets.dialog.CommonDialog;
import com.ray.antush.widgets.row.BaseRowDescriptor;
import com.ray.antush.widgets.row.ButtonRowDescriptor;
import com.ray.antush.widgets.row.ContainerView;
import com.ray.antush.widgets.row.GroupDescriptor;
import com.ray.antush.widgets.row.NormalRowDescriptor;
import com.ray.antush.widgets.row.OnRowChangedListener;
import com.ray.antush.widgets.row.OneRowDescriptor;
import com.ray.antush.widgets.row.ToggleRowDescriptor;

import java.util.ArrayList;

/**
 * 账号安全设置
 *
 */
public class AccountSafeActivity extends BaseActivity implements OnRowChangedListener {

	private ContainerView mAccountSafeContainer;

	private User user;
	/**
	 * Local copy of the track preference. It is read once in setUpData and flipped by
	 * onTrackChanged on each toggle event.
	 */
	private boolean isShowTrack;

	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_account_safe, R.string.mAccountSafe,1);
	}

	@Override
	protected void setUpView() {
		mAccountSafeContainer = (ContainerView) findViewById(R.id.mAccountSafeContainer);

	}

	@Override
	protected void setUpData() {
		user = MyPubCache.getInstance().getUser();

		ArrayList<GroupDescriptor> groups = new ArrayList<GroupDescriptor>();
		ArrayList<BaseRowDescriptor> rows = new ArrayList<BaseRowDescriptor>();

		isShowTrack = PrefInfoUtil.isShowGestureLockTrack(getApplicationContext());

		// 修改密码和修改手机号，即绑定新的手机号
		rows.add(new NormalRowDescriptor(R.string.mModifyPassword,
				getString(R.string.mModifyPassword), true));
		String phone = user.getTel();
		// When the phone number is blank, the row shows a not-bound label instead.
		if (StringUtils.isBlank(phone)) {
			phone = getString(R.string.mPhoneNotBinded);
		}
		rows.add(new OneRowDescriptor(R.string.mRebindPhone,
				getString(R.string.mRebindPhone), phone, true));
		
		GroupDescriptor topGroup = new GroupDescriptor(rows);
		groups.add(topGroup);

		// Reassigning rather than clearing leaves the list that topGroup was built from untouched.
		rows = new ArrayList<BaseRowDescriptor>();
		rows.add(new NormalRowDescriptor(R.string.mChangeGestureLock,
				getString(R.string.mChangeGestureLock), true));
		rows.add(new ToggleRowDescriptor(R.string.mShowGestureLockTrack,
				getString(R.string.mShowGestureLockTrack),isShowTrack));
		rows.add(new ButtonRowDescriptor(R.string.mLogout, getString(R.string.mLogout)));

		GroupDescriptor bottomGroup = new GroupDescriptor(rows);
		groups.add(bottomGroup);
		// The container gets this activity as its listener, which is how row taps reach
		// onRowChanged.
		mAccountSafeContainer.initializeData(groups, this);
		mAccountSafeContainer.notifyDataChanged();
	}

	@Override
	public void onRowChanged(int rowId) {
		switch (rowId) {
		
		case R.string.mModifyPassword:// 修改密码
			Intent modifyPasswordIntent=new Intent(this, ModifyPasswordActivity.class);
			startActivity(modifyPasswordIntent);
			break;
		case R.string.mRebindPhone:// 重新绑定手机号码
			Intent modifyBindPhoneIntent=new Intent(this, ModifyBindPhoneActivity.class);
			startActivity(modifyBindPhoneIntent);
			break;
		case R.string.mChangeGestureLock:// 修改手势密码
			Intent intent = new Intent(this, ModifyGestureActivity.class);
			startActivity(intent);
			break;
		case R.string.mShowGestureLockTrack:// 显示手势密码轨迹
			onTrackChanged();
			break;
		case R.string.mLogout:// 退出登录
			CommonDialog commonDialog = new CommonDialog(this, "确认", "确定退出吗", new CommonDialog.OnDialogBtnClick() {
                
                @Override
                public void confirmClick() {
                    Intent intent = new Intent(AccountSafeActivity.this, HomeActivity.class);
                    // The home screen receives key_home_action set to 1 from this logout path.
                    // This screen then finishes so it doesn't stay on the back stack.
                    intent.putExtra("key_home_action", 1);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void cancelClick() {

                }
            });
            commonDialog.show();
			break;
		}
	}
	

	/**
	 * Flips the local flag and saves it. The toggle row's own state is never read back, so each
	 * toggle event counts as exactly one flip.
	 */
	private void onTrackChanged() {
		isShowTrack = !isShowTrack;
		PrefInfoUtil.showGestureLockTrack(this, isShowTrack);
	}
	
}
