/*
 * Static accessors for endpoint settings kept in the endpoint VPN profile's SharedPreferences.
 * Most accessors fetch that preferences object and synchronize on it, so their read-modify-write
 * steps do not interleave with other code locking the same object. Writes use apply(), which
 * updates memory at once and saves to disk asynchronously. saveEndpointConfig takes its
 * preferences as a parameter and also sends the preferred server's secret to AppConfig.keyStorage
 * rather than to preferences.
 */
package alterel.endpoint;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import f0.utils.Strings;

import alterel.app.AppConfig;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfiles;

public final class EndpointPrefs extends VpnProfileStorage {
	/**
	 * A plain value holder; saveEndpointConfig writes host, port, site, sn and secret but never
	 * protocol or name.
	 */
	public static class EndpointServer {
		public String protocol;
		public String host;
		public String port;
		public String name;
		public String site;
		public String sn;
		public String secret;
	}

	/**
	 * For example, fingerprint "AB:CD" with host "vpn1" gives "AB:CD-vpn1"; both the allow set and
	 * the current pair use this format so their entries match.
	 */
	public static String buildFingerprintKey(String fingerprint, String host) {
		return fingerprint + "-" + host;
	}

	public static List getCaCerts() {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			String list = prefs.getString("ca_certs", "");
			// Stored as one "|"-separated string, e.g. "a|b" becomes [a, b]; the pipe is escaped
			// because split takes a regex, and the empty check avoids a list holding one empty
			// string.
			return list.isEmpty() ? Collections.emptyList() : Arrays.asList(list.split("\\|"));
		}
	}

	public static void addInvalidCertAllowChoice(String fingerprint, String host) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			// The set from getStringSet must not be modified in place, so a copy is edited and
			// written back; adding a key already present changes nothing.
			Set<String> allowed = prefs.getStringSet("invalid_cert_action_choice_allow", new HashSet<>());
			allowed = new HashSet<>(allowed);
			allowed.add(buildFingerprintKey(fingerprint, host));

			SharedPreferences.Editor editor = prefs.edit();
			editor.putStringSet("invalid_cert_action_choice_allow", allowed);
			editor.apply();
		}
	}

	public static void setCurrentFingerprintAndServer(String fingerprint, String host) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("current_fingerprint_and_server", buildFingerprintKey(fingerprint, host));
			editor.apply();
		}
	}

	public static int getOnboardingReauthPeriod() {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			// Returns 0 when the period was never stored.
			return prefs.getInt("onboarding_reauth_period", 0);
		}
	}

	public static void setOnboardingReauthStartTime(long startTime) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("onboarding_reauth_start_time", startTime);
			editor.apply();
		}
	}

	public static void setOnboardingReauthRequired(int required) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("onboarding_reauth_required", required);
			editor.apply();
		}
	}

	public static void setOnboardingAuthType(int type) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("onboarding_auth_type", type);
			editor.apply();
		}
	}

	public static void setOnboardingAuthSaml(String path) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("onboarding_auth_saml", path);
			editor.apply();
		}
	}

	public static String getInvitationCode() {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			// Returns "" when no code is stored, and never null.
			return Strings.nullToEmpty(prefs.getString(".invitation_code", ""));
		}
	}

	public static void setInvitationCode(String invitationCode) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(".invitation_code", invitationCode);
			editor.apply();
		}
	}

	public static void setErrorCode(int errcode) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(".error_code", errcode);
			editor.apply();
		}
	}

	/**
	 * Precondition: the array has at least three entries, where 0 and 1 are the numbered servers
	 * and 2 is the preferred one. For the numbered servers, empty values are written as null,
	 * which the editor treats as removing the key.
	 */
	public static void saveEndpointConfig(SharedPreferences prefs, EndpointServer[] endpointServers, boolean enabled) {
		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			for (int i = 0; i <= 1; ++i) {
				EndpointServer endpointServer = endpointServers[i];

				// Produces keys such as "endpoint.0.host.key" and "endpoint.1.secret.key".
				String keyBase = "endpoint." + String.valueOf(i);
				editor.putString(keyBase + ".host.key", TextUtils.isEmpty(endpointServer.host) ? null : endpointServer.host);
				editor.putString(keyBase + ".port.key", TextUtils.isEmpty(endpointServer.port) ? null : endpointServer.port);
				editor.putString(keyBase + ".site.key", TextUtils.isEmpty(endpointServer.site) ? null : endpointServer.site);
				editor.putString(keyBase + ".sn.key", TextUtils.isEmpty(endpointServer.sn) ? null : endpointServer.sn);
				editor.putString(keyBase + ".secret.key", TextUtils.isEmpty(endpointServer.secret) ? null : endpointServer.secret);
			}

			{
				EndpointServer endpointServer = endpointServers[2];
				// The preferred fields are written as given, without the empty-to-null conversion
				// used above.
				editor.putString("endpoint.preferred.host.key", endpointServer.host);
				editor.putString("endpoint.preferred.port.key", endpointServer.port);
				editor.putString("endpoint.preferred.site.key", endpointServer.site);

				String key = endpointServer.host;
				if (TextUtils.isEmpty(key)) {
					key = "preferred.secret";
				}

				// The preferred secret is stored under the host, or under "preferred.secret" when
				// the host is empty; a null secret leaves any existing entry in place.
				if (endpointServer.secret != null) {
					AppConfig.keyStorage.put(key, endpointServer.secret);
				}
			}

			editor.putString("endpoint.enabled.key", enabled ? "" : "");
			editor.apply();
		}
	}

	public static void setOffnetProfile(String profileXml) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(".offnet_profile", profileXml);
			editor.apply();
		}
	}

	public static void setRegularProfile(String profileXml) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(".regular_profile", profileXml);
			editor.apply();
		}
	}

	public static void setZtnaTagsProfile(String profileXml) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(".ztna_tags_profile", profileXml);
			editor.apply();
		}
	}

	public static void setZtnaTagNameList(String tagNameList) {
		SharedPreferences prefs = VpnProfiles.endpointProfile.getSharedPreferences();

		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(".ztna_tag_name_list", tagNameList);
			editor.apply();
		}
	}

	/** When the app was first seen unlicensed (epoch millis), or 0. */
	public static long getUnlicensedDate() {
		// Reads without locking, unlike the setters.
		return VpnProfiles.endpointProfile.getSharedPreferences().getLong(".unlicensed_date_and_time", 0L);
	}

	public static void setUnlicensedDateIfUnset() {
		VpnProfile endpoint = VpnProfiles.endpointProfile;
		endpoint.getSharedPreferences().getLong(".unlicensed_date_and_time", 0L);
		SharedPreferences prefs = endpoint.getSharedPreferences();

		// The current time in epoch millis is written only while the stored value is 0, so later
		// calls keep the first timestamp.
		if (endpoint.getSharedPreferences().getLong(".unlicensed_date_and_time", 0L) == 0L) {
			synchronized (prefs) {
				SharedPreferences.Editor editor = prefs.edit();

				String k = ".unlicensed_date_and_time";
				editor.putLong(k, new Date().getTime());
				editor.apply();
			}
		}
	}
}
