/*
 * State for a disconnected connection. Entering it shows the disconnected notice and requests a
 * disconnect, and leaving it cancels all notifications.
 */
package alterel.vpn.statemachine;

import f0.android.Android;

import alterel.vpn.connection.VpnConnection;

/**
 * The state machine state for the disconnected connection.
 */
final class VpnStateDisconnected extends VpnAbstractState {

    public VpnStateDisconnected() {
        super(VpnStates.DISCONNECTED);
    }

    @Override
    protected final void addTransitions(final VpnGraphTransitionsMap map) {
        // A repeated DISCONNECT here does not change state; it only asks the connection for a
        // status update.
        map.put(VpnEvents.DISCONNECT, new VpnEventHandler() {
            @Override
            public void handle(final VpnConnection connection) {
                connection.requestStatus();
            }
        });
    }

    @Override
    public final void onEnter(final VpnConnection connection) {
        connection.showDisconnectedNotice();
        connection.requestDisconnect();
    }

    @Override
    public final void onExit(final VpnConnection connection) {
        Android.notifications.cancelAll();
    }
}
