package alterel.vpn.statemachine;

import java.util.TreeMap;

/*
 * We implement a Map so that states are always stored sorted when iterating.
 */
public final class VpnGraphMap extends TreeMap {

}
