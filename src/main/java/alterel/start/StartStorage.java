/*
 * Reads and writes start-up settings in the app's shared preferences: the auto-start flag, the
 * legal-agreement flag, and the title and source key of the last connected VPN profile. Writers
 * lock the preferences object while building and applying an edit. Loading the class seeds
 * auto-start to "y" when it is missing or empty, so isAutoStart is true by default.
 */
package alterel.start;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f0.android.Android;
import f0.utils.Strings;

import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileList;
import alterel.vpn.profile.VpnProfileTypes;

import java.util.Iterator;

public final class StartStorage {

	public static final String[] autoStartKeys = {
			"auto-start"
	};


	static {
		final SharedPreferences prefs = Android.preferences;
		synchronized (prefs) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (TextUtils.isEmpty(prefs.getString("auto-start", null))) {
				editor.putString("auto-start", "y");
			}
			editor.apply();
		}
	}


	public static VpnProfile findConnectedProfile (final VpnProfileList profiles) {
		if (profiles != null) {
			final SharedPreferences prefs = Android.preferences;
			final String connectedVpnTitle = prefs.getString("connected-vpn-title", null);
			final String connectedVpnType = prefs.getString("connected-vpn-source", null);
			// Missing keys become empty strings, so with nothing saved only a profile whose title
			// and source key are both empty would match. The comparison ignores case, and the
			// first match in list order wins.
			final String title = Strings.nullToEmpty(connectedVpnTitle);
			final String type = Strings.nullToEmpty(connectedVpnType);
			final Iterator iterator = profiles.iterator();
			while (iterator.hasNext()) {
				final VpnProfile profile = (VpnProfile) iterator.next();
				if (type.equalsIgnoreCase(profile.sources.typeKey)
						&& title.equalsIgnoreCase(profile.title)) {
					return profile;
				}
			}
		}
		return null;
	}

	public static boolean isAutoStart () {
		final SharedPreferences prm = Android.preferences;
		final String val = prm.getString("auto-start", null);
		// Only the exact string "y" counts; "n", any other value or a missing key reads false.
		final boolean autoStart = "y".equals(val);
		return autoStart;
	}

	public static boolean isLegalAgreed () {
		return Android.preferences.getBoolean("legal-agree", false);
	}

	public static void setLegalAgreed () {
		final SharedPreferences prm = Android.preferences;
		synchronized (prm) {
			final SharedPreferences.Editor editor = prm.edit();
			editor.putBoolean("legal-agree", true);
			editor.apply();
		}
	}

	public static void setAutoStart (final boolean autoStart) {
		final SharedPreferences prm = Android.preferences;
		synchronized (prm) {
			final SharedPreferences.Editor editor = prm.edit();
			editor.putString("auto-start", autoStart ? "y" : "n");
			editor.apply();
		}
	}

	public static void saveConnectedProfile (final VpnProfile vpnProfile) {
		final VpnProfileTypes type = vpnProfile.types;
		// Only IPsec and SSL profiles are remembered; other types leave the stored values
		// unchanged.
		switch (type) {
			case IPSEC:
			case SSL:
				final SharedPreferences prefs = Android.preferences;
				synchronized (prefs) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putString("connected-vpn-title", vpnProfile.title);
					editor.putString("connected-vpn-source", vpnProfile.sources.typeKey);
					editor.apply();
				}
				break;
			default:
				break;
		}
	}

}
