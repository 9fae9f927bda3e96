/*
 * Draws a translucent disc, a faint full rim and a coloured arc whose sweep in degrees equals
 * progress, with the text centred on top. The setters clamp and store their value and then call
 * postInvalidate, which queues a redraw from any thread. onDraw reads whatever values are current
 * when it runs.
 */
package com.ray.antush.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-360 degrees) and shows a short text in its
 * centre, used for the countdown of view-once pictures. setProgress may be called from any thread.
 */
public class ProgressWheel extends View {

	private static final int RIM_COLOR = 0x44FFFFFF;
	private static final int BAR_COLOR = 0xFF8A63D2;
	private static final int CIRCLE_COLOR = 0x66000000;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	/**
	 * Written under the instance lock and read in onDraw without it; volatile makes the latest
	 * value visible to the drawing thread.
	 */
	private volatile int progress;
	private String text = "";

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(RIM_COLOR);
		rimPaint.setStrokeWidth(3 * density);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(BAR_COLOR);
		barPaint.setStrokeWidth(3 * density);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(CIRCLE_COLOR);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** Progress in degrees, 0 (empty) to 360 (full). */
	public synchronized void setProgress(int progress) {
		// Example: 400 becomes 360 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(360, progress));
		postInvalidate();
	}

	/** One more degree. */
	public synchronized void incrementProgress() {
		if (progress < 360) {
			// Increments stop at 360 but still request a redraw.
			progress++;
		}
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = barPaint.getStrokeWidth();
		// The smaller padded side, so the ring stays round and centred in a view that isn't
		// square.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Inset by the stroke width so the stroke isn't clipped. A 100 px square view with no
		// padding and a 6 px stroke gives bounds from 6 to 94.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke;
		bounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		canvas.drawOval(bounds, circlePaint);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Starts at -90 degrees, the top of the ring, and sweeps clockwise; a progress of 90 fills
		// a quarter.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// ascent is negative, so this moves the baseline down by half the text height to centre it
		// vertically.
		float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, bounds.centerX(), y, textPaint);
	}
}
