/*
 * A row descriptor holding a label, an icon resource and an action flag. Its constructors fill
 * different subsets, and omitted fields keep the Java defaults of 0 or false.
 */
package com.ray.antush.widgets.row;

public class NormalRowDescriptor extends BaseRowDescriptor {
	
	public String label;
	public int iconResId;
	public boolean hasAction;
	
	/**
	 * This form uses row id -1 and no action.
	 */
	public NormalRowDescriptor(int iconResId, String label) {
		super(-1);
		this.iconResId = iconResId;
		this.label = label;
		this.hasAction = false;
	}
	
	public NormalRowDescriptor(int rowIndex, int iconResId, String label) {
		super(rowIndex);
		this.iconResId = iconResId;
		this.label = label;
	}
	
	public NormalRowDescriptor(int rowIndex, String label, boolean hasAction) {
		super(rowIndex);
		this.label = label;
		this.hasAction = hasAction;
	}
	
	public NormalRowDescriptor(int rowIndex, int iconResId, String label, boolean hasAction) {
		super(rowIndex);
		this.iconResId = iconResId;
		this.label = label;
		this.hasAction = hasAction;
	}
}
