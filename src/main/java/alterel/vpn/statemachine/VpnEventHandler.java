package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;

/**
 * Transition destination states handler.
 */
public interface VpnEventHandler {
    /**
     * Invoked for an event registered in a state's transitions map.
     */
    void handle(final VpnConnection connection);
}
