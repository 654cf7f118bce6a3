/*
 * State reached on failure. It registers no transitions and does not stay current.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.status.VpnNotificationStyles;

/**
 * The state machine state for the error connection.
 */
final class VpnStateError extends VpnAbstractState {

    public VpnStateError() {
        super(VpnStates.ERROR);
    }

    @Override
    protected final void addTransitions(final VpnGraphTransitionsMap map) {
    }

    @Override
    public final void onEnter(final VpnConnection connection) {
        // onEnter shows a red error notification, then disables notifications, then moves straight
        // to the disconnected state.
        connection.showNotification(R.string.notification_error_title,
                VpnNotificationStyles.RED);
        connection.disableNotifications();
        connection.setState(VpnStates.disconnectedState);
    }
}
