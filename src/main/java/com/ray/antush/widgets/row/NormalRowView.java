/*
 * Shows an icon, a label and, only when hasAction is set, the "more" mark. Only in that case is
 * the row tappable, and a tap reports its rowId. Each rebind turns the click listener on or off
 * again, so one view can switch between tappable and plain. showIcon hides the icon when iconResId
 * is zero or negative.
 */
package com.ray.antush.widgets.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icon and label; with hasAction it shows the "more" mark and reports taps.
 */
public class NormalRowView extends BaseRowView implements View.OnClickListener {

	private NormalRowDescriptor descriptor;
	private ImageView mIconImg;
	private TextView mLabel;
	private TextView mAction;

	public NormalRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}

	public NormalRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}

	public NormalRowView(Context context) {
		super(context);
		initializeView();
	}

	private void initializeView() {
		setUpHorizontalRow();
		mIconImg = addIconView();
		mLabel = addLabelView();
		mAction = addActionView();
	}

	@Override
	public void notifyDataChanged(String newInfo) {
		mLabel.setText(newInfo);
		if (descriptor != null) {
			descriptor.label = newInfo;
		}
	}

	@Override
	public void notifyDataChanged(BaseRowDescriptor baseDescriptor) {
		// A null descriptor hides the row. A descriptor of another kind throws ClassCastException.
		this.descriptor = (NormalRowDescriptor) baseDescriptor;
		if (descriptor == null) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		showIcon(mIconImg, descriptor.iconResId);
		mLabel.setText(descriptor.label);
		if (descriptor.hasAction) {
			mAction.setVisibility(VISIBLE);
			// Setting a click listener also makes the view clickable again after an earlier rebind
			// without an action.
			setOnClickListener(this);
		} else {
			mAction.setVisibility(GONE);
			setOnClickListener(null);
			// Removing the listener leaves the view clickable, so the row would still take touches
			// and show press feedback; this turns that off.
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
