package alterel.endpoint;

import android.content.SharedPreferences;

import f0.android.Android;

/**
 * Registration secrets, kept encrypted in their own preferences file. Keys are server hosts or
 * "preferred.secret".
 */
public final class SecretStorage {
	private final SharedPreferences prefs;

	public SecretStorage(String name) {
		prefs = Android.preferences(name);
	}

	/** A null value forgets the key. */
	public void put(String key, String value) {
		synchronized (prefs) {
			if (value == null)
				prefs.edit().remove(key).apply();
			else
				prefs.edit().putString(key, Android.encryptor.encrypt(value)).apply();
		}
	}

	/** The stored value, or null. */
	public String get(String key) {
		final String value = prefs.getString(key, null);
		return value == null ? null : Android.encryptor.decrypt(value);
	}
}
