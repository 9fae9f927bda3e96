/*
 * Progress callback that logs the handle and a whole-number percentage, then returns 0.
 */
package com.selvarel.cf;

import android.util.Log;

public class ProcessCB {
    public static int Process(long handle, int max, int now, int type)
    {
        // The product is taken in long so now*100 cannot overflow an int; now 3 of max 8 gives
        // 300/8 = 37, and a max of 0 throws ArithmeticException.
        int percent = (int)((long)now*100/max);

        Log.i("process", "handle = " + handle);
        Log.i("process", "percent = " + percent);

        return 0;
    }
}
