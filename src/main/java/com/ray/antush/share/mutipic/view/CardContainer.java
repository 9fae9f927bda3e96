/*
 * Shows adapter items as a pile of child views. The adapter's observer and setAdapter call
 * reloadCards, which rebuilds the children starting at topIndex. onLayout gives each child a scale
 * and offset by its depth. onTouchEvent moves only topCard, and throwTopCard ends by advancing
 * topIndex and rebuilding. topIndex and topCard are the state these share; any reload replaces
 * topCard.
 */
package com.ray.antush.share.mutipic.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A stack of cards, one per adapter item; the top three are shown, each lower one a little
 * smaller and lower. The top card follows the finger (turning a little as it goes); let go far
 * enough to either side, or flung, it flies off and goes to the bottom of the stack, so the
 * next card comes up and every card can be seen again. Otherwise it springs back.
 */
public class CardContainer extends AdapterView<ListAdapter> {

    /**
     * At most this many children exist at once; the other items have no view.
     */
    private static final int MAX_VISIBLE = 3;

    private ListAdapter adapter;
    /**
     * Wraps modulo the item count in reloadCards, so advancing past the end starts over. Example:
     * 5 items, topIndex 4, then ++ gives 5 % 5 = 0.
     */
    private int topIndex;
    private View topCard;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadCards();
        }

        @Override
        public void onInvalidated() {
            // An invalidated adapter starts again at its first item, while onChanged keeps the
            // position, reduced modulo the new count.
            topIndex = 0;
            reloadCards();
        }
    };

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A throw needs eight times the system's minimum fling speed, so an ordinary quick drag
        // does not count.
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 8;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        topIndex = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        reloadCards();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
        topIndex = position;
        reloadCards();
    }

    private void reloadCards() {
        removeAllViewsInLayout();
        topCard = null;
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 0) {
            topIndex = topIndex % count;
            int shown = Math.min(MAX_VISIBLE, count);
            // The lowest card goes in first so the top card is drawn last.
            for (int i = shown - 1; i >= 0; i--) {
                // convertView is null, so each reload inflates new views. Example: 2 items with
                // topIndex 1 gives items 1, then 0, with i going 1 then 0.
                View card = adapter.getView((topIndex + i) % count, null, this);
                LayoutParams params = card.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                // Index -1 appends the child. Layout is requested once after the loop.
                addViewInLayout(card, -1, params, true);
                if (i == 0) {
                    topCard = card;
                }
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            // Every card is measured to exactly the padded content area, so all cards are the same
            // size before scaling.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float step = getResources().getDisplayMetrics().density * 8;
        for (int i = 0; i < count; i++) {
            View card = getChildAt(i);
            card.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + card.getMeasuredWidth(), getPaddingTop() + card.getMeasuredHeight());
            // The last child is the top card, with depth 0. Example: 3 cards at density 2 gives a
            // bottom card scaled 0.9 and moved down 32 px.
            int depth = count - 1 - i;
            card.setScaleX(1 - 0.05f * depth);
            card.setScaleY(1 - 0.05f * depth);
            card.setTranslationY(step * depth);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no cards the touch is not consumed.
        if (topCard == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Computed before the switch, so on a down these use the previous gesture's origin; that
        // case does not read them.
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Cancels a running spring-back so the finger takes the card from where it is.
                topCard.animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                topCard.setTranslationX(dx);
                topCard.setTranslationY(dy);
                // The card turns 15 degrees when dragged a full width.
                topCard.setRotation(15f * dx / getWidth());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fling must move in the same direction as the displacement, so flicking back
                // toward the middle does not throw.
                boolean fling = Math.abs(vx) > minFlingVelocity && Math.signum(vx) == Math.signum(dx);
                // Cancel never throws. Example: at width 900, a release more than 300 px to either
                // side throws.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(dx) > getWidth() / 3 || fling)) {
                    throwTopCard(dx > 0 ? 1 : -1, dy);
                } else {
                    topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends the top card off the side it was pushed to, then puts it under the others.
     */
    private void throwTopCard(int direction, float dy) {
        final View card = topCard;
        // Flying 1.5 widths takes the card fully off screen, and dy is scaled by the same factor
        // to keep the line of travel.
        card.animate().translationX(direction * getWidth() * 1.5f).translationY(dy * 1.5f)
                .rotation(direction * 30f).setDuration(250).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // If a reload replaced topCard during the animation, topIndex is left
                        // alone.
                        if (card == topCard) {
                            topIndex++;
                            reloadCards();
                        }
                    }
                }).start();
    }
}
