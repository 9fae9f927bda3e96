package com.ray.antush;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.DaemonReceiver;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.imageloader.EncryptFileNameGenerator;
import com.ray.antush.imageloader.EncryptImageDecoder;
import com.ray.antush.imageloader.EncryptImageDownloader;
import com.ray.antush.utils.RequestHelper;

/**
 * Application: sets up the shared caches, the app status tracker and the image loader that
 * decrypts ".ats" files, and listens for screen-off to re-lock with the gesture.
 */
public class MyApplication extends Application {

    /** System property naming the backend, e.g. "http://127.0.0.1:8765/". */
    public static final String SERVER_PROPERTY = "antush.server";

    @Override
    public void onCreate() {
        super.onCreate();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            RequestHelper.REQUEST_URL = server + "apicenter?";
        }

        MyPubCache.init(this);
        AppStatusTracker.init(this);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDecoder(new EncryptImageDecoder(false))
                .imageDownloader(new EncryptImageDownloader(this))
                .diskCacheFileNameGenerator(new EncryptFileNameGenerator())
                // Downloads go through the disk cache: EncryptImageDecoder decrypts ".ats" files
                // only from a cached file (the chat's encrypted pictures).
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheOnDisk(true).build())
                .build();
        ImageLoader.getInstance().init(config);

        // Screen-off can only be received by a receiver registered at run time.
        registerReceiver(new DaemonReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
