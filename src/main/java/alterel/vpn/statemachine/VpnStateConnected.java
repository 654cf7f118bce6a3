/*
 * State for an established connection. Entering it shows a green notification, posts the connected
 * UI runnable, and, when a worker thread exists, saves the profile as the connected one and
 * notifies the thread. Leaving it cancels all notifications. Only DISCONNECT and ERROR are
 * handled, moving to the disconnected or error state.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.start.StartStorage;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.profile.VpnProfileTypes;
import alterel.vpn.service.VpnThread;
import alterel.vpn.status.VpnNotificationStyles;

/**
 * The state machine state for the connected connection.
 */
final class VpnStateConnected extends VpnAbstractState {

    public VpnStateConnected() {
        super(VpnStates.CONNECTED);
    }

    @Override
    protected final void addTransitions(final VpnGraphTransitionsMap map) {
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
    }

    @Override
    public final void onEnter(final VpnConnection connection) {
        // WEBFILTER profiles get the web-filter-on title; all others get the generic connected
        // title.
        if (connection.profile.types == VpnProfileTypes.WEBFILTER) {
            connection.showNotification(R.string.notification_webfilter_on_title, VpnNotificationStyles.GREEN);
        } else {
            connection.showNotification(R.string.notification_connected_title, VpnNotificationStyles.GREEN);
        }
        // The UI update is posted to Android.executor, not run inside onEnter.
        Android.executor.post(new VpnCallStateListenerConnected(connection));
        final VpnThread thread = connection.getThread();
        // Without a thread the profile is not saved and no thread callback runs.
        if (thread != null) {
            StartStorage.saveConnectedProfile(connection.profile);
            thread.onConnected();
        }
    }

    @Override
    public final void onExit(final VpnConnection connection) {
        Android.notifications.cancelAll();
    }
}
