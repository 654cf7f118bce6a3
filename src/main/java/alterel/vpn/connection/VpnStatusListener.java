/*
 * Callback that receives the VpnConnection whose connection has changed.
 */
package alterel.vpn.connection;

public interface VpnStatusListener
{
	public void onConnectionChanged(VpnConnection con);
}
