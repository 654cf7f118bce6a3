/*
 * Reads the daemon's network parameters when the connection enters this state, folds them into the
 * profile and the connection, and asks the connection to establish the network. Its transitions
 * send ESTABLISHED to the descriptors state, DISCONNECT and ERROR to the shared helpers, and
 * UPDATE_NOTIFICATION to the connecting notification. A failure while entering is reported rather
 * than thrown.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.DaemonSockets;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.connection.VpnNetworkParameters;

final class VpnStateEstablishing extends VpnAbstractState {

	public VpnStateEstablishing() {
		super(VpnStates.ESTABLISHING);
	}

	@Override
	protected void addTransitions(VpnGraphTransitionsMap transitions) {
		transitions.put(VpnEvents.ESTABLISHED, new VpnEventHandler() {
			@Override public void handle(VpnConnection connection) {
				connection.setState(VpnStates.descriptorsState);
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
	 * Establishing state entry point.
	 ************************************************************************************/
	@Override
	public void onEnter(VpnConnection connection) {
		// read out establishment parameters from daemon
		try {
			VpnNetworkParameters vpnParameters = new VpnNetworkParameters();
			// Only IPSEC and SSL profiles read a line from the daemon; any other type keeps the
			// freshly constructed parameters.
			switch (connection.profile.types) {
				case IPSEC:
				case SSL:
					vpnParameters.parse(DaemonSockets.receiveLine());
					// merge the daemon's network flags into the profile's flags
					VpnNetworkFlags networkFlags = connection.profile.getNetworkFlags();
					networkFlags.merge(vpnParameters.flags);
					connection.profile.setNetworkFlags(networkFlags);
					connection.hasRoutes = vpnParameters.hasRoutes();
					// Cleared here, before the establish request, each time an IPSEC or SSL
					// connection enters this state.
					connection.interrupted = false;
					connection.alwaysUp = connection.profile.isAlwaysUp();
					connection.hasSavePassword = connection.profile.isPasswordSaved();
					break;
				default:
					break;
			}

			// Runs for every profile type, so other types request establishment with
			// default-constructed parameters.
			connection.requestEstablish(vpnParameters);
		} catch (Throwable t) {
			// Catching Throwable covers a failed daemon read, a parse error and a failing
			// establish request alike.
			connection.reportError(R.string.notification_could_not_establish_network_msg);
		}
	}

}
