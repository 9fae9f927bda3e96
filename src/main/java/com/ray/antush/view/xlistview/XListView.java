/*
 * Grows a pull-down header and a pull-up footer from vertical drags, and shrinks them back when
 * the finger lifts. onTouchEvent keeps the last raw Y between events and feeds each move's
 * difference, divided by OFFSET_RADIO, into the header's content height when the list is at its
 * top, or into the footer's bottom margin when the last item is visible. On release it compares
 * those sizes with headerHeight and pullLoadDelta to decide whether to call the listener. It then
 * starts the one shared Scroller, and computeScroll applies that scroller's current Y each frame
 * to whichever view scrollBack names. The totalItemCount used for the bottom test comes from
 * onScroll, which init registers.
 */
package com.ray.antush.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.ray.antush.R;

/**
 * A ListView with a pull-down header and a pull-up footer. Pulled down from its top past the
 * header's height and let go, it shows "正在加载..." and calls onRefresh; the header stays until
 * stopRefresh(). Pulled up from its bottom far enough and let go, it calls onLoadMore. The
 * header is the list's one header view (position 0), the footer its one footer view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag distance is divided by this before it resizes the header or footer, so 90 px of finger
     * travel adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 300;
    /**
     * These two values of scrollBack tell computeScroll whether the scroller drives the header
     * height or the footer margin; starting one animation retargets the shared scroller.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    private IXListViewListener listViewListener;
    private Scroller scroller;
    private int scrollBack;
    /**
     * -1 means no drag is in progress, and onTouchEvent then takes the current raw Y as the start,
     * so a move that arrives first gives a delta of 0.
     */
    private float lastY = -1;
    /**
     * Count reported by onScroll, which includes the header and footer views; the footer is
     * visible when the last visible position equals this minus one.
     */
    private int totalItemCount;

    private View headerContent;
    private TextView headerHint;
    private ProgressBar headerProgress;
    /**
     * Pixels (60 dp) the header must exceed for a release to refresh; it is also the height the
     * header animates back to while refreshing.
     */
    private int headerHeight;
    private boolean refreshing = false;

    private View footerContent;
    private TextView footerHint;
    /**
     * Footer margin in pixels (50 dp) that must be exceeded on release for onLoadMore to be
     * called.
     */
    private int pullLoadDelta;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Without this registration onScroll never runs and totalItemCount stays 0, so the footer
        // checks in onTouchEvent would never match.
        super.setOnScrollListener(this);

        View header = LayoutInflater.from(context).inflate(R.layout.b_xlistview_header, null);
        headerContent = header.findViewById(R.id.b_xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.b_xlistview_header_hint);
        headerProgress = (ProgressBar) header.findViewById(R.id.b_xlistview_header_progressbar);
        headerHeight = (int) (60 * density);
        // Added before any other header, so it is position 0, which the getFirstVisiblePosition()
        // == 0 checks rely on.
        addHeaderView(header, null, false);

        View footer = LayoutInflater.from(context).inflate(R.layout.b_xlistview_footer, null);
        footerContent = footer.findViewById(R.id.b_xlistview_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.b_xlistview_footer_hint);
        pullLoadDelta = (int) (50 * density);
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listViewListener = listener;
    }

    /**
     * Ends a refresh: the header goes back up.
     */
    public void stopRefresh() {
        // Calls while no refresh is running do nothing.
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(View.GONE);
            headerHint.setText(R.string.b_xlistview_header_normal);
            resetHeaderHeight();
        }
    }

    private int getHeaderVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // The cast requires the header content's parent in b_xlistview_header to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped at 0, so pushing up while the header is closed cannot give a negative height.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!refreshing) {
            // While refreshing the hint keeps its loading text.
            headerHint.setText(getHeaderVisibleHeight() > headerHeight
                    ? R.string.b_xlistview_header_ready : R.string.b_xlistview_header_normal);
        }
        // Keeps the list pinned at the header while it grows, so the content follows the finger.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing to animate when the header is already hidden, or when it is refreshing and not
        // pulled past its resting height.
        if (height == 0 || (refreshing && height <= headerHeight)) {
            return;
        }
        // Example: refreshing with height 250 and headerHeight 180 animates 250 → 180; not
        // refreshing animates 250 → 0.
        int finalHeight = refreshing ? headerHeight : 0;
        scrollBack = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // The redraw leads to computeScroll, which applies the scroller's values frame by frame.
        invalidate();
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        params.bottomMargin = Math.max(0, margin);
        footerContent.setLayoutParams(params);
    }

    private void updateFooterHeight(float delta) {
        setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
        footerHint.setText(getFooterBottomMargin() > pullLoadDelta
                ? R.string.b_xlistview_footer_ready : R.string.b_xlistview_footer_normal);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
        // The hint is reset even when the margin was already 0.
        footerHint.setText(R.string.b_xlistview_footer_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header is checked first: it changes only at the top, and only if it is
                // already open or the finger moves down. A deltaY of 36 adds 20 px.
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Moving the finger up gives a negative deltaY, so it is negated to grow the
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only once; releasing again during a refresh only settles
                    // the header back to headerHeight.
                    if (!refreshing && getHeaderVisibleHeight() > headerHeight) {
                        refreshing = true;
                        headerProgress.setVisibility(View.VISIBLE);
                        headerHint.setText(R.string.b_xlistview_header_loading);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    // Runs right after a refresh starts too, animating the header from the pulled
                    // height to headerHeight.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (getFooterBottomMargin() > pullLoadDelta && listViewListener != null) {
                        listViewListener.onLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }
        // The event still goes to ListView, so normal scrolling and clicks continue alongside the
        // resizing.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the animation runs, postInvalidate schedules another frame, so this repeats until
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }
}
