/*
 * Timer task that asks the worker thread to sendInitial, but only when a thread exists and reports
 * itself connected.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnThread;

import java.io.IOException;
import java.util.TimerTask;

final class VpnConnectionTimerCollectStatusTask extends TimerTask {

    private final VpnConnection connection;

    public VpnConnectionTimerCollectStatusTask(final VpnConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        final VpnThread thread = connection.getThread();
        if (thread != null && thread.isConnected()) {
            try {
                thread.sendInitial();
            } catch (final IOException e) {
                thread.onError(R.string.notification_could_not_ask_for_status_msg);
            }
        }
    }
}
