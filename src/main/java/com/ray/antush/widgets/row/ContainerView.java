package com.ray.antush.widgets.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A column of GroupViews, one per GroupDescriptor, with a gap between groups. Rows carry their
 * rowId as tag, so findViewWithTag(rowId) finds a row.
 */
public class ContainerView extends LinearLayout {

	private ArrayList<GroupDescriptor> groupDescriptors;
	private OnRowChangedListener listener;

	public ContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public ContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public ContainerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Only stores the data; notifyDataChanged() builds the groups.
	 */
	public void initializeData(ArrayList<GroupDescriptor> groupDescriptors, OnRowChangedListener listener) {
		this.groupDescriptors = groupDescriptors;
		this.listener = listener;
	}

	/**
	 * Rebuilds every group from the stored descriptors.
	 */
	public void notifyDataChanged() {
		removeAllViews();
		if (groupDescriptors == null) {
			return;
		}
		int gap = (int) (15 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < groupDescriptors.size(); i++) {
			GroupView group = new GroupView(getContext());
			group.initializeData(groupDescriptors.get(i), listener);
			group.notifyDataChanged();
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = gap;
			addView(group, params);
		}
	}
}
