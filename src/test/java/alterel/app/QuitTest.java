/*
 * Drives the Quit menu item end to end against a local gateway started on a free port. The app is
 * booted until its tunnel is up, then the test checks the toast, the menu label, the exit code and
 * that the VPN layer is idle.
 */
package alterel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import alterel.AppStart;
import alterel.start.BootTest;
import alterel.vpn.VpnSystem;
import stubs.gateway.Gateway;

/** Quit from the menu: the please-wait message, "Quitting…" in the menu, the tunnel closed, then the app exits. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {
	private final Gateway gateway = new Gateway();

	@After
	public void stopGateway() throws Exception {
		// Closing in @After frees the gateway's port even when an assertion in the test fails.
		gateway.close();
	}

	@Test
	public void quitFromTheMenuClosesTheTunnelAndEndsTheApp() throws Exception {
		BootTest.usedBefore(gateway.start(0), true);
		final AppStart app = BootTest.untilConnected(new AppStart().start()).act("menu:Quit");
		assertEquals("Please wait…", ShadowToast.getTextOfLatestToast());
		assertTrue(app.menu("").contains("Quitting…"));
		// Gives the shutdown time to finish before the exit code and VPN state are read.
		app.waitFor(5);
		assertEquals(Integer.valueOf(0), app.exitCode);
		assertTrue(VpnSystem.isIdle());
	}
}
