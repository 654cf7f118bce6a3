package alterel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.start.BootTest;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.profile.VpnProfileStorage;
import stubs.gateway.Gateway;

/** Connectivity broadcasts reach VpnSystem through the receiver the app registers while it runs. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
	@Test
	public void tunnelLostWithTheNetworkReconnectsOnItsReturn() throws Exception {
		final Gateway gateway = new Gateway();
		final int port = gateway.start(0);
		try {
			VpnProfileStorage.setAlwaysUp(BootTest.usedBefore(port, false).getSharedPreferences(), true);
			final AppStart app = new AppStart().start();
			// No tunnel: losing the network and getting it back changes nothing.
			final VpnConnection idle = VpnSystem.getConnection();
			final String screen = app.screenText();
			app.act("network:off");
			app.act("network:on");
			assertSame(idle, VpnSystem.getConnection());
			assertEquals(screen, app.screenText());

			BootTest.untilConnected(app.act("tap:office").act("tap:Connect").act("tap:OK"));
			app.act("network:off");
			// With the network the gateway is out of reach: its link breaks and the tunnel goes down.
			gateway.close();
			for (int i = 0; i < 10 && VpnSystem.getConnection().isEstablished(); i++) {
				app.act("wait:1");
			}
			assertFalse(app.screenText().contains("[Disconnect]"));
			assertFalse(VpnSystem.getConnection().isEstablished());
			gateway.start(port);
			app.act("network:on");
			// The last tunnel comes back (under the failure dialog, when one is shown: it stays until answered).
			for (int i = 0; i < 10 && !VpnSystem.getConnection().isEstablished(); i++) {
				app.act("wait:1");
			}
			assertEquals("office", VpnSystem.getConnection().profile.title);
			assertTrue(VpnSystem.getConnection().isEstablished());
		} finally {
			gateway.close();
		}
	}
}
