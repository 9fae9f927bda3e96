/*
 * Lays out adapter views as a vertical stack of horizontal rows, giving every cell an equal
 * weighted share of the row. reload builds the cells from the adapter's size, adding one trailing
 * edit cell in add mode or two in add-delete mode, fills the last row with empty views and wires
 * clicks to the listener. The isDelete flag is shared between the click handlers and changeMode,
 * which updates the existing children in place without rebuilding them. setMode must be called
 * before setGridAdapter or notifyDataSetChanged for the mode to affect the built cells.
 */
package com.ray.antush.widgets.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ray.antush.R;

public class CPGridView extends LinearLayout {

    public static final int ACTION_SHOW = 0;
    public static final int ACTION_ADD = 1;// 可增加，不可删除
    public static final int ACTION_ADD_DELETE = 2;// 可增加，可删除
    private static final int DEFAULT_COLUMN_COUNT = 4;
    /**
     * A column count of 0 read from the attributes means auto-fit, which calculateColumnCount
     * replaces with 4.
     */
    private static final int AUTO_FIT = 0;

    private int mColumnCount;
    private int vSpacing;
    private int hSpacing;
    private CPGridAdapter mAdapter;
    private int rowCount;

    private int dataCount;//数据源的数量

	private int mode = ACTION_SHOW;

	/**
	 * 当前是否处于删除状态
	 */
	protected boolean isDelete;

	private int totalCount;// 包括增加和减少按钮在内的总数;

	private OnGridClickListener listener;

