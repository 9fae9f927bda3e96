package com.ray.core.component;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows a photo of the phone's album in a list cell, decoded no larger than the cell, through the
 * app's image loader (set up in MyApplication).
 */
public class ImageManager2 {

    private static ImageManager2 imageManager;

    private ImageManager2() {
    }

    public static synchronized ImageManager2 from(Context context) {
        if (imageManager == null) {
            imageManager = new ImageManager2();
        }
        return imageManager;
    }

    /**
     * path is a local file; resId shows while it loads and when it cannot be read.
     */
    public void displayImage(ImageView imageView, String path, int resId, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path),
                new ImageViewAware(imageView), options, new ImageSize(width, height), null, null);
    }
}
