/*
 * Profile kinds, stored by typeKey under profile.type and used as keys into the builder map.
 * DELETED marks a reusable slot, and encryptedKeys tells toBundle which settings to decrypt.
 */
package alterel.vpn.profile;

import android.os.Bundle;

import alterel.vpn.ipsec.IpsecStorage;
import alterel.vpn.ssl.SslStorage;

public enum VpnProfileTypes
{
	UNKNOWN ( "unknown" ),
	DELETED ( "deleted" ),
	IPSEC 
		( 
				"ipsec", 
				IpsecStorage.ALL_KEYS, 
				IpsecStorage.ENCRYPTED_KEYS, 
				IpsecStorage.DEFAULTS 
		), 
	SSL 
		( 
				"ssl", 
				SslStorage.profileKeys, 
				SslStorage.encryptedKeys, 
				SslStorage.defaults 
		),
	WEBFILTER ( "webfilter" ),
	ENDPOINT ( "endpoint" );
	
	public final String typeKey;
	public final String[] encryptedKeys;
	
	
	VpnProfileTypes ( String key )
	{
		typeKey = key;
		// Types built with only a key have no encrypted settings.
		encryptedKeys = null;
	}
	
	VpnProfileTypes ( String key, String[] allKeys, String[] encryptedKeys, Bundle defaultValues )
	{
		this.typeKey = key;
		this.encryptedKeys = encryptedKeys;
	}
	
	/**
	 * Case-insensitive match; any unmatched or null key yields UNKNOWN.
	 */
	static public VpnProfileTypes fromString ( String key )
	{
		for ( VpnProfileTypes value : VpnProfileTypes.values () )
		{
			if ( value.typeKey.equalsIgnoreCase ( key ) )
			{
				return value;
			}
		}
		
		return UNKNOWN;
	}
}
