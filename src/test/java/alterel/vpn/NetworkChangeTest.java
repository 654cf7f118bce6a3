package alterel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alterel.AppStart;
import alterel.start.BootTest;
import alterel.vpn.profile.VpnProfileStorage;
import stubs.gateway.Gateway;
import alterel.vpn.connection.VpnConnection;

/** Connectivity broadcasts reach VpnSystem through the receiver the app registers while it runs. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
	private static void network(AppStart app, NetworkInfo info) {
		final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		app.act("broadcast:" + ConnectivityManager.CONNECTIVITY_ACTION);
	}

	@Test
	public void tunnelLostWithTheNetworkReconnectsOnItsReturn() throws Exception {
		final Gateway gateway = new Gateway();
		final int port = gateway.start(0);
		try {
			VpnProfileStorage.setAlwaysUp(BootTest.usedBefore(port, true).getSharedPreferences(), true);
			final AppStart app = BootTest.untilConnected(new AppStart().start());
			final NetworkInfo online = ((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			network(app, null);
			// With the network the gateway is out of reach: its link breaks and the tunnel goes down.
			gateway.close();
			for (int i = 0; i < 10 && app.screenText().contains("[Disconnect]"); i++) {
				app.act("wait:1");
			}
			assertEquals("[Connection error, The connection to office failed.\n, [Cancel]]", app.screen().toString());
			gateway.start(port);
			network(app, online);
			for (int i = 0; i < 5; i++) { app.act("wait:1"); System.out.println("CONN " + VpnSystem.getConnection().profile.title + " est=" + VpnSystem.getConnection().isEstablished() + " net=" + VpnSystem.isNetworkAvailable()); }
			BootTest.untilConnected(app);
		} finally {
			gateway.close();
		}
	}

	@Test
	public void lossAndReturnWithoutTunnelChangeNothing() {
		final AppStart app = new AppStart().start().act("tap:Accept").act("back");
		final ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo online = cm.getActiveNetworkInfo();
		final VpnConnection idle = VpnSystem.getConnection();
		final String screen = app.screenText();
		network(app, null);
		assertSame(idle, VpnSystem.getConnection());
		network(app, online);
		assertSame(idle, VpnSystem.getConnection());
		assertEquals(screen, app.screenText());
	}
}
