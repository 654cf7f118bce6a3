/*
 * Runnable posted from the connected state's onEnter. It dispatches TUNNEL_CONNECTED for the
 * connection's session, tells the main activity controller that both the profile and the
 * connection changed, and then schedules a main-screen reset.
 */
package alterel.vpn.statemachine;

import f0.utils.AbstractRunnable;

import alterel.main.MainScreen;
import alterel.main.main.MainActivity;
import alterel.main.statemachine.UiEvents;
import alterel.vpn.connection.VpnConnection;

/**
 * An asynchronous UI update for a connection state change.
 */
final class VpnCallStateListenerConnected extends AbstractRunnable {

    private final VpnConnection connection;

    public VpnCallStateListenerConnected(final VpnConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        UiEvents.TUNNEL_CONNECTED.dispatch(connection.session);
        MainActivity.controller.onProfileUpdated(connection);
        MainActivity.controller.onConnectionChanged(connection);
        MainScreen.scheduleReset();
    }
}
