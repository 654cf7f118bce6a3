/*
 * Navigation events that feed UiStateMachine; each state replaces BACK with a concrete event
 * before its transition map is searched.
 */
package alterel.main.statemachine;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelSession;

public enum UiEvents
{
	BACK,
	HELLO,
	PREFERENCES,
	TUNNEL_ADD,
	TUNNEL_SETTINGS,
	TUNNEL_CONNECT,
	TUNNEL_CONNECTING,
	TUNNEL_CONNECTED,
	TUNNEL_CONNECTED_STATUS,
	TUNNEL_DISCONNECT,
	ERROR;


	public final void dispatch( final AlteRelSession session )
	{
		// This compares references, so events raised for any session other than the main one are
		// dropped without effect.
		if( AlteRelAndroid.mainSession == session )
		{
			UiStateMachine.handleEvent( this );
		}
	}
}
