package com.ray.antush.core.view.gesturepwd;

import android.content.Context;
import android.util.AttributeSet;

import com.ray.antush.widgets.gesturepwd.LockPatternUtils;
import com.ray.antush.widgets.gesturepwd.LockPatternView;

import java.util.List;

/**
 * Version B's gesture pad: the app's 3x3 pattern view, reporting a finished pattern as the same
 * text the app hashes and stores (cell indexes 0-8, see LockPatternUtils), so a gesture set on
 * either version's screens is checked the same way.
 */
public class LocusPassWordView extends LockPatternView implements LockPatternView.OnPatternListener {

    /**
     * Whether the drawn path is shown (the account screen's "show track" switch); read when a
     * pad is created.
     */
    public static boolean lineShow = true;

    /**
     * How long a pattern stays on the pad after clearPassword().
     */
    private static final long CLEAR_TIME = 500;

    private OnCompleteListener mCompleteListener;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPatternListener(this);
        setInStealthMode(!lineShow);
    }

    public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
        this.mCompleteListener = mCompleteListener;
    }

    /**
     * Shows the drawn pattern as wrong (red, also in stealth mode) and clears it after time ms.
     */
    public void markError(long time) {
        setDisplayMode(DisplayMode.Wrong);
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, time);
    }

    /**
     * Clears the pad for the next try after a short moment, so the last pattern is seen.
     */
    public void clearPassword() {
        postDelayed(clearRunnable, CLEAR_TIME);
    }

    @Override
    public void onPatternStart() {
        // A new pattern is not cleared by the last one's pending clear.
        removeCallbacks(clearRunnable);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {
        if (mCompleteListener != null) {
            mCompleteListener.onComplete(LockPatternUtils.patternToString(pattern));
        }
    }
}
