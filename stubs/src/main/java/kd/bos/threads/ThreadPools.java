// Stand-in for the host platform's class: makes named thread pools (see ThreadPool: tasks run at once).
package kd.bos.threads;

public class ThreadPools {

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }
}
