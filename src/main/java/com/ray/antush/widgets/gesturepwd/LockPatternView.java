/*
 * Turns one finger's path over a 3x3 grid into an ordered list of cells, and draws that path. Each
 * LocusPoint holds a dot's centre, which onSizeChanged recomputes, and its state, which the touch
 * and display-mode code set. A down clears the grid and hit-tests the touch. Each move hit-tests
 * every batched point in order and adds unchosen cells through addCell, which first inserts any
 * cell jumped over. The up hands a copy of the pattern to the listener. onDraw joins the chosen
 * centres in order, adds a segment to the finger while drawing, and sizes and colours each dot by
 * its state.
 */
package com.ray.antush.widgets.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a gesture pattern with one finger. Cells passed over
 * between two chosen cells are chosen too. In stealth mode the path and the chosen dots are not
 * shown. The listener hears the start, every added cell, the finished pattern and clears.
 */
public class LockPatternView extends View {

	public enum DisplayMode {
		/** The pattern drawn as it is. */
		Correct,
		/** The pattern shown as wrong (red). */
		Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * One dot of the grid, row and column 0-2.
	 */
	public static final class Cell {
		/**
		 * One shared instance per grid position, so Cell.of always returns the same object;
		 * pattern.contains therefore matches by identity, since Cell doesn't override equals.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			// Example: Cell.of(3, 0) throws rather than indexing past the array.
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("row and column must be 0-2");
			}
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/** 0-8, row by row from the top left. */
		public int getIndex() {
			return row * 3 + column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_CHECKED = 0xFF8A63D2;
	private static final int COLOR_WRONG = 0xFFE53935;

	/**
	 * Indexed [row][column], like Cell, so a cell finds its dot as
	 * points[cell.getRow()][cell.getColumn()].
	 */
	private final LocusPoint[][] points = new LocusPoint[3][3];
	/**
	 * Each cell enters at most once, because every add is guarded by isChosen or follows a clear,
	 * so nine is the most it holds.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<>(9);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inStealthMode;
	private boolean inProgress;
	/**
	 * -1 means there is no finger position to draw to; onDraw checks touchX before drawing the
	 * trailing segment.
	 */
	private float touchX = -1;
	private float touchY = -1;
	private float cellSize;
	private float dotRadius;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				LocusPoint point = new LocusPoint();
				point.index = i * 3 + j;
				points[i][j] = point;
			}
		}
		float density = context.getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		dotPaint.setStyle(Paint.Style.FILL);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		this.displayMode = mode;
		// Only chosen cells take the new state; unchosen dots stay normal.
		int state = mode == DisplayMode.Wrong ? LocusPoint.STATE_CHECK_ERROR : LocusPoint.STATE_CHECK;
		for (Cell cell : pattern) {
			points[cell.getRow()][cell.getColumn()].state = state;
		}
		invalidate();
	}

