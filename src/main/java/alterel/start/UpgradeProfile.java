/*
 * Reads one legacy VPN profile's fields from a snapshot of a preferences file for the profile
 * upgrade. Every lookup trims the stored value. Secrets are decrypted from the _x key with the
 * app's encryptor when it holds a value, else from the unsuffixed key with the legacy cipher, and
 * are empty when neither key has one. Helpers turn the raw strings into booleans, comma lists and
 * PKCS#12 bytes.
 */
package alterel.start;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import f0.android.Android;
import f0.utils.Strings;

import alterel.vpn.profile.VpnProfileTypes;

import java.util.Map;

final class UpgradeProfile {

	public final VpnProfileTypes type;
	public final String title;

	private final Map preferencesMap;


	public UpgradeProfile (final String name, final VpnProfileTypes type, final SharedPreferences prm) {
		title = Strings.nullToEmpty(name);
		this.type = type;
		preferencesMap = prm.getAll();
	}

	private String getDecrypted (final String encrKey, final String plainKey) {

		final String encrVal = getString(encrKey);
		final String val;

		if (!TextUtils.isEmpty(encrVal)) {
			val = Android.encryptor.decrypt(encrVal);
		}
		else {
			final String plainVal = getString(plainKey);
			val = !TextUtils.isEmpty(plainVal) ? UpgradeProfile_v5_2_6_0104.cipher.decrypt(plainVal) : "";
		}
		return val;
	}

	public final byte[] getPkcs12 (final String profKey) {
		final String valStr = getDecrypted(profKey + ".pkcs12_x", profKey + ".pkcs12");
		// An empty secret gives null rather than an empty array; non-empty text is decoded as
		// standard Base64.
		return !TextUtils.isEmpty(valStr) ? Base64.decode(valStr, Base64.DEFAULT) : null;
	}

	public final String getPasswd (final String profKey) {
		return getDecrypted(profKey + ".passwd_x", profKey + ".passwd");
	}

	public final String getDecryptedOrDefault (final String encrKey, final String plainKey, final String defKey) {
		String val = getDecrypted(encrKey, plainKey);
		// Falls back to the plain value under defKey when neither secret key yields text.
		if (TextUtils.isEmpty(val)) {
			val = getString(defKey);
		}
		return val;
	}

	/**
	 * Maps the DH group keys that are set to "1", "2", "5" and "14", joined with commas in that
	 * order.
	 */
	public final String buildFlags (final String dh1Key, final String dh2Key, final String dh5Key, final String dh14Key) {
		final boolean dh1 = getBoolean(dh1Key);
		final boolean dh2 = getBoolean(dh2Key);
		final boolean dh5 = getBoolean(dh5Key);
		final boolean dh14 = getBoolean(dh14Key);
		return Strings.join(",", dh1 ? "1" : null, dh2 ? "2" : null, dh5 ? "5" : null, dh14 ? "14" : null);
	}

	public final String joinValues (final String firstKey, final String secondKey) {
		return Strings.join(",", getString(firstKey), getString(secondKey));
	}

	public final boolean getBoolean (final String key) {
		// Anything not empty and not starting with "n", "N", "0" or equal to "false" is true.
		String val = getString(key);
		boolean result;
		if (TextUtils.isEmpty(val)) {
			result = false;
		}
		else {
			// For example "no", "0" and "FALSE" read false, while "yes", "1" and "off" read true.
			result = !val.startsWith("n") && !val.startsWith("N") && !val.startsWith("0") && !val.equalsIgnoreCase("false");
		}
		return result;
	}

	public final String getString (final String key) {
		return Strings.getTrimmed(preferencesMap, key);
	}

	@Override
	public final String toString () {
		return super.toString();
	}
}
