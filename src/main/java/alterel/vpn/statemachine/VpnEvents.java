/*
 * The automaton's events, each carrying the set of VpnStates in which it is valid; isValidIn
 * checks that set.
 */
package alterel.vpn.statemachine;

import java.util.Collections;
import java.util.HashSet;

/**
 * Connection automaton transitions events.
 */
public enum VpnEvents {

    START(VpnStates.INITIAL),
    STARTED(VpnStates.STARTING),
    TUNNEL_READY(VpnStates.TUNNELLING),
    ESTABLISHED(VpnStates.ESTABLISHING),
    PROTECT(VpnStates.DESCRIPTORS),
    PROTECTED(VpnStates.PROTECTING),
    UPDATE_NOTIFICATION(VpnStates.STARTING, VpnStates.TUNNELLING),
    /**
     * For example, ESTABLISHED is valid only in ESTABLISHING. DISCONNECT is accepted in every
     * listed state including ERROR, while ERROR itself is not valid in ERROR.
     */
    ERROR(
            VpnStates.INITIAL, VpnStates.STARTING, VpnStates.TUNNELLING, VpnStates.ESTABLISHING,
            VpnStates.DESCRIPTORS, VpnStates.PROTECTING, VpnStates.CONNECTED),
    DISCONNECT(VpnStates.INITIAL, VpnStates.STARTING, VpnStates.TUNNELLING, VpnStates.ESTABLISHING,
            VpnStates.DESCRIPTORS, VpnStates.PROTECTING, VpnStates.CONNECTED, VpnStates.ERROR);

    /**
     * Filled once per constant by the constructor from its varargs list.
     */
    private final HashSet validStates = new HashSet();

    VpnEvents(final VpnStates... states) {
        Collections.addAll(validStates, states);
    }

    public boolean isValidIn(final VpnStates state) {
        return validStates.contains(state);
    }

}
