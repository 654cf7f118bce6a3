package alterel.start;

import android.content.SharedPreferences;

import alterel.fortinet.AbstractFortinetXmlConfigurator;
import alterel.vpn.ipsec.IpsecProfile;
import alterel.vpn.ipsec.IpsecStorage;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.ssl.SslProfile;
import alterel.vpn.ssl.SslStorage;

/**
 * Applies XML configuration at start. It creates IPsec and SSL profiles and ignores web filter,
 * category and clearing instructions.
 */
public final class StartXmlConfigurator extends AbstractFortinetXmlConfigurator {

	private VpnProfileTypeSources source = VpnProfileTypeSources.USER;


	/**
	 * Unknown or null keys leave the current source unchanged. The default is USER.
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
	protected final IpsecProfile createIpsecProfile (final String title, final String server, final String username, final String password, final boolean savePassword, final String certificate, final String certificatePassword, final boolean ignoreServerCertificateErrors, final String dns, final String dnsSuffix, final String ike, final String dh, final String psk, final boolean extauth, final String extauthUsername, final String extauthPassword, final String localid, final String remoteid, final String peerID, final String mode, final String pfs, final String natt, final String deadPeerDetection, final String keepAlive, final String flags) {
		final VpnProfileTypeSources source = this.source;
		// Profiles are tagged with the source current at creation, so setSource must be called
		// before the XML is applied.
		return IpsecStorage.saveProfile(title, server, username, password, savePassword, certificate, certificatePassword, ignoreServerCertificateErrors, dns, dnsSuffix, ike, dh, psk, extauth, extauthUsername, extauthPassword, localid, remoteid, peerID, mode, pfs, natt, deadPeerDetection, keepAlive, flags, this.source);
	}

	@Override
	protected final SslProfile createSslProfile (final String name, final String server, final String username, final String password) {
		final VpnProfileTypeSources source = this.source;
		return SslStorage.createProfile(name, server, null, username, password, this.source);
	}

	@Override
	protected final void setCategoryAllowed (final int category, final boolean allowed) {
		// No-op.
	}

	/**
	 * Keep-running and auto-connect both map to the same always-up setting.
	 */
	@Override
	protected final void applyKeepRunning (final SharedPreferences prm) {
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
