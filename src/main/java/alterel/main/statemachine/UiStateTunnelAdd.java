/*
 * Add-tunnel screen state: phones show the add fragment alone, and tablets show it beside the side
 * menu. On either layout, MainEvents.resolveConnectedEvents supplies the event that replaces BACK.
 */
package alterel.main.statemachine;

import alterel.main.MainEvents;
import alterel.main.MainFragments;
import alterel.main.MainScreen;

final class UiStateTunnelAdd extends UiAbstractState
{

	UiStateTunnelAdd(final UiStates uiStates)
	{
		super( uiStates );

		// There is no TUNNEL_ADD entry, so a repeated add event is ignored: the fragment is not
		// rebuilt and no reset is scheduled.
		transitions.put( UiEvents.HELLO, UiStates.HELLO );
		transitions.put( UiEvents.PREFERENCES, UiStates.PREFERENCES );
		transitions.put( UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS );
		transitions.put( UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.TUNNEL_CONNECTED_STATUS, UiStates.TUNNEL_CONNECTED_STATUS );
		transitions.put( UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT );
		// Like the other screens, ERROR leads to the error status state.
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
		MainScreen.setPhoneFragment( MainFragments.TUNNEL_ADD );
	}

	@Override
	final void showTabletFragment()
	{
		MainScreen.clearPanes();
		MainScreen.setLeftFragment( MainFragments.SIDE_MENU );
		MainScreen.setRightFragment( MainFragments.TUNNEL_ADD );
	}
}
