package com.ray.antush.widgets.row;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icon, label and a switch. A tap on the row or the switch flips it and reports the rowId once;
 * notifyDataChanged sets the state without reporting.
 */
public class ToggleRowView extends BaseRowView implements View.OnClickListener {

	private ToggleRowDescriptor descriptor;
	private ImageView mIconImg;
	private TextView mLabel;
	private SwitchCompat mToggle;

	public ToggleRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}

	public ToggleRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}

	public ToggleRowView(Context context) {
		super(context);
		initializeView();
	}

	private void initializeView() {
		setUpHorizontalRow();
		mIconImg = addIconView();
		mLabel = addLabelView();
		mToggle = new SwitchCompat(getContext());
		addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mToggle.setOnClickListener(this);
		setOnClickListener(this);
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
		this.descriptor = (ToggleRowDescriptor) baseDescriptor;
		if (descriptor == null) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		showIcon(mIconImg, descriptor.iconResId);
		mLabel.setText(descriptor.label);
		mToggle.setChecked(descriptor.isChecked);
		mToggle.setEnabled(descriptor.enable);
		setEnabled(descriptor.enable);
	}

	@Override
	public void onClick(View v) {
		if (descriptor == null || !descriptor.enable) {
			return;
		}
		// The switch flips itself when tapped; a tap on the row flips it here.
		if (v != mToggle) {
			mToggle.setChecked(!mToggle.isChecked());
		}
		descriptor.isChecked = mToggle.isChecked();
		if (listener != null) {
			listener.onRowChanged(descriptor.rowId);
		}
	}
}
