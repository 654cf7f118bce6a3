/*
 * Sets the tunnel's "profile.savePassword" to "y" straight in its preferences and connects, typing
 * a user name and password. Once connected, the profile must return what was typed.
 */
package alterel.vpn.ssl;

import static alterel.vpn.ssl.SslTunnelTest.office;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.app.AlteRelAndroid;
import f0.android.Android;
import stubs.android.ShadowVpnService2;
import stubs.gateway.Gateway;

/** With the tunnel's "Save password" on, the user name and password typed at login are stored once connected. */
@RunWith(RobolectricTestRunner.class)
public class SslSavePasswordTest {
	private final Gateway gateway = new Gateway();

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	@Test
	public void whatWasTypedIsStored() throws Exception {
		// The VPN consent is granted beforehand, so no consent prompt has to be answered after OK.
		ShadowVpnService2.consent(ShadowVpnService2.CONSENT, true);
		final AppStart app = office(gateway.start(0));
		// commit writes synchronously, so the setting is in place before Connect is tapped.
		Android.getPreferences("profile-1").edit().putString("profile.savePassword", "y").commit();
		app.act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK").until("[Disconnect]");
		assertEquals("alice", AlteRelAndroid.mainSession.getProfile().getUser());
		assertEquals("wonderland", AlteRelAndroid.mainSession.getProfile().getPassword());
		// Disconnecting brings the tunnel down before @After closes the gateway.
		app.act("tap:Disconnect").until("[Connect]");
	}
}
