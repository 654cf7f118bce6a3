/*
 * Asynchronous action that only calls checkVpnPermission on the connection; any result is handled
 * inside that method.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnServiceConnectionAsyncAction;

public final class VpnCallConnectionPrepare extends VpnServiceConnectionAsyncAction {

    public VpnCallConnectionPrepare(final VpnConnection connection) {
        super(connection);
    }

    @Override
    public final void action() {
        connection.checkVpnPermission();
    }
}
