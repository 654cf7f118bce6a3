package f0.utils;

import f0.android.Android;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Processes {
	/**
	 * Yields for the specified time.
	 * Will terminate early and report false if an interruption is received.
	 *
	 * @param millis time to sleep in milliseconds
	 * @return true for sleep complete, false if sleep was interrupted
	 */
	public static boolean sleepQuietly(long millis) {
		boolean result = false;
		try {
			Thread.sleep(millis);
			result = true;
		} catch (InterruptedException e) {
			result = false;
		}
		return result;
	}


	/**
	 * Runs the command in the app data directory. Returns true only if it starts and exits with
	 * code 0. Any throwable yields false. Its output is read and dropped.
	 */
	public static boolean run(String... command) {
		boolean result = false;
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.directory(new File(Android.DATA_DIR));
			builder.redirectErrorStream(true);
			Process process = builder.start();
			if (null != process) {
				OutputStream stream = process.getOutputStream();
				if (null != stream) {
					// Closing stdin gives the child end of input instead of leaving it waiting.
					stream.close();
				}
				// Read on its own thread, so a child that writes more than a pipe holds is not
				// blocked, and waitFor still returns while a background child keeps the pipe open.
				final InputStream output = process.getInputStream();
				new WorkerThread(new Runnable() {
					public void run() {
						try {
							while (output.read(new byte[4096]) != -1) {
							}
						} catch (IOException ignored) {
						}
					}
				}).start();
				// Waits with no timeout, so the caller is blocked until the command exits.
				int code = process.waitFor();
				if (0 == code) {
					result = true;
				}
			}
		} catch (Throwable ignored) {
			result = false;
		}
		return result;
	}
}
