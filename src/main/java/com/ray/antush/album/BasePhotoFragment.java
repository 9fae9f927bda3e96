/*
 * Base for the photo viewer's pages. onCreate reads the page's FileInfo from the "key_file_info"
 * argument. From attach to detach, the hosting activity is kept as the listener, so subclasses can
 * report deletes, crypt results and taps.
 */
package com.ray.antush.album;

import android.app.Activity;
import android.os.Bundle;

import com.ray.antush.core.BasePageFragment;
import com.ray.antush.model.FileInfo;

public class BasePhotoFragment extends BasePageFragment {

    protected FileInfo mFileInfo;

    protected OnPhotoOperatedListener listener;

    public interface OnPhotoOperatedListener {
        void onDeleted();

        void onCrypted();

        void onImageViewClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFileInfo = (FileInfo) getArguments().getSerializable(
                "key_file_info");
    }

    @Override
    public void setUpData() {
        // 空方法
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnPhotoOperatedListener, or this cast throws ClassCastException.
        listener = (OnPhotoOperatedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
