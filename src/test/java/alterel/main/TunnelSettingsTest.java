/*
 * Drives the app from its home screen to a new tunnel's settings page, changes rows through their
 * dialogs, and checks both the toast each change shows and what lands in the profile's shared
 * preferences. settingsOf creates the tunnel and opens its settings, change edits one row, and row
 * looks a key up on whichever settings fragment is on screen at the time. The stored values are
 * read from the preferences named "profile-1", the file these tests expect the single newly
 * created tunnel to use.
 */
package alterel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import alterel.AppStart;
import alterel.main.main.MainActivity;
import com.fortinet.alterel_vpn.R;
import f0.android.Android;

/** The tunnel settings pages, opened from a tunnel's Connect screen. */
@RunWith(RobolectricTestRunner.class)
public class TunnelSettingsTest {
	/**
	 * The tunnel's name is both what is typed in the create dialog and the label tapped in the
	 * list afterwards, so it has to be the only text on screen with that label.
	 */
	private static AppStart settingsOf(String name, String type) {
		return MainScreenJobsTest.home().act("tap:Add VPN").act("type:" + name)
				.act("tap:" + type).act("tap:Create").act("back").act("tap:" + name).act("tap:Settings");
	}

	/** The row of the settings page on screen, or null when the page has none. */
	static Preference row(String key) {
		// The cast expects the fragment in the R.id.alterel_phone container to be a
		// PreferenceFragment. Call this only once the page under test is showing.
		return ((PreferenceFragment) MainActivity.instance.getFragmentManager().findFragmentById(R.id.alterel_phone)).findPreference(key);
	}

	/** Taps the row, types the value into its dialog and confirms; returns the message shown, or null. */
	private static String change(AppStart app, String row, String value) {
		// Clearing the recorded toasts first keeps a message left by an earlier step from being
		// taken as this change's answer.
		ShadowToast.reset();
		app.act("tap:" + row).act("type:" + value).act("tap:OK");
		// A null result means no toast appeared, which the tests read as the value being accepted.
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sslPageSavesValidValuesAndEncryptsThePassword() {
		final AppStart app = settingsOf("office", "SSL VPN");
		final SharedPreferences stored = Android.getPreferences("profile-1");
		// 70000 is above the largest port, 65535. The refused value leaves the stored default of
		// 443 in place.
		assertTrue(change(app, "Port", "70000").contains("Not a valid port"));
		assertEquals("443", stored.getString("ssl.port", null));
		assertEquals(null, change(app, "Port", "10443"));
		assertEquals(null, change(app, "Server#2", "localhost/staff"));
		assertEquals("10443", stored.getString("ssl.port", null));
		assertEquals("localhost/staff", stored.getString("ssl.server", null));
		// Accepted values also show on the page, as the rows' summaries.
		assertTrue(app.screen().contains("10443"));
		assertTrue(app.screen().contains("localhost/staff"));
		change(app, "Password", "secret");
		// The stored value differs from what was typed, yet Android.cipher.decrypt gives it back,
		// so the row saves an encrypted form and not the plain password.
		assertNotEquals("secret", stored.getString("ssl.resu_x", null));
		assertEquals("secret", Android.cipher.decrypt(stored.getString("ssl.resu_x", null)));
	}

	@Test
	public void ipsecServerPageRefusesBadHostAndMaskAndFollowsTheAuthMethod() {
		// The IPsec settings are split into sub-pages. This opens the one that holds the server
		// and authentication rows.
		final AppStart app = settingsOf("branch", "IPsec VPN").act("tap:Server and authentication");
		final SharedPreferences stored = Android.getPreferences("profile-1");
		assertTrue(change(app, "Server", "bad host!").contains("Not a valid host name"));
		assertTrue(change(app, "Remote network mask", "255.0.255.0").contains("Not a valid IPv4 mask"));
		assertEquals(null, change(app, "Server", "localhost"));
		assertEquals(null, change(app, "Remote network mask", "255.255.0.0"));
		assertEquals("localhost", stored.getString("ipsec.server", null));
		assertEquals("255.255.0.0", stored.getString("ipsec.dst-mask", null));
		// Pre-shared key by default; the certificate method swaps the rows.
		assertNull(row("ipsec.cert.summary"));
		app.act("tap:Authentication").act("tap:Certificate");
		// Choosing Certificate stores "rsa" under ipsec.auth. The page then drops the pre-shared
		// key row and shows an enabled certificate row in its place.
		assertEquals("rsa", stored.getString("ipsec.auth", null));
		assertNull(row("ipsec.psk_x"));
		assertTrue(row("ipsec.cert.summary").isEnabled());
		// Without XAuth the XAuth page disables the user and password rows.
		app.act("back").act("tap:Extended authentication").act("tap:Extended authentication").act("tap:No");
		assertFalse(row("ipsec.user").isEnabled());
		assertFalse(row("ipsec.resu_x").isEnabled());
		// Answering Yes enables the rows again, so the user name can be edited and saved.
		app.act("tap:Extended authentication").act("tap:Yes");
		assertEquals(null, change(app, "User name", "ann"));
		assertEquals("ann", stored.getString("ipsec.user", null));
	}
}
