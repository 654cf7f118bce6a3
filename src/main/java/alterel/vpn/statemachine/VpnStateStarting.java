/*
 * Prepares the connection on entry and then waits for STARTED, which moves to the tunnelling
 * state. DISCONNECT, ERROR and UPDATE_NOTIFICATION go to the shared helpers. A failed preparation
 * sends the machine straight to the error state.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;

final class VpnStateStarting extends VpnAbstractState {

	public VpnStateStarting() {
		super(VpnStates.STARTING);
	}

	@Override
	protected void addTransitions(VpnGraphTransitionsMap transitions) {
		transitions.put(VpnEvents.STARTED, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				connection.setState(VpnStates.tunnellingState);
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
	 * Starting state entry point. Moves to the error state unless the connection
	 * could be prepared for connecting.
	 ************************************************************************************/
	@Override
	public void onEnter(VpnConnection connection) {
		try {
			// A true result leaves the machine here until an event arrives; false and any
			// Throwable both fall through to the error move below.
			if (connection.prepareConnecting()) {
				return; // SUCCESS
			}
		} catch (Throwable t) {
			// FALLTHROUGH
		}
		// Reached only when preparation returned false or threw.
		moveToError(connection);
	}

}
