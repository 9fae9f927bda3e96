// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): the outcome of one
// upload to the local server replacement's POST qiniu/upload.
package com.qiniu.android.http;

public final class ResponseInfo {

    /** statusCode when no HTTP answer came (connection refused, timeout, ...). */
    public static final int NETWORK_ERROR = -1;
    /** statusCode when the arguments or the file could not be used. */
    public static final int INVALID_ARGUMENT = -2;
    /** statusCode when the upload's cancellation signal stopped it. */
    public static final int CANCELLED = -3;

    /** HTTP status, or one of the negative codes above. */
    public final int statusCode;
    /** Why the upload failed; null when it worked. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{status=" + statusCode + ", error=" + error + "}";
    }
}
