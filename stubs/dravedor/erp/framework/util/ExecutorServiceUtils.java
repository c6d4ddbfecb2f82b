/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.Future;

/**
 * Callables run on a daemon thread pool; fork-join tasks run in a pool of one worker, so that
 * tasks filling one shared index never run at the same moment.
 */
public final class ExecutorServiceUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private static final ForkJoinPool forkJoinPool = new ForkJoinPool(1);

    private ExecutorServiceUtils() {
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public static <T> ForkJoinTask<T> submit(ForkJoinTask<T> task) {
        return forkJoinPool.submit(task);
    }
}
