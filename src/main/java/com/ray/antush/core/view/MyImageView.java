package com.ray.antush.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cover picture of a row in B's local album list (local_image_item); ImageManager2 loads the
 * folder's first photo into it.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
