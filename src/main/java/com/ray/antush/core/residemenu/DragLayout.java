package com.ray.antush.core.residemenu;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The side menu of B's main screens. It holds two children: the menu (first) and the main page
 * (second), laid over each other. Dragging the main page to the right, or open(), slides it
 * aside (to 70% of the width) and uncovers the menu; dragging it back, tapping it, or close()
 * slides it home. While the main page is closed, a drag to the right is taken only where the
 * page itself cannot scroll that way (a pager on its first page, for instance).
 */
public class DragLayout extends FrameLayout {

    private ViewDragHelper dragHelper;
    private View menuView;
    private View mainView;
    private int range;
    private int mainLeft;
    private float downX;
    private float downY;
    private int touchSlop;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        touchSlop = dragHelper.getTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuView = getChildAt(0);
        mainView = getChildAt(1);
        // Hidden while covered, so touches the main page leaves do not reach the menu.
        menuView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        range = (int) (w * 0.7f);
        if (isClosed()) {
            menuView.setTranslationX(-range / 3f);
            menuView.setAlpha(0.3f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the main page where the drag left it across layout passes.
        mainView.offsetLeftAndRight(mainLeft - mainView.getLeft());
    }

    public void open() {
        if (dragHelper.smoothSlideViewTo(mainView, range, mainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void close() {
        if (dragHelper.smoothSlideViewTo(mainView, 0, mainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isClosed() {
        return mainView.getLeft() == 0;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragHelper.processTouchEvent(ev);
                // An open menu takes every touch that lands on the main page.
                return !isClosed() && ev.getX() >= mainView.getLeft();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                boolean take;
                if (!isClosed()) {
                    take = Math.abs(dx) > touchSlop && Math.abs(dx) > dy;
                } else {
                    take = dx > touchSlop && dx > dy * 2
                            && !canScrollRight(mainView, (int) downX, (int) downY);
                }
                if (take) {
                    dragHelper.captureChildView(mainView, ev.getPointerId(0));
                    return true;
                }
                return false;
            default:
                dragHelper.cancel();
                return false;
        }
    }

    /**
     * Whether a view under (x, y) inside v can still scroll its content to the right (show what
     * is to its left).
     */
    private boolean canScrollRight(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollRight(child, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return v.canScrollHorizontally(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                && !isClosed() && Math.abs(event.getX() - downX) < touchSlop) {
            // A tap on the uncovered main page closes the menu.
            close();
        }
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mainView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return range;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, range));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mainLeft = left;
            menuView.setVisibility(left == 0 ? INVISIBLE : VISIBLE);
            float percent = range == 0 ? 0 : (float) left / range;
            // The menu comes in from a little to the left as the page moves away.
            menuView.setTranslationX(-range / 3f * (1 - percent));
            menuView.setAlpha(0.3f + 0.7f * percent);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (xvel > 0 || (xvel == 0 && mainView.getLeft() > range / 2)) {
                dragHelper.settleCapturedViewAt(range, mainView.getTop());
            } else {
                dragHelper.settleCapturedViewAt(0, mainView.getTop());
            }
            ViewCompat.postInvalidateOnAnimation(DragLayout.this);
        }
    }
}
