/*
 * Base screen for drawing a gesture pattern. setUpView binds the hint, error and pattern views,
 * registers this class as the pattern listener, and hides the drawn track unless the stored
 * preference says to show it. A finished pattern of more than three cells is turned into a string
 * and passed to the subclass's onComplete. A shorter pattern shows an error and is cleared.
 * Subclasses call showErrorPattern to show a wrong pattern, and the display resets after
 * dismissTime.
 */
package com.ray.antush.login;

import android.os.Handler;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.widgets.gesturepwd.LockPatternUtils;
import com.ray.antush.widgets.gesturepwd.LockPatternView;

import java.util.List;

public abstract class BaseGestureActivity extends BaseActivity implements
		LockPatternView.OnPatternListener {
	private Handler mHandler = new Handler();
	protected boolean isShowLine;

	protected TextView mHintText;
	protected TextView mErrorText;
	protected LockPatternView mLocusPwdView;

	/**
	 * Delay in milliseconds before showErrorPattern clears its message and the pattern. Subclasses
	 * may change it.
	 */
	protected int dismissTime = 500;

	@Override
	protected void setUpView() {
		mHintText = (TextView) findViewById(R.id.mHintText);
		mErrorText = (TextView) findViewById(R.id.mErrorText);

		mLocusPwdView = (LockPatternView) findViewById(R.id.mLocusPwdView);
		mLocusPwdView.setOnPatternListener(this);
		isShowLine = PrefInfoUtil.isShowGestureLockTrack(this);
		mLocusPwdView.setInStealthMode(!isShowLine);
	}

	@Override
	protected void checkIfNeedVerifyGesture(){}

	@Override
	public void onPatternStart() {
		mErrorText.setText("");
	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Three cells or fewer is too short. For example, a 3-cell swipe shows the error and is
		// cleared without calling onComplete, while a 4-cell swipe is converted and passed on.
		if (pattern.size() <= 3) {
			mErrorText.setText(R.string.mErrorText_text);
			mLocusPwdView.clearPattern();
		} else {
			String password = LockPatternUtils.patternToString(pattern);
			onComplete(password);
		}
	}
	
	public abstract void onComplete(String password);

	public void showErrorPattern(String errorMsg){
		mErrorText.setText(errorMsg);
		mLocusPwdView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mErrorText.setText("");
				mLocusPwdView.clearPattern();
			}
		}, dismissTime);
	}
}
