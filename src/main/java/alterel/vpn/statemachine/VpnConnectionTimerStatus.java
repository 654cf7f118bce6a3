/*
 * Owns a daemon timer that makes the connection request its status every second.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;

import java.util.Timer;

/**
 * Configures the status timer for a connection.
 */
public final class VpnConnectionTimerStatus {

    private Timer timer;

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    public final void startStatusTimer(final VpnConnection connection) {
        // An existing timer is reused, not replaced, so each call adds one more task that fires
        // immediately and then every 1000 ms with a fixed delay.
        if (timer == null) {
            timer = new Timer(true);
        }
        final VpnConnectionTimerStatusTask timerTask = new VpnConnectionTimerStatusTask(connection);
        timer.schedule(timerTask, 0, 1000L);
    }
}
