/*
 * Describes the built-in endpoint control profile as a VpnProfile of the ENDPOINT type from an
 * internal source. It keeps no server, user or password: the setters ignore their input and the
 * getters return null. Whether it is active follows Endpoint.isEnabled, and a reported change also
 * writes the profile types to its preferences.
 */
package alterel.endpoint;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.profile.VpnProfileTypes;

public final class EndpointProfile extends VpnProfile {
	private static VpnProfileTypes endpointType = VpnProfileTypes.ENDPOINT;

	public EndpointProfile() {
		super(
				endpointType.typeKey,
				"Endpoint Control",
				endpointType,
				VpnProfileTypeSources.INTERNAL
		);
	}

	@Override
	public final void reportChange() {
		super.reportChange();
		// After the base reports the change, the types are written to the preferences named by
		// this profile's name.
		VpnProfileStorage.toBundle(Android.preferences(name), this.types);
		EndpointStorage.clearStorage();
	}

	@Override
	public final int getIconResource() {
		return R.drawable.ic_menu_sbrowsing;
	}

	@Override
	public final void setUser(String user) {
	}

	@Override
	public final void setPassword(String password) {
	}

	@Override
	public final void setServerCertCheck(String checked) {
	}

	@Override
	public final boolean isAutoConnect() {
		return false;
	}

	@Override
	public final boolean isAlwaysUp() {
		return false;
	}

	/**
	 * The network-flag overloads answer true, while the plain isAutoConnect and isAlwaysUp answer
	 * false.
	 */
	@Override
	public final boolean isAutoConnect(VpnNetworkFlags networkFlags) {
		return true;
	}

	@Override
	public final boolean isSavePassword(VpnNetworkFlags networkFlags) {
		return true;
	}

	@Override
	public final boolean isAlwaysUp(VpnNetworkFlags networkFlags) {
		return true;
	}

	@Override
	public final boolean isPasswordSaved() {
		return false;
	}

	@Override
	public final boolean isActive() {
		return Endpoint.isEnabled();
	}

	@Override
	public final String getServer() {
		return null;
	}

	@Override
	public final String getPassword() {
		return null;
	}

	@Override
	public final String getUser() {
		return null;
	}
}
