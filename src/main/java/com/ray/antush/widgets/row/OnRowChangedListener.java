/*
 * A callback for a row event; ProfileRowView passes it the clicked child view's id.
 */
package com.ray.antush.widgets.row;

public interface OnRowChangedListener {
	public void onRowChanged(int rowIndex);
}
