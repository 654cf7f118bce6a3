/*
 * Ordered list of profiles with two lookups: a position by identity that falls back to the
 * selected profile, and the first auto-connect profile in list order.
 */
package alterel.vpn.profile;

import java.util.ArrayList;

public final class VpnProfileList extends ArrayList<VpnProfile>
{
	public final int indexOfProfile ( VpnProfile lookup )
	{
		int index = -1;
		
		if ( lookup != null )
		{
			int position = 0;
		
			for ( VpnProfile profile : this )
			{
				if ( profile.equals ( lookup ) )
				{
					index = position;
					break;
				}
				
				position++;
			}
		}
		
		// With no equal entry, or a null lookup, the position of the first selected profile is
		// returned, or -1 if none is selected.
		if ( -1 == index )
		{
			index = 0;
		
			for ( VpnProfile profile : this )
			{
				if ( profile.isSelected () )
				{
					return index;
				}
				
				index++;
			}
			
			index = -1;
		}
		
		return index;
	}
	
	
	public final VpnProfile findAutoConnectProfile ()
	{
		for ( VpnProfile profile : this )
		{
			if ( profile.isAutoConnect () )
			{
				return profile;
			}
		}
		
		return null;
	}
}
