// Stand-in for the host platform's class: a named thread pool; the host example runs each task at once in the caller's thread, so runs repeat exactly.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ThreadPool {
    private final String name;

    public ThreadPool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** Runs the task; its result or exception waits in the future. */
    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        future.run();
        return future;
    }
}
