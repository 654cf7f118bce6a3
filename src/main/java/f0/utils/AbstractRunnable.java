package f0.utils;

/**
 * Base of the app's runnables.
 */
public abstract class AbstractRunnable implements Runnable {
}
