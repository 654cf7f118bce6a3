/*
 * Implements the IPsec kind of VPN profile, keeping user, password and server in SharedPreferences
 * named after the profile and reached through IpsecStorage. Connection policy checks look at the
 * network flags first, then at whether the profile uses PSK or Xauth, and only after that defer to
 * VpnProfile.
 */
package alterel.vpn.ipsec;

import android.content.SharedPreferences;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileBuilder;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.profile.VpnProfileTypes;
import alterel.vpn.service.VpnThreadFactory;

public final class IpsecProfile extends VpnProfile
{
	public static final VpnProfileTypes TYPE = VpnProfileTypes.IPSEC;

	/**
	 * Other packages obtain instances through this builder, since the constructor is
	 * package-private.
	 */
	public static final VpnProfileBuilder BUILDER = new VpnProfileBuilder()
	{
		@Override
		public final VpnProfile create(final String name, final String title, final VpnProfileTypeSources sources)
		{
			return new IpsecProfile(name, title, sources);
		}
	};

	IpsecProfile(final String name, final String title, final VpnProfileTypeSources sources)
	{
		super(name, title, TYPE, sources);
	}

	@Override
	public final VpnThreadFactory getThreadFactory()
	{
		return new IpsecThreadFactory();
	}

	@Override
	public final void setUser(final String user)
	{
		// A null user is ignored rather than clearing the stored one; setPassword does the same.
		if ( null != user )
		{
			IpsecStorage.setUser(Android.getPreferences(this.name), user);
		}
	}

	@Override
	public final void setPassword(final String password)
	{
		if ( null != password )
		{
			IpsecStorage.setPassword(Android.getPreferences(this.name), password);
		}
	}

	@Override
	public final String getPassword()
	{
		return IpsecStorage.getPassword(Android.getPreferences(this.name), null);
	}

	@Override
	public final String getServer()
	{
		return IpsecStorage.getServerAddress(Android.getPreferences(this.name), null);
	}

	@Override
	public final String getUser()
	{
		return IpsecStorage.getUser(Android.getPreferences(this.name), null);
	}

	@Override
	public final void setServerCertCheck(String fingerprint)
	{
	}

	@Override
	public final boolean isAlwaysUp(VpnNetworkFlags networkFlags)
	{
		// A false flagU, which comes from a lowercase 'u', forces true whatever the profile
		// settings are; otherwise a profile without PSK or Xauth is never always-up.
		if ( Boolean.FALSE == networkFlags.flagU )
		{
			return true;
		}

		if ( !IpsecStorage.usesPskOrXauth(Android.getPreferences(this.name)) ) return false;

		return super.isAlwaysUp(networkFlags);
	}

	@Override
	public final int getIconResource()
	{
		return this.isActive()
			? R.drawable.connected_icon
			: R.drawable.disconnected_icon;
	}

	@Override
	public final void reportChange()
	{
		super.reportChange();
		final SharedPreferences preferences = Android.getPreferences(this.name);
		// After the base notification, the preferences are read back into a bundle and stored
		// again through IpsecStorage.saveBundle.
		IpsecStorage.saveBundle(preferences, VpnProfileStorage.toBundle(preferences, this.types));
	}

	@Override
	public final boolean isAutoConnect(VpnNetworkFlags networkFlags)
	{
		// Same pattern as isAlwaysUp, with flagC in place of flagU.
		if ( Boolean.FALSE == networkFlags.flagC )
		{
			return true;
		}

		if ( !IpsecStorage.usesPskOrXauth(Android.getPreferences(this.name)) ) return false;

		return super.isAutoConnect(networkFlags);
	}

	@Override
	public final boolean hasNoUser()
	{
		// Profiles without PSK or Xauth never report a missing user, and hasNoPassword likewise
		// never reports a missing password.
		if ( !IpsecStorage.usesPskOrXauth(Android.getPreferences(this.name)) ) return false;
		return super.hasNoUser();
	}

	@Override
	public final boolean hasNoPassword()
	{
		if ( !IpsecStorage.usesPskOrXauth(Android.getPreferences(this.name)) ) return false;
		return super.hasNoPassword();
	}
}
