/*
 * Plugs into the VPN service's thread factory hook but returns null for every connection, so no
 * thread is created.
 */
package alterel.webfilter;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnThread;
import alterel.vpn.service.VpnThreadFactory;

public final class WebFilterThreadFactory extends VpnThreadFactory {

    @Override
    public final VpnThread createThread(VpnConnection connection) {

        return null;
    }

}
