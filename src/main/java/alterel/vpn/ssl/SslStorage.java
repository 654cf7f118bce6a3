/*
 * Reads and writes an SSL profile's settings in its SharedPreferences. createProfile and
 * saveBundle write a full bundle: missing fields are taken from defaults, the password key is
 * encrypted and blank values are skipped. The put methods each write a single key. The resolve
 * methods let a caller-supplied value win over the stored one. SslThreadFactory uses the getters
 * to build a tunnel thread.
 */
package alterel.vpn.ssl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import f0.android.Android;
import f0.net.Networks;
import f0.utils.ClientCertificates;
import f0.utils.Strings;

import alterel.vpn.profile.VpnProfileListStorage;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;

public final class SslStorage extends VpnProfileStorage {

	/**
	 * Every key saveBundle may write; keys outside this list in a bundle are dropped.
	 */
	public static final String[] profileKeys;
	public static final Bundle defaults;
	/**
	 * Keys whose values pass through Android.cipher before storage; resolvePassword decrypts the
	 * same key.
	 */
	public static final String[] encryptedKeys;

	public static SslProfile createProfile(String profileKey, String server, String port, String user, String password, VpnProfileTypeSources source) {
		// the server may carry its port as "host:port"
		String[] host = Strings.nullToEmpty(server).split(":");
		if (2 <= host.length) {
			server = host[0];
			port = host[1];
		} else if (1 <= host.length) {
			server = host[0];
		}
		Bundle bundle = new Bundle();
		bundle.putString("ssl.server", server);
		bundle.putString("ssl.port", port);
		bundle.putString("ssl.user", user);
		bundle.putString("ssl.resu_x", password);
		// The profile is null when VpnProfileListStorage.addProfile refuses it, and then nothing
		// is saved.
		SslProfile profile = (SslProfile) VpnProfileListStorage.addProfile(profileKey, SslProfile.profileType.typeKey, source);
		if (profile != null) {
			saveBundle(profile.getSharedPreferences(), bundle);
		}
		return profile;
	}

	public static void saveBundle(SharedPreferences sharedPreferences, Bundle bundle) {
		// Defaults such as port "443" are merged in before saving; the merge rules belong to
		// VpnProfileStorage.mergeBundles.
		bundle = VpnProfileStorage.mergeBundles(bundle, defaults);
		// Locks on the preferences object, as the put methods do, so edits to one profile don't
		// interleave.
		synchronized (sharedPreferences) {
            SharedPreferences.Editor preferences = sharedPreferences.edit();
            for (String key : profileKeys) {
                String value;
                if (bundle.containsKey(key)) {
                    value = Strings.trimToEmpty(bundle.getString(key));
                } else {
                    // An absent key gives null, and a present one is trimmed.
                    value = null;
                }
                if (VpnProfileStorage.contains(encryptedKeys, key)) {
                    value = Android.cipher.encrypt(value);
                }
                // Empty values are not written, so a key that is missing or blank leaves any
                // stored value in place rather than clearing it.
                if (!TextUtils.isEmpty(value)) {
                    preferences.putString(key, value);
                }
            }
            preferences.apply();
        }
	}

	public static void putUser(SharedPreferences sp, String user) {
		synchronized (sp) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ssl.user", user);
            editor.apply();
        }
	}

	public static void putPassword(SharedPreferences  sp, String password) {
		synchronized (sp) {
            SharedPreferences.Editor editor = sp.edit();
            // Encrypted the same way saveBundle encrypts this key, so resolvePassword can decrypt
            // either.
            editor.putString("ssl.resu_x", Android.cipher.encrypt(password));
            editor.apply();
        }
	}

	public static String resolveServer(SharedPreferences sp, String host) {
		String preference = Strings.getPreference(sp, "ssl.server");
		if (Networks.isEmpty(host)) {
			if (!Networks.isEmpty(preference)) {
				host = preference;
			} else {
				host = "0.0.0.0";
			}
		}
		return host;
	}

	public static String resolveUser(SharedPreferences sp, String username) {
		return TextUtils.isEmpty(username) ? Strings.getPreference(sp, "ssl.user") : username;
	}

	public static String resolvePassword(SharedPreferences sp, String password) {
		return TextUtils.isEmpty(password) ? Android.cipher.decrypt(Strings.getPreference(sp, "ssl.resu_x")) : password;
	}

	public static void putServerCertificate(SharedPreferences  sp, String serverCert) {
		synchronized (sp) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sslserver.cert", serverCert);
            editor.apply();
        }
	}

	public static int getPort(SharedPreferences sp) {
		int port = 0;
		String preference = Strings.getPreference(sp, "ssl.port");
		try {
			// A missing or non-numeric port gives 0, since Integer.parseInt(null) also throws
			// NumberFormatException.
			port = Integer.parseInt(preference);
		} catch (NumberFormatException e) {
		}
		return port;
	}

	public static byte[] getClientCertBytes(SharedPreferences sp) {
		return ClientCertificates.loadPkcs12(sp, "ssl.cert");
	}

	public static String getClientCertPassword(SharedPreferences sp) {
		return ClientCertificates.loadPassword(sp, "ssl.cert");
	}

    public static String getServerCertificate(SharedPreferences preferences) {
        return Strings.getPreference(preferences, "sslserver.cert");
    }

	static {
		encryptedKeys = new String[]{"ssl.resu_x"};
		profileKeys = new String[]{"ssl.server", "ssl.port", "ssl.user", "ssl.resu_x", "profile.alwaysUp", "profile.autoConnect", "sslserver.cert", "profile.serverCertCheck"};
		defaults = new Bundle();
		defaults.putString("ssl.port", "443");
	}

}
