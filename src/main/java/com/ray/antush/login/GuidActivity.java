/*
 * Shows a full-screen pager of three GuidFragment pages, the last of which has register and login
 * buttons. Those buttons start screens for a result, and onActivityResult here then ends the
 * guide, first opening LoginActivity when Constants.isFirt is false.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.view.WindowManager;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BasePageActivity;
import com.ray.antush.core.BasePageFragment;

/**
 * 启动页
 */
public class GuidActivity extends BasePageActivity {

	@Override
	protected void setUpContentView() {
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guid);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
	}

	@Override
	protected void setUpData() {
		adapter.notifyDataSetChanged();

	}

	@Override
	protected BasePageFragment getFragmentAtIndex(final int index) {
		return GuidFragment.newInstance(index);
	}

	@Override
	protected int getFragmentCount() {
		return 3;
	}

	@Override
	public void onPageSelected(final int index) {
		super.onPageSelected(index);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// LoginActivity.setUpData sets isFirt to true, so after a login screen this only closes;
		// otherwise LoginActivity is started first.
		if (!Constants.isFirt) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until isFirt is true.
		if (Constants.isFirt) {
			super.onBackPressed();
		}
	}

}
