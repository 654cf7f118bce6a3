/*
 * Orders profiles by type in enum declaration order, then by title ignoring case, then by name;
 * arguments that are not VpnProfile instances fail the casts.
 */
package alterel.vpn.profile;

import java.util.Comparator;

final class VpnProfileComparator implements Comparator
{

	public final int compare ( Object o1, Object o2 )
	{
		VpnProfile profile1 = ( VpnProfile ) o1;
		VpnProfile profile2 = ( VpnProfile ) o2;

		int result = profile1.types.compareTo ( profile2.types );
		
		if ( 0 == result )
		{
			result = profile1.title.compareToIgnoreCase ( profile2.title );
			
			if ( 0 == result )
			{
				// Names compare as plain strings, so "profile-10" sorts before "profile-2".
				result = profile1.name.compareTo ( profile2.name );
			}
		}
		
		return result;
	}

}
