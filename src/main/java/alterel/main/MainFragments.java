/*
 * Lists the main screens, each pairing a fragment class with a string tag and a
 * DefaultFragmentBuilder made from that class. MainEvents stores one of these constants as the
 * session's last fragment and checks for the IPsec sub-screens. Tags need not match constant
 * names; for example, PREFERENCE_SETTINGS uses "START_SETTINGS" and TUNNEL_CONNECT uses
 * "TUN_LOGIN".
 */
package alterel.main;

import android.app.Fragment;

import f0.android.DefaultFragmentBuilder;

import alterel.main.endpoint.FragmentEndpointConnectedStatus;
import alterel.main.endpoint.FragmentEndpointSettings;
import alterel.main.ipsec.FragmentIpsecSettings;
import alterel.main.ipsec.FragmentIpsecSettingsPhaseOne;
import alterel.main.ipsec.FragmentIpsecSettingsPhaseTwo;
import alterel.main.ipsec.FragmentIpsecSettingsServer;
import alterel.main.ipsec.FragmentIpsecSettingsXauth;
import alterel.main.main.FragmentHello;
import alterel.main.main.FragmentSideMenu;
import alterel.main.main.FragmentTunnelAdd;
import alterel.main.main.FragmentTunnelConnect;
import alterel.main.main.FragmentTunnelConnectedStatus;
import alterel.main.main.FragmentTunnelConnecting;
import alterel.main.ssl.FragmentSslSettings;
import alterel.main.start.FragmentStartSettings;
import alterel.main.webfilter.FragmentWebFilterConnectedStatus;
import alterel.main.webfilter.FragmentWebFilterSettings;

public enum MainFragments {
	HELLO(FragmentHello.class, "HELLO"),
	
	SIDE_MENU(FragmentSideMenu.class, "SIDE_MENU"),
	
	PREFERENCE_SETTINGS(FragmentStartSettings.class, "START_SETTINGS"),
	
	ENDPOINT_SETTINGS(FragmentEndpointSettings.class, "EP_SETTINGS"),
	ENDPOINT_STATUS(FragmentEndpointConnectedStatus.class, "EP_STATUS"),
	WEBFILTER_SETTINGS(FragmentWebFilterSettings.class, "WF_SETTINGS"),
	WEBFILTER_STATUS(FragmentWebFilterConnectedStatus.class, "WF_STATUS"),

	TUNNEL_SETTINGS_SSL(FragmentSslSettings.class, "TUN_SETTINGS_SSL"),

	/**
	 * MainEvents sends the user back to this screen from any of the four IPsec sub-screens below.
	 */
	TUNNEL_SETTINGS_IPSEC(FragmentIpsecSettings.class, "TUN_SETTINGS_IPSEC"),
	TUNNEL_SETTINGS_IPSEC_SERVER(FragmentIpsecSettingsServer.class, "TUN_SETTINGS_IPSEC_SERVER"),
	TUNNEL_SETTINGS_IPSEC_PHASE_ONE(FragmentIpsecSettingsPhaseOne.class, "TUN_SETTINGS_IPSEC_PHASE_ONE"),
	TUNNEL_SETTINGS_IPSEC_PHASE_TWO(FragmentIpsecSettingsPhaseTwo.class, "TUN_SETTINGS_IPSEC_PHASE_TWO"),
	TUNNEL_SETTINGS_IPSEC_XAUTH(FragmentIpsecSettingsXauth.class, "TUN_SETTINGS_IPSEC_XAUTH"),

	// END OF SETTINGS
	TUNNEL_CONNECT(FragmentTunnelConnect.class, "TUN_LOGIN"),
	TUNNEL_CONNECTING(FragmentTunnelConnecting.class, "PROGRESS_LOGGING_IN"),
	TUNNEL_CONNECTED_STATUS(FragmentTunnelConnectedStatus.class, "STATUS"),
	TUNNEL_ADD(FragmentTunnelAdd.class, "NEW_TUNNEL"),

	/**
	 * ERROR_STATUS uses the plain platform Fragment class rather than a screen class of its own.
	 */
	ERROR_STATUS(Fragment.class, "ERROR_STATUS");

	public final String tag;
	public final DefaultFragmentBuilder builder;

	/**
	 * Each constant gets its own builder, created once when the enum is initialized.
	 */
	MainFragments(Class fragmentClass, String tag) {
		this.tag = tag;
		this.builder = new DefaultFragmentBuilder(fragmentClass);
	}
}
