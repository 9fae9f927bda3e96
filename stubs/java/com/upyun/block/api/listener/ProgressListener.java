// Stand-in for the Upyun block upload SDK: told how far an upload is.
package com.upyun.block.api.listener;

public interface ProgressListener {
    void transferred(long transferedBytes, long totalBytes);
}
