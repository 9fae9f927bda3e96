/*
 * Looks up the emoji drawables by name and shows them in a seven-column grid, followed by a delete
 * cell. initializeView runs from every constructor: it walks 1 to the default group's count and
 * keeps each name whose drawable id resolves, in two parallel lists. The adapter and the click
 * handler both map positions the same way: below names.size() a position is an emoji, and the one
 * past the end is delete. Clicks before initializeData has supplied a listener are dropped.
 */
package com.ray.antush.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The emoji panel under the chat editor: a grid of the bundled normal emoji (drawables
 * emoji_001 .. emoji_NNN of EmoGroup.getDefault) with a delete key at the end. Clicks go to the
 * OnEmoClickListener given to initializeData.
 */
public class EmoView extends FrameLayout
{
	private static final int COLUMNS = 7;

	private OnEmoClickListener listener;

	/**
	 * Parallel to resIds: index i in both lists describes the same emoji.
	 */
	private final ArrayList<String> names = new ArrayList<String>();

	private final ArrayList<Integer> resIds = new ArrayList<Integer>();

	public EmoView(Context context)
	{
		super(context);
		initializeView();
	}

	public EmoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeView();
	}

	public EmoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeView();
	}

	public void initializeData(OnEmoClickListener listener)
	{
		this.listener = listener;
	}

	private void initializeView()
	{
		EmoGroup group = EmoGroup.getDefault();
		String pkg = getContext().getPackageName();
		// Emoji missing from the resources are left out.
		for (int i = 1; i <= group.count; i++)
		{
			// %03d pads to three digits, so 7 gives "emoji_007"; 1000 would give "emoji_1000".
			String name = String.format("emoji_%03d", i);
			// getIdentifier returns 0 when no drawable of that name exists, which is why the list
			// can be shorter than group.count.
			int resId = getResources().getIdentifier(name, "drawable", pkg);
			if (resId != 0)
			{
				names.add(name);
				resIds.add(resId);
			}
		}
		// Row height of 40 dp, shared by every cell the adapter builds.
		final int cell = (int) (40 * getResources().getDisplayMetrics().density);
		GridView grid = new GridView(getContext());
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				// One more than the emoji found, for the delete cell; if none resolve, the grid
				// shows only delete.
				return names.size() + 1;
			}

			@Override
			public Object getItem(int position)
			{
				return position < names.size() ? names.get(position) : null;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled ImageView is reused; its layout, padding and image are all set again
				// below.
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Padding is a sixth of the cell on each side, so a 120 px cell leaves an 80 px
				// image area.
				int pad = cell / 6;
				image.setPadding(pad, pad, pad, pad);
				if (position < names.size())
				{
					image.setImageResource(resIds.get(position));
					image.setContentDescription(names.get(position));
				}
				else
				{
					image.setImageResource(android.R.drawable.ic_input_delete);
					image.setContentDescription("delete");
				}
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (listener == null)
				{
					return;
				}
				if (position < names.size())
				{
					// Positions match the adapter, so names and resIds at this index describe the
					// tapped emoji.
					listener.onNormalEmoClick(names.get(position), resIds.get(position));
				}
				else
				{
					listener.onDeleteButtonClick();
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
