/*
 * Where a stored profile came from, saved as typeKey; fromString matches case-insensitively and
 * maps unknown or null keys to UNKNOWN.
 */
package alterel.vpn.profile;

public enum VpnProfileTypeSources
{
	UNKNOWN ( "unknown" ),	
	INTERNAL ( "internal" ),	
	USER ( "user" ), // editable	
	CORPORATE ( "corporate" ); // readonly
	
	
	public final String typeKey;
	
	VpnProfileTypeSources ( String key )
	{
		typeKey = key;
	}
	
	static public VpnProfileTypeSources fromString ( String key )
	{
		for ( VpnProfileTypeSources value : VpnProfileTypeSources.values () )
		{
			if ( value.typeKey.equalsIgnoreCase ( key ) )
			{
				return value;
			}
		}
		
		return UNKNOWN;
	}
	
}
