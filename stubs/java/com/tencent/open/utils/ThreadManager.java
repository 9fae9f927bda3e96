// Stand-in for the Tencent open SDK's ThreadManager: runs work on a background thread.
package com.tencent.open.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadManager {

    private static final ExecutorService SUB = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sub-thread");
            t.setDaemon(true);
            return t;
        }
    });

    public static void executeOnSubThread(Runnable runnable) {
        if (runnable != null) {
            SUB.execute(runnable);
        }
    }
}
