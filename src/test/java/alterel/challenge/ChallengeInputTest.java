/*
 * Connects through a gateway on a free port with an account that is asked a challenge question
 * after the password. Cancel at the question returns to the Connect screen, and a second attempt
 * that types an answer reaches Disconnect.
 */
package alterel.challenge;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.vpn.ssl.SslTunnelTest;
import stubs.gateway.Gateway;

/** A gateway account that asks a challenge question after the password. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeInputTest {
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
	public void emptyAnswerIsAskedAgainCancelDisconnectsAndTheRightAnswerConnects() {
		final AppStart app = SslTunnelTest.office(port);
		app.act("tap:Connect").act("type:dave").act("type:daisies").act("tap:OK").act("answer:ok");
		// OK is tapped with nothing typed; the wait on the next line shows that the same question
		// is asked again.
		app.until("Name of your first pet?").act("tap:OK");
		app.until("Name of your first pet?").act("tap:Cancel");
		app.until("Connect").act("tap:Connect").act("type:dave").act("type:daisies").act("tap:OK");
		app.until("Name of your first pet?").act("type:rex").act("tap:OK");
		app.until("Disconnect");
	}
}
