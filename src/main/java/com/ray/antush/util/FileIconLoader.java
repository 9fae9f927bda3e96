package com.ray.antush.util;

import android.widget.ImageView;

/**
 * The icon loading of B's photo adapters: they are told, through IconLoadFinishListener, when a
 * thumbnail has been loaded into its view.
 */
public class FileIconLoader {

    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view);
    }
}
