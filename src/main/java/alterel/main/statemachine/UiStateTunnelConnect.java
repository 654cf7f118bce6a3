/*
 * Connect screen state: phones show the connect fragment alone, and tablets show it beside the
 * side menu. Every event except BACK has an entry here. BACK is resolved by
 * MainEvents.resolveConnectedEvents and then looked up in this same map.
 */
package alterel.main.statemachine;

import alterel.main.MainEvents;
import alterel.main.MainFragments;
import alterel.main.MainScreen;

final class UiStateTunnelConnect extends UiAbstractState
{

	UiStateTunnelConnect(final UiStates uiStates)
	{
		super( uiStates );

		transitions.put( UiEvents.HELLO, UiStates.HELLO );
		transitions.put( UiEvents.PREFERENCES, UiStates.PREFERENCES );
		transitions.put( UiEvents.TUNNEL_ADD, UiStates.TUNNEL_ADD );
		transitions.put( UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS );
		transitions.put( UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT );
		// Progress events lead to the connecting screen and, once TUNNEL_CONNECTED arrives, to the
		// status screen.
		transitions.put( UiEvents.TUNNEL_CONNECTING, UiStates.TUNNEL_CONNECTING );
		transitions.put( UiEvents.TUNNEL_CONNECTED, UiStates.TUNNEL_CONNECTED_STATUS );
		transitions.put( UiEvents.TUNNEL_CONNECTED_STATUS, UiStates.TUNNEL_CONNECTED_STATUS );
		// Disconnect maps to this same state, which redraws the connect fragment.
		transitions.put( UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.ERROR, UiStates.ERROR_STATUS );
	}


	@Override
	final UiEvents getPhoneBackEvent()
	{
		return MainEvents.resolveConnectedEvents();
	}

	@Override
	final UiEvents getTabletBackEvent()
	{
		return MainEvents.resolveConnectedEvents();
	}

	@Override
	final void showFragment()
	{
		MainScreen.clearPhoneFragment();
		MainScreen.setPhoneFragment( MainFragments.TUNNEL_CONNECT );
	}

	@Override
	final void showTabletFragment()
	{
		MainScreen.clearPanes();
		MainScreen.setLeftFragment( MainFragments.SIDE_MENU );
		MainScreen.setRightFragment( MainFragments.TUNNEL_CONNECT );
	}
}
