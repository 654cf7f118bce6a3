/*
 * Names the phases of the VPN state machine and builds the one shared transition graph. Each enum
 * constant reports whether it is a resting point. The static state objects are created once, and
 * the static block asks each of the ten to fill its own event map, which is stored in the graph
 * keyed by that state object.
 */
package alterel.vpn.statemachine;

/**
 * Types for VPN state machine.
 */
public enum VpnStates {

	/************************
	 *      START
	 ***********************/
		INITIAL (VpnStateInitial.class) {
			@Override
			public boolean isStable() {
				return true;
			}
		},
	/************************
	 * DAEMON-CONNECT PHASE
	 ***********************/
		STARTING (VpnStateStarting.class),
		TUNNELLING (VpnStateTunnelling.class),
		ESTABLISHING (VpnStateEstablishing.class),
		DESCRIPTORS (VpnStateDescriptors.class),
		PROTECTING (VpnStateProtecting.class),
		CONNECTED (VpnStateConnected.class),
	/************************
	 * ERROR PHASE
	 ***********************/
		ERROR(VpnStateError.class) {
			@Override
			public boolean isStable() {
				return true;
			}
		},
	/************************
	 * DISCONNECT PHASE
	 ***********************/
		DISCONNECTED (VpnStateDisconnected.class) {
			@Override
			public boolean isStable(){
				return true;
			}
		},
	/************************
	 * SILENT PHASE
	 ***********************/
		ZOMBIE (VpnStateZombie.class) {
			@Override
			public boolean isStable(){
				return true;
			}
		};

	/**
	 * Connecting states default to unstable; INITIAL, ERROR, DISCONNECTED and ZOMBIE override this
	 * to return true.
	 */
	public boolean isStable() {
		return false;
	}

	/**
	 * Enum constants are built before the static fields below, so those fields are still null
	 * while this constructor runs.
	 */
	VpnStates(Class<? extends VpnAbstractState> stateClass) {}

	/**
	 * Maps each state object to its own mapping of events to state transitions.
	 */
	public static final VpnGraphMap transitionGraph = new VpnGraphMap();

	/**
	 * Initial state.
	 */
	public static final VpnStateInitial initialState = new VpnStateInitial();

	/**
	 * Final state without transitions.
	 */
	public static final VpnStateZombie zombieState = new VpnStateZombie();

	/**
	 * State instances for the state machine.
	 */
	protected static final VpnStateStarting startingState = new VpnStateStarting();
	protected static final VpnStateTunnelling tunnellingState = new VpnStateTunnelling();
	protected static final VpnStateEstablishing establishingState = new VpnStateEstablishing();
	protected static final VpnStateDescriptors descriptorsState = new VpnStateDescriptors();
	protected static final VpnStateProtecting protectingState = new VpnStateProtecting();
	protected static final VpnStateConnected connectedState = new VpnStateConnected();
	protected static final VpnStateError errorState = new VpnStateError();
	protected static final VpnStateDisconnected disconnectedState = new VpnStateDisconnected();

	/**
	 * Each state gets a fresh map filled by its own addTransitions and stored under the state
	 * object, so lookups must use these same instances.
	 */
	private static void registerState(VpnAbstractState state) {
		VpnGraphTransitionsMap stateTransitions = new VpnGraphTransitionsMap();
		state.addTransitions(stateTransitions);
		VpnStates.transitionGraph.put(state, stateTransitions);
	}

	static {
		// Static blocks run after the field initialisers above, so every state object exists
		// before it is registered.
		registerState(VpnStates.initialState);
		registerState(VpnStates.startingState);
		registerState(VpnStates.tunnellingState);
		registerState(VpnStates.establishingState);
		registerState(VpnStates.descriptorsState);
		registerState(VpnStates.protectingState);
		registerState(VpnStates.connectedState);
		registerState(VpnStates.errorState);
		registerState(VpnStates.disconnectedState);
		// The zombie state is registered too, giving it an empty map rather than no entry in the
		// graph.
		registerState(VpnStates.zombieState);
	}

}
