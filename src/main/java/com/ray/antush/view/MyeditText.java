/*
 * An EditText that paints a thin grey underline along its bottom pixel row after the normal text
 * drawing.
 */
package com.ray.antush.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 底部带分隔线的输入框
 */
public class MyeditText extends EditText{

	private Paint mPaint;
	public MyeditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xff999999);
	}
	
    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // With the default stroke width of 0 this draws a one-pixel hairline at y = height - 1.
        canvas.drawLine(0, getHeight()-1, getWidth() -1, getHeight()-1, mPaint);

    }
}
