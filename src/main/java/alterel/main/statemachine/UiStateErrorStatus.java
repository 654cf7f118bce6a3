/*
 * Error screen state: phones show only the error fragment, and tablets show it beside the side
 * menu. TUNNEL_CONNECTING, TUNNEL_CONNECTED and TUNNEL_CONNECTED_STATUS have no entry, so they are
 * ignored while it is current. BACK uses the inherited hooks.
 */
package alterel.main.statemachine;

import alterel.main.MainFragments;
import alterel.main.MainScreen;

final class UiStateErrorStatus extends UiAbstractState
{


	UiStateErrorStatus(final UiStates uiStates)
	{
		super( uiStates );

		transitions.put( UiEvents.HELLO, UiStates.HELLO );
		transitions.put( UiEvents.PREFERENCES, UiStates.PREFERENCES );
		transitions.put( UiEvents.TUNNEL_ADD, UiStates.TUNNEL_ADD );
		transitions.put( UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS );
		transitions.put( UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT );
		// Disconnecting leads to the connect screen, not back to this one.
		transitions.put( UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT );
		// Mapping ERROR to itself re-runs the draw methods and rebuilds the error fragment.
		transitions.put( UiEvents.ERROR, UiStates.ERROR_STATUS );
	}

	@Override
	final void showFragment()
	{
		MainScreen.clearPhoneFragment();
		MainScreen.setPhoneFragment( MainFragments.ERROR_STATUS );
	}

	@Override
	final void showTabletFragment()
	{
		MainScreen.clearPanes();
		MainScreen.setLeftFragment( MainFragments.SIDE_MENU );
		MainScreen.setRightFragment( MainFragments.ERROR_STATUS );
	}
}
