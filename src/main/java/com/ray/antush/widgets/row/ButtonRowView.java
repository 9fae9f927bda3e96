/*
 * Builds a row whose red label fills its width, centred, and passes the bound descriptor's rowId
 * to the listener when the row is tapped. A tap reports nothing until
 * notifyDataChanged(BaseRowDescriptor) has bound a descriptor. Once one is bound,
 * notifyDataChanged(String) also writes the new text into its label field, so a later rebuild from
 * that descriptor keeps it.
 */
package com.ray.antush.widgets.row;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A row that acts as a button: its label centred; a tap reports the rowId.
 */
public class ButtonRowView extends BaseRowView implements View.OnClickListener {

	private ButtonRowDescriptor descriptor;
	private TextView mLabel;

	public ButtonRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}

	public ButtonRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}

	public ButtonRowView(Context context) {
		super(context);
		initializeView();
	}

	private void initializeView() {
		setUpHorizontalRow();
		setGravity(Gravity.CENTER);
		mLabel = new TextView(getContext());
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mLabel.setTextColor(Color.RED);
		mLabel.setGravity(Gravity.CENTER);
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The whole row is the tap target, registered once for the view's life and never removed,
		// unlike the rows whose taps depend on hasAction.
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
		// A descriptor of another kind throws ClassCastException here, while null casts fine and
		// hides the row.
		this.descriptor = (ButtonRowDescriptor) baseDescriptor;
		if (descriptor == null) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		mLabel.setText(descriptor.label);
	}

	@Override
	public void onClick(View v) {
		// Both checks are needed: a tap before binding or before a listener is set is dropped.
		if (listener != null && descriptor != null) {
			listener.onRowChanged(descriptor.rowId);
		}
	}
}
