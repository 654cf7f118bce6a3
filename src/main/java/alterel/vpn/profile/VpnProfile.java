/*
 * Adds credentials and connection options on top of the profile identity. Option reads and writes
 * go through VpnProfileStorage against the preferences store named after the profile. Server, user
 * and password are cached in fields by loadCredentials, which takes the values passed in and falls
 * back to the subclass getters for any that are empty. Status checks consult the running VPN
 * connection and the main session.
 */
package alterel.vpn.profile;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f0.net.Networks;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelSession;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.service.VpnThreadFactory;

public abstract class VpnProfile extends VpnAbstractProfile
{
	/**
	 * Cached by loadCredentials and returned by the getStored methods; null until loadCredentials
	 * runs.
	 */
	private String server;
	private String user;
	private String password;
	
    /**
     * Set by loadCredentials: true only when neither the caller nor the subclass getter supplied a
     * value.
     */
    public boolean userWasEmpty;
    public boolean passwordWasEmpty;
	/**
	 * Title as it was at the latest loadCredentials call.
	 */
	public String previousTitle;

	public void reportChange()
	{
	}

	public VpnProfile ( String name, String title, VpnProfileTypes types, VpnProfileTypeSources sources )
	{
		super ( name, title, types, sources );
	}
	
	public final SharedPreferences getSharedPreferences ()
	{
		return getPreferences ( name );
	}
	

	
	/**
	 * Only profiles with a USER source count as editable; CORPORATE, INTERNAL and UNKNOWN do not.
	 */
	public boolean isEditable ()
	{
		return sources == VpnProfileTypeSources.USER;
	}

	public final VpnNetworkFlags getNetworkFlags ()
	{
		return VpnProfileStorage.getNetworkFlags ( getSharedPreferences () );
	}
	
	public final void setNetworkFlags ( VpnNetworkFlags flags )
	{
		VpnProfileStorage.saveNetworkFlags ( getSharedPreferences (), flags );
	}

	public boolean isAutoConnect ( VpnNetworkFlags networkFlags )
	{
		getSharedPreferences ();
		return VpnProfileStorage.isAutoConnect ( networkFlags );
	}
	
	public boolean isSavePassword ( VpnNetworkFlags networkFlags )
	{
		getSharedPreferences ();
		return VpnProfileStorage.isSavePassword ( networkFlags );
	}
	
	public boolean isAlwaysUp ( VpnNetworkFlags networkFlags )
	{
		getSharedPreferences ();
		return VpnProfileStorage.isAlwaysUp ( networkFlags );
	}

	public boolean isPasswordSaved ()
	{
		return VpnProfileStorage.isSavePassword ( getSharedPreferences () );
	}

	public boolean isAutoConnect ()
	{
		return VpnProfileStorage.isAutoConnect ( getSharedPreferences () );
	}
	
	public boolean isAlwaysUp ()
	{
		return VpnProfileStorage.isAlwaysUp ( getSharedPreferences () );
	}
	
	/**
	 * An automatic connect needs no prompt: the profile starts without credentials, or both user and
	 * password are stored.
	 */
	public boolean canAutoConnect ()
	{
		// && binds tighter than ||, so the stored-credential test is a single alternative to
		// isReadyToStart.
		return AlteRelSession.isReadyToStart ( this ) || ! hasNoUser () && ! hasNoPassword ();
	}
	
	
	public final String getStoredServer ()
	{
		return server;
	}
	
	public final String getStoredUser ()
	{
		return user;
	}
	
	public final String getStoredPassword ()
	{
		return password;
	}
	
	public final void loadCredentials ( String profileServer, String profileUser, String profilePassword )
	{
		previousTitle = title;
		
		// A blank server argument keeps whatever server is already cached instead of clearing it.
		if ( ! Networks.isEmpty ( profileServer ) )
		{
			this.server = profileServer;
		}
		
		this.user = profileUser;
		this.password = profilePassword;
		
		userWasEmpty = false;
		passwordWasEmpty = false;
		
		// Each empty value falls back to the subclass getter; e.g. user "" with getUser returning
		// "" leaves user empty and sets userWasEmpty to true.
		if ( TextUtils.isEmpty ( this.server ) )
		{
			this.server = getServer ();
		}
		
		if ( TextUtils.isEmpty ( this.user ) )
		{
			this.user = getUser ();
			userWasEmpty = hasNoUser ();
		}
		
		if ( TextUtils.isEmpty ( this.password ) )
		{
			this.password = getPassword ();
			passwordWasEmpty = hasNoPassword ();
		}
	}
	
	public boolean hasNoUser ()
	{
		return TextUtils.isEmpty ( getUser () );
	}
	
	public boolean hasNoPassword ()
	{
		return TextUtils.isEmpty ( getPassword () );
	}
	
	
	public abstract String getServer ();
	public abstract String getUser ();
	public abstract String getPassword ();
	public abstract void setUser ( String value );
	public abstract void setPassword ( String value );
	public abstract void setServerCertCheck ( String value );
	
	
	/**
	 * Active means the running connection uses an equal profile (same type, source and name) and
	 * is not in a stable state (it is connecting or connected).
	 */
	public boolean isActive ()
	{
		// The connection is looked up only while the VPN system reports running; otherwise the
		// profile is never active.
		if ( VpnSystem.isRunning () )
		{
			VpnConnection connection = VpnSystem.getConnection ();
		
			return equals ( connection.profile ) && !connection.isStable ();
		}
		
		return false;
	}

	public boolean isSelected ()
	{
		return AlteRelAndroid.mainSession.isCurrentProfile ( this );
	}
	
	/**
	 * Defaults that subclasses may override: no prompt and no thread factory.
	 */
	public boolean isPromptRequired ()
	{
		return false;
	}
	
	// thread factory
	
	public VpnThreadFactory getThreadFactory ()
	{
		return null;
	}
	
	
}
