/*
 * A row descriptor holding a label, a detail label, an icon resource and an action flag, which
 * GroupView renders as a OneRowView. Its four constructors fill different subsets and leave the
 * other fields at 0 or false.
 */
package com.ray.antush.widgets.row;

public class OneRowDescriptor extends BaseRowDescriptor {
	
	public String label;
	public String detailLabel;
	public int iconResId;
	public boolean hasAction;
	
	/**
	 * This form uses row id -1 and no action.
	 */
	public OneRowDescriptor(int iconResId, String label, String detailLabel) {
		super(-1);
		this.iconResId = iconResId;
		this.label = label;
		this.hasAction = false;
		this.detailLabel = detailLabel;
	}
	
	public OneRowDescriptor(int rowIndex, int iconResId, String label, String detailLabel) {
		super(rowIndex);
		this.iconResId = iconResId;
		this.label = label;
		this.detailLabel = detailLabel;
	}
	
	/**
	 * No icon is given here, so iconResId stays 0.
	 */
	public OneRowDescriptor(int rowIndex, String label, String detailLabel, boolean hasAction) {
		super(rowIndex);
		this.label = label;
		this.hasAction = hasAction;
		this.detailLabel = detailLabel;
	}
	
	public OneRowDescriptor(int rowIndex, int iconResId, String label, String detailLabel, boolean hasAction) {
		super(rowIndex);
		this.iconResId = iconResId;
		this.label = label;
		this.hasAction = hasAction;
		this.detailLabel = detailLabel;
	}
}
