/*
 * Shows one stored image full screen: the fragment loads the image from the FileInfo's encrypted
 * path, shows a spinner while loading and swaps in the bitmap when loading completes. When
 * Constants.IS_HIDDEN_PIC is on, an upward or downward swipe on the image flips the item's hidden
 * flag. The flag shows or hides a masking view and is saved through FileInfoDAO. Taps on the image
 * go to the listener field, if one is set.
 */
package com.ray.antush.album;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.FileInfo;

public class EncryptPhotoFragment extends BasePhotoFragment implements View.OnClickListener {
    private TouchImageView mImageView;
    private ProgressBar mCheckChatProgress;
    private View mMaskingView;

    /**
     * The FileInfo goes into the arguments Bundle under "key_file_info", so it is Serializable
     * data that is restored along with the fragment.
     */
    public static EncryptPhotoFragment newInstance(FileInfo fileInfo) {
        EncryptPhotoFragment fragment = new EncryptPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_file_info", fileInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.encrypyfragment, container, false);
        mMaskingView = mView.findViewById(R.id.mMaskingView);
        mImageView = (TouchImageView) mView.findViewById(R.id.image);
        mImageView.setOnClickListener(this);
        // A transparent drawable fills the view until the loaded bitmap arrives in
        // onLoadingComplete.
        mImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCheckChatProgress = (ProgressBar) mView.findViewById(R.id.mCheckChatProgress);
        ImageLoader.getInstance().loadImage("file://" + mFileInfo.getEncryptPath(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mCheckChatProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mCheckChatProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mCheckChatProgress.setVisibility(View.GONE);
                mImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mCheckChatProgress.setVisibility(View.GONE);
            }
        });
        // The swipe listeners and the starting mask state are set up only when the hidden-picture
        // feature is on. Otherwise the mask keeps whatever visibility the layout gives it.
        if (Constants.IS_HIDDEN_PIC == true) {
            mImageView.setImageUpSlideListener(new TouchImageView.ImageUpSlideListener() {
                @Override
                public void imageUpSlide() {
                    hiddenFile();
                }
            });
            mImageView.setImageDownSlideListener(new TouchImageView.ImageDownSlideListener() {
                @Override
                public void imageDownSlide() {
                    hiddenFile();
                }
            });
            // Only the exact string "1" counts as hidden. Null or any other value shows the image
            // unmasked.
            if ("1".equals(mFileInfo.getIsHidden())){
                mMaskingView.setVisibility(View.VISIBLE);
            }else {
                mMaskingView.setVisibility(View.GONE);
            }
        }
        return mView;
    }
    /**
     * 隐藏
     */
    private void hiddenFile() {
        // This toggles the flag: "1" becomes "0" and the mask is removed, while anything else
        // becomes "1" and the mask is shown. The database is updated first and the in-memory
        // FileInfo second, so the next swipe reads the new value.
        if (Constants.IS_HIDDEN_PIC == true){ //设置隐藏
            String isHidden = mFileInfo.getIsHidden();
            if ("1".equals(isHidden)){
                mMaskingView.setVisibility(View.GONE);
                isHidden = "0";
            }else{
                mMaskingView.setVisibility(View.VISIBLE);
                isHidden = "1";
            }
            FileInfoDAO.getInstance().updateHidden(mFileInfo.getId(),isHidden);
            mFileInfo.setIsHidden(isHidden);
        }
    }

    @Override
    public void setUpData() {
        super.setUpData();
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing unless a listener has been set on the inherited field.
        if (listener != null) {
            listener.onImageViewClicked();
        }
    }
}
