/*
 * Static helpers over one profile's preferences store. toBundle and mergeBundles move settings
 * into Bundles, decrypting the keys that the profile type marks as encrypted. The option getters
 * combine the stored network flags with plain y-flags, and the setters write single keys while
 * holding the preferences object's monitor.
 */
package alterel.vpn.profile;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import f0.android.Android;
import f0.utils.Strings;

import alterel.vpn.connection.VpnNetworkFlags;

import java.util.Map;

public abstract class VpnProfileStorage
{
	public static Bundle toBundle ( SharedPreferences pref, VpnProfileTypes type )
	{
		Bundle result = new Bundle ();
		
		Map<String, ?> all = pref.getAll ();
		
		for ( String key : all.keySet () )
		{
			Object value = all.get ( key );
			
			if ( null != value )
			{
				// Every non-null value is turned into trimmed text, whatever type it was stored
				// as; keys in type.encryptedKeys are decrypted, and a type with no encrypted key
				// list decrypts nothing.
				String text = Strings.trimToEmpty ( value.toString () );
				
				if ( contains ( type.encryptedKeys, key ) )
				{
					text = Android.cipher.decrypt ( text );
				}
				
				result.putString ( key, text );
			}
		}
		
		return result;
	}
	
	/**
	 * A null key array matches nothing; lookup must not be null because equals is called on it.
	 */
	public static boolean contains ( String[] keys, String lookup )
	{
		if ( keys != null )
		{
			for ( String key : keys )
			{
				if ( lookup.equals ( key ) )
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	public static Bundle mergeBundles ( Bundle dst, Bundle src )
	{
		if ( dst == null )
		{
			dst = new Bundle ();
		}
		
		if ( src != null )
		{
			for ( String key : src.keySet () )
			{
				String value = Strings.trimToEmpty ( src.getString ( key ) );
				
				// A src value fills a key only when dst lacks a non-empty value and the src value
				// is itself non-empty. E.g. dst {user:u1, server:""} merged with src {user:u2,
				// server:h, port:""} gives {user:u1, server:h}.
				boolean dontOverwriteUser = dst.containsKey ( key ) && ! TextUtils.isEmpty ( dst.getString ( key ) );
				
				if ( ! dontOverwriteUser )
				{
					if ( ! TextUtils.isEmpty ( value ) )
					{
						dst.putString ( key, value );
					}
				}
			}
		}
		
		return dst;
	}
	
	
	public static boolean isAutoConnect ( SharedPreferences preferences )
	{
		final VpnNetworkFlags flags = getNetworkFlags ( preferences );
		// True only when the flag-based check is false and the stored profile.autoConnect text
		// starts with y; isSavePassword and isAlwaysUp follow the same pattern.
		return ! isAutoConnect ( flags ) && Strings.getPreference ( preferences, "profile.autoConnect" ).startsWith ( "y" );
	}

	public static boolean isAutoConnect ( VpnNetworkFlags flags )
	{
		// Flags are compared by identity with Boolean.FALSE, so a null flag never matches; a FALSE
		// flagP also makes this check and isAlwaysUp true.
		return Boolean.FALSE == flags.flagC || isSavePassword ( flags );
	}

	public static boolean isSavePassword ( SharedPreferences preferences )
	{
		final VpnNetworkFlags flags = getNetworkFlags ( preferences );
		return ! isSavePassword ( flags ) && Strings.getPreference ( preferences, "profile.savePassword" ).startsWith ( "y" );
	}

	public static boolean isSavePassword ( VpnNetworkFlags flags )
	{
		return Boolean.FALSE == flags.flagP;
	}

	public static boolean isAlwaysUp ( SharedPreferences preferences )
	{
		final VpnNetworkFlags flags = getNetworkFlags ( preferences );
		return ! isAlwaysUp ( flags ) && Strings.getPreference ( preferences, "profile.alwaysUp" ).startsWith ( "y" );
	}
	
	public static boolean isAlwaysUp ( VpnNetworkFlags flags )
	{
		return Boolean.FALSE == flags.flagU || isSavePassword ( flags );
	}

	
	public static VpnNetworkFlags getNetworkFlags ( SharedPreferences preferences )
	{
		final VpnNetworkFlags result = new VpnNetworkFlags ();
		
		// saveNetworkFlags stores asString() under the same key this parses, so the two round-trip
		// through profile.networkFlags.
		result.parse ( Strings.getPreference ( preferences, "profile.networkFlags" ) );

		return result;
	}
	
	public static String getString ( SharedPreferences preferences, String key )
	{
		return Strings.getPreference ( preferences, key );
	}
	
	public static void saveNetworkFlags ( SharedPreferences preferences, VpnNetworkFlags flags )
	{
		final String value = flags.asString ();

		synchronized ( preferences )
		{
			Editor editor = preferences.edit ();

			editor.putString ( "profile.networkFlags", value );
			
			editor.apply ();
		}
	}
	
	public static void setAutoConnect ( SharedPreferences preferences, boolean value )
	{
		synchronized ( preferences )
		{
			Editor editor = preferences.edit ();
			
			// putString with null removes the key, so false leaves the option unset rather than
			// storing a value.
			editor.putString ( "profile.autoConnect", value ? "y" : null );
			
			editor.apply ();
		}
	}
	
	public static void setSavePassword ( SharedPreferences preferences, boolean value )
	{
		synchronized ( preferences )
		{
			Editor editor = preferences.edit ();
			
			editor.putString ( "profile.savePassword", value ? "y" : null );
			
			editor.apply ();
		}
	}
	
	public static void setAlwaysUp ( SharedPreferences preferences, boolean value )
	{
		synchronized ( preferences )
		{
			Editor editor = preferences.edit ();
			
			editor.putString ( "profile.alwaysUp", value ? "y" : null );
			
			editor.apply ();
		}
	}
	
	public static void setServerCertCheck ( SharedPreferences preferences, boolean value )
	{
		synchronized ( preferences )
		{
			Editor editor = preferences.edit ();
			
			editor.putString ( "profile.serverCertCheck", value ? "y" : null );
			
			editor.apply ();
		}
	}
	
	public static boolean isServerCertCheck ( SharedPreferences preferences )
	{
		return Strings.getPreference ( preferences, "profile.serverCertCheck" ).startsWith ( "y" );
	}
}
