package com.ray.antush.utils;

/**
 * Unit conversions for text sizes.
 */
public class DisplayUtil {

    /**
     * sp to px with the given scale (DisplayMetrics.scaledDensity or density).
     */
    public static int sp2px(float spValue, float fontScale) {
        return (int) (spValue * fontScale + 0.5f);
    }
}
