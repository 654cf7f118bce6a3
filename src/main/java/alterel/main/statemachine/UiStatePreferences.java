/*
 * Preferences screen state: phones show the preference settings alone, and tablets show them
 * beside the side menu. Its transitions match HELLO's, so TUNNEL_CONNECTING and TUNNEL_CONNECTED
 * have no entry and are ignored here.
 */
package alterel.main.statemachine;

import alterel.main.MainEvents;
import alterel.main.MainFragments;
import alterel.main.MainScreen;

final class UiStatePreferences extends UiAbstractState
{
	UiStatePreferences(final UiStates uiStates)
	{
		super( uiStates );

		transitions.put( UiEvents.HELLO, UiStates.HELLO );
		transitions.put( UiEvents.PREFERENCES, UiStates.PREFERENCES );
		transitions.put( UiEvents.TUNNEL_ADD, UiStates.TUNNEL_ADD );
		transitions.put( UiEvents.TUNNEL_SETTINGS, UiStates.TUNNEL_SETTINGS );
		transitions.put( UiEvents.TUNNEL_CONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.TUNNEL_CONNECTED_STATUS, UiStates.TUNNEL_CONNECTED_STATUS );
		transitions.put( UiEvents.TUNNEL_DISCONNECT, UiStates.TUNNEL_CONNECT );
		transitions.put( UiEvents.ERROR, UiStates.ERROR_STATUS );
	}


	/**
	 * BACK becomes whatever MainEvents.resolveUiEvents returns. A null result drops BACK, and a
	 * result with no entry in this map is ignored too.
	 */
	@Override
	final UiEvents getPhoneBackEvent()
	{
		return MainEvents.resolveUiEvents();
	}

	@Override
	final UiEvents getTabletBackEvent()
	{
		return MainEvents.resolveUiEvents();
	}

	@Override
	final void showFragment()
	{
		MainScreen.clearPhoneFragment();
		MainScreen.setPhoneFragment( MainFragments.PREFERENCE_SETTINGS );
	}

	@Override
	final void showTabletFragment()
	{
		MainScreen.clearPanes();
		MainScreen.setLeftFragment( MainFragments.SIDE_MENU );
		MainScreen.setRightFragment( MainFragments.PREFERENCE_SETTINGS );
	}
}
