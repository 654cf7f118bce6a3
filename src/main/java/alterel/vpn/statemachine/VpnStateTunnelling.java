package alterel.vpn.statemachine;

import f0.android.Android;

import alterel.vpn.connection.VpnConnection;

final class VpnStateTunnelling extends VpnAbstractState {

	public VpnStateTunnelling() {
		super(VpnStates.TUNNELLING);
	}

	@Override
	protected void addTransitions(VpnGraphTransitionsMap transitions) {
		transitions.put(VpnEvents.TUNNEL_READY, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				connection.setState(VpnStates.establishingState);
			}
		});
		transitions.put(VpnEvents.DISCONNECT, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				moveToDisconnected(connection);
			}
		});
		transitions.put(VpnEvents.ERROR, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				moveToError(connection);
			}
		});
		transitions.put(VpnEvents.UPDATE_NOTIFICATION, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				showConnectingNotification(connection);
			}
		});
	}

	/************************************************************************************
	 * Tunnelling state entry point.
	 ************************************************************************************/
	@Override
	public void onEnter(VpnConnection connection) {
		// request connect
		try {
			// Once it is sent, only TUNNEL_READY, DISCONNECT or ERROR leaves this state.
			connection.requestConnect();
		} catch (Throwable t) {
			// a failed request would leave the machine waiting for an event that never comes
			moveToError(connection);
		}
	}

	/**
	 * Runs on every exit path. It cancels every notification of the app, not only those of this
	 * connection.
	 */
	@Override
	public void onExit(VpnConnection connection) {
		// remove all notifications
		Android.notificationManager.cancelAll();
	}
}
