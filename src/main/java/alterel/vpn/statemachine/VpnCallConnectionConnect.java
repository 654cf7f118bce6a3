/*
 * Asynchronous action that starts the connection's worker thread and reports the
 * could-not-start-daemon error when startThread returns false.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnServiceConnectionAsyncAction;

/**
 * An asynchronous call to a VpnConnection function.
 */
public final class VpnCallConnectionConnect extends
        VpnServiceConnectionAsyncAction {

    public VpnCallConnectionConnect(final VpnConnection connection) {
        super(connection);
    }

    @Override
    public final void action() {
        if (!connection.startThread()) {
            connection
                    .reportError(R.string.notification_could_not_start_daemon_msg);
        }
    }
}
