/*
 * Drives three connect attempts through a gateway on a free port with an account that asks for a
 * token code. Cancel at the code prompt returns to the Connect screen, and a wrong code brings the
 * prompt back. A PIN is then typed, a token named OFFICE is chosen from the token app's list, and
 * OK with its code reaches Disconnect.
 */
package alterel.fortitoken;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.vpn.ssl.SslTunnelTest;
import stubs.gateway.Gateway;

/** A gateway account that asks for a token code: cancelled, typed wrong, then picked from the token app. */
@RunWith(RobolectricTestRunner.class)
public class InputTokenTest {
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
	public void cancelDisconnectsWrongCodeIsAskedAgainAndTheTokenAppsCodeConnects() {
		final AppStart app = SslTunnelTest.office(port);
		app.act("tap:Connect").act("type:carol").act("type:tulips").act("tap:OK").act("answer:ok");
		app.until("Token code").act("tap:Cancel");
		app.until("Connect").act("tap:Connect").act("type:carol").act("type:tulips").act("tap:OK");
		// This code is refused, which the prompt returning on the next line shows.
		app.until("Token code").act("type:000000").act("tap:OK");
		app.until("Token code").act("type:Token app PIN:1234").act("tap:Choose a token");
		app.until("OFFICE").act("tap:OFFICE");
		app.until("Token code").act("tap:OK");
		app.until("Disconnect");
	}
}
