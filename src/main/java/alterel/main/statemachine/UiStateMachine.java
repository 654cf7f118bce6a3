/*
 * Global screen state machine. The static block attaches one state object to each UiStates
 * constant and starts in INITIAL. handleEvent, reached through UiEvents.dispatch, resolves BACK,
 * looks up the current state's map, switches state, draws the layout and then calls
 * MainScreen.scheduleReset. After class initialisation, reads and writes of currentState go
 * through LOCK.
 */
package alterel.main.statemachine;

import f0.android.Android;

import alterel.app.AlteRelAndroid;
import alterel.main.MainScreen;

public final class UiStateMachine
{
	private static final Object LOCK = new Object();

	private static UiAbstractState currentState;


	/**
	 * Lookups in handleEvent read abstractState from these constants, so the states must be
	 * attached here, and class initialisation does that first.
	 */
	static
	{
		UiStates.INITIAL.abstractState = new UiStateInitial( UiStates.INITIAL );
		UiStates.HELLO.abstractState = new UiStateHello( UiStates.HELLO );
		UiStates.PREFERENCES.abstractState = new UiStatePreferences( UiStates.PREFERENCES );
		UiStates.TUNNEL_CONNECT.abstractState = new UiStateTunnelConnect( UiStates.TUNNEL_CONNECT );
		UiStates.TUNNEL_CONNECTED_STATUS.abstractState = new UiStateTunnelConnectedStatus(
				UiStates.TUNNEL_CONNECTED_STATUS );
		UiStates.TUNNEL_SETTINGS.abstractState = new UiStateTunnelSettings( UiStates.TUNNEL_SETTINGS );
		UiStates.TUNNEL_CONNECTING.abstractState = new UiStateTunnelConnecting( UiStates.TUNNEL_CONNECTING );
		UiStates.ERROR_STATUS.abstractState = new UiStateErrorStatus( UiStates.ERROR_STATUS );
		UiStates.TUNNEL_ADD.abstractState = new UiStateTunnelAdd( UiStates.TUNNEL_ADD );


		UiStateMachine.currentState = UiStates.INITIAL.abstractState;
	}


	static void handleEvent(final UiEvents event)
	{
		synchronized( UiStateMachine.LOCK )
		{
			final UiAbstractState state = currentState;
			final UiGraphTransitionsMap transitions = state.transitions;
			final UiEvents backEvent;
			UiEvents realEvent = event;

			// For example, in TUNNEL_CONNECTING both BACK hooks return null, so BACK returns here
			// and nothing is redrawn or reset.
			if( UiEvents.BACK == event )
			{
				if( Android.isTablet )
				{
					backEvent = state.getTabletBackEvent();
				}
				else
				{
					backEvent = state.getPhoneBackEvent();
				}

				if( null == backEvent )
				{
					return;
				}

				realEvent = backEvent;
			}

			final UiStates nextStateEnum = transitions.get( realEvent );

			if( null == nextStateEnum )
			{
				return;
			}

			final UiAbstractState nextState = nextStateEnum.abstractState;

			try
			{
				// currentState moves before drawing, so a failed draw still leaves the machine in
				// the new state.
				currentState = nextState;

				if( Android.isTablet )
				{
					nextState.showTabletFragment();
				}
				else
				{
					nextState.showFragment();
				}
			}
			catch( final Throwable t )
			{
				/* failures while showing fragments are ignored */
			}
		}

		// This is reached only after a transition, because the early returns skip it. It runs
		// outside LOCK unless the caller already holds it, as startIfNeeded does.
		MainScreen.scheduleReset();
	}


	/**
	 * True on the home screen (INITIAL or HELLO), where BACK has nowhere else to go.
	 */
	public static boolean isHome()
	{
		// The lock makes the latest currentState written by handleEvent on another thread visible
		// here.
		synchronized( UiStateMachine.LOCK )
		{
			return UiStates.INITIAL == currentState.state || UiStates.HELLO == currentState.state;
		}
	}


	public static void startIfNeeded()
	{
		synchronized( UiStateMachine.LOCK )
		{
			final UiAbstractState state = UiStateMachine.currentState;

			if( UiStates.INITIAL == state.state )
			{
				// Passing mainSession itself always passes dispatch's identity check. The nested
				// handleEvent enters LOCK again, which Java monitors allow for the same thread.
				UiEvents.HELLO.dispatch( AlteRelAndroid.mainSession );
			}
		}
	}
}
