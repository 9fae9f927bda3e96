/*
 * Watches touches in dispatchTouchEvent before the children see them, and turns a downward drag at
 * the list's top into pullDistance, which draw renders as an arc. Releasing at or past the
 * threshold goes through setRefreshing to the listener, and a scroll listener starts load-more
 * when a downward scroll reaches the end. isRefreshing and isLoadingMore stop either mode from
 * starting again until onRefreshCompleted clears that mode's flag.
 */
package com.ray.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView with pull-to-refresh: pulling down while the list is at its top and letting go
 * past a threshold calls onRefresh(MODE_REFRESH); scrolling to the end calls
 * onRefresh(MODE_LOAD_MORE) when the listener wants more. setRefreshing() starts a refresh
 * from code. An arc at the top shows the pull and a running refresh.
 */
public class PullToRefreshView extends RecyclerView {

    public static final int MODE_REFRESH = 1;
    public static final int MODE_LOAD_MORE = 2;

    public interface OnRefreshListener {
        void onRefresh(int mode);

        boolean needLoadMore();

        /** Any touch on the list. */
        void onTouch();
    }

    private OnRefreshListener listener;
    private boolean pullEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingMore;

    /**
     * -1 means no finger is down, and moves are not treated as a pull until ACTION_DOWN records a
     * position.
     */
    private float downY = -1;
    private float pullDistance;
    private final float threshold;
    private final float indicatorSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels; at density 2 the threshold is 128 px and the arc 48 px
        // wide.
        threshold = 64 * density;
        indicatorSize = 24 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.GRAY);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy with no room left to scroll down means the user has scrolled onto
                // the last rows.
                if (dy > 0 && !canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Turns the pull gesture on or off (setRefreshing still works). */
    public void enablePullToRefresh(boolean enable) {
        this.pullEnabled = enable;
        if (!enable) {
            pullDistance = 0;
            invalidate();
        }
    }

    /** Shows the spinner and asks the listener for a refresh. */
    public void setRefreshing() {
        // Setting the flag first blocks new pulls and load-more for as long as the refresh runs,
        // including during the listener call itself.
        isRefreshing = true;
        pullDistance = 0;
        invalidate();
        if (listener != null) {
            listener.onRefresh(MODE_REFRESH);
        }
    }

    /** Ends the refresh or load-more of the given mode. */
    public void onRefreshCompleted(int mode) {
        // Any mode other than MODE_LOAD_MORE ends the refresh.
        if (mode == MODE_LOAD_MORE) {
            isLoadingMore = false;
        } else {
            isRefreshing = false;
        }
        pullDistance = 0;
        invalidate();
    }

    private void loadMore() {
        // needLoadMore is asked last, and only when no refresh or load-more is already running.
        if (listener != null && !isLoadingMore && !isRefreshing && listener.needLoadMore()) {
            isLoadingMore = true;
            listener.onRefresh(MODE_LOAD_MORE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDistance = 0;
                if (listener != null) {
                    listener.onTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // When canScrollVertically(-1) is false the first row is at the top, so a downward
                // drag becomes a pull instead of a scroll.
                if (pullEnabled && !isRefreshing && downY >= 0 && !canScrollVertically(-1)) {
                    float dy = ev.getY() - downY;
                    if (dy > 0) {
                        // Halving gives resistance: a 200 px finger move makes a 100 px pull.
                        pullDistance = dy / 2;
                        invalidate();
                        // Returning true keeps this move from the list and its children, so the
                        // list does not scroll during a pull.
                        return true;
                    }
                }
                if (pullDistance > 0) {
                    pullDistance = 0;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (pullDistance > 0) {
                    // A cancel never refreshes. With a 128 px threshold, a 130 px pull ending in
                    // ACTION_UP refreshes and a 100 px pull does not.
                    boolean refresh = pullDistance >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    pullDistance = 0;
                    invalidate();
                    if (refresh) {
                        setRefreshing();
                    }
                    // Let the children see the end of the gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isRefreshing && pullDistance <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        // The arc moves down with the pull, up to half the threshold, and stays at that depth
        // while refreshing.
        float offset = isRefreshing ? threshold / 2 : Math.min(pullDistance, threshold) / 2;
        float r = indicatorSize / 2;
        arcRect.set(cx - r, offset, cx + r, offset + 2 * r);
        // With a 128 px threshold and a 64 px pull the sweep is 135 degrees, starting at -90, the
        // top of the circle.
        float sweep = isRefreshing ? 270 : 270 * Math.min(1f, pullDistance / threshold);
        canvas.drawArc(arcRect, -90, sweep, false, paint);
    }
}
