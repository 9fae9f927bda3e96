/*
 * Lays out, top to bottom, a hidden column of labelled button rows and a 56 dp menu button at the
 * bottom end. FloatingActionButton children from a layout are moved out of this view in
 * onFinishInflate and wrapped into rows, the same way addMenuButton handles buttons added in code.
 * isOpened guards open and close, so repeated calls change nothing. Those two methods show or hide
 * the column and set the icon's rotation. A tap on the menu button goes to the custom listener if
 * one is set, or else toggles the menu.
 */
package com.ray.antush.widgets.fab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A round menu button that opens a column of FloatingActionButtons with their labels above it.
 * Buttons come from addMenuButton or from FloatingActionButton children in the layout.
 */
public class FloatingActionMenu extends LinearLayout {

    private static final int ANIMATION_DURATION = 150;

    /**
     * Holds one horizontal row per menu button, each with an optional label then the button; GONE
     * while the menu is closed.
     */
    private final LinearLayout buttonsContainer;
    private final ImageButton menuButton;
    /**
     * The buttons in the order they were added, matching the rows; removeAllMenuButtons clears
     * both together.
     */
    private final ArrayList<FloatingActionButton> buttons = new ArrayList<>();
    private boolean isOpened;
    private boolean closedOnTouchOutside;
    private boolean iconAnimated = true;
    private OnClickListener menuButtonClickListener;
    private final float density;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        // Keeps the menu button in the bottom end corner as the column above it appears and
        // disappears.
        setGravity(Gravity.BOTTOM | Gravity.END);

        buttonsContainer = new LinearLayout(context);
        buttonsContainer.setOrientation(VERTICAL);
        buttonsContainer.setGravity(Gravity.END);
        buttonsContainer.setVisibility(GONE);
        addView(buttonsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Being a FloatingActionButton itself, it gets the same round accent background as the
        // menu buttons.
        menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuButtonClickListener != null) {
                    menuButtonClickListener.onClick(v);
                } else {
                    toggle(true);
                }
            }
        });
        int size = (int) (56 * density);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.END;
        params.topMargin = (int) (8 * density);
        addView(menuButton, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons declared in the layout become menu buttons.
        ArrayList<FloatingActionButton> declared = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The menu button is a FloatingActionButton too, so it is excluded here.
            if (child instanceof FloatingActionButton && child != menuButton) {
                declared.add((FloatingActionButton) child);
            }
        }
        for (FloatingActionButton fab : declared) {
            // A view can have only one parent, so it must leave this layout before addMenuButton
            // puts it into a row.
            removeView(fab);
            addMenuButton(fab);
        }
    }

    public void addMenuButton(FloatingActionButton fab) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

        String label = fab.getLabelText();
        // A null or empty label adds no TextView, so the row holds only the button.
        if (!TextUtils.isEmpty(label)) {
            TextView labelView = new TextView(getContext());
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padH = (int) (8 * density);
            int padV = (int) (4 * density);
            labelView.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC333333);
            bg.setCornerRadius(3 * density);
            labelView.setBackground(bg);
            final FloatingActionButton target = fab;
            labelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the label runs the button's own click handling.
                    target.performClick();
                }
            });
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.rightMargin = (int) (12 * density);
            row.addView(labelView, labelParams);
        }

        // A positive width or height from the layout is kept; MATCH_PARENT, WRAP_CONTENT or
        // missing params fall back to 44 dp, which is 88 px at density 2.
        ViewGroup.LayoutParams old = fab.getLayoutParams();
        int size = (int) (44 * density);
        LayoutParams fabParams = new LayoutParams(
                old != null && old.width > 0 ? old.width : size,
                old != null && old.height > 0 ? old.height : size);
        fabParams.rightMargin = (int) (6 * density);
        row.addView(fab, fabParams);

        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.END;
        rowParams.topMargin = (int) (8 * density);
        buttonsContainer.addView(row, rowParams);
        buttons.add(fab);
    }

    public void removeAllMenuButtons() {
        // Removing the rows also removes their labels.
        buttonsContainer.removeAllViews();
        buttons.clear();
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void open(boolean animate) {
        // Already open: no second fade and no change in state.
        if (isOpened) {
            return;
        }
        isOpened = true;
        buttonsContainer.setVisibility(VISIBLE);
        if (animate) {
            // Fades the column in from transparent over 150 ms.
            buttonsContainer.setAlpha(0f);
            buttonsContainer.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        } else {
            buttonsContainer.setAlpha(1f);
        }
        if (iconAnimated) {
            // Turns the default plus icon 45 degrees, so it reads as a cross while open.
            menuButton.setRotation(45f);
        }
    }

    public void close(boolean animate) {
        if (!isOpened) {
            return;
        }
        isOpened = false;
        // Cancels a fade-in that may still be running before the column is hidden.
        buttonsContainer.animate().cancel();
        buttonsContainer.setVisibility(GONE);
        // Reset whether or not iconAnimated is set, so the icon is never left turned while closed.
        menuButton.setRotation(0f);
    }

    public void toggle(boolean animate) {
        if (isOpened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    public void setClosedOnTouchOutside(boolean close) {
        this.closedOnTouchOutside = close;
    }

    /**
     * Replaces the default click of the menu button (which toggles the menu).
     */
    public void setOnMenuButtonClickListener(OnClickListener listener) {
        this.menuButtonClickListener = listener;
    }

    public void setIconAnimated(boolean animated) {
        this.iconAnimated = animated;
        if (!animated) {
            menuButton.setRotation(0f);
        }
    }

    public void setMenuIcon(int resId) {
        menuButton.setImageResource(resId);
    }

    public void showMenuButton(boolean animate) {
        // An already visible button is not faded in again.
        if (menuButton.getVisibility() == VISIBLE) {
            return;
        }
        menuButton.setVisibility(VISIBLE);
        if (animate) {
            menuButton.setAlpha(0f);
            menuButton.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        } else {
            menuButton.setAlpha(1f);
        }
    }

    public void hideMenuButton(boolean animate) {
        // Closes the menu first, so the button column is not left open without its menu button.
        close(false);
        menuButton.animate().cancel();
        menuButton.setVisibility(GONE);
    }

    /**
     * With closed-on-touch-outside, a touch on the menu's empty area closes the open menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Child buttons and labels handle their own taps, so only touches on the empty area reach
        // here. While open, the whole gesture is consumed and the menu closes on the up.
        if (closedOnTouchOutside && isOpened) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                close(true);
            }
            // Returning true for the down is what makes the matching up arrive here.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
