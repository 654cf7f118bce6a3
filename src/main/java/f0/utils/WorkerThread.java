package f0.utils;

/**
 * A daemon thread: it does not keep the process alive.
 */
public class WorkerThread extends Thread {
    public WorkerThread(Runnable runnable) {
        super(runnable);
        setDaemon(true);
    }
}
