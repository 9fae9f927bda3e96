/*
 * Keeps one lazily created instance whose cached thread pool runs each submitted Runnable, reusing
 * idle threads and starting new ones when none is free; the getter is synchronized so concurrent
 * first calls cannot build two instances.
 */
package com.ray.core.component;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for version B's background work (encrypting, decrypting, loading photos).
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;

    private ExecutorService pool = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }
}
