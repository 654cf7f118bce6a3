/*
 * Terminal state that registers no transitions, so its event map stays empty.
 */
package alterel.vpn.statemachine;

public final class VpnStateZombie extends VpnAbstractState {

	public VpnStateZombie() {
		super(VpnStates.ZOMBIE);
	}

	@Override
	protected void addTransitions(VpnGraphTransitionsMap transitions) {
		// no transitions
	}

}
