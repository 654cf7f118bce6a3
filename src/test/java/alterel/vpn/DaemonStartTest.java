/*
 * Checks two things the daemons depend on. Processes.run has to finish when its command writes
 * 200000 bytes, more than a pipe holds at once. DaemonSockets.receiveLine has to return "" once
 * DaemonSockets.stop is called from another thread. Each check runs through within, so a hang
 * fails the test at its timeout instead of stalling the run.
 */
package alterel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.ssl.SslStorage;
import f0.utils.Processes;

/** What the tunnels' daemons rest on: their start command and the channel they hand lines over. */
@RunWith(RobolectricTestRunner.class)
public class DaemonStartTest {
	/**
	 * The call runs on a daemon thread, and get throws TimeoutException once the time is up. A
	 * call still blocked then does not keep the JVM alive.
	 */
	private static <T> T within(int seconds, Callable<T> call) throws Exception {
		final FutureTask<T> task = new FutureTask<>(call);
		final Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return task.get(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void aStartCommandWritingMoreThanAPipeHoldsFinishes() throws Exception {
		new AppStart().start();
		// This needs sh and head on the host. The command's 200000 bytes only fit through if the
		// output is read while the process runs.
		assertTrue(within(20, () -> Processes.run("sh", "-c", "head -c 200000 /dev/zero")));
	}

	@Test
	public void aWaitForTheDaemonsLineEndsWhenTheChannelStops() throws Exception {
		new AppStart().start();
		// DaemonSockets is given a profile before receiveLine starts waiting.
		DaemonSockets.onProfileChanged(SslStorage.createProfile("office", "127.0.0.1", "10443", null, null,
				VpnProfileTypeSources.USER));
		new Thread(() -> {
			try {
				// The 500 ms delay lets receiveLine block first. If the sleep is interrupted, stop
				// still runs.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			DaemonSockets.stop();
		}).start();
		// An empty line is how the wait ends when the channel is stopped.
		assertEquals("", within(10, DaemonSockets::receiveLine));
	}
}
