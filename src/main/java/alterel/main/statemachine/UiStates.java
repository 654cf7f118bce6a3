/*
 * Names the UI states; each holds its state object in the public abstractState field, which starts
 * null.
 */
package alterel.main.statemachine;

enum UiStates {
	
	INITIAL(), HELLO(), PREFERENCES(),
	TUNNEL_ADD(), TUNNEL_SETTINGS(), TUNNEL_CONNECT(),
	TUNNEL_CONNECTING(), TUNNEL_CONNECTED_STATUS(), ERROR_STATUS();
	
	public UiAbstractState abstractState;
}
