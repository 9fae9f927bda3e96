/*
 * Shows one picture through an image matrix made of two parts: baseMatrix fits the drawable into
 * the view, and suppMatrix holds the user's zoom and pan on top of it. Every touch goes to a scale
 * detector and a gesture detector. Their callbacks change suppMatrix and call applyMatrix, which
 * multiplies the two into drawMatrix, pulls the picture back against the edges and hands it to the
 * view. A new drawable or a new view size rebuilds baseMatrix and drops any zoom. getScale reads
 * the zoom from suppMatrix alone, so 1 means the fitted size.
 */
package com.ray.antush.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for one photo: fits the picture, zooms with two fingers or a double tap (1x-4x),
 * pans while zoomed. A single tap is a click. Without zoom, a quick vertical fling reports an
 * up or down slide to its listeners.
 */
public class TouchImageView extends ImageView {

    /**
     * Called when an unzoomed picture is flung upwards far enough; see onFling.
     */
    public interface ImageUpSlideListener {
        void imageUpSlide();
    }

    /**
     * Called when an unzoomed picture is flung downwards far enough; see onFling.
     */
    public interface ImageDownSlideListener {
        void imageDownSlide();
    }

    /**
     * Limits on suppMatrix's scale, as multiples of the fitted size; zoomBy clamps every zoom to
     * them.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    /**
     * A double tap on an unzoomed picture zooms by this factor around the tapped point.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * drawMatrix is baseMatrix followed by suppMatrix, as set on the view; rect and values are
     * scratch objects reused on each call.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ImageUpSlideListener upSlideListener;
    private ImageDownSlideListener downSlideListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The drawn position comes only from setImageMatrix, which the view follows only in MATRIX
        // scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture goes back to the fitted size; an unzoomed one zooms to 2x
                // around the tap.
                if (getScale() > MIN_SCALE) {
                    suppMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Pans only when zoomed and not during a pinch; applyMatrix then pulls back any
                // pan past the edges.
                if (getScale() > MIN_SCALE && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A zoomed picture, or a fling whose start event is missing, is no slide;
                // returning false leaves the fling unhandled.
                if (getScale() > MIN_SCALE || e1 == null) {
                    return false;
                }
                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();
                // The fling must move at least 60 dp vertically and more than twice as far as
                // sideways; at density 2, dy -200 and dx 50 pass (200 > 120, 200 > 100) and report
                // an up slide.
                float minDistance = 60 * getResources().getDisplayMetrics().density;
                if (Math.abs(dy) > minDistance && Math.abs(dy) > 2 * Math.abs(dx)) {
                    if (dy < 0 && upSlideListener != null) {
                        upSlideListener.imageUpSlide();
                    } else if (dy > 0 && downSlideListener != null) {
                        downSlideListener.imageDownSlide();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setImageUpSlideListener(ImageUpSlideListener listener) {
        this.upSlideListener = listener;
    }

    public void setImageDownSlideListener(ImageDownSlideListener listener) {
        this.downSlideListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Any new picture starts fitted, with the zoom cleared.
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting needs the view's size, so it is redone when the size changes.
        resetMatrix();
    }

    /** Fits the picture in the view, centred, with no zoom. */
    private void resetMatrix() {
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // With no drawable, no size yet, or a drawable without an intrinsic size, baseMatrix stays
        // the identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            // E.g. a 2000x1000 picture in a 1000x1000 view is scaled by 0.5 to 1000x500 and placed
            // 250 px from the top.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // E.g. at scale 3 a pinch factor of 2 aims at 6, is clamped to 4, so suppMatrix is scaled
        // by 4/3 around the focus.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float f = target / scale;
        suppMatrix.postScale(f, f, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the zoomed picture covering the view where it can, centred where it is smaller. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null && getWidth() > 0) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // Narrower than the view: centred, e.g. width 600 at left 50 in a 1000 view moves by
            // (1000-600)/2-50 = 150.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is stored in suppMatrix, so drawMatrix is rebuilt to include it.
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the rest of each gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the pager must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        return true;
    }
}
