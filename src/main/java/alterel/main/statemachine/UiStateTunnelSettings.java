/*
 * Shows the settings page for the session's current VPN profile and chooses the page by the
 * profile type. The constructor fills the inherited transitions map with the events this state
 * accepts. The phone and tablet paths choose the page the same way. IPsec and SSL profiles reopen
 * the session's last page (lastFragment) when it belongs to that type's settings, and otherwise
 * open the type's main settings page. Web filter and endpoint profiles always get their single
 * page. Back events on both layouts are resolved by MainEvents rather than being fixed here.
 */
package alterel.main.statemachine;

import alterel.app.AlteRelAndroid;
import alterel.main.MainEvents;
import alterel.main.MainFragments;
import alterel.main.MainScreen;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileTypes;

final class UiStateTunnelSettings extends UiAbstractState {
	
	UiStateTunnelSettings(UiStates states) {
		super(states);
		
		transitions.put(UiEvents.HELLO, UiStates.HELLO);
		transitions.put(UiEvents.PREFERENCES, UiStates.PREFERENCES);
		transitions.put(UiEvents.TUNNEL_ADD, UiStates.TUNNEL_ADD);
		// Maps to itself, so dispatching TUNNEL_SETTINGS while already here rebuilds the page from
		// the session's last page (lastFragment).
		transitions.put(UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS);
		transitions.put(UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT);
		transitions.put(UiEvents.TUNNEL_CONNECTED_STATUS, UiStates.TUNNEL_CONNECTED_STATUS);
		// Disconnecting leads to the connect state; there is no separate disconnect state.
		transitions.put(UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT);
		transitions.put(UiEvents.ERROR, UiStates.ERROR_STATUS);
	}
	/**
	 * IPsec settings span several sub-pages. Any of them as the session's last page is reopened
	 * instead of resetting to the main IPsec page.
	 */
	private static boolean isIpsecSettings (MainFragments aFrag) {
		return aFrag == MainFragments.TUNNEL_SETTINGS_IPSEC ||
		       aFrag == MainFragments.TUNNEL_SETTINGS_IPSEC_SERVER ||
		       aFrag == MainFragments.TUNNEL_SETTINGS_IPSEC_PHASE_ONE ||
		       aFrag == MainFragments.TUNNEL_SETTINGS_IPSEC_PHASE_TWO ||
		       aFrag == MainFragments.TUNNEL_SETTINGS_IPSEC_XAUTH;
	}
	/**
	 * SSL settings have a single page, so only that page counts as resumable.
	 */
	private static boolean isSslSettings (MainFragments aFrag) {
		return aFrag == MainFragments.TUNNEL_SETTINGS_SSL;
	}
	
	@Override
	@SuppressWarnings("static-method")
	final UiEvents getPhoneBackEvent() {
		// Phone and tablet return the same back event, so back behaves the same on both layouts.
		return MainEvents.resolveUiEvents();
	}
	@Override
	@SuppressWarnings("static-method")
	final UiEvents getTabletBackEvent() {
		return MainEvents.resolveUiEvents();
	}

	@Override
	final void showFragment() {
		VpnProfile profile = AlteRelAndroid.mainSession.getProfile();
		
		// The phone pane is cleared first so the new page replaces the old one; a profile type
		// outside the four handled below leaves the pane empty.
		MainScreen.clearPhoneFragment();
		if(profile.types == VpnProfileTypes.IPSEC) {
			MainFragments prevFrag = AlteRelAndroid.mainSession.lastFragment;
			if(isIpsecSettings(prevFrag)) {
				MainScreen.setPhoneFragment(prevFrag);
			} else {
				MainScreen.setPhoneFragment(MainFragments.TUNNEL_SETTINGS_IPSEC);
			}
			
		}else if(profile.types == VpnProfileTypes.SSL) {
			MainFragments prevFrag = AlteRelAndroid.mainSession.lastFragment;
			if(isSslSettings(prevFrag)) {
				MainScreen.setPhoneFragment(prevFrag);
			} else {
				MainScreen.setPhoneFragment(MainFragments.TUNNEL_SETTINGS_SSL);
			}
			
		}else if(profile.types == VpnProfileTypes.WEBFILTER) {
			MainScreen.setPhoneFragment(MainFragments.WEBFILTER_SETTINGS);
		} else if(profile.types == VpnProfileTypes.ENDPOINT) {
			MainScreen.setPhoneFragment(MainFragments.ENDPOINT_SETTINGS);
		}
	}

	@Override
	final void showTabletFragment() {
		VpnProfile profile = AlteRelAndroid.mainSession.getProfile();

		// Both panes are cleared, the side menu always goes on the left, and the settings page
		// goes on the right, chosen by the same rules as the phone path.
		MainScreen.clearPanes();
		MainScreen.setLeftFragment(MainFragments.SIDE_MENU);
		
		if(profile.types == VpnProfileTypes.IPSEC) {
			MainFragments prevFrag = AlteRelAndroid.mainSession.lastFragment;
			if(isIpsecSettings(prevFrag)) {
				MainScreen.setRightFragment(prevFrag);
			} else {
				MainScreen.setRightFragment(MainFragments.TUNNEL_SETTINGS_IPSEC);
			}
			
		}else if(profile.types == VpnProfileTypes.SSL) {
			MainFragments prevFrag = AlteRelAndroid.mainSession.lastFragment;
			if(isSslSettings(prevFrag)) {
				MainScreen.setRightFragment(prevFrag);
			} else {
				MainScreen.setRightFragment(MainFragments.TUNNEL_SETTINGS_SSL);
			}
		}else if(profile.types == VpnProfileTypes.WEBFILTER) {
			MainScreen.setRightFragment(MainFragments.WEBFILTER_SETTINGS);
		} else if(profile.types == VpnProfileTypes.ENDPOINT) {
			MainScreen.setRightFragment(MainFragments.ENDPOINT_SETTINGS);
		}
	}
	
}
