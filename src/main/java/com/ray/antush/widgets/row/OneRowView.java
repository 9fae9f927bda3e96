package com.ray.antush.widgets.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icon, label and a detail value on the right; with hasAction it shows the "more" mark and
 * reports taps.
 */
public class OneRowView extends BaseRowView implements View.OnClickListener {

	private OneRowDescriptor descriptor;
	private ImageView mIconImg;
	private TextView mLabel;
	private TextView mDetailLabel;
	private TextView mAction;

	public OneRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}

	public OneRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}

	public OneRowView(Context context) {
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
		this.descriptor = (OneRowDescriptor) baseDescriptor;
		if (descriptor != null) {
			setVisibility(VISIBLE);
			bind(descriptor.iconResId, descriptor.label, descriptor.detailLabel, descriptor.hasAction);
		} else {
			setVisibility(GONE);
		}
	}

	/** Shows one row's values; FriendRowView binds its own descriptor through this too. */
	protected void bind(int iconResId, String label, String detailLabel, boolean hasAction) {
		showIcon(mIconImg, iconResId);
		mLabel.setText(label);
		mDetailLabel.setText(detailLabel);
		if (hasAction) {
			mAction.setVisibility(VISIBLE);
			setOnClickListener(this);
		} else {
			mAction.setVisibility(GONE);
			setOnClickListener(null);
			setClickable(false);
		}
	}

	/** The descriptor shown, whose row id a tap reports. */
	protected BaseRowDescriptor boundDescriptor() {
		return descriptor;
	}

	@Override
	public void onClick(View v) {
		BaseRowDescriptor shown = boundDescriptor();
		if (listener != null && shown != null) {
			listener.onRowChanged(shown.rowId);
		}
	}
}
