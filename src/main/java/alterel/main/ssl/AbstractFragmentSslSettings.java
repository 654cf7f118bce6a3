/*
 * Builds an SSL VPN profile settings screen from a preference XML and the profile's stored keys,
 * then prunes it before the view is created. The client and server certificate entries get click
 * listeners that send action codes to MainActivity.controller. They also show stored certificate
 * summaries when these are not empty. Entries are removed from the server category based on the
 * certificate-check value, the profile's network flags and any conflict with the connected
 * session. The nested validator classes are instantiated by subclasses that register them per
 * field key.
 */
package alterel.main.ssl;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortinet.alterel_vpn.R;

import f0.utils.ClientCertificates;

import alterel.app.AlteRelAndroid;
import alterel.main.main.MainActivity;
import alterel.settings.AbstractSettingsFragment;
import alterel.settings.validator.ValidateHostnameRealm;
import alterel.settings.validator.ValidateIPPort;
import alterel.settings.validator.ValidateNothing;
import alterel.settings.validator.ValidateUsername;
import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.ssl.SslStorage;

public abstract class AbstractFragmentSslSettings extends AbstractSettingsFragment {
	/**
	 * Returning false leaves the preference's default click handling in place after the action is
	 * requested.
	 */
	private final Preference.OnPreferenceClickListener certClickListener = new Preference.OnPreferenceClickListener() {
		public final boolean onPreferenceClick(Preference preference) {
			MainActivity.controller.requestAction(101);				
			return false;
		}
	};
	
	private final Preference.OnPreferenceClickListener serverCertClickListener = new Preference.OnPreferenceClickListener() {

		public final boolean onPreferenceClick(Preference preference) {
			MainActivity.controller.requestAction(102);
			return false;
		}
	};
	
	private Preference certPreference;
	private Preference serverCertPreference;
	
	/**
	 * Empty subclasses reuse the base validators under field-specific names; their protected
	 * constructors let subclasses such as FragmentSslSettings create them.
	 */
	public final class Validate_SSL_SERVER extends ValidateHostnameRealm {
		protected Validate_SSL_SERVER() {
		}
	}
	
	public final class Validate_SSL_PORT extends ValidateIPPort {
		protected Validate_SSL_PORT() {
		}
	}
	
	public final class Validate_SSL_USER extends ValidateUsername {
		protected Validate_SSL_USER() {
		}
	}
	
	public final class Validate_SSL_PASSWD extends ValidateNothing {
		protected Validate_SSL_PASSWD() {
		}
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final VpnProfile p = AlteRelAndroid.mainSession.getProfile();
		// Loads the screen from the XML and the profile keys before any preference below is looked
		// up or read.
		setupPreferences(R.xml.profile_ssl_preferences, SslStorage.profileKeys, p);
		
		// Show the client certificate summary
		String clientCert = ClientCertificates.loadSummary(preferences, "ssl.cert");
		// findPreferenceSafe may return null, so the listener and summary are set only when the
		// entry exists; an empty summary leaves the XML default in place.
		certPreference = findPreferenceSafe("ssl.cert.summary");
		if (certPreference != null) {
			certPreference.setOnPreferenceClickListener(certClickListener);
		}
		
		if (certPreference != null && !TextUtils.isEmpty(clientCert)) {
			certPreference.setSummary(clientCert);
		}
		
		String serverCert = SslStorage.getServerCertificate(preferences);
		serverCertPreference = findPreferenceSafe("sslserver.cert");
		if (serverCertPreference != null) {
			serverCertPreference.setOnPreferenceClickListener(serverCertClickListener);
		}
		
		if (serverCertPreference != null && !TextUtils.isEmpty(serverCert)) {
			serverCertPreference.setSummary(serverCert);
		}
		
		PreferenceGroup cat = (PreferenceGroup)findPreference("ssl.server.category");
		Preference certPreferenceEntry = findPreference("sslserver.cert");
		Preference alwaysUpPreferenceEntry = findPreference("profile.alwaysUp");
		Preference autoconnectPreferenceEntry = findPreference("profile.autoConnect");
		Preference savePasswordPreferenceEntry = findPreference("profile.savePassword");
		
		String serverCertCheck = getValue("profile.serverCertCheck");
		// Any non-empty value starting with a lowercase n, such as "no", removes the server
		// certificate entry, while a null or empty value keeps it.
		final boolean dontCheckServerCert = !TextUtils.isEmpty(serverCertCheck) && serverCertCheck.startsWith("n");
		if (dontCheckServerCert) {
			AbstractSettingsFragment.removePreference(cat, certPreferenceEntry);
		}
		
		// The flags are read once and shared by the three removal checks below.
		final VpnNetworkFlags networkFlags = this.profile.getNetworkFlags();
		if (this.profile.isAlwaysUp(networkFlags)) {
			AbstractSettingsFragment.removePreference(cat, alwaysUpPreferenceEntry);
		}
		
		if (AlteRelAndroid.mainSession.conflictsWithConnected(this.profile, networkFlags)) {
			AbstractSettingsFragment.removePreference(cat, autoconnectPreferenceEntry);
		}
		
		if (this.profile.isSavePassword(networkFlags)) {
			AbstractSettingsFragment.removePreference(cat, savePasswordPreferenceEntry);
		}
		
		// The base class builds the view only after the preferences have been pruned above.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
