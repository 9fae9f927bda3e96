// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): asked before an upload
// starts whether it is cancelled.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
