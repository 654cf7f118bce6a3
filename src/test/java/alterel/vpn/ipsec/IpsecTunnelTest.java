package alterel.vpn.ipsec;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.app.NativeUtils;
import stubs.gateway.Gateway;

/** An IPsec tunnel to the gateway stand-in through the IKE daemon stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class IpsecTunnelTest {
	private final Gateway gateway = new Gateway();

	@Before
	public void startGateway() throws Exception {
		gateway.start(0);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	/** A new tunnel "office" to the gateway with this pre-shared key, connected with an XAuth account. */
	static AppStart connect(String key) {
		final AppStart app = new AppStart().start().act("tap:Accept").act("back")
				.act("tap:Add VPN").act("type:office").act("tap:IPsec VPN").act("tap:Create").act("back")
				.act("tap:office").act("tap:Settings").act("tap:Server and authentication")
				.act("tap:Server").act("type:127.0.0.1").act("tap:OK")
				.act("tap:Pre-shared key#2").act("type:" + key).act("tap:OK").act("back").act("back")
				.act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK");
		try {
			app.act("answer:ok");
		} catch (IllegalStateException consentGivenInAnEarlierTest) {
			// the host keeps the VPN consent for the JVM's life
		}
		return app;
	}

	@Test
	public void connectsShowsTheDaemonsCountersAndDisconnects() {
		final AppStart app = connect("opensesame").until("[Disconnect]");
		assertTrue(app.screenText(), app.screenText().contains("Local address\n10.212.0.10\nRemote address\n10.212.0.1"));
		// the first status reply (5 s collect timer): the bytes the daemon moved with the gateway
		app.until("Bytes received");
		assertTrue(app.screenText(), app.screenText().matches("(?s).*Bytes sent\n[1-9][0-9,]*\nBytes received\n[1-9][0-9,]*\n.*"));
		app.act("tap:Disconnect").until("[Connect]");
		// the daemon closed as asked: no restart alert, the process goes on
		assertNotEquals(Boolean.FALSE, NativeUtils.closeResult);
		assertNull(app.exitCode);
	}
}
