/*
 * State in which the connection sets up its socket on entry. PROTECT moves it to the protecting
 * state, DISCONNECT and ERROR use the shared transitions, and UPDATE_NOTIFICATION redisplays the
 * connecting notification without changing state.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;

/**
 * The state machine state for the connection descriptors setup.
 */
final class VpnStateDescriptors extends VpnAbstractState {

    public VpnStateDescriptors() {
        super(VpnStates.DESCRIPTORS);
    }

    @Override
    protected final void addTransitions(final VpnGraphTransitionsMap map) {
        map.put(VpnEvents.PROTECT, new VpnEventHandler() {
            @Override
            public void handle(final VpnConnection connection) {
                // The state change goes through setState, which reaches the protecting state's
                // entry logic.
                connection.setState(VpnStates.protectingState);
            }
        });

        map.put(VpnEvents.DISCONNECT, new VpnEventHandler() {
            @Override
            public void handle(final VpnConnection connection) {
                moveToDisconnected(connection);
            }
        });

        map.put(VpnEvents.ERROR, new VpnEventHandler() {
            @Override
            public void handle(final VpnConnection connection) {
                moveToError(connection);
            }
        });

        map.put(VpnEvents.UPDATE_NOTIFICATION, new VpnEventHandler() {
            @Override
            public void handle(final VpnConnection connection) {
                showConnectingNotification(connection);
            }
        });
    }

    @Override
    public final void onEnter(final VpnConnection connection) {
        // Socket setup starts as soon as this state is entered.
        connection.setupSocket();
    }
}
