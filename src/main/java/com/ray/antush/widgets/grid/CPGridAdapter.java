/*
 * An abstract source of cells for a grid. Subclasses report an item count and build the item
 * views, the edit views and the per-mode updates, while blank placeholders come from getEmptyView.
 */
package com.ray.antush.widgets.grid;

import android.content.Context;
import android.view.View;

public abstract class CPGridAdapter<T> {

	protected Context mContext;

	public CPGridAdapter(Context context) {
		this.mContext = context;
	}

	public abstract int size();

	public abstract T getItemObject(int position);

	public abstract View getItemView(boolean deleteable, int position);

	public Context getContext() {
		return mContext;
	}

	/**
	 * A plain View with no content, used to pad out the last row of the grid.
	 */
	public View getEmptyView() {
		View v = new View(getContext());
		return v;
	}

	public abstract View getEditView(int flag);

	public abstract void onModeChanged(boolean deleteable, int position, View cell);
}
