package alterel.vpn.ssl;

import static alterel.vpn.ssl.SslTunnelTest.notification;
import static alterel.vpn.ssl.SslTunnelTest.office;
import static alterel.vpn.ssl.SslTunnelTest.until;
import static org.junit.Assert.assertEquals;

import android.app.Notification;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import stubs.android.ShadowVpnService2;
import stubs.gateway.Gateway;

/** An SSL tunnel the gateway refuses, and one whose gateway cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class SslTunnelFailureTest {
	private final Gateway gateway = new Gateway();
	private int port;

	@Before
	public void startGateway() throws Exception {
		port = gateway.start(0);
		// the user consented to the app's VPN before
		ShadowVpnService2.consent(ShadowVpnService2.CONSENT, true);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	@Test
	public void wrongPasswordBringsTheLoginPromptBack() {
		final AppStart app = office(port).act("tap:Connect").act("type:alice").act("type:rabbit").act("tap:OK");
		for (int i = 0; i < 10; i++) {
			app.act("wait:1");
			app.print("wait " + i);
		}
		app.act("tap:Cancel");
		app.print("cancel");
	}

	@Test
	public void unreachableGatewayShowsTheConnectionFailure() throws Exception {
		final int closed;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		final AppStart app = office(closed).act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK");
		until(app, "Connection error");
		app.print("failed");
		System.out.println(notification().extras);
		app.act("tap:Cancel");
		app.print("cancel");
	}
}
