/*
 * Paints itself as a round button: init sets an oval GradientDrawable filled with the theme's
 * colorAccent when that resolves to a colour, otherwise with DEFAULT_COLOR. The label is captured
 * from the inflated content description, and FloatingActionMenu reads it through getLabelText when
 * it adds the button.
 */
package com.ray.antush.widgets.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * Round action button of a FloatingActionMenu, with an optional label shown beside it by the
 * menu. From a layout the label is taken from android:contentDescription and the icon from
 * android:src.
 */
public class FloatingActionButton extends ImageButton {

    private static final int DEFAULT_COLOR = 0xFF8A63D2;

    private String labelText;

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Read after super, which has already applied the layout attributes; the one-argument
        // constructor starts with no label.
        if (getContentDescription() != null) {
            labelText = getContentDescription().toString();
        }
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        if (getContentDescription() != null) {
            labelText = getContentDescription().toString();
        }
    }

    private void init() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(resolveAccentColor());
        setBackground(bg);
        setScaleType(ScaleType.CENTER);
        setClickable(true);
    }

    private int resolveAccentColor() {
        TypedValue value = new TypedValue();
        // Resolved by name in the app's package; 0 when no such attribute exists, which falls
        // through to DEFAULT_COLOR.
        int attr = getResources().getIdentifier("colorAccent", "attr", getContext().getPackageName());
        // The type range check rejects values that resolve to something other than a colour, such
        // as a drawable reference.
        if (attr != 0 && getContext().getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return DEFAULT_COLOR;
    }

    public void setLabelText(String text) {
        this.labelText = text;
        // An existing content description is kept; only a missing one is filled from the label.
        if (getContentDescription() == null) {
            setContentDescription(text);
        }
    }

    public String getLabelText() {
        return labelText;
    }
}
