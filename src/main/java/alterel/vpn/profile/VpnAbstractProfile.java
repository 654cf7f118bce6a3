/*
 * Base for every VPN profile: a fixed identity of name, type and source, plus a display title that
 * can change. Equality and hashing rest only on that identity, so two instances built for the same
 * stored slot compare equal even when their titles differ. Each profile's settings are reached
 * through a preferences store looked up by its name.
 */
package alterel.vpn.profile;

import android.content.SharedPreferences;

import f0.android.Android;
import f0.utils.Strings;

public abstract class VpnAbstractProfile
{
	/*
	 * data
	 */
	
	public final String name;
	public final VpnProfileTypes types;
	public final VpnProfileTypeSources sources;
	
	public String title;

	
	/*
	 * ctor
	 */
	
	VpnAbstractProfile ( String name, String title, VpnProfileTypes types, VpnProfileTypeSources sources )
	{
		this.name = Strings.nullToEmpty ( name );
		this.title = Strings.nullToEmpty ( title );
		// A null type or source falls back to UNKNOWN, so equals and the storage code never meet a
		// null enum here.
		this.types = types != null ? types : VpnProfileTypes.UNKNOWN;
		this.sources = sources != null ? sources : VpnProfileTypeSources.UNKNOWN;
	}
	
	
	abstract public int getIconResource ();
	
	
	/*
	 * identity
	 */

	@Override public final boolean equals ( Object o )
	{
		if ( o instanceof VpnAbstractProfile )
		{
			VpnAbstractProfile p = ( VpnAbstractProfile ) o;
		
			return p.types == types && p.sources == sources && p.name.equals ( name );
		}
		
		return this == o;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode ()
	{
		// follows equals, which the title does not take part in
		return name.hashCode ();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString ()
	{
		return super.toString ();
	}

	
	
	public static SharedPreferences getPreferences ( String profileName )
	{
		return Android.getSharedPreferences ( profileName );
	}

	
	
}
