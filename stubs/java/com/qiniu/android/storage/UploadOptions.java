// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk): the options of an upload.
// UploadManager uses the progress handler and the cancellation signal; the extra parameters, the
// mime type and the CRC check mean nothing to the server replacement.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {

    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
