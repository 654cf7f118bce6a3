/*
 * Starting point of the machine, with no entry action of its own: START moves to the starting
 * state, DISCONNECT and ERROR go to the shared helpers, and UPDATE_NOTIFICATION has no entry in
 * its map.
 */
package alterel.vpn.statemachine;

import alterel.vpn.connection.VpnConnection;

public final class VpnStateInitial extends VpnAbstractState {

	public VpnStateInitial() {
		super(VpnStates.INITIAL);
	}

	@Override
	protected void addTransitions(VpnGraphTransitionsMap transitions) {
		transitions.put(VpnEvents.START, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				connection.setState(VpnStates.startingState);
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
	}

}
