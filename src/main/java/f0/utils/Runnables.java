package f0.utils;

public final class Runnables {
	/**
	 * A null runnable is ignored as well, since its exception is caught.
	 */
	public static void runQuietly(Runnable runnable) {
		// anything thrown by the runnable is ignored
		try {
			runnable.run();
		} catch (Throwable ignored) {}
	}
}
