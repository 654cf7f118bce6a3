/*
 * Runnable that updates the UI after a disconnect. It stops the activity controllers, reports the
 * changed connection and any failure to the controller, lets the connection run its own disconnect
 * handling, and schedules main-screen resets.
 */
package alterel.vpn.statemachine;

import f0.utils.AbstractRunnable;

import alterel.app.AlteRelAndroid;
import alterel.main.MainScreen;
import alterel.main.main.MainActivity;
import alterel.main.main.MainActivityController;
import alterel.vpn.connection.VpnConnection;

/**
 * An asynchronous UI update for a connection state change.
 */
public final class VpnCallStateListenerDisconnected extends AbstractRunnable {

    private final VpnConnection connection;

    public VpnCallStateListenerDisconnected(final VpnConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        MainScreen.stopActivityControllers();
        MainActivity.controller.onConnectionChanged(connection);
        MainActivityController.handleConnectionFailure(connection);
        if (AlteRelAndroid.mainSession == connection.session)
            MainScreen.scheduleReset();
        // The connection's own onDisconnected runs only after the controllers have been told about
        // the change.
        connection.onDisconnected();
        MainScreen.scheduleReset();
    }
}
