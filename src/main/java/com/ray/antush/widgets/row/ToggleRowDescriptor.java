/*
 * A row descriptor for a toggle row, holding a label, an icon resource, a checked state and an
 * enable flag that defaults to true. Its six constructors fill different subsets, and omitted
 * fields keep false, 0 or, for enable, true.
 */
package com.ray.antush.widgets.row;

public class ToggleRowDescriptor extends BaseRowDescriptor {

	public String label;
	public int iconResId;
	public boolean isChecked;
	public boolean enable = true;
	
	public ToggleRowDescriptor(int rowIndex, int iconResId, String label) {
		super(rowIndex);
		this.iconResId = iconResId;
		this.label = label;
	}
	
	public ToggleRowDescriptor(int rowIndex, int iconResId, String label, boolean enable) {
		super(rowIndex);
		this.iconResId = iconResId;
		this.label = label;
		this.enable = enable;
	}
	
	public ToggleRowDescriptor(int rowIndex, int iconResId, String label, boolean isChecked, boolean enable) {
		super(rowIndex);
		this.iconResId = iconResId;
		this.label = label;
		this.isChecked = isChecked;
		this.enable = enable;
	}

	/**
	 * The label comes before the icon in this form, unlike the other forms that take an icon.
	 */
	public ToggleRowDescriptor(int rowIndex, String label, int iconResId, boolean isChecked) {
		super(rowIndex);
		this.label = label;
		this.isChecked = isChecked;
		this.iconResId = iconResId;
	}

	/**
	 * No icon is given here, so iconResId stays 0 and enable stays true.
	 */
	public ToggleRowDescriptor(int rowIndex, String label, boolean isChecked) {
		super(rowIndex);
		this.label = label;
		this.isChecked = isChecked;
	}
	
	public ToggleRowDescriptor(int rowIndex, String label, boolean isChecked, boolean enable) {
		super(rowIndex);
		this.label = label;
		this.isChecked = isChecked;
		this.enable = enable;
	}
}
