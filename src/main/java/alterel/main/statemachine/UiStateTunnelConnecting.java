/*
 * Connecting screen state: phones show the connecting fragment alone, and tablets show it beside
 * the side menu. Every non-BACK event has an entry, and a repeated TUNNEL_CONNECTING redraws the
 * fragment.
 */
package alterel.main.statemachine;

import alterel.main.MainFragments;
import alterel.main.MainScreen;

final class UiStateTunnelConnecting extends UiAbstractState
{
	UiStateTunnelConnecting(final UiStates uiStates)
	{
		super( uiStates );

		transitions.put( UiEvents.HELLO, UiStates.HELLO );
		transitions.put( UiEvents.PREFERENCES, UiStates.PREFERENCES );
		transitions.put( UiEvents.TUNNEL_ADD, UiStates.TUNNEL_ADD );
		transitions.put( UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS );
		transitions.put( UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.TUNNEL_CONNECTING, UiStates.TUNNEL_CONNECTING );
		// TUNNEL_CONNECTED moves to the status screen, while TUNNEL_DISCONNECT returns to the
		// connect screen.
		transitions.put( UiEvents.TUNNEL_CONNECTED, UiStates.TUNNEL_CONNECTED_STATUS );
		transitions.put( UiEvents.TUNNEL_CONNECTED_STATUS, UiStates.TUNNEL_CONNECTED_STATUS );
		transitions.put( UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.ERROR, UiStates.ERROR_STATUS );
	}

	/**
	 * Both BACK hooks return null, so BACK is ignored on phones and tablets alike while this state
	 * is current.
	 */
	@Override
	final UiEvents getPhoneBackEvent()
	{
		return null;
	}

	@Override
	final UiEvents getTabletBackEvent()
	{
		return null;
	}

	@Override
	final void showFragment()
	{
		MainScreen.clearPhoneFragment();
		MainScreen.setPhoneFragment( MainFragments.TUNNEL_CONNECTING );
	}

	@Override
	final void showTabletFragment()
	{
		MainScreen.clearPanes();
		MainScreen.setLeftFragment( MainFragments.SIDE_MENU );
		MainScreen.setRightFragment( MainFragments.TUNNEL_CONNECTING );
	}
}
