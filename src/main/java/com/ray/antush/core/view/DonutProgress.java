/*
 * Draws a ring-shaped indicator for a value held between 0 and 100. setProgress clamps the value
 * and invalidates. onDraw paints a full background ring, then an arc over it sized by the value,
 * then the value with a percent sign centered inside. The paints are set up once in init, with
 * sizes scaled by screen density.
 */
package com.ray.antush.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring progress (0 to 100) for the encrypt and share progress dialogs: a pale full ring, the
 * done part drawn over it clockwise from the top, and the percentage in the middle.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ringRect = new RectF();

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(6 * density);
        unfinishedPaint.setColor(0x33FFFFFF);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(6 * density);
        finishedPaint.setColor(0xFF8A33E3);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values beyond 0..100 are held at the nearer end.
     */
    public void setProgress(int progress) {
        // For example 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides take the smaller measured side, so 200 by 120 becomes 120 by 120, and the
        // ring drawn into the full bounds stays round.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so insetting by half the width keeps the ring from
        // being clipped at the edges.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ringRect, 0, 360, false, unfinishedPaint);
        // The float factor keeps the fraction: progress 25 gives 360f * 25 / 100 = 90 degrees.
        canvas.drawArc(ringRect, -90, 360f * progress / MAX, false, finishedPaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // enough to center the glyphs vertically.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, textY, textPaint);
    }
}
