package alterel.start;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.main.main.MainActivity;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.ssl.SslProfile;
import alterel.vpn.ssl.SslStorage;
import f0.android.Android;
import f0.android.AndroidTarball;
import stubs.android.ShadowVpnService2;
import stubs.gateway.Gateway;

/** The device boots: the system sends BOOT_COMPLETED to the app's boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
	private final Gateway gateway = new Gateway();

	/**
	 * What the device keeps from earlier use: the app's files installed, the licence agreed, the
	 * VPN consent given and an SSL tunnel "office" to the gateway, its account saved.
	 */
	public static SslProfile usedBefore(int port, boolean autoConnect) throws Exception {
		assertTrue(new AndroidTarball(true).extract(new File(Android.dataPath)));
		StartStorage.setLegalAgreed();
		ShadowVpnService2.consent(ShadowVpnService2.CONSENT, true);
		final SslProfile office = SslStorage.createProfile("office", "127.0.0.1", String.valueOf(port),
				"alice", "wonderland", VpnProfileTypeSources.USER);
		VpnProfileStorage.setAutoConnect(office.getSharedPreferences(), autoConnect);
		return office;
	}

	/** Waits (up to 10 s) for the tunnel's connected status. */
	public static AppStart untilConnected(AppStart app) {
		for (int i = 0; i < 10 && !app.screenText().contains("[Disconnect]"); i++) {
			app.act("wait:1");
		}
		assertTrue(app.screenText(), app.screenText().contains("[Disconnect]"));
		return app;
	}

	@Before
	public void startGateway() throws Exception {
		usedBefore(gateway.start(0), true);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	private static AppStart boot() {
		final AppStart app = new AppStart();
		app.boot = true;
		return app.start();
	}

	@Test
	public void autoStartOffStartsNothing() {
		StartStorage.setAutoStart(false);
		final AppStart app = boot();
		assertNull(app.top());
	}

	@Test
	public void autoStartOnBringsTheAppUpConnected() {
		StartStorage.setAutoStart(true);
		final AppStart app = untilConnected(boot());
		assertTrue(app.top() instanceof MainActivity);
	}
}
