package alterel.vpn.statemachine;

import java.util.TreeMap;

/**
 * A map ({@link VpnEvents} -> {@link VpnEventHandler}), which describes state transitions
 * and their handling function.
 */
public final class VpnGraphTransitionsMap extends TreeMap {

}
