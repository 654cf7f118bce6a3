/*
 * Connects the office tunnel to a loopback port that nothing listens on, then expects the
 * connection error screen with its failure message, an Error notification, and a return to the
 * connect screen after Cancel.
 */
package alterel.vpn.ssl;

import static alterel.vpn.ssl.SslTunnelTest.notification;
import static alterel.vpn.ssl.SslTunnelTest.office;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import stubs.android.ShadowVpnService2;

/** The tunnel's gateway cannot be reached: the connection fails with its message. */
@RunWith(RobolectricTestRunner.class)
public class SslTunnelUnreachableTest {
	@Test
	public void unreachableGatewayShowsTheConnectionFailure() throws Exception {
		final int closed;
		// Binding port 0 and closing the socket at once yields a loopback port that was free a
		// moment ago, so a connect to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		// the user consented to the app's VPN before
		ShadowVpnService2.consent(ShadowVpnService2.CONSENT, true);
		// Consent was already granted, so no prompt stops the flow.
		final AppStart app = office(closed).act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK");
		app.until("Connection error");
		assertTrue(app.screenText(), app.screenText().contains("The connection to office failed."));
		assertEquals("Error", notification().extras.getString(Notification.EXTRA_TITLE));
		app.act("tap:Cancel").until("[Connect]");
	}
}
