/*
 * A grid cell view that inflates an image-and-label layout with two overlay icons, then switches
 * which overlay shows based on position, a deletable flag and a flag value. Only the one-argument
 * constructor inflates the layout. The other two leave the public view fields null, so changeMode
 * must only be called on cells built from a context alone.
 */
package com.ray.antush.widgets.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.R;

public class CPCellView extends RelativeLayout {

	public ImageView mPullListItemImg;
	public TextView mPullListItemLabel;
	public ImageView group_admin_iv;
	public ImageView group_delete_iv;

	public CPCellView(Context context) {
		super(context);
		initializeView(context);
	}

	public CPCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CPCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	private void initializeView(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates into this view itself, so the layout's children become children of this cell
		// and the lookups below find them.
		inflater.inflate(R.layout.widget_grid_cell_item, this);
		setBackgroundResource(R.drawable.click_item_bg);
		mPullListItemImg = ((ImageView) findViewById(R.id.mPullListItemImg));
		mPullListItemLabel = ((TextView) findViewById(R.id.mPullListItemLabel));
		group_admin_iv = (ImageView) findViewById(R.id.group_admin_iv);
		group_delete_iv = (ImageView) findViewById(R.id.group_delete_iv);
	}

	/**
	 * In deletable mode, position 0 shows the admin icon and every other position shows the delete
	 * icon. Otherwise the admin icon shows only at position 0 when flag is 1, so position 0 with
	 * flag 0 hides both icons.
	 */
	public void changeMode(int position, boolean deletable, int flag) {
		if (deletable) {
			if (position == 0) {
				group_admin_iv.setVisibility(View.VISIBLE);
				group_delete_iv.setVisibility(View.INVISIBLE);
			} else {
				group_admin_iv.setVisibility(View.INVISIBLE);
				group_delete_iv.setVisibility(View.VISIBLE);
			}
		} else {
			if (position == 0 && flag == 1) {
				group_admin_iv.setVisibility(View.VISIBLE);
			} else {
				group_admin_iv.setVisibility(View.INVISIBLE);
			}
			group_delete_iv.setVisibility(View.INVISIBLE);
			// Only the non-deletable branch makes the image visible again; the deletable branch
			// leaves the image's visibility as it was.
			mPullListItemImg.setVisibility(View.VISIBLE);
		}
	}

}
