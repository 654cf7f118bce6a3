/*
 * Runnable that tells the main activity controller the connection changed, so the status view can
 * refresh.
 */
package alterel.vpn.statemachine;

import f0.utils.AbstractRunnable;

import alterel.main.main.MainActivity;
import alterel.vpn.connection.VpnConnection;

/**
 * An asynchronous UI update for a connection status.
 */
public final class VpnCallStateListenerStatus extends AbstractRunnable {

    private final VpnConnection connection;

    public VpnCallStateListenerStatus(final VpnConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        MainActivity.controller.onConnectionChanged(connection);
    }
}
