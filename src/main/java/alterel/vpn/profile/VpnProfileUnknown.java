/*
 * Fixed placeholder profile with name and title "unknown" and UNKNOWN type and source; VpnProfiles
 * keeps one instance of it. Its credentials are constant and its setters ignore input. The
 * flag-based checks all return true, while the stored-option checks, selection and activity all
 * return false.
 */
package alterel.vpn.profile;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnNetworkFlags;

public final class VpnProfileUnknown extends VpnProfile
{
	VpnProfileUnknown ()
	{
		super ( "unknown", "unknown", VpnProfileTypes.UNKNOWN, VpnProfileTypeSources.UNKNOWN ); 
	}
	
	@Override
	public final String getServer ()
	{
		return "";
	}
	
	@Override
	public final void setUser ( String value )
	{
	}
	
	@Override
	public final String getUser ()
	{
		return "";
	}
	
	@Override
	public final void setPassword ( String value )
	{
	}
	
	@Override
	public final void setServerCertCheck ( String value )
	{
	}

	@Override
	public final boolean isAutoConnect ( VpnNetworkFlags flags )
	{
		return true;
	}
	
	@Override
	public final boolean isSavePassword ( VpnNetworkFlags flags )
	{
		return true;
	}
	
	@Override
	public final boolean isAlwaysUp ( VpnNetworkFlags flags )
	{
		return true;
	}

	@Override
	public final boolean isAutoConnect ()
	{
		return false;
	}
	
	@Override
	public final boolean isPasswordSaved ()
	{
		return false;
	}
	
	@Override
	public final boolean isAlwaysUp ()
	{
		return false;
	}
	
	@Override
	public final boolean isSelected ()
	{
		return false;
	}
	
	@Override
	public final String getPassword ()
	{
		// A non-empty password makes hasNoPassword false, while hasNoUser is true because getUser
		// is empty.
		return "X";
	}
	
	@Override
	public final boolean isActive ()
	{
		return false;
	}
	
	@Override
	public final int getIconResource ()
	{
		return R.drawable.disconnected_icon;
	}
	
}
