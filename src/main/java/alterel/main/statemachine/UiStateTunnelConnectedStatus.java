/*
 * Connected status state, whose fragment and BACK handling depend on the type of the main
 * session's current profile. IPSEC and SSL share the tunnel status fragment, WEBFILTER and
 * ENDPOINT have their own, and any other type falls back to the hello fragment. On tablets the
 * chosen fragment goes in the right pane beside the side menu, and BACK is never honoured there.
 */
package alterel.main.statemachine;

import alterel.app.AlteRelAndroid;
import alterel.main.MainFragments;
import alterel.main.MainScreen;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileTypes;

final class UiStateTunnelConnectedStatus extends UiAbstractState
{
	UiStateTunnelConnectedStatus(final UiStates uiStates)
	{
		super( uiStates );

		transitions.put( UiEvents.HELLO, UiStates.HELLO );
		transitions.put( UiEvents.PREFERENCES, UiStates.PREFERENCES );
		transitions.put( UiEvents.TUNNEL_ADD, UiStates.TUNNEL_ADD );
		transitions.put( UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS );
		transitions.put( UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.TUNNEL_CONNECTING, UiStates.TUNNEL_CONNECTING );
		transitions.put( UiEvents.TUNNEL_CONNECTED, UiStates.TUNNEL_CONNECTED_STATUS );
		transitions.put( UiEvents.TUNNEL_CONNECTED_STATUS, UiStates.TUNNEL_CONNECTED_STATUS );
		transitions.put( UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.ERROR, UiStates.ERROR_STATUS );
	}


	@Override
	final UiEvents getPhoneBackEvent()
	{
		// For example, an SSL profile makes BACK become HELLO, which this map sends to the home
		// state. With no profile, or with a type outside the four listed, BACK is dropped.
		final VpnProfile currentProfile = AlteRelAndroid.mainSession.getProfile();

		if( null != currentProfile )
		{
			switch( currentProfile.types )
			{

			case ENDPOINT:
			case IPSEC:
			case SSL:
			case WEBFILTER:
				return UiEvents.HELLO;

			default:
				break;
			}
		}

		return null;
	}

	@Override
	final UiEvents getTabletBackEvent()
	{
		// Tablets ignore BACK here, so the status pane stays in place.
		return null;
	}

	@Override
	final void showFragment()
	{
		// The profile is read on each draw, so the fragment matches the profile that is current
		// when the transition happens.
		final VpnProfile currentProfile = AlteRelAndroid.mainSession.getProfile();
		MainScreen.clearPhoneFragment();

		if( currentProfile.types == VpnProfileTypes.IPSEC )
		{
			MainScreen.setPhoneFragment( MainFragments.TUNNEL_CONNECTED_STATUS );
		}
		else if( currentProfile.types == VpnProfileTypes.SSL )
		{
			MainScreen.setPhoneFragment( MainFragments.TUNNEL_CONNECTED_STATUS );
		}
		else if( currentProfile.types == VpnProfileTypes.WEBFILTER )
		{
			MainScreen.setPhoneFragment( MainFragments.WEBFILTER_STATUS );
		}
		else if( currentProfile.types == VpnProfileTypes.ENDPOINT )
		{
			MainScreen.setPhoneFragment( MainFragments.ENDPOINT_STATUS );
		}
		else
		{
			// Types other than the four handled above show the hello fragment.
			MainScreen.setPhoneFragment( MainFragments.HELLO );
		}

	}

	@Override
	final void showTabletFragment()
	{
		final VpnProfile currentProfile = AlteRelAndroid.mainSession.getProfile();
		MainScreen.clearPanes();
		MainScreen.setLeftFragment( MainFragments.SIDE_MENU );

		if( currentProfile.types == VpnProfileTypes.IPSEC )
		{
			MainScreen.setRightFragment( MainFragments.TUNNEL_CONNECTED_STATUS );
		}
		else if( currentProfile.types == VpnProfileTypes.SSL )
		{
			MainScreen.setRightFragment( MainFragments.TUNNEL_CONNECTED_STATUS );
		}
		else if( currentProfile.types == VpnProfileTypes.WEBFILTER )
		{
			MainScreen.setRightFragment( MainFragments.WEBFILTER_STATUS );
		}
		else if( currentProfile.types == VpnProfileTypes.ENDPOINT )
		{
			MainScreen.setRightFragment( MainFragments.ENDPOINT_STATUS );
		}
		else
		{
			// Types other than the four handled above show the hello fragment in the right pane.
			MainScreen.setRightFragment( MainFragments.HELLO );
		}
	}
}
