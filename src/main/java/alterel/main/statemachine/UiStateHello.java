/*
 * Home state: phones show just the side menu, and tablets show the side menu beside the hello
 * fragment. With the inherited hooks, BACK on a phone becomes HELLO, which maps back to this same
 * state and redraws it. On a tablet BACK is dropped.
 */
package alterel.main.statemachine;

import alterel.main.MainFragments;
import alterel.main.MainScreen;

final class UiStateHello extends UiAbstractState
{
	UiStateHello(final UiStates uiStates)
	{
		super( uiStates );

		transitions.put( UiEvents.HELLO, UiStates.HELLO );
		transitions.put( UiEvents.PREFERENCES, UiStates.PREFERENCES );
		transitions.put( UiEvents.TUNNEL_ADD, UiStates.TUNNEL_ADD );
		transitions.put( UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS );
		transitions.put( UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.TUNNEL_CONNECTED_STATUS, UiStates.TUNNEL_CONNECTED_STATUS );
		// Disconnecting leads to the connect screen, not back to home.
		transitions.put( UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.ERROR, UiStates.ERROR_STATUS );

	}


	@Override
	final void showFragment()
	{
		MainScreen.clearPhoneFragment();
		MainScreen.setPhoneFragment( MainFragments.SIDE_MENU );
	}

	@Override
	final void showTabletFragment()
	{
		MainScreen.clearPanes();
		MainScreen.setLeftFragment( MainFragments.SIDE_MENU );
		MainScreen.setRightFragment( MainFragments.HELLO );
	}
}
