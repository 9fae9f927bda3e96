/*
 * A row descriptor that adds a button label to the base row id.
 */
package com.ray.antush.widgets.row;

public class ButtonRowDescriptor extends BaseRowDescriptor {

	public String label;

	public ButtonRowDescriptor(int rowId, String label) {
		super(rowId);
		this.label = label;
	}
}
