package f0.utils;

import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import f0.android.Android;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Finds processes by name in the ps listing and sends them signals.
 */
public final class ProcessKiller {
	private int found;
	private int killed;
	private int pid; // zero is invalid

	/**
	 * Returns true for error code 3, which the caller counts as killed. Returns false for pid ≤ 1,
	 * which is never signalled, after a delivered signal (following a 25 ms pause), on code 1 or
	 * on any other code, so the caller escalates to the next signal.
	 */
	private boolean trySignal(int pid, int signum) {
		boolean result = pid > 1;

		if (pid > 1) { // 1 is the init process
			// Signal the process group first; the result is ignored.
			sendSignal(-pid, signum);

			int err = sendSignal(pid, signum);
			if (0 == err) {
				Processes.sleepQuietly(25L);
				result = false;
			} else if (1 == err) {
				// Remembers the pid that gave code 1 so hasPid() can report it.
				this.pid = pid;
				result = false;
			} else if (3 != err) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns 0 once the signal is sent, else the errno (1 is EPERM, 3 is ESRCH).
	 */
	private static int sendSignal(int pid, int signum) {
		try {
			Os.kill(pid, signum);
			return 0;
		} catch (ErrnoException e) {
			return e.errno;
		}
	}

	public final boolean hasPid() {
		return this.pid > 0;
	}

	/**
	 * Rescans while the last pass counted kills, at most three times, so a process that is
	 * restarted each time does not hold the caller; then once more if anything was found, then up
	 * to three more times if the last listing failed. Returns true only if the last listing was read
	 * fully and every found pid was counted.
	 */
	public final boolean kill(String name) {
		boolean result = killByName(name);

		for (int pass = 0; killed > 0 && pass < 3; pass++) {
			result = killByName(name);
		}

		if (found > 0) {
			result = killByName(name);
		}

		if (!result) {
			result = killByName(name) || killByName(name) || killByName(name);
		}

		return result && found <= killed;
	}

	private static final int SIGHUP = 1, SIGINT = 2, SIGQUIT = 3, SIGILL = 4, SIGABRT = 6,
			SIGKILL = 9, SIGSEGV = 11, SIGPIPE = 13, SIGTERM = 15;

	private boolean killByName(String name) {
		boolean result = false;

		// Reset each pass so the counts describe only the latest listing.
		found = killed = 0;
		try {
			Process ps = new ProcessBuilder("/system/bin/ps").start();
			InputStream is = ps.getInputStream();
			ps.getOutputStream().close();
			InputStreamReader isr = new InputStreamReader(is, Android.UTF_8);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while (null != (line = br.readLine())) {
				// Substring match, so the name also matches longer names and any column that
				// contains it.
				if (line.contains(name)) {
					int len = line.length();
					StringBuilder sb = new StringBuilder();
					int j;
					// skip the user name column
					for (j = 0; j < len && !Character.isWhitespace(line.charAt(j)); j++) {}
					// skip the whitespace after it
					for (; j < len && Character.isWhitespace(line.charAt(j)); j++) {}
					// collect the digits of the pid column
					for (; j < len; j++) {
						char c = line.charAt(j);
						if (!Character.isDigit(c)) {
							break;
						}
						sb.append(c);
					}

					String pid = sb.toString();
					if (!TextUtils.isEmpty(pid)) {
						this.found++;
						// An unparsable pid, such as an overflowing "99999999999", becomes 0.
						// trySignal reports 0 as false, so it is never counted as killed.
						int p = Strings.parseIntOr(pid, 0);

						// Signals are tried in this order. A pid counts as killed at the first one
						// for which trySignal returns true.
						if (trySignal(p, SIGTERM)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGINT)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGHUP)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGPIPE)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGABRT)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGQUIT)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGKILL)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGSEGV)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGILL)) {
							this.killed++;
							continue;
						}

						if (trySignal(p, SIGTERM)) {
							this.killed++;
						}
					}
				}
			}
			// Reached only when the whole listing was read. Any throwable makes this pass return
			// false.
			result = true;

			br.close();
			isr.close();
			is.close();

			ps.waitFor();
		} catch (Throwable e) {
			result = false;
		}

		return result;
	}
}
