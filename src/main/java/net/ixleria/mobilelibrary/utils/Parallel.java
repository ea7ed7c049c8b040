/*
 * Runs Runnables in the background on one shared cached thread pool, which is created when the
 * class loads.
 */
package net.ixleria.mobilelibrary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Parallel {
    private final static ExecutorService esPool;
    static {
        esPool = Executors.newCachedThreadPool();
        esPool.getClass();
    }

    public static void beginInvoke(final Runnable task){
        beginInvoke(task,null);
    }

    /**
     * Exceptions thrown by the task are caught inside the wrapper, printed, and passed to onError
     * when one is given, so the returned Future completes normally and get() will not rethrow
     * them; Errors are not caught.
     */
    public static Future<?> beginInvoke(final Runnable task,final Action<Exception> onError){
        Future<?> future = esPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                   task.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if(onError!=null){
                        onError.execute(ex);
                    }
                }
            }
        });
        return future;
    }
}
