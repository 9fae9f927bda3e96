/*
 * Hosts a LocalPicFragment in the activity layout and lets that fragment take over the back key.
 * While the fragment's flag is set, back resets the fragment's title, hides its select-all and
 * count views, shows its progress bar and clears all selections, instead of closing the activity.
 */
package com.ray.antush.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.ray.antush.R;
import com.ray.antush.photo.fragment.LocalPicFragment;

public class PicEncrptyActivity extends EncryptBaseActivity {
	private LocalPicFragment localPicFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picencrpty);

		localPicFragment = new LocalPicFragment();
		FragmentManager fragmentManager = getFragmentManager(); // 获取FragmentManager来管理Fragment
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();// 开启一个事务
		fragmentTransaction.add(R.id.localpic_fragment, localPicFragment)
				.commit();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 返回键执行
	 */
	@Override
	public void onBackPressed() {

		// Reaches straight into the fragment's public views, so it depends on them having been
		// created, which happens after the transaction from onCreate has run.
		if (localPicFragment.flag) {
			localPicFragment.titleTxt.setText(getResources().getString(
					R.string.localablum));// 标题
			localPicFragment.choose_all.setVisibility(View.INVISIBLE);// 全选按钮
			localPicFragment.number_tv.setVisibility(View.GONE);
			localPicFragment.progressBar.setVisibility(View.VISIBLE);// 进度条
			localPicFragment.initTitleView();
			localPicFragment.checkAll(false);
		} else {
			super.onBackPressed();
		}

	}



}
