/*
 * Reads and writes the endpoint host table and its enabled flag in SharedPreferences under
 * endpoint-prefixed keys. saveHosts and loadHosts must agree on key names, and the table passed in
 * needs at least eleven non-null entries because both index 0 to 10. Empty values read back as
 * null, or as 8010 for ports.
 */
package alterel.endpoint;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f0.utils.Strings;

import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfiles;

public final class EndpointStorage extends VpnProfileStorage {
	// store host list; entries 0-9 are the servers, entry 10 is the preferred server
	public static void saveHosts(SharedPreferences preferences,
			EndpointHost[] hostTable, boolean enabled) {
		// Locking on the preferences object serializes this edit with other code that locks the
		// same object, such as setEnabled when it gets the same instance.
		synchronized (preferences) {
			SharedPreferences.Editor edit = preferences.edit();

			for (int i = 0; i <= 9; ++i) {
				EndpointHost host = hostTable[i];
				String keyPrefix = "endpoint." + String.valueOf(i);

				edit.putString(keyPrefix + ".host.key", host.host);

				// The default port is stored as null, which removes the key, and loadHosts reads
				// the missing key back as 8010.
				edit.putString(
						keyPrefix + ".port.key",
						"8010".equals(host.port)
								? null
								: host.port);

				String serialNumberKey = keyPrefix + ".sn.key";
				String serialNumberVal = host.serialNumber;

				edit.putString(serialNumberKey, serialNumberVal);
				edit.putString(keyPrefix + ".secret.key", host.secret);
			}

			EndpointHost host = hostTable[10];
			edit.putString("endpoint.preferred.host.key", host.host);

			// Unlike the server entries, the preferred port is always written. A null port is
			// stored as "", which loadHosts reads as 8010.
			edit.putString(
					"endpoint.preferred.port.key",
					Strings.nullToEmpty(host.port));

			edit.putString("endpoint.enabled.key", enabled ? "y" : "n");

			// apply updates the in-memory values at once and writes to disk in the background.
			edit.apply();
		}
	}

	public static boolean loadHosts(SharedPreferences preferences,
			EndpointHost[] hostTable) {
		boolean enabled = false;

		for (int i = 0; i <= 9; ++i) {
			EndpointHost host = hostTable[i];
			String keyPrefix = "endpoint." + String.valueOf(i);

			host.host = valueOrDefault(
					preferences.getString(keyPrefix + ".host.key", null), null);

			host.port = valueOrDefault(
					preferences.getString(keyPrefix + ".port.key", null),
					"8010");

			host.serialNumber = valueOrDefault(
					preferences.getString(keyPrefix + ".sn.key", null), null);

			host.secret = valueOrDefault(
					preferences.getString(keyPrefix + ".secret.key", null), null);
		}

		EndpointHost host = hostTable[10];
		host.host = valueOrDefault(
				preferences.getString("endpoint.preferred.host.key", null), null);

		host.port = valueOrDefault(
				preferences.getString("endpoint.preferred.port.key", null),
				"8010");

		// A missing or empty flag counts as enabled, and any value starting with n disables.
		enabled = !valueOrDefault(
				preferences.getString("endpoint.enabled.key",
						null), "y").startsWith("n");

		return enabled;
	}

	public static void clearStorage() {
	}

	private static String valueOrDefault(final String value,
			final String defaultValue) {
		// Both null and the empty string give the default.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	// update enabled
	public static void setEnabled(boolean enabled) {
		// Rewrites only the enabled key and leaves the host entries as they are.
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("endpoint.enabled.key", enabled ? "y" : "n");
			edit.apply();
		}
	}
}
