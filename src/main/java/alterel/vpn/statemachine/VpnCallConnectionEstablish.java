/*
 * Asynchronous action that builds the tunnel from the given network parameters, then either fires
 * ESTABLISHED into the state machine or records and reports an error.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.connection.VpnNetworkParameters;
import alterel.vpn.service.VpnServiceConnectionAsyncAction;

import java.net.InetAddress;

/**
 * An asynchronous call to a VpnConnection function.
 */
public final class VpnCallConnectionEstablish extends
        VpnServiceConnectionAsyncAction {

    private final VpnNetworkParameters networkParameters;

    public VpnCallConnectionEstablish(final VpnConnection connection,
                                      final VpnNetworkParameters netParams) {
        super(connection);
        networkParameters = netParams;
    }

    @Override
    public final void action() {
        final boolean ok = connection.establishTunnel(networkParameters);
        if (ok) {
            // On success the WINS server becomes the ping target when one was given; otherwise the
            // connection's current ping address is passed back.
            final InetAddress winsServer = networkParameters.winsServer;
            connection.setPingServerIfUnlocked(winsServer == null ? connection.pingServerAddress
                    : winsServer);
        }
        if (ok) {
            connection.handleEvent(VpnEvents.ESTABLISHED);
        } else {
            // If wasEstablishFailed is set, wasPrepared picks between the user-revoked and
            // system-revoked messages; otherwise the generic could-not-establish message is used.
            // The id is stored on the session before reportError runs.
            int errId;
            if (connection.wasEstablishFailed) {
                if (connection.wasPrepared)
                    errId = R.string.alterel_user_revoked_connection;
                else
                    errId = R.string.alterel_android_revoked_connection;
            } else {
                errId = R.string.notification_could_not_establish_network_msg;
            }
            connection.session.errorResId = errId;
            connection.reportError(errId);
        }
    }
}
