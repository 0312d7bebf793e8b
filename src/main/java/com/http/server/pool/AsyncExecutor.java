/*
 * Runs submitted tasks on one shared cached thread pool, which is created once when the class is
 * first initialized.
 */
package com.http.server.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncExecutor {
    private static final ExecutorService executor;

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    static {
        executor = Executors.newCachedThreadPool();
    }
}
