/*
 * A header row descriptor carrying a label, an icon URL and an icon id that is fixed at
 * construction.
 */
package com.ray.antush.widgets.row;

public class HeaderRowDescriptor extends BaseRowDescriptor {

	private final int iconId;
	public String iconResUrl;
	public String label;
	
	public HeaderRowDescriptor(int rowId, int iconId, String iconResUrl, String label) {
		super(rowId);
		this.iconId = iconId;
		this.iconResUrl = iconResUrl;
		this.label = label;
	}
}
