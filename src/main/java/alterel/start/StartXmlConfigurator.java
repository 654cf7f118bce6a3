/*
 * Supplies the start-up hooks for the shared XML configurator. Profiles it parses are saved
 * through the IPsec and SSL storage, tagged with the source chosen by setSource. The hooks for
 * web-filter categories, web-filter enabling and clearing settings or profiles do nothing here.
 * Both keep-running and auto-connect switch the always-up option on.
 */
package alterel.start;

import android.content.SharedPreferences;

import alterel.fortinet.AbstractFortinetXmlConfigurator;
import alterel.vpn.ipsec.IpsecProfile;
import alterel.vpn.ipsec.IpsecStorage;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.ssl.SslProfile;
import alterel.vpn.ssl.SslStorage;

public final class StartXmlConfigurator extends AbstractFortinetXmlConfigurator {

	/**
	 * Profiles default to the user source until setSource is called.
	 */
	private VpnProfileTypeSources source = VpnProfileTypeSources.USER;


	/**
	 * Matching ignores case; any key other than USER or CORPORATE, including null, leaves the
	 * current source unchanged.
	 */
	public final void setSource (final String sourceTypeKey) {
		if ("USER".equalsIgnoreCase(sourceTypeKey)) {
			source = VpnProfileTypeSources.USER;
		}
		else if ("CORPORATE".equalsIgnoreCase(sourceTypeKey)) {
			source = VpnProfileTypeSources.CORPORATE;
		}
	}

	@Override
	protected final IpsecProfile createIpsecProfile (final String name, final String gateway, final String network, final String netmask, final boolean psk, final String key, final String localid, final boolean aggressive, final String ike1, final String ike2, final String ike3, final String ike4, final String ikeDh, final boolean xauthEnabled, final String xauthUsername, final String xauthPassword, final String ipsec1, final String ipsec2, final String ipsec3, final String ipsec4, final String ipsecDh, final String vipType, final String vipIp, final String vipMask, final String vipDns) {
		// Parsed fields are passed through in order, with the chosen source appended.
		return IpsecStorage.saveProfile(name, gateway, network, netmask, psk, key, localid, aggressive, ike1, ike2, ike3, ike4, ikeDh, xauthEnabled, xauthUsername, xauthPassword, ipsec1, ipsec2, ipsec3, ipsec4, ipsecDh, vipType, vipIp, vipMask, vipDns, this.source);
	}

	@Override
	protected final SslProfile createSslProfile (final String name, final String server, final String username, final String password) {
		return SslStorage.createProfile(name, server, null, username, password, this.source);
	}

	@Override
	protected final void setCategoryAllowed (final int category, final boolean allowed) {
		// No-op.
	}

	@Override
	protected final void applyKeepRunning (final SharedPreferences prm) {
		// Both hooks write the same always-up setting, so either element in the XML leaves it
		// true.
		VpnProfileStorage.setAlwaysUp(prm, true);
	}

	@Override
	protected final void clearSettings () {
		// No-op.
	}

	@Override
	protected final void clearProfiles () {
		// No-op.
	}

	@Override
	protected final void applyAutoConnect (final SharedPreferences prm) {
		VpnProfileStorage.setAlwaysUp(prm, true);
	}

	@Override
	protected final void setWebFilterEnabled (final boolean enabled) {
		// No-op.
	}
}
