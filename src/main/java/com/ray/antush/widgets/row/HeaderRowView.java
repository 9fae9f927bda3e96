/*
 * Lays out a 64dp avatar with a 15dp margin on every side, then a name that takes the remaining
 * width, and fills both from a HeaderRowDescriptor. When iconResUrl is null or empty it shows the
 * bundled ic_default_image_round drawable. Otherwise the Universal Image Loader singleton loads
 * the URL into the avatar with Constants.defaultRoundOptions. No click listener is set, so this
 * row never calls the listener.
 */
package com.ray.antush.widgets.row;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;

/**
 * Top row of a profile: the avatar (default round image when there is no URL) and the name.
 */
public class HeaderRowView extends BaseRowView {

	private HeaderRowDescriptor descriptor;
	private ImageView mIconImg;
	private TextView mLabel;

	public HeaderRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}

	public HeaderRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}

	public HeaderRowView(Context context) {
		super(context);
		initializeView();
	}

	private void initializeView() {
		// Builds its own layout instead of setUpHorizontalRow, so it has no 48dp minimum height;
		// its height follows the avatar instead: 64 + 15 + 15 = 94dp.
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.WHITE);
		mIconImg = new ImageView(getContext());
		LayoutParams iconParams = new LayoutParams(dp(64), dp(64));
		iconParams.setMargins(dp(15), dp(15), dp(15), dp(15));
		addView(mIconImg, iconParams);
		mLabel = new TextView(getContext());
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mLabel.setTextColor(Color.BLACK);
		// Zero width with weight 1 gives the name all the space left after the avatar and its
		// margins.
		addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public void notifyDataChanged(String newInfo) {
		mLabel.setText(newInfo);
		if (descriptor != null) {
			// Keeps the bound descriptor's label in step, so a later rebind shows the new name.
			descriptor.label = newInfo;
		}
	}

	@Override
	public void notifyDataChanged(BaseRowDescriptor baseDescriptor) {
		this.descriptor = (HeaderRowDescriptor) baseDescriptor;
		if (descriptor == null) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		// TextUtils.isEmpty treats null and "" alike, so both fall back to the bundled image.
		if (TextUtils.isEmpty(descriptor.iconResUrl)) {
			mIconImg.setImageResource(R.drawable.ic_default_image_round);
		} else {
			ImageLoader.getInstance().displayImage(descriptor.iconResUrl, mIconImg, Constants.defaultRoundOptions);
		}
		mLabel.setText(descriptor.label);
	}
}
