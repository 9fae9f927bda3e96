package com.ray.antush.widgets.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A friend detail line: label and value (e.g. nickname, sex, number); with hasAction it shows the
 * "more" mark and reports taps.
 */
public class FriendRowView extends BaseRowView implements View.OnClickListener {

	private FriendRowDescriptor descriptor;
	private ImageView mIconImg;
	private TextView mLabel;
	private TextView mDetailLabel;
	private TextView mAction;

	public FriendRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}

	public FriendRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}

	public FriendRowView(Context context) {
		super(context);
		initializeView();
	}

	private void initializeView() {
		setUpHorizontalRow();
		mIconImg = addIconView();
		mLabel = addLabelView();
		mDetailLabel = addDetailView();
		mAction = addActionView();
	}

	/** Replaces the detail value. */
	@Override
	public void notifyDataChanged(String newInfo) {
		mDetailLabel.setText(newInfo);
		if (descriptor != null) {
			descriptor.detailLabel = newInfo;
		}
	}

	@Override
	public void notifyDataChanged(BaseRowDescriptor baseDescriptor) {
		this.descriptor = (FriendRowDescriptor) baseDescriptor;
		if (descriptor == null) {
			setVisibility(GONE);
			return;
		}
		showIcon(mIconImg, descriptor.iconResId);
		mLabel.setText(descriptor.label);
		mDetailLabel.setText(descriptor.detailLabel);
		if (descriptor.hasAction) {
			mAction.setVisibility(VISIBLE);
			setOnClickListener(this);
		} else {
			mAction.setVisibility(GONE);
			setOnClickListener(null);
			setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null && descriptor != null) {
			listener.onRowChanged(descriptor.rowId);
		}
	}
}