	public CPGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Without attributes, the column count becomes 4 and both spacings stay 0. With attributes, a
	 * spacing that is not set falls back to the def_grid_padding dimension.
	 */
	private void init(AttributeSet attrs) {
		int padding = getResources().getDimensionPixelSize(
				R.dimen.def_grid_padding);
		if (attrs != null) {
			TypedArray attrArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.CPGridView);
			// styleable indices: 0 = column count, 1 = horizontal spacing, 2 = vertical spacing
			mColumnCount = attrArray.getInt(0,
					DEFAULT_COLUMN_COUNT);
			hSpacing = attrArray.getDimensionPixelSize(
					1, padding);
			vSpacing = attrArray.getDimensionPixelSize(
					2, padding);
			attrArray.recycle();
		}
		calculateColumnCount();
		// Top and bottom padding equal the vertical spacing, and rows after the first add that
		// same spacing as a top margin.
		setPadding(0, vSpacing, 0, vSpacing);
		setOrientation(LinearLayout.VERTICAL);
	}

	private void calculateColumnCount() {
		if (mColumnCount == AUTO_FIT) {
			mColumnCount = DEFAULT_COLUMN_COUNT;
		}
	}

	public void setGridAdapter(CPGridAdapter gridAdapter) {
		mAdapter = gridAdapter;
		reload();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private void reload() {
		// With no adapter, the existing children stay as they are. An empty adapter clears the
		// rows and still builds the edit cells of the current mode.
		if (mAdapter == null) {
			return;
		}
		removeAllViews();
		dataCount = mAdapter.size();
		totalCount = dataCount;
		if (mode == ACTION_ADD)
			totalCount++;
		else if (mode == ACTION_ADD_DELETE)
			totalCount += 2;
		// The row count is the ceiling of totalCount divided by the column count. For example, 5
		// items in add-delete mode give 7 cells, and with 4 columns 7/4 is 1 with a remainder, so
		// there are 2 rows.
		rowCount = totalCount / mColumnCount;
		if (totalCount % mColumnCount > 0) {
			rowCount++;
		}

		for (int i = 0; i < rowCount; i++) {
			LinearLayout rowContainer = generateRowContainer(i != 0);
			for (int j = 0; j < mColumnCount; j++) {
				// Cells are numbered row by row, so with 4 columns the cell in row 1, column 2 has
				// index 6.
				final int curIndex = mColumnCount * i + j;
				View view = null;
				if (curIndex < dataCount) {
					final int position = curIndex;
					view = mAdapter.getItemView(isDelete, curIndex);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View paramView) {
							// The listener and isDelete are read when the cell is clicked, not
							// when it is built. The listener must therefore be set before the
							// first click, but it may be set after reload.
							listener.onGridClick(isDelete, position);
						}
					});
				} else {
					// Cells past the data but before totalCount are edit cells, and editIndex
					// counts back from the end. In add-delete mode with 5 items, index 5 gets 2
					// and adds, while index 6 gets 1 and toggles delete mode. In add mode the
					// single edit cell always requests getEditView(2).
					if (dataCount < totalCount && curIndex < totalCount) {
						final int editIndex = totalCount - curIndex;
						if (mode == ACTION_ADD) {
							view = mAdapter.getEditView(2);
						} else {
							view = mAdapter.getEditView(editIndex);
						}
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View paramView) {
								if (mode == ACTION_ADD_DELETE && editIndex == 1) {
									isDelete = !isDelete;
									changeMode(isDelete);
								} else {
									listener.onAddBtnClick();
								}
							}
						});

						// Edit cells start hidden when the grid is rebuilt while it is already in
						// delete mode.
						if (isDelete) {
							view.setVisibility(View.GONE);
						} else {
							view.setVisibility(View.VISIBLE);
						}
					} else {
						view = mAdapter.getEmptyView();//返回空view占位置，使得ui规整
					}
				}
				if (view != null) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
							.getLayoutParams();
					// A width of 0 with weight 1, inside a row whose weight sum equals the column
					// count, gives each cell exactly one column's width.
					if (layoutParams == null) {
						layoutParams = new LinearLayout.LayoutParams(0,
								LayoutParams.WRAP_CONTENT, 1);
					} else {
						layoutParams.width = 0;
						layoutParams.weight = 1;
					}

					// Only cells after the first in a row get a left margin, so the spacing falls
					// between cells and not at the row edges.
					if (j != 0) {
						layoutParams.leftMargin = hSpacing;
					}
					view.setLayoutParams(layoutParams);
					rowContainer.addView(view);
				}
			}
			addView(rowContainer);
		}
	}

	/**
	 * FIXME 直接修改子节点的属性，而没有刷新数据，这不科学
	 * 
	 * @param isEdit
	 */
	public void changeMode(boolean isEdit) {
		// Walks the rows that reload built and recomputes each child's row-major index. Data cells
		// are passed to the adapter's onModeChanged. Every other cell, edit cells and placeholders
		// alike, is hidden in delete mode and shown otherwise.
		isDelete = isEdit;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout rowView = (LinearLayout) getChildAt(i);
			int l0 = rowView.getChildCount();
			for (int j = 0; j < l0; j++) {
				View childView = rowView.getChildAt(j);
				// This index matches reload's numbering only while each row holds exactly
				// mColumnCount children, as reload's placeholders ensure.
				int position = mColumnCount * i + j;
				if (position < dataCount) {
					mAdapter.onModeChanged(isEdit, position, childView);
				} else {
					if (isEdit) {
						childView.setVisibility(View.GONE);
					} else {
						childView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private LinearLayout generateRowContainer(boolean addSpacing) {
		LinearLayout rowContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowContainer.setLayoutParams(params);
		// The first row gets no top margin because the grid's own top padding already provides
		// that spacing.
		if (addSpacing) {
			params.topMargin = vSpacing;
		}
		// A weight sum equal to the column count keeps a cell one column wide even in a row where
		// few cells are filled.
		rowContainer.setWeightSum(mColumnCount);
		rowContainer.setOrientation(LinearLayout.HORIZONTAL);
		return rowContainer;
	}

	/**
	 * Rebuilds every row from the adapter using the current mode and delete state.
	 */
	public void notifyDataSetChanged() {
		reload();
	}

	public void setOnGridClickListener(OnGridClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Item clicks report the delete state and the position; clicks on the add cell call
	 * onAddBtnClick.
	 */
	public interface OnGridClickListener {

		void onGridClick(boolean deleteable, int position);

		void onAddBtnClick();
	}
}
