// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): the options of an upload.
// Every caller passes null, so the stand-in carries none.
package com.qiniu.android.storage;

public final class UploadOptions {
}
