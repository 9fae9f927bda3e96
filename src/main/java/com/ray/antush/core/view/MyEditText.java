/*
 * Lets the user drag the edit box within its parent and drives the soft keyboard from touches.
 * onTouchEvent keeps the down position and shifts the view by each move's offset from it. On
 * release after a short drag it toggles the keyboard. It returns true for every event and never
 * calls the superclass, so EditText's own touch handling does not run.
 */
package com.ray.antush.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MyEditText extends EditText
{
    private float startx, starty, endx, endy;
    private int right, left, top, bottom, hor, ver;
    private Context context;

    MyEditText tv;

    private InputMethodManager imm;

    public MyEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public MyEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MyEditText(Context context)
    {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startx = event.getX();
                starty = event.getY();
                this.requestFocus();
                break;
            case MotionEvent.ACTION_MOVE:
                endx = event.getX();
                endy = event.getY();
                left = this.getLeft();
                top = this.getTop();
                right = this.getRight();
                bottom = this.getBottom();

                // The offset is measured from the down point. For example, down at (10,10) and a
                // move to (15,30) give hor 5 and ver 20, and the view is laid out 5 px right and
                // 20 px down.
                hor = (int) (endx - startx);
                ver = (int) (endy - starty);

                // A move with no offset hides the keyboard instead of relaying out the view.
                if (hor == 0 && ver == 0)
                {
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                else
                {

                    layout((left + hor), (top + ver), (right + hor), (bottom + ver));
                }
                break;
            case MotionEvent.ACTION_UP:
                // A delta under 5 on either axis is enough, and negative deltas count as under 5.
                // A drag from (10,10) to (40,8) gives a y delta of -2 and so toggles the keyboard.
                if (event.getX() - startx < 5 || event.getY() - starty < 5)
                {
                    if (imm.isActive())
                    {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }

        return true;
    }

}
