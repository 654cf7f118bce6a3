/*
 * Calls each validator's onPreferenceChange directly with a plain EditTextPreference, as the
 * preference's change listener would be called. An accepted value must return true. A refused one
 * must return false and show a toast containing that validator's string resource. validate returns
 * null for a value it accepts.
 */
package alterel.settings.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.Preference;

import org.robolectric.RuntimeEnvironment;

import com.fortinet.alterel_vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import f0.android.Android;

/** The validators as the settings screens attach them: a bad value is refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {
	/**
	 * A single unattached preference serves every test, since the validators only get it as the
	 * listener argument.
	 */
	private final Preference preference = new EditTextPreference(RuntimeEnvironment.getApplication());

	/**
	 * Returning false from a change listener keeps the preference's old value.
	 */
	private void assertRefused(AbstractValidator validator, String value, int messageId) {
		assertFalse(validator.onPreferenceChange(preference, value));
		// Running the main looper's pending work makes sure a toast posted to the main thread is
		// shown before it is read.
		ShadowLooper.idleMainLooper();
		// contains, not equals, lets the toast carry more text than the resource string alone.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(Android.resources.getString(messageId)));
	}

	@Test
	public void hostname() {
		assertTrue(new ValidateHostname().onPreferenceChange(preference, "vpn.example.com"));
		assertRefused(new ValidateHostname(), "bad host!", R.string.settings_bad_hostname_error);
	}

	@Test
	public void hostnameWithRealm() {
		assertTrue(new ValidateHostnameRealm().onPreferenceChange(preference, "vpn.example.com/realm"));
		// The underscore and question mark make the host part invalid, even with a realm after the
		// slash.
		assertRefused(new ValidateHostnameRealm(), "bad_host?/realm", R.string.settings_bad_hostname_error);
	}

	@Test
	public void ipv4AddressAndMask() {
		assertTrue(new ValidateIPv4Address().onPreferenceChange(preference, "10.1.2.3"));
		// 300 is above 255, the largest value for one octet.
		assertRefused(new ValidateIPv4Address(), "10.1.2.300", R.string.settings_bad_IPv4_address_error);
		assertTrue(new ValidateIPv4Mask().onPreferenceChange(preference, "255.255.255.0"));
		assertRefused(new ValidateIPv4Mask(), "255.0.255.0", R.string.settings_bad_IPv4_mask_error);
	}

	@Test
	public void port() {
		assertTrue(new ValidateIPPort().onPreferenceChange(preference, "443"));
		assertRefused(new ValidateIPPort(), "70000", R.string.settings_bad_port_error);
	}

	@Test
	public void userNameTakesAnything() {
		assertNull(new ValidateUsername().validate(""));
		// The user name validator accepts even a null value.
		assertTrue(new ValidateUsername().onPreferenceChange(preference, null));
	}

	@Test
	public void nonEmpty() {
		assertEquals(null, new ValidateNonEmpty().validate("x"));
		assertRefused(new ValidateNonEmpty(), "", R.string.settings_not_empty_error);
	}
}
