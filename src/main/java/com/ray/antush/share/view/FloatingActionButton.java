package com.ray.antush.share.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round button with a short text in it (B's picture viewing times: 1, 3, 10, 15), one of the
 * buttons a FloatingActionsMenu opens.
 */
public class FloatingActionButton extends TextView {

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF8A33E3);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
