/*
 * An SSL profile whose credentials and server settings live in SharedPreferences keyed by the
 * profile name. Setters and getters delegate to SslStorage, which encrypts and decrypts the
 * password and applies fallbacks. The static builder is how the profile framework creates
 * instances. getThreadFactory hands out a fresh SslThreadFactory, which later reads the same
 * preferences to start the tunnel.
 */
package alterel.vpn.ssl;

import android.content.SharedPreferences;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileBuilder;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.profile.VpnProfileTypes;
import alterel.vpn.service.VpnThreadFactory;

public final class SslProfile extends VpnProfile {

	public static final VpnProfileTypes profileType = VpnProfileTypes.SSL;

	/**
	 * Factory hook used by the profile framework; each call makes a new SslProfile with the SSL
	 * type.
	 */
	public static final VpnProfileBuilder builder = new VpnProfileBuilder() {
		@Override
		public VpnProfile create(String name, String key, VpnProfileTypeSources source) {
			return new SslProfile(name, key, source);
		}
	};

	SslProfile(String name, String key, VpnProfileTypeSources source) {
		super(name, key, VpnProfileTypes.SSL, source);
	}

	@Override
	public final void setUser(String user) {
		// Null is ignored, so the stored user is kept; an empty string is still written.
		if (user != null) {
			SslStorage.putUser(Android.getSharedPreferences(name), user);
		}
	}

	@Override
	public final void setPassword(String password) {
		if (password != null) {
			SslStorage.putPassword(Android.getSharedPreferences(name), password);
		}
	}

	@Override
	public final void setServerCertCheck(String cert) {
		if (cert != null) {
			SslStorage.putServerCertificate(Android.getSharedPreferences(name), cert);
		}
	}

	@Override
	public final int getIconResource() {
		return isActive() ? R.drawable.connected_icon : R.drawable.disconnected_icon;
	}

	@Override
	public final void reportChange() {
		super.reportChange();
		// Rebuilds a bundle from the stored preferences and writes it back through
		// SslStorage.saveBundle, so defaults such as port 443 are merged in and the password key
		// is re-encrypted.
		SharedPreferences sp = Android.getSharedPreferences(name);
		SslStorage.saveBundle(sp, VpnProfileStorage.toBundle(sp, types));
	}

	@Override
	public final VpnThreadFactory getThreadFactory() {
		return new SslThreadFactory();
	}

	@Override
	public final String getPassword() {
		return SslStorage.resolvePassword(Android.getSharedPreferences(name), null);
	}

	@Override
	public final String getServer() {
		return SslStorage.resolveServer(Android.getSharedPreferences(name), null);
	}

	@Override
	public final String getUser() {
		return SslStorage.resolveUser(Android.getSharedPreferences(name), null);
	}
}
