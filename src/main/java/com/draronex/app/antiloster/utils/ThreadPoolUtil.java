/*
 * One eagerly created instance wraps a cached pool, which reuses idle threads and starts new ones
 * without a limit.
 */
package com.draronex.app.antiloster.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background tasks.
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil sInstance = new ThreadPoolUtil();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadPoolUtil getInstance() {
        return sInstance;
    }

    public void startTask(Runnable task) {
        mExecutor.execute(task);
    }
}
