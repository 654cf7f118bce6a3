/*
 * Timer task that calls requestStatus on its connection each time it fires.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;

import java.util.TimerTask;

final class VpnConnectionTimerStatusTask extends TimerTask {

    private final VpnConnection connection;

    public VpnConnectionTimerStatusTask(final VpnConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        connection.requestStatus();
    }
}
