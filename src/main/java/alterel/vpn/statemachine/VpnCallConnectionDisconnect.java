/*
 * Asynchronous action whose only work is calling disconnectTunnel on the connection; no result is
 * checked or reported here.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnServiceConnectionAsyncAction;

public final class VpnCallConnectionDisconnect extends
        VpnServiceConnectionAsyncAction {

    public VpnCallConnectionDisconnect(final VpnConnection connection) {
        super(connection);
    }

    @Override
    public final void action() {
        connection.disconnectTunnel();
    }
}
