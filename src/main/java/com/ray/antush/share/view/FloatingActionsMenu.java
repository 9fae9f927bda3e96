package com.ray.antush.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A column of FloatingActionButtons that the screen opens and closes (toggle, collapse); closed
 * at first. Opening drops the buttons in one after another from the top of the column.
 */
public class FloatingActionsMenu extends LinearLayout {

    private ArrayList<FloatingActionButton> buttons = new ArrayList<FloatingActionButton>();
    private boolean expanded = false;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addButton(FloatingActionButton button) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = size / 6;
        button.setVisibility(expanded ? View.VISIBLE : View.GONE);
        addView(button, params);
        buttons.add(button);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void collapse() {
        expanded = false;
        for (FloatingActionButton button : buttons) {
            button.animate().cancel();
            button.setVisibility(View.GONE);
        }
    }

    private void expand() {
        expanded = true;
        for (int i = 0; i < buttons.size(); i++) {
            FloatingActionButton button = buttons.get(i);
            button.setVisibility(View.VISIBLE);
            button.setAlpha(0f);
            button.setTranslationY(-button.getLayoutParams().height);
            button.animate().alpha(1f).translationY(0).setStartDelay(40 * i).setDuration(150).start();
        }
    }
}
