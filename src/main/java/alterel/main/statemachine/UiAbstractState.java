/*
 * Base for each UI screen state. It holds the state's enum tag and an event-to-state map that
 * subclass constructors fill, plus hooks for resolving BACK and for drawing the phone or tablet
 * layout.
 */
package alterel.main.statemachine;

abstract class UiAbstractState implements Comparable<UiAbstractState>
{
	public final UiGraphTransitionsMap transitions = new UiGraphTransitionsMap();

	public final UiStates state;

	UiAbstractState(final UiStates uiStates)
	{
		super();

		state = uiStates;

	}

	UiEvents getPhoneBackEvent()
	{
		return UiEvents.HELLO;
	}

	/**
	 * A null result makes UiStateMachine drop BACK, so by default tablets ignore it while phones
	 * turn it into HELLO.
	 */
	UiEvents getTabletBackEvent()
	{
		return null;
	}


	abstract void showFragment();

	abstract void showTabletFragment();

	@Override
	public final int compareTo(final UiAbstractState another)
	{
		return state.compareTo( another.state );
	}

	@Override
	public final String toString()
	{
		return state.name();
	}
}
