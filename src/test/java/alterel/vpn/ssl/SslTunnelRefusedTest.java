package alterel.vpn.ssl;

import static alterel.vpn.ssl.SslTunnelTest.office;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import stubs.android.ShadowVpnService2;
import stubs.gateway.Gateway;

/** The gateway refuses the password: the login prompt comes back and says so. */
@RunWith(RobolectricTestRunner.class)
public class SslTunnelRefusedTest {
	private final Gateway gateway = new Gateway();

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	@Test
	public void wrongPasswordBringsTheLoginPromptBack() throws Exception {
		// the user consented to the app's VPN before
		ShadowVpnService2.consent(ShadowVpnService2.CONSENT, true);
		final AppStart app = office(gateway.start(0)).act("tap:Connect").act("type:alice").act("type:rabbit").act("tap:OK");
		app.until("Wrong user name or password\noffice");
		assertTrue(app.screenText().contains("<alice | User name>") || app.screenText().contains("< | User name>"));
	}
}
