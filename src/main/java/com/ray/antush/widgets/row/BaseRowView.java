package com.ray.antush.widgets.row;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a GroupView, built from its descriptor. Rows report taps through the
 * OnRowChangedListener with their rowId (ProfileRowView with the tapped child's id).
 */
public abstract class BaseRowView extends LinearLayout {

	protected OnRowChangedListener listener;

	public BaseRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseRowView(Context context) {
		super(context);
	}

	public void setOnRowChangedListener(OnRowChangedListener listener) {
		this.listener = listener;
	}

	/** Replaces the row's main text. */
	public abstract void notifyDataChanged(String newInfo);

	/** Rebuilds the row from a descriptor of its own kind. */
	public abstract void notifyDataChanged(BaseRowDescriptor descriptor);

	protected int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Horizontal row: icon, label (weight 1), then whatever the subclass adds. */
	protected void setUpHorizontalRow() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(dp(48));
		setBackgroundColor(Color.WHITE);
	}

	protected ImageView addIconView() {
		ImageView icon = new ImageView(getContext());
		LayoutParams params = new LayoutParams(dp(24), dp(24));
		params.rightMargin = dp(10);
		addView(icon, params);
		icon.setVisibility(GONE);
		return icon;
	}

	protected TextView addLabelView() {
		TextView label = new TextView(getContext());
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setTextColor(Color.BLACK);
		label.setSingleLine();
		addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return label;
	}

	protected TextView addDetailView() {
		TextView detail = new TextView(getContext());
		detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		detail.setTextColor(Color.GRAY);
		detail.setSingleLine();
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = dp(8);
		addView(detail, params);
		return detail;
	}

	/** The "more" mark at the end of rows that can be tapped. */
	protected TextView addActionView() {
		TextView action = new TextView(getContext());
		action.setText("\u203A");
		action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		action.setTextColor(Color.LTGRAY);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = dp(8);
		addView(action, params);
		action.setVisibility(GONE);
		return action;
	}

	protected static void showIcon(ImageView icon, int iconResId) {
		if (iconResId > 0) {
			icon.setImageResource(iconResId);
			icon.setVisibility(VISIBLE);
		} else {
			icon.setVisibility(GONE);
		}
	}
}
