/*
 * Maps a stored type key string to the builder that creates profiles of that type.
 */
package alterel.vpn.profile;

import java.util.HashMap;

public final class VpnProfileBuilderMap extends HashMap<String, VpnProfileBuilder>
{
	
}
