/*
 * Runs encryption or decryption over a queue of files, one SecretTask at a time on a single-thread
 * executor. Callers set the listener and the data, then call execute, which calls onPreExecuted
 * and checkNext to poll the queue and start a task. Each completed or failed task comes back as a
 * Handler message. checkNext then reports onPostOperated and starts the next file. When the queue
 * is empty or the run is cancelled, the executor is shut down and onPostExecuted is called.
 */
package com.ray.antush.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ray.antush.model.FileInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 加密/解密文件操作管理
 *
 */
public class AlbumManager {

    public static final int ACTION_ENCRYPT = 1;
    public static final int ACTION_DECRYPT = 2;

    public static final int OPERATE_STATE_COMPLETED = 1;
    public static final int OPERATE_STATE_ERROR = 2;

    /**
     * Number of task chains that execute starts; with 1, files are processed strictly one after
     * another.
     */
    private static final int MAX_OPERATE_COUNT = 1;

    /**
     * Action To Do
     */
    private final int action;
    /**
     * Uid of the Op User
     */
    private final String uid;

    private final Context context;

    private ExecutorService mExecutors;

    /**
     * Volatile because cancel may be called from another thread; it is read only in checkNext, so
     * a running task always finishes first.
     */
    private volatile boolean isCancelled;

    private LinkedBlockingDeque<FileInfo> mWaitingQueue;

    private OnAblumOperateListener listener;

    public interface OnAblumOperateListener {

        public void onPreExecuted();

        public void onPreOperated(FileInfo fileInfo);

        public boolean onPostOperated(FileInfo fileInfo);

        public void onPostExecuted();
    }

    public AlbumManager(Context context, int action, String uid) {
        this.action = action;
        this.uid = uid;
        this.context = context;
    }

    public void setOnAblumOperateListener(OnAblumOperateListener listener) {
        this.listener = listener;
    }

    /**
     * Each call replaces the queue, and it must run before execute, which polls it.
     */
    public void setData(ArrayList<FileInfo> data) {
        mWaitingQueue = new LinkedBlockingDeque<FileInfo>();
        for (FileInfo fileInfo : data) {
            mWaitingQueue.offer(fileInfo);
        }
    }

    public void execute() {
        mExecutors = Executors.newSingleThreadExecutor();
        isCancelled = false;
        listener.onPreExecuted();

        for (int i = 0; i < MAX_OPERATE_COUNT; i++) {
            // With an empty list this finds nothing and calls onPostExecuted before execute
            // returns.
            checkNext(null);
        }
    }

    private void checkNext(FileInfo lastfileInfo) {
        if (lastfileInfo != null) {
            boolean isContinued = listener.onPostOperated(lastfileInfo);
            if (!isContinued) {
                // A listener returning false stops the run, and the files still queued are left
                // unprocessed.
                isCancelled = true;
            }
        }

        if (isCancelled) {
            mExecutors.shutdown();
            listener.onPostExecuted();
        } else {
            FileInfo fileInfo = mWaitingQueue.poll();

            if (fileInfo != null) {
                start(fileInfo);
            } else {
                mExecutors.shutdown();
                listener.onPostExecuted();
            }
        }
    }

    private void start(FileInfo fileInfo) {
        listener.onPreOperated(fileInfo);
        SecretTask task = new SecretTask(context, action, uid, fileInfo, handler);
        mExecutors.execute(task);
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the AlbumManager, for
     * example the main thread when an activity builds it, so checkNext and the later listener
     * callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPERATE_STATE_COMPLETED:
                case OPERATE_STATE_ERROR:
                    // Success and error are handled alike, and msg.obj must be the FileInfo just
                    // processed.
                    checkNext((FileInfo) msg.obj);
                    break;
            }
        }
    };

}
