/*
 * Chooses which main screen event to show when the UI resumes, using the last fragment, the
 * session's current profile and, with auto-resume on, the running VPN connection. resolveUiEvents
 * tries each source in turn and stops at the first result other than HELLO, which serves as the
 * "nothing chosen" marker. When resolveUiEvents or resolveConnectedEvents ends on HELLO, it also
 * clears the session profile.
 */
package alterel.main;

import f0.android.Android;

import alterel.app.AlteRelAndroid;
import alterel.main.statemachine.UiEvents;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.profile.VpnProfile;

public final class MainEvents {
	public static UiEvents resolveUiEvents() {
		final VpnProfile profile = AlteRelAndroid.mainSession.getProfile(); 
		UiEvents uiEvent = UiEvents.HELLO;
		
		// A null last fragment counts as the hello screen, which the switch below ignores.
		final MainFragments activeFragment = AlteRelAndroid.mainSession.lastFragment == null ? MainFragments.HELLO : AlteRelAndroid.mainSession.lastFragment; 
		switch (activeFragment) {
		// Settings screens
		case TUNNEL_SETTINGS_IPSEC_PHASE_ONE:
		case TUNNEL_SETTINGS_IPSEC_PHASE_TWO:
		case TUNNEL_SETTINGS_IPSEC_SERVER:
		case TUNNEL_SETTINGS_IPSEC_XAUTH:
			// The profile is dereferenced here and in resolveProfileEvents, so the session must
			// hold a non-null profile. Only an IPsec profile on an IPsec sub-screen returns to the
			// IPsec settings screen; any other type leaves the event at HELLO.
			switch (profile.types) {
			case IPSEC: // Go back to the IPsec settings screen
				AlteRelAndroid.mainSession.lastFragment = MainFragments.TUNNEL_SETTINGS_IPSEC;
				uiEvent = UiEvents.TUNNEL_SETTINGS;
				break;
			}
			break;
		}

		// Otherwise fall back to the profile's own screen
		if (UiEvents.HELLO == uiEvent) {
			// Clearing lastFragment means the next resolve starts from the profile instead of the
			// last sub-screen.
			AlteRelAndroid.mainSession.lastFragment = null;
			uiEvent = resolveProfileEvents(profile);
		}
		
		if (Android.autoResume && UiEvents.HELLO == uiEvent) {
			uiEvent = resolveConnectedEvents();
		}
		
		if (UiEvents.HELLO == uiEvent) {
			AlteRelAndroid.mainSession.setProfile(null);
		}

		return uiEvent;
	}
	
	public static UiEvents resolveConnectedEvents() {
		UiEvents connectedEvent = UiEvents.HELLO;

		if (Android.autoResume) {
			if (UiEvents.HELLO == connectedEvent) {
				final VpnConnection activeConnection = VpnSystem.getConnection();
				// Goes to the status screen only for a running connection that belongs to this
				// session and reports not stable.
				if (activeConnection != null && VpnSystem.isRunning() && !activeConnection.isStable() && AlteRelAndroid.mainSession == activeConnection.session) {
					connectedEvent = UiEvents.TUNNEL_CONNECTED_STATUS;
				}
			}
			
			if (UiEvents.HELLO == connectedEvent) {
				final VpnProfile profile = AlteRelAndroid.mainSession.getProfile();
				if (profile.isSelected()) {
					connectedEvent = resolveProfileEvents(profile);
				}
			}
			
			// Reached for a selected profile whose type resolveProfileEvents does not map, which
			// then falls back to the settings event.
			if (UiEvents.HELLO == connectedEvent) {
				if (AlteRelAndroid.mainSession.getProfile().isSelected()) {
					connectedEvent = UiEvents.TUNNEL_SETTINGS;
				}
			}
		}

		if (UiEvents.HELLO == connectedEvent) {
			AlteRelAndroid.mainSession.setProfile(null);
		}
		return connectedEvent;
	}
	
	public static UiEvents resolveProfileEvents(VpnProfile profile) {
		UiEvents profileEvents = UiEvents.HELLO;

		switch (profile.types) {
		case SSL:
		case IPSEC:
			// A tunnel profile goes to the status screen when active and to the connect screen
			// otherwise; endpoint and web filter profiles always go to status, and any other type
			// yields HELLO.
			profileEvents = profile.isActive() ? UiEvents.TUNNEL_CONNECTED_STATUS : UiEvents.TUNNEL_CONNECT;
			break;

		case ENDPOINT:
		case WEBFILTER:
			profileEvents = UiEvents.TUNNEL_CONNECTED_STATUS;
			break;

		default:
			break;
		}

		return profileEvents;
	}

	/**
	 * Maps a profile type to the event for its disconnect action. Unlike resolveUiEvents and
	 * resolveConnectedEvents, it leaves the session profile untouched when the result is HELLO.
	 */
	public static UiEvents resolveDisconnectEvents(VpnProfile profile) {
		UiEvents uiEvent = UiEvents.HELLO;

		switch (profile.types) {
		case SSL:
		case IPSEC:
			uiEvent = UiEvents.TUNNEL_DISCONNECT;
			break;

		case ENDPOINT:
		case WEBFILTER:
			uiEvent = UiEvents.TUNNEL_CONNECTED_STATUS;
			break;
		}
	
		return uiEvent;
	}
}
