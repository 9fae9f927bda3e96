package com.ray.antush.camera;

import android.os.Bundle;

import com.ray.antush.album.camera.CameraFragment;

/**
 * B's camera page for ShareCameraActivity: A's camera fragment (preview, shutter, switch,
 * flash; each shot goes to the TakePhotoHandlerListener). Its close button closes the page;
 * B's page has no album behind the thumbnail.
 */
public class ShareCameraFragment extends CameraFragment implements CameraFragment.ThumbnailClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThumbnailClickListener(this);
    }

    @Override
    public void onThumbnailClick(int position) {
        // 0 is the close button, 1 the thumbnail of the last shot.
        if (position == 0) {
            getActivity().finish();
        }
    }
}
