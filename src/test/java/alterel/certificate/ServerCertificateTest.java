/*
 * Runs the same connect attempt three times against a gateway on a free port, with the
 * server-certificate check turned on in the stored profile. The untrusted-certificate prompt is
 * answered with Deny, then Install certificate with its follow-up cancelled, then Accept. The
 * first two answers return to the Connect screen; only Accept ends on Disconnect.
 */
package alterel.certificate;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.vpn.ssl.SslTunnelTest;
import f0.android.Android;
import stubs.gateway.Gateway;

/** A gateway that presents a certificate the tunnel does not know, with the tunnel's check on. */
@RunWith(RobolectricTestRunner.class)
public class ServerCertificateTest {
	private final Gateway gateway = new Gateway();
	private int port;

	@Before
	public void startGateway() throws Exception {
		port = gateway.start(0);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	@Test
	public void denyAndInstallDisconnectAcceptConnects() {
		final AppStart app = SslTunnelTest.office(port);
		// Written before the first Connect tap so that the very first attempt already runs with
		// the check on.
		Android.getPreferences("profile-1").edit().putString("profile.serverCertCheck", "y").commit();
		app.act("tap:Connect").act("type:erin").act("type:roses").act("tap:OK").act("answer:ok");
		app.until("The server certificate is not trusted").act("tap:Deny");
		app.until("Connect").act("tap:Connect").act("type:erin").act("type:roses").act("tap:OK");
		app.until("The server certificate is not trusted").act("tap:Install certificate");
		// Cancels the request raised by Install certificate, which leaves the app back at the
		// Connect screen.
		app.act("answer:cancel");
		app.until("Connect").act("tap:Connect").act("type:erin").act("type:roses").act("tap:OK");
		app.until("The server certificate is not trusted").act("tap:Accept");
		app.until("Disconnect");
	}
}
