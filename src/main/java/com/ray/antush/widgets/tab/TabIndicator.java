/*
 * Builds a bottom bar from a list of Tab objects: initializeData makes one equal-width cell per
 * tab, tagged with its index, and clears the selection to -1. setCurrentTab, called by code or by
 * a cell's tap, marks only that cell selected and passes its index to the listener. Selected state
 * reaches each cell's icon and label through duplicated parent state, so the label colour and the
 * icon's selector change without further code. onBadgeChanged sets one cell's count bubble. Both
 * methods ignore indexes outside the built cells.
 */
package com.ray.antush.widgets.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The home screen's bottom bar: one cell per Tab (icon, label and an unread badge). Tapping a
 * cell or calling setCurrentTab selects it and reports the index to the listener.
 */
public class TabIndicator extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the index just selected, also when it is already the current tab and when code
     * calls setCurrentTab.
     */
    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    private OnTabClickListener listener;
    private final ArrayList<TabView> tabViews = new ArrayList<>();
    /**
     * -1 means no tab is selected, until setCurrentTab gets a valid index.
     */
    private int currentTab = -1;

    public TabIndicator(Context context) {
        super(context);
        init();
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void initializeData(ArrayList<Tab> tabs) {
        // Clearing the views and the list together keeps each cell's tag equal to its position in
        // tabViews.
        removeAllViews();
        tabViews.clear();
        currentTab = -1;
        for (int i = 0; i < tabs.size(); i++) {
            TabView view = new TabView(getContext(), tabs.get(i));
            // The Integer index is read back and unboxed in onClick.
            view.setTag(i);
            view.setOnClickListener(this);
            // Zero width with weight 1 gives every cell an equal share of the bar.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(view, params);
            tabViews.add(view);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        // Indexes out of range change nothing and fire no callback; with 4 tabs, both -1 and 4 are
        // ignored.
        if (index < 0 || index >= tabViews.size()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
        // The callback fires even when index equals currentTab, so tapping the selected tab
        // reports it again.
        if (listener != null) {
            listener.onTabClick(index);
        }
    }

    /**
     * Shows the unread count on a tab's badge; 0 hides it.
     */
    public void onBadgeChanged(int index, int count) {
        if (index >= 0 && index < tabViews.size()) {
            tabViews.get(index).setBadge(count);
        }
    }

    @Override
    public void onClick(View v) {
        setCurrentTab((Integer) v.getTag());
    }

    static class TabView extends FrameLayout {
        /**
         * Label colour for the selected cell; unselected labels use gray.
         */
        private static final int SELECTED_COLOR = 0xFF8A63D2;
        private final TextView badge;

        TabView(Context context, Tab tab) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(tab.getIconResId());
            // The icon takes its parent's state, so a state selector drawable can switch when the
            // cell is selected.
            icon.setDuplicateParentStateEnabled(true);
            content.addView(icon, new LinearLayout.LayoutParams((int) (26 * density), (int) (26 * density)));
            TextView label = new TextView(context);
            label.setText(tab.getInfoResId());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setGravity(Gravity.CENTER);
            // A ColorStateList uses the first state set that matches; the empty set matches any
            // state, so it must come last as the gray fallback.
            label.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{SELECTED_COLOR, Color.GRAY}));
            label.setDuplicateParentStateEnabled(true);
            content.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Content sits between the cell and its children, so it must also copy the cell's
            // state for the selected state to reach the icon and label.
            content.setDuplicateParentStateEnabled(true);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            int pad = (int) (4 * density);
            badge.setPadding(pad, 0, pad, 0);
            badge.setMinWidth((int) (16 * density));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            // A radius of half the 16dp height rounds the badge ends fully.
            bg.setCornerRadius(8 * density);
            badge.setBackground(bg);
            badge.setVisibility(GONE);
            // Centred at the top, then moved 20dp right and 2dp down so the badge sits right of
            // the icon's centre.
            LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = (int) (20 * density);
            badgeParams.topMargin = (int) (2 * density);
            addView(badge, badgeParams);
        }

        void setBadge(int count) {
            if (count > 0) {
                // Counts above 99 are capped, so 5 shows "5" and 150 shows "99+"; zero or a
                // negative count hides the badge.
                badge.setText(count > 99 ? "99+" : String.valueOf(count));
                badge.setVisibility(VISIBLE);
            } else {
                badge.setVisibility(GONE);
            }
        }
    }
}
