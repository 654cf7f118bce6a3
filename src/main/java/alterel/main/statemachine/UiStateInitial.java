/*
 * Starting state, set by UiStateMachine's static block. It draws the same layout as HELLO but
 * accepts only the HELLO event, which startIfNeeded sends to leave it.
 */
package alterel.main.statemachine;

import alterel.main.MainFragments;
import alterel.main.MainScreen;

class UiStateInitial extends UiAbstractState
{
	UiStateInitial(final UiStates uiStates)
	{
		super( uiStates );

		transitions.put( UiEvents.HELLO, UiStates.HELLO );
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
