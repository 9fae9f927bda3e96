// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): called on the main
// looper when an upload ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** response is the server's JSON answer, or null when there was none. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