	/** The cells chosen so far (a copy). */
	private List<Cell> getPattern() {
		// A snapshot, so listeners can keep it while later moves change the live list.
		return Collections.unmodifiableList(new ArrayList<>(pattern));
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				points[i][j].state = LocusPoint.STATE_NORMAL;
			}
		}
		// Clearing also drops a Wrong display back to Correct.
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Square, using the smaller side; when the height is UNSPECIFIED, as in a vertically
		// scrolling parent, the width alone decides.
		int size = Math.min(width, height);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		// Example: 300x360 with no padding gives cellSize 100 and dotRadius 12.5, shifts the grid
		// down by 30, and puts the top-left centre at (50, 80).
		cellSize = Math.min(width, height) / 3f;
		dotRadius = cellSize / 8f;
		float left = getPaddingLeft() + (width - cellSize * 3) / 2;
		float top = getPaddingTop() + (height - cellSize * 3) / 2;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				points[i][j].x = left + cellSize * j + cellSize / 2;
				points[i][j].y = top + cellSize * i + cellSize / 2;
			}
		}
	}

	/** The cell under (x, y), within a hit radius around its dot, or null. */
	private Cell hitCell(float x, float y) {
		// 35% of a cell, 35 px for 100 px cells, so the hit circles of neighbouring dots (70 px
		// across) never overlap and at most one cell matches.
		float hitRadius = cellSize * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				LocusPoint p = points[i][j];
				float dx = x - p.x;
				float dy = y - p.y;
				if (dx * dx + dy * dy <= hitRadius * hitRadius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private boolean isChosen(Cell cell) {
		return pattern.contains(cell);
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// A cell passed over on a straight line between two chosen cells joins first.
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dCol = cell.getColumn() - last.getColumn();
			// True only when the row and column differences are each 0 or ±2, that is, a straight
			// or diagonal jump over one cell. (0,0)→(2,2) gives middle (1,1); (0,0)→(1,2) has no
			// middle.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dCol) == 2 || dCol == 0)) {
				// The difference is 0 or ±2, so halving it is exact.
				Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dCol / 2);
				if (!isChosen(middle)) {
					appendCell(middle);
				}
			}
		}
		appendCell(cell);
	}

	private void appendCell(Cell cell) {
		pattern.add(cell);
		points[cell.getRow()][cell.getColumn()].state = LocusPoint.STATE_CHECK;
		if (listener != null) {
			// Called once per appended cell, so a jump that pulls in a middle cell notifies twice
			// in one move.
			listener.onPatternCellAdded(getPattern());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view lets the event through without consuming it.
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// Each new gesture drops the previous pattern and any Wrong display before
				// starting.
				clearPattern();
				if (listener != null) {
					listener.onPatternCleared();
				}
				inProgress = true;
				if (listener != null) {
					listener.onPatternStart();
				}
				Cell cell = hitCell(x, y);
				if (cell != null) {
					addCell(cell);
				}
				touchX = x;
				touchY = y;
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (!inProgress) {
					return true;
				}
				// Batched points since the last event are checked in order, so a fast swipe still
				// picks up every cell it crossed, in the right order.
				for (int i = 0; i < event.getHistorySize(); i++) {
					Cell cell = hitCell(event.getHistoricalX(i), event.getHistoricalY(i));
					if (cell != null && !isChosen(cell)) {
						addCell(cell);
					}
				}
				Cell cell = hitCell(x, y);
				if (cell != null && !isChosen(cell)) {
					addCell(cell);
				}
				touchX = x;
				touchY = y;
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				if (!inProgress) {
					return true;
				}
				inProgress = false;
				touchX = -1;
				touchY = -1;
				invalidate();
				// A gesture that touched no dot reports nothing on release.
				if (!pattern.isEmpty() && listener != null) {
					listener.onPatternDetected(getPattern());
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL: {
				inProgress = false;
				// A cancelled gesture is discarded completely instead of being reported.
				clearPattern();
				if (listener != null) {
					listener.onPatternCleared();
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stealth hides the path and chosen dots while drawing, but a Wrong result is still shown.
		boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
		int pathColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CHECKED;

		if (showPath && !pattern.isEmpty()) {
			path.rewind();
			for (int k = 0; k < pattern.size(); k++) {
				Cell cell = pattern.get(k);
				LocusPoint p = points[cell.getRow()][cell.getColumn()];
				if (k == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			// While the finger is down the path runs on to it; after the up, touchX is -1 and the
			// line ends at the last cell.
			if (inProgress && touchX >= 0) {
				path.lineTo(touchX, touchY);
			}
			linePaint.setColor(pathColor);
			canvas.drawPath(path, linePaint);
		}

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				LocusPoint p = points[i][j];
				int color = COLOR_NORMAL;
				float radius = dotRadius;
				// Chosen dots are drawn at 1.5 times the normal radius, in the checked or wrong
				// colour; in stealth they look like unchosen dots.
				if (showPath && p.state == LocusPoint.STATE_CHECK) {
					color = COLOR_CHECKED;
					radius = dotRadius * 1.5f;
				} else if (showPath && p.state == LocusPoint.STATE_CHECK_ERROR) {
					color = COLOR_WRONG;
					radius = dotRadius * 1.5f;
				}
				dotPaint.setColor(color);
				canvas.drawCircle(p.x, p.y, radius, dotPaint);
			}
		}
	}
}
