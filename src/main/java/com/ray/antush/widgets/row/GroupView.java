/*
 * Builds a vertical list of row views from a group descriptor's list, choosing each row view class
 * by the descriptor's runtime type and drawing a one-pixel divider between consecutive rows.
 * initializeData only stores the list and the listener, so the no-argument notifyDataChanged must
 * follow to create the rows. Each call to it adds rows without removing old ones. The keyed
 * overloads then update a single row, found by its view id.
 */
package com.ray.antush.widgets.row;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ray.antush.R;

import java.util.ArrayList;

public class GroupView extends LinearLayout {

	private Context context;
	
	private int padding;
	@SuppressWarnings("unused")
	private int padding_vertical;
	private float density;
	
	private ArrayList<BaseRowDescriptor> descriptors;
	
	private OnRowChangedListener listener;
	@SuppressWarnings("unused")
	private String title;
	
	public GroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
	}
	
	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}
	
	public GroupView(Context context) {
		super(context);
		initializeView(context);
	}
	
	private void initializeView(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(android.R.color.transparent);
        density = context.getResources().getDisplayMetrics().density;
        // The padding is 10dp converted to pixels, for example 20 px at density 2.
        padding = (int) (10 * density);
        padding_vertical = padding;
	}
	
	public void initializeData(GroupDescriptor descriptor, OnRowChangedListener listener) {
		this.descriptors = descriptor.descriptors;
		this.title = descriptor.title;
		this.listener = listener;
	}
	
	public void notifyDataChanged() {
		// An empty or null list hides the whole group instead of adding rows.
		if (descriptors != null && descriptors.size() > 0) {
			// Of these params, only leftMargin is used: it is copied to each divider as that
			// divider's inset.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = (int) (10 * density);
			int line_color = getResources().getColor(R.color.line_color);
			
			for (int i = 0; i < descriptors.size(); i++) {
				BaseRowDescriptor descriptor = descriptors.get(i);
				BaseRowView row;
				if (descriptor instanceof NormalRowDescriptor) {
					row = new NormalRowView(context);
				} else if(descriptor instanceof ToggleRowDescriptor) {
					row = new ToggleRowView(context);
				} else if(descriptor instanceof OneRowDescriptor) {
					row = new OneRowView(context);
				} else if(descriptor instanceof ButtonRowDescriptor) {
					row = new ButtonRowView(context);
				} else if(descriptor instanceof ProfileRowDescriptor) {
					row = new ProfileRowView(context);	
				} else if(descriptor instanceof HeaderRowDescriptor) {
					// A header row zeroes the divider inset for the rest of this pass. It also
					// zeroes the row padding for all later rows, including those from later calls,
					// because padding is a field.
					params.leftMargin = 0;
					padding = 0;
					row = new HeaderRowView(context);	
				} else if(descriptor instanceof FriendRowDescriptor) {
					// A friend row zeroes only the divider inset, which then stays 0 for the rest
					// of this pass.
					params.leftMargin = 0;
					row = new FriendRowView(context);	
				} else {
					throw new IllegalArgumentException("you forget to initialize the right RowView with "+descriptor.getClass().getSimpleName());
				}
				
				// The keyed overloads find rows with findViewById, so a row can be reached only if
				// its view sets its id from rowId, as ProfileRowView does for positive ids.
				row.setTag(descriptor.rowId);
				row.notifyDataChanged(descriptor);
				row.setOnRowChangedListener(listener);
				row.setPadding(padding, padding, padding, padding);
				addView(row);
				
				// Dividers go between rows only, so n rows get n-1 lines.
				if(i != descriptors.size()-1) {
					View line = new View(context);
					line.setBackgroundColor(line_color);
					LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
					lineParams.leftMargin = params.leftMargin;
					addView(line, lineParams);
				}
			}
			setBackgroundColor(Color.WHITE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void notifyDataChanged(int rowId, String content) {
		// rowId must match the view id of a row already built.
		BaseRowView row = (BaseRowView) findViewById(rowId);
		row.notifyDataChanged(content);
	}
	
	public void notifyDataChanged(int rowId, BaseRowDescriptor descriptor) {
		BaseRowView row = (BaseRowView) findViewById(rowId);
		row.notifyDataChanged(descriptor);
	}
}
