/*
 * A double-ended queue of connections that adds no behaviour of its own.
 */
package alterel.vpn.connection;

import java.util.ArrayDeque;

public final class VpnConnectionQueue extends ArrayDeque<VpnConnection> {
}
