/*
 * Connects an SSL tunnel to a port with no listener, cancels the failure dialog, and connects
 * again until the same dialog returns. It then starts the gateway on that port and checks that
 * Reconnect reaches the connected state.
 */
package alterel.main.main;


import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.vpn.ssl.SslTunnelTest;
import stubs.gateway.Gateway;

/** The connection-failure dialog of a gateway that cannot be reached: Cancel, then Reconnect once it is up. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFailureTest {
	private final Gateway gateway = new Gateway();

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	@Test
	public void cancelDisconnectsAndReconnectStartsAgain() throws Exception {
		final int port;
		// Binding to port 0 yields a free loopback port. The socket closes at the end of the try,
		// so the port stays unused and connections fail until gateway.start(port).
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		final AppStart app = SslTunnelTest.office(port);
		app.act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK").act("answer:ok");
		app.until("Connection error").act("tap:Cancel");
		app.until("Connect").act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK");
		app.until("Connection error");
		// The gateway is started only while the second failure dialog is up, so that Reconnect is
		// what reaches it.
		gateway.start(port);
		app.act("tap:Reconnect");
		app.until("Disconnect");
	}
}
