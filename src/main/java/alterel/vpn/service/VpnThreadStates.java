/*
 * Seven constants naming VPN thread states, from IDLE through DISCONNECTED.
 */
package alterel.vpn.service;

public enum VpnThreadStates {
	IDLE,
	CONNECTING,
	ESTABLISHING,
	CONNECTED,
	ERROR,
	EXITING,
	DISCONNECTED
}
