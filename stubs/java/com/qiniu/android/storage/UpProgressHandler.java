// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): told how far an upload
// is, on the main looper.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** percent runs from 0 to 1. */
    void progress(String key, double percent);
}
