package alterel.certificate;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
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

	private static AppStart until(AppStart app, String text) {
		for (int i = 0; i < 40 && !app.screenText().contains(text); i++) {
			app.act("wait:0.25");
		}
		assertTrue(app.screenText(), app.screenText().contains(text));
		return app;
	}

	@Test
	public void denyAndInstallDisconnectAcceptConnects() {
		final AppStart app = new AppStart().start().act("tap:Accept").act("type:office").act("tap:SSL VPN").act("tap:Create").act("back");
		Android.getPreferences("profile-1").edit().putString("ssl.server", "127.0.0.1").putString("ssl.port", String.valueOf(port))
				.putString("profile.serverCertCheck", "y").commit();
		app.act("tap:office").act("tap:Connect").act("type:erin").act("type:roses").act("tap:OK").act("answer:ok");
		until(app, "The server certificate is not trusted").act("tap:Deny");
		until(app, "Connect").act("tap:Connect").act("type:erin").act("type:roses").act("tap:OK");
		until(app, "The server certificate is not trusted").act("tap:Install certificate");
		app.act("answer:cancel");
		until(app, "Connect").act("tap:Connect").act("type:erin").act("type:roses").act("tap:OK");
		until(app, "The server certificate is not trusted").act("tap:Accept");
		until(app, "Disconnect");
	}
}
