/*
 * Number helpers: lenient string parsing with a fallback, random numbers of a fixed digit count,
 * and dp/px conversion from the display density.
 */
package com.ray.core.util;

import android.content.Context;
import android.util.Log;

/**
 * 数字工具类
 */
public class DigitUtil {

	private static String TAG = "DigitUtil";
	
	
	public static int parseToInt(String str, int defaultValue) {
		// Blank input or a parse failure returns defaultValue; no trimming is done, so " 42" fails
		// and yields the default while "42" gives 42.
		if (!StringUtils.isBlank(str)) {
			int retval = 0;
			try {
				retval = Integer.parseInt(str);
			} catch (Exception e) {
				Log.e(TAG, "转换出错" + str);
				retval = defaultValue;
			}
			defaultValue = retval;
		}
		return defaultValue;
	}
	
	public static long parseToLong(String str, long defaultValue) {
		if (!StringUtils.isBlank(str)) {
			long retval = 0;
			try {
				retval = Long.parseLong(str);
			} catch (Exception e) {
				Log.e(TAG, "转换出错" + str);
				retval = defaultValue;
			}
			defaultValue = retval;
		}
		return defaultValue;
	}
	
	public static int generateRandom(int len) {
		if(len <=0){
			len = 2;
		}
		// num lies in [0, 10^len); shorter results are redrawn recursively, so the return has
		// exactly len digits, e.g. len 3 rejects 42 and accepts 421.
		int num = (int) (Math.random() * (Math.pow(10, len)));

		// 如果生成数字不足指定长度
		if (String.valueOf(num).length() < len) {
			return generateRandom(len);
		}
		return num;
	}
	
	/**
	 * A random number from 0 to bound - 1.
	 */
	public static int randomNum(int bound) {
		if (bound <= 0) {
			return 0;
		}
		return (int) (Math.random() * bound);
	}

	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before truncating rounds to nearest for positive values: 3dp at density 1.5
        // is 4.5 + 0.5 = 5px.
        return (int) (dpValue * scale + 0.5f);  
    } 
    
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
    	int dp;
    	// Without a usable context, the pixel value is returned unchanged, truncated to int.
    	if(context==null||context.getResources()==null||context.getResources().getDisplayMetrics()==null){
    		dp = (int)pxValue;
    	}else{
    		final float scale = context.getResources().getDisplayMetrics().density;  
    		dp =  (int) (pxValue / scale + 0.5f); 
    	}
        return dp;  
    }
    
    public static void main(String[] args) {
    	for (int i = 0; i < 1000; i++) {
    		System.out.println(generateRandom(8));
		}
	}
}
