/*
 * Protects the connection's socket on entry and then waits for PROTECTED, which moves to the
 * connected state. DISCONNECT, ERROR and UPDATE_NOTIFICATION behave as in the other connecting
 * states. Leaving the state stops the daemon sockets.
 */
package alterel.vpn.statemachine;

import alterel.vpn.DaemonSockets;
import alterel.vpn.connection.VpnConnection;

final class VpnStateProtecting extends VpnAbstractState {

	public VpnStateProtecting() {
		super(VpnStates.PROTECTING);
	}

	@Override
	protected void addTransitions(VpnGraphTransitionsMap transitions) {
		transitions.put(VpnEvents.PROTECTED, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				connection.setState(VpnStates.connectedState);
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
	 * Protecting state entry point.
	 ************************************************************************************/
	@Override
	public void onEnter(VpnConnection connection) {
		// The state stays put after this call; only an incoming event moves it on.
		connection.protectSocket();
	}

	@Override
	public void onExit(VpnConnection connection) {
		// Kept in the exit hook rather than in the PROTECTED handler, so stopping is tied to
		// leaving the state rather than to one event.
		DaemonSockets.stop();
	}
}
