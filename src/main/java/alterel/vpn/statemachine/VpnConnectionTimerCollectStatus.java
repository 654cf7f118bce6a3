/*
 * Owns the daemon timer that periodically asks the worker thread for status.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;

import java.util.Timer;

/**
 * Configures the statuses collecting timer for a connection.
 */
public final class VpnConnectionTimerCollectStatus {

    private Timer timer;
    /**
     * Set when collection starts; cancelTimer leaves it unchanged.
     */
    public boolean started;

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    public final void startCollectingStatus(final VpnConnection connection) {
        // Any earlier timer is cancelled first, so each instance keeps at most one collection
        // timer; the task runs immediately and then every 5000 ms at a fixed rate.
        cancelTimer();
        started = true;
        timer = new Timer(true);
        final VpnConnectionTimerCollectStatusTask timerTask = new VpnConnectionTimerCollectStatusTask(
                connection);
        timer.scheduleAtFixedRate(timerTask, 0, 5000L);
    }
}
