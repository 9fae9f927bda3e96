// Stand-in for the Upyun block upload SDK: uploads one local file to the server replacement through
// the Qiniu stand-in (com.qiniu.android.storage.UploadManager): a multipart POST of the file, the
// save path as key and the bucket's form API secret as token, to System.getProperty("antush.server")
// + "qiniu/upload" (one store for all buckets). The listeners are called on the main looper.
package com.upyun.block.api.utils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;

import java.io.File;

import org.json.JSONObject;

public class UploadTask {

    private final String localFilePath;
    private final String savePath;
    private final String formApiSecret;
    private final ProgressListener progressListener;
    private final CompleteListener completeListener;

    public UploadTask(String localFilePath, String savePath, String bucket, String formApiSecret) {
        this(localFilePath, savePath, bucket, formApiSecret, null, null);
    }

    public UploadTask(String localFilePath, String savePath, String bucket, String formApiSecret,
                      ProgressListener progressListener, CompleteListener completeListener) {
        this.localFilePath = localFilePath;
        this.savePath = savePath;
        this.formApiSecret = formApiSecret;
        this.progressListener = progressListener;
        this.completeListener = completeListener;
    }

    /**
     * Starts the upload in the background. When it ends, the progress listener hears the whole
     * file as transferred (if it worked) and the complete listener hears the outcome.
     */
    public void execute() {
        final long total = new File(localFilePath).length();
        new UploadManager().put(localFilePath, savePath, formApiSecret, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK() && progressListener != null) {
                    progressListener.transferred(total, total);
                }
                if (completeListener != null) {
                    completeListener.result(info.isOK(), response == null ? null : response.toString(), info.error);
                }
            }
        }, null);
    }
}
