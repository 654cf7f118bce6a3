/*
 * Asynchronous action that asks the running VpnService to protect the given socket descriptor,
 * then fires PROTECTED on success or reports a protect error.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnService;
import alterel.vpn.service.VpnServiceConnectionAsyncAction;

/**
 * An asynchronous call to a VpnConnection function.
 */
public final class VpnCallConnectionProtect extends VpnServiceConnectionAsyncAction {

    private final int descriptor;

    public VpnCallConnectionProtect(final VpnConnection connection, final int descriptor) {
        super(connection);
        this.descriptor = descriptor;
    }

    @Override
    public final void action() {
        final VpnService service = VpnSystem.getService();
        // When no service is available, this counts as a failure, so the error path runs.
        final boolean ok = (service != null) ? service.protect(descriptor) : false;
        if (ok) {
            connection.handleEvent(VpnEvents.PROTECTED);
        } else {
            connection.reportError(R.string.notification_could_not_protect_network_msg);
        }
    }
}
