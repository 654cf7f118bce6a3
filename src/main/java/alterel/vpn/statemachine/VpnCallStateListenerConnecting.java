/*
 * Runnable that dispatches TUNNEL_CONNECTING for the session and passes the connection to the
 * controller's connection-event handler.
 */
package alterel.vpn.statemachine;

import f0.utils.AbstractRunnable;

import alterel.app.AlteRelAndroid;
import alterel.main.MainScreen;
import alterel.main.main.MainActivityController;
import alterel.main.statemachine.UiEvents;
import alterel.vpn.connection.VpnConnection;

/**
 * An asynchronous UI update for a connection state change.
 */
public final class VpnCallStateListenerConnecting extends AbstractRunnable {

    private final VpnConnection connection;

    public VpnCallStateListenerConnecting(final VpnConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        UiEvents.TUNNEL_CONNECTING.dispatch(connection.session);
        MainActivityController.onConnectionEvent(connection);
        // The reset is scheduled only when this connection belongs to the main session, so other
        // sessions leave the main screen alone.
        if (AlteRelAndroid.mainSession == connection.session)
            MainScreen.scheduleReset();
    }
}
