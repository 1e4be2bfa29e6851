/*
 * Runs submitted tasks on one shared, static ThreadPoolExecutor that is created when the class
 * loads.
 */
package com.kr.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    static private ThreadPoolExecutor executor;

    static {
        initExecutor();
    }

    private static void initExecutor() {
        // Because the LinkedBlockingQueue has no bound, extra tasks wait in the queue instead of
        // starting more than the two core threads.
        executor = new ThreadPoolExecutor(2, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    static public void execute(Runnable runnable) {
        // Recreates the executor if the field is ever null.
        if(null == executor) initExecutor();
        executor.execute(runnable);
    }
}
