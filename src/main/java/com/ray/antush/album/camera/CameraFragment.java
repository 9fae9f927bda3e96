/*
 * Opens the camera in onResume and releases it in onPause; the preview runs only once the camera
 * is open and the SurfaceView's surface exists, and whichever comes second starts it. All views
 * are built in code and every tap goes through onClick by view id. Settings are read from
 * PrefInfoUtil each time the camera is opened or switched, the flash mode kept apart for each
 * camera id. A shot sets isTaking until onPictureTaken, which restarts the preview, passes the
 * JPEG on and decodes a small copy for the thumbnail.
 */
package com.ray.antush.album.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.Trace;

import java.io.IOException;
import java.util.List;

/**
 * The camera screen's fragment (android.hardware.Camera): preview, shutter, front/back switch,
 * flash mode, close, and a thumbnail of the last shot. The face, the flash mode of each camera
 * and the shutter sound come from PrefInfoUtil. Each JPEG taken goes to the
 * TakePhotoHandlerListener; taps on close (0) and on the thumbnail (1) go to the
 * ThumbnailClickListener.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback,
        View.OnClickListener {

    /**
     * Called around each shot: beforeTakePicture before the camera is asked, takePhotoHandler with
     * the JPEG bytes, afterTakePicture once the thumbnail is set.
     */
    public interface TakePhotoHandlerListener {
        /** False refuses the shot. */
        boolean beforeTakePicture();

        void takePhotoHandler(byte[] data);

        void afterTakePicture();
    }

    public interface ThumbnailClickListener {
        void onThumbnailClick(int position);
    }

    /**
     * FLASH_MODES and FLASH_LABELS are parallel: the label at an index names the mode at that
     * index, and switchFlashMode steps through the modes in this order.
     */
    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
    private static final String[] FLASH_LABELS = {"闪光灯:关", "闪光灯:开", "闪光灯:自动"};

    private TakePhotoHandlerListener takePhotoHandlerListener;
    private ThumbnailClickListener thumbnailClickListener;

    private SurfaceView mPreview;
    private TextView mFlashBtn;
    private ImageView mThumbImg;
    private View mSwitchBtn;

    /**
     * camera is null while paused or when opening failed, and each use checks it; isTaking blocks
     * a second shot until the first returns.
     */
    private Camera camera;
    private int cameraId;
    private boolean surfaceReady;
    private boolean isTaking;

    public void setTakePhotoHandlerListener(TakePhotoHandlerListener listener) {
        this.takePhotoHandlerListener = listener;
    }

    public void setThumbnailClickListener(ThumbnailClickListener listener) {
        this.thumbnailClickListener = listener;
    }

    /**
     * Converts dp to pixels for this display, truncating; at density 3, dp(52) is 156.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);

        mPreview = new SurfaceView(getContext());
        mPreview.setId(R.id.mCameraPreview);
        // The fragment is the surface callback, so surface creation, change and destruction drive
        // the preview.
        mPreview.getHolder().addCallback(this);
        root.addView(mPreview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Top bar: close, flash, switch.
        LinearLayout top = new LinearLayout(getContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(dp(12), dp(12), dp(12), dp(12));
        ImageView close = new ImageView(getContext());
        close.setId(R.id.mCameraCloseBtn);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(this);
        top.addView(close, new LinearLayout.LayoutParams(dp(40), dp(40)));
        mFlashBtn = new TextView(getContext());
        mFlashBtn.setId(R.id.mCameraFlashBtn);
        mFlashBtn.setTextColor(Color.WHITE);
        mFlashBtn.setGravity(Gravity.CENTER);
        mFlashBtn.setOnClickListener(this);
        top.addView(mFlashBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView switchBtn = new ImageView(getContext());
        switchBtn.setId(R.id.mCameraSwitchBtn);
        switchBtn.setImageResource(android.R.drawable.ic_menu_rotate);
        switchBtn.setOnClickListener(this);
        mSwitchBtn = switchBtn;
        top.addView(switchBtn, new LinearLayout.LayoutParams(dp(40), dp(40)));
        root.addView(top, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // Bottom bar: thumbnail, shutter.
        FrameLayout bottom = new FrameLayout(getContext());
        bottom.setPadding(dp(20), dp(20), dp(20), dp(20));
        mThumbImg = new ImageView(getContext());
        mThumbImg.setId(R.id.mCameraThumbImg);
        mThumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mThumbImg.setBackgroundColor(0xFF333333);
        mThumbImg.setOnClickListener(this);
        bottom.addView(mThumbImg, new FrameLayout.LayoutParams(dp(52), dp(52), Gravity.START | Gravity.CENTER_VERTICAL));
        View shutter = new View(getContext());
        shutter.setId(R.id.mCameraShutterBtn);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.WHITE);
        ring.setStroke(dp(5), 0xFFBBBBBB);
        shutter.setBackground(ring);
        shutter.setOnClickListener(this);
        bottom.addView(shutter, new FrameLayout.LayoutParams(dp(72), dp(72), Gravity.CENTER));
        root.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    /** The id of the camera facing the saved way (0 back, 1 front), or -1. */
    private int findCameraId(int face) {
        // Face 1 means front; any other value means back.
        int wanted = face == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    return i;
                }
            } catch (RuntimeException e) {
                Trace.e("camera info " + i + ": " + e.getMessage());
            }
        }
        // With no camera of the wanted facing, id 0 is used if there is any camera at all.
        return count > 0 ? 0 : -1;
    }

    private void openCamera() {
        // Already open: a repeated call does nothing.
        if (camera != null) {
            return;
        }
        int face = PrefInfoUtil.getCameraFace(getContext());
        cameraId = findCameraId(face);
        try {
            // With no camera found, Camera.open() asks for the default back camera, which can give
            // null; a failed open is logged and leaves camera null.
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            Trace.e("camera open failed: " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            return;
        }
        // Later calls use cameraId as a camera index and as the key of the flash preference, so -1
        // becomes 0.
        if (cameraId < 0) {
            cameraId = 0;
        }
        // Switching is offered only when there are at least two cameras.
        mSwitchBtn.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        setUpParameters();
        // If the surface doesn't exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview(mPreview.getHolder());
        }
    }

    private void setUpParameters() {
        try {
            int rotation = getCameraRotation();
            camera.setDisplayOrientation(rotation);
            Camera.Parameters params = camera.getParameters();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The JPEG's rotation: the display angle for the back camera, its mirror for the front
            // one; e.g. a front display angle of 90 gives 270.
            params.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
            String flash = PrefInfoUtil.getCameraFlashMode(getContext(), cameraId);
            List<String> flashModes = params.getSupportedFlashModes();
            // A saved mode the camera doesn't support is not applied, but stays saved and is still
            // shown on the button.
            if (flashModes != null && flashModes.contains(flash)) {
                params.setFlashMode(flash);
            }
            camera.setParameters(params);
            camera.enableShutterSound(PrefInfoUtil.getCameraSoundEnable(getContext()));
        } catch (RuntimeException e) {
            Trace.e("camera parameters: " + e.getMessage());
        }
        showFlashMode();
    }

    /** Degrees the picture is turned for the current screen rotation. */
    private int getCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        if (getActivity() != null) {
            switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
        }
        // Front camera, mirrored: e.g. orientation 270 with the screen at 90 gives (360 - 0) % 360
        // = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: e.g. orientation 90 with the screen at 270 gives (90 - 270 + 360) % 360 =
        // 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void showFlashMode() {
        String mode = PrefInfoUtil.getCameraFlashMode(getContext(), cameraId);
        for (int i = 0; i < FLASH_MODES.length; i++) {
            if (FLASH_MODES[i].equals(mode)) {
                mFlashBtn.setText(FLASH_LABELS[i]);
                return;
            }
        }
        // A saved mode not in FLASH_MODES shows the first label.
        mFlashBtn.setText(FLASH_LABELS[0]);
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Trace.e("camera preview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            // After release the camera is free for other apps, and camera = null lets openCamera
            // open it again.
            camera.release();
            camera = null;
        }
        // Cleared so a shot cut off by onPause doesn't block the shutter after resume.
        isTaking = false;
    }

    private void takePicture() {
        if (camera == null || isTaking) {
            return;
        }
        // Checked before isTaking is set, so a refused shot leaves the shutter free.
        if (takePhotoHandlerListener != null && !takePhotoHandlerListener.beforeTakePicture()) {
            return;
        }
        isTaking = true;
        try {
            // No shutter or raw callback: only the JPEG comes back, to onPictureTaken.
            camera.takePicture(null, null, this);
        } catch (RuntimeException e) {
            // A failed request clears the flag; otherwise the shutter would stay blocked.
            isTaking = false;
            Trace.e("take picture failed: " + e.getMessage());
        }
    }

    /**
     * The JPEG of a shot: handed to the listener, shown as the thumbnail, and the preview goes on.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        isTaking = false;
        if (this.camera != null) {
            try {
                // The camera stops its preview after taking a picture, so it is started again
                // here.
                this.camera.startPreview();
            } catch (RuntimeException e) {
                Trace.e("camera preview: " + e.getMessage());
            }
        }
        // Empty data still clears isTaking and restarts the preview, but no listener call and no
        // thumbnail follow.
        if (data == null || data.length == 0) {
            return;
        }
        if (takePhotoHandlerListener != null) {
            takePhotoHandlerListener.takePhotoHandler(data);
        }
        showThumbnail(data);
        if (takePhotoHandlerListener != null) {
            takePhotoHandlerListener.afterTakePicture();
        }
    }

    private void showThumbnail(byte[] data) {
        if (mThumbImg == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The sample doubles while the halved picture stays at least 52 dp; e.g. 4000 px with
        // dp(52)=156 stops at 16, decoding about 250 px. A failed bounds read leaves the sample at
        // 1.
        int size = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (size / (sample * 2) >= dp(52)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Undecodable bytes leave the previous thumbnail.
        if (bitmap != null) {
            mThumbImg.setImageBitmap(bitmap);
        }
    }

    private void switchCamera() {
        // Flips the saved face; openCamera reads it back, and it would return at once if the
        // camera were not released first.
        int face = PrefInfoUtil.getCameraFace(getContext()) == 1 ? 0 : 1;
        PrefInfoUtil.setCameraFace(getContext(), face);
        releaseCamera();
        openCamera();
    }

    private void switchFlashMode() {
        String mode = PrefInfoUtil.getCameraFlashMode(getContext(), cameraId);
        int next = 0;
        // Steps to the mode after the saved one, wrapping from the last to the first; an unknown
        // saved mode leads to the first.
        for (int i = 0; i < FLASH_MODES.length; i++) {
            if (FLASH_MODES[i].equals(mode)) {
                next = (i + 1) % FLASH_MODES.length;
            }
        }
        PrefInfoUtil.setCameraFlashMode(getContext(), cameraId, FLASH_MODES[next]);
        if (camera != null) {
            // With a camera open the new mode is applied and shown; otherwise only the label
            // changes.
            setUpParameters();
        } else {
            showFlashMode();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mCameraShutterBtn) {
            takePicture();
        } else if (id == R.id.mCameraSwitchBtn) {
            switchCamera();
        } else if (id == R.id.mCameraFlashBtn) {
            switchFlashMode();
        } else if (id == R.id.mCameraCloseBtn) {
            if (thumbnailClickListener != null) {
                thumbnailClickListener.onThumbnailClick(0);
            }
        } else if (id == R.id.mCameraThumbImg) {
            if (thumbnailClickListener != null) {
                thumbnailClickListener.onThumbnailClick(1);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change restarts the preview on the same holder.
        if (camera != null && holder.getSurface() != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; with surfaceReady false, an openCamera before the next
        // surfaceCreated won't start a preview on a gone surface.
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
