/*
 * Base for token dialogs that keep the VPN connection they act for. Each helper first closes the
 * given dialog fragment and then reopens InputTokenActivity, either with a message or for plain
 * input.
 */
package alterel.fortitoken;

import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;

import alterel.vpn.connection.VpnConnection;

abstract class AbstractDialogTokenBuilder extends AbstractDialogBuilder {
	protected final VpnConnection vpnConnection;

	public AbstractDialogTokenBuilder(VpnConnection vpnConnection) {
		this.vpnConnection = vpnConnection;
	}
	
	protected final void dismissAndInputPin(AbstractDialogFragment fragment, String errorMessage) {
		fragment.close();
		InputTokenActivity.startWithText(vpnConnection, errorMessage);
	}
	
	protected final void dismissAndInput(AbstractDialogFragment fragment) {
		fragment.close();
		InputTokenActivity.startInput(vpnConnection);
	}
}
