/*
 * Turns Wi-Fi off and clears the active network, then taps Connect and expects a dialog offering
 * to turn Wi-Fi on. Configure must send the Wi-Fi settings intent out of the app, and confirming
 * on a second Connect must turn Wi-Fi on and carry on to the login.
 */
package alterel.main.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;

/** Connect on a tunnel's connect screen after the network went away: the Wi-Fi dialog. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {
	@Test
	public void configureOpensWifiSettingsAndYesTurnsWifiOnAndGoesOnToTheLogin() {
		final AppStart app = new AppStart().start().act("tap:Accept").act("type:office").act("tap:SSL VPN").act("tap:Create")
				.act("back").act("tap:office");
		final WifiManager wifi = (WifiManager) app.app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// Setting the shadow ConnectivityManager's active network to null makes the app see no
		// connected network at all, not just Wi-Fi switched off.
		shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		app.act("tap:Connect");
		assertTrue(app.screenText(), app.screenText().contains("No network is connected. Turn on Wi-Fi?"));
		app.act("tap:Configure");
		// app.outside records intents that leave the app. Index 0 is the first one, sent by
		// Configure.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, app.outside.get(0).getAction());

		// OK here is the dialog's confirm button, which both enables Wi-Fi and goes on to the
		// login.
		app.act("tap:Connect").act("tap:OK");
		assertTrue(wifi.isWifiEnabled());
		assertTrue(app.screenText(), app.screenText().contains("Log in"));
	}
}
