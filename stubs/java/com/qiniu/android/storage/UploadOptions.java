// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): extra form fields and
// the file's mime type for an upload. Every caller passes null.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {

    /** Extra form fields sent with the file. */
    public final Map<String, String> params;
    public final String mimeType;

    public UploadOptions(Map<String, String> params, String mimeType) {
        this.params = params != null ? params : new HashMap<String, String>();
        this.mimeType = mimeType != null ? mimeType : "application/octet-stream";
    }
}
