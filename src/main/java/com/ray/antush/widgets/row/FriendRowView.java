package com.ray.antush.widgets.row;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A friend detail line: label and value (e.g. nickname, sex, number); with hasAction it shows the
 * "more" mark and reports taps. Laid out and shown as a OneRowView.
 */
public class FriendRowView extends OneRowView {

	private FriendRowDescriptor descriptor;

	public FriendRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FriendRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendRowView(Context context) {
		super(context);
	}

	/** Replaces the detail value. */
	@Override
	public void notifyDataChanged(String newInfo) {
		super.notifyDataChanged(newInfo);
		if (descriptor != null) {
			descriptor.detailLabel = newInfo;
		}
	}

	@Override
	public void notifyDataChanged(BaseRowDescriptor baseDescriptor) {
		this.descriptor = (FriendRowDescriptor) baseDescriptor;
		if (descriptor != null) {
			setVisibility(VISIBLE);
			bind(descriptor.iconResId, descriptor.label, descriptor.detailLabel, descriptor.hasAction);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	protected BaseRowDescriptor boundDescriptor() {
		return descriptor;
	}
}
