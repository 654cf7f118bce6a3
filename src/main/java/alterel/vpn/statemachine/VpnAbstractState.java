/*
 * Base type for the connection automaton's states. Each subclass wraps one VpnStates value,
 * registers its event handlers through addTransitions, and reacts to entry and exit through
 * onEnter and onExit, which do nothing by default. Static helpers give subclasses shared moves to
 * the disconnected and error states and the connecting notification.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.profile.VpnProfileTypes;
import alterel.vpn.status.VpnNotificationStyles;

/**
 * Automata state definitions.
 */
public abstract class VpnAbstractState implements Comparable {

    /**
     * The automaton value this state object stands for, fixed at construction and used for
     * ordering.
     */
    public final VpnStates state;

    VpnAbstractState(final VpnStates state) {
        this.state = state;
    }

    /* Some often used transitions */
    protected static void moveToDisconnected(final VpnConnection connection) {
        connection.setState(VpnStates.disconnectedState);
    }

    protected static void moveToError(final VpnConnection connection) {
        connection.setState(VpnStates.errorState);
    }

    protected static void showConnectingNotification(
            final VpnConnection connection) {
        // WEBFILTER profiles get the web-filter starting title; every other profile type gets the
        // generic connecting title, both yellow.
        if (connection.profile.types == VpnProfileTypes.WEBFILTER) {
            connection.showNotification(R.string.notification_webfilter_starting_title,
                    VpnNotificationStyles.YELLOW);
        } else {
            connection.showNotification(R.string.notification_connecting_title,
                    VpnNotificationStyles.YELLOW);
        }
    }

    @Override
    public final int compareTo(final Object comparableObject) {
        // Orders states by their wrapped VpnStates values; passing anything other than a
        // VpnAbstractState throws ClassCastException from the cast.
        final VpnAbstractState state2 = (VpnAbstractState) comparableObject;
        return state.compareTo(state2.state);
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    public void onEnter(final VpnConnection connection) {
    }

    public void onExit(final VpnConnection connection) {
    }

    /**
     * Subclasses put each VpnEvents key they handle into the map with the handler to run; an event
     * a state leaves out has no handler in that state.
     */
    protected abstract void addTransitions(final VpnGraphTransitionsMap stateTransitions);

}
