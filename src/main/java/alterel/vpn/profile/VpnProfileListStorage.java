/*
 * Keeps the profile index in numbered preference stores named profile-1, profile-2 and so on, each
 * holding a title, a type key and a source key. Scans start at slot 1 and stop at the first slot
 * with no stored type. Deleted slots keep the type "deleted", so scans pass over them and
 * nextFreeIndex can reuse them. Add, create, save and delete each bump a shared revision under
 * LOCK, and readProfiles returns the revision it read under, so comparing that with getRevision
 * later shows whether anything changed.
 */
package alterel.vpn.profile;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import f0.utils.Strings;

import alterel.app.AlteRelSession;

import java.util.Collections;

public class VpnProfileListStorage extends VpnProfileStorage
{
	/*
	 * const
	 */
	
	private static final VpnProfileComparator profileComparator =
		new VpnProfileComparator ();
	
	private static final Object LOCK = new Object ();
	
	
	/*
	 * data 
	 */
	
	private static int revision = 100;

	
	/*
	 * internals
	 */
	
	private static String profileKey ( int profileIndex )
	{
		return "profile-" + Integer.toString ( profileIndex ); 
	}

	/**
	 * Returns the first slot whose title and source both match, or -1 for an empty title. Like
	 * readProfiles, the scan stops at the first slot with no stored type, so deleted slots are
	 * passed over.
	 */
	private static int findProfileIndex ( String title, VpnProfileTypeSources typeSource )
	{
		if ( ! TextUtils.isEmpty ( title ) )
		{
			// E.g. slots 1 "Home"/user, 2 deleted, 3 empty: looking up "Home" with USER returns 1,
			// while any other lookup reads slots 1 and 2, stops at 3 and returns -1.
			for ( int index = 1; ; index++ )
			{
				SharedPreferences preferences = 
					VpnAbstractProfile.getPreferences ( profileKey ( index ) );
				
				String profileTitle;
				String profileType;
				String profileTypeSource;
				
				synchronized ( preferences )
				{
					profileTitle = Strings.trimToEmpty ( preferences.getString ( "profile.title", "" ) );
					profileType = Strings.trimToEmpty ( preferences.getString ( "profile.type", "" ) );
					profileTypeSource = Strings.trimToEmpty ( preferences.getString ( "profile.typeSource", "" ) );
				}
				
				if ( TextUtils.isEmpty ( profileType ) )
				{
					break;
				}

				if ( profileTitle.equals ( title ) && profileTypeSource.equals ( typeSource.typeKey ) )
				{
					return index;
				}
			}
		}
		
		return -1; // not found 
	}
	
	
	private static int nextFreeIndex ()
	{
		// A slot is free when its title is empty or its type is DELETED; the loop ends because a
		// never-written slot has an empty title. With the slots above it returns 2.
		for ( int index = 1; ; index++ )
		{
			SharedPreferences preferences = 
				VpnAbstractProfile.getPreferences ( profileKey ( index ) );

			String profileTitle;
			String profileType;

			synchronized ( preferences )
			{
				profileTitle = Strings.trimToEmpty ( preferences.getString ( "profile.title", "" ) );
				profileType = Strings.trimToEmpty ( preferences.getString ( "profile.type", "" ) );
			}

			if ( TextUtils.isEmpty ( profileTitle ) 
					|| VpnProfileTypes.DELETED == VpnProfileTypes.fromString ( profileType ) )
			{
				return index;
			}
		}
	}
	
	
	/*
	 * accessors
	 */
	
	public static int getRevision ()
	{
		synchronized ( LOCK )
		{
			return revision;
		}
	}
	
	
	/*
	 * profile creation
	 */
	
	public static VpnProfile createProfile ( VpnProfileTypes profileType, VpnProfileTypeSources typeSource )
	{
		VpnProfile profile = null;
		
		synchronized ( LOCK )
		{
			revision++;
			
			int index = nextFreeIndex ();
			
			// An unregistered type key returns null, though revision has already been bumped.
			VpnProfileBuilder profileBuilder = VpnProfiles.builders.get ( profileType.typeKey );
			
			if ( profileBuilder != null )
			{
				String profileName = profileKey ( index );
				// The title stays null and no title is written, so this slot still counts as free
				// to nextFreeIndex until saveProfile stores a title.
				String profileTitle = null;
				profile = profileBuilder.create ( profileName, profileTitle, typeSource );
				
				SharedPreferences preferences = VpnAbstractProfile.getPreferences ( profile.name );
				
				synchronized ( preferences )
				{
					Editor editor = preferences.edit ();
					
					editor.putString ( "profile.type", profile.types.typeKey );
					editor.putString ( "profile.typeSource", profile.sources.typeKey );
					
					editor.apply ();
				}
			}
		}
		
		return profile;
	}
	
	
	/*
	 * profile deletion
	 */
	
	public static boolean deleteProfile ( AlteRelSession session, VpnProfile profile )
	{
		boolean changed = false;

		if ( profile != null )
		{
			synchronized ( LOCK )
			{
				revision++;
			}
			
			VpnProfile currentProfile = session.getProfile ();
			SharedPreferences preferences = profile.getSharedPreferences ();

			// Deletion goes ahead only when the session has no current profile or the current
			// profile is this one; otherwise only the revision moves and false is returned.
			if ( currentProfile == null || currentProfile.equals ( profile ) )
			{
				synchronized ( preferences )
				{
					Editor editor = preferences.edit ();

					// Clearing drops every stored setting. The DELETED marker keeps the type
					// non-empty so scans continue past the slot, and the empty title makes it free
					// for reuse.
					editor.clear ();
					editor.putString ( "profile.title", "" );
					editor.putString ( "profile.type", VpnProfileTypes.DELETED.typeKey );
					editor.putString ( "profile.typeSource", VpnProfileTypeSources.UNKNOWN.typeKey );

					editor.apply ();
				}
				
				session.setProfile ( null );
				
				changed = true;
			}
		}
		
		return changed;
	}
	
	/*
	 * profile storage
	 */
	
	public static VpnProfile addProfile ( String profileTitle, String profileType, VpnProfileTypeSources typeSource )
	{
		VpnProfile profile = null;

		if ( ! TextUtils.isEmpty ( profileTitle ) )
		{
			if ( ! TextUtils.isEmpty ( profileType ) )
			{
				synchronized ( LOCK )
				{
					revision++;
					
					// A stored profile with the same title and source is overwritten in place;
					// index <= 0 covers the -1 returned when nothing matches.
					int index = findProfileIndex ( profileTitle, typeSource );

					if ( index <= 0 )
					{
						index = nextFreeIndex ();
					}
					
					// With no builder for the type key, null is returned after the revision bump
					// and nothing is written.
					VpnProfileBuilder profileBuilder = VpnProfiles.builders.get ( profileType );

					if ( profileBuilder != null )
					{
						String profileName = profileKey ( index );
						profile = profileBuilder.create ( profileName, profileTitle, typeSource );

						SharedPreferences preferences = VpnAbstractProfile.getPreferences ( profile.name );

						synchronized ( preferences )
						{
							Editor editor = preferences.edit ();

							editor.putString ( "profile.title", profile.title );
							editor.putString ( "profile.type", profile.types.typeKey );
							editor.putString ( "profile.typeSource", profile.sources.typeKey );

							editor.apply ();
						}
					}
				}
				
			}
		}
		
		return profile;
	}

	/**
	 * Rewrites only the title, type and source keys of the profile's slot; other settings in that
	 * store stay as they are.
	 */
	public static VpnProfile saveProfile ( VpnProfile profile )
	{
		synchronized ( LOCK )
		{
			revision++;
			
			SharedPreferences preferences = VpnAbstractProfile.getPreferences ( profile.name );
			
			synchronized ( preferences )
			{
				Editor editor = preferences.edit ();
				
				editor.putString ( "profile.title", profile.title );
				editor.putString ( "profile.type", profile.types.typeKey );
				editor.putString ( "profile.typeSource", profile.sources.typeKey );
				
				editor.apply ();
			}
		}
		
		return profile;
	}
	
	/*
	 * profile reader
	 */
	
	public static int readProfiles ( VpnProfileList userProfiles, VpnProfileList corporateProfiles )
	{
		int result;

		synchronized ( LOCK )
		{
			result = revision;

			// Slots are read in index order until the first empty type. Types without a registered
			// builder, such as deleted, are skipped, and profiles whose source is neither USER nor
			// CORPORATE are built but not kept.
			for ( int index = 1; ; index++ )
			{
				String profileName = profileKey ( index );
				SharedPreferences preferences = VpnAbstractProfile.getPreferences ( profileName );

				String profileTitle;
				String profileType;
				String profileTypeSource;

				synchronized ( preferences )
				{
					profileTitle = Strings.trimToEmpty ( preferences.getString ( "profile.title", "" ) );
					profileType = Strings.trimToEmpty ( preferences.getString ( "profile.type", "" ) );
					profileTypeSource = Strings.trimToEmpty ( preferences.getString ( "profile.typeSource", "" ) );
				}

				if ( TextUtils.isEmpty ( profileType ) )
				{
					break;
				}

				VpnProfileBuilder profileBuilder = VpnProfiles.builders.get ( profileType );

				if ( profileBuilder != null )
				{
					VpnProfileTypeSources typeSource = VpnProfileTypeSources.fromString ( profileTypeSource );
					VpnProfile profile = profileBuilder.create ( profileName, profileTitle, typeSource );

					switch ( typeSource )
					{
					case USER:
						if ( userProfiles != null )
						{
							userProfiles.add ( profile );
						}
						break;
					case CORPORATE:
						if ( corporateProfiles != null )
						{
							corporateProfiles.add ( profile );
						}
						break;
					default:
						break;
					}
				}
			}
		}

		// The lists are only appended to, never cleared, so earlier entries are sorted together
		// with the new ones; sorting runs after LOCK is released.
		if ( userProfiles != null )
		{
			Collections.sort ( userProfiles, profileComparator );
		}

		if ( corporateProfiles != null )
		{
			Collections.sort ( corporateProfiles, profileComparator );
		}
		
		return result;
	}

	/**
	 * removes the stored corporate profiles
	 */
	public static void loadProfiles ( AlteRelSession session )
	{
		VpnProfileList userProfiles = new VpnProfileList ();
		VpnProfileList corporateProfiles = new VpnProfileList ();
		
		synchronized ( LOCK )
		{
			// LOCK is held across the read and the deletes; Java monitors are reentrant, so the
			// nested synchronized blocks in readProfiles and deleteProfile do not block this
			// thread.
			readProfiles ( userProfiles, corporateProfiles );

			for ( VpnProfile profile : corporateProfiles )
			{
				// Making each corporate profile the current one first satisfies deleteProfile's
				// check, which then resets the session profile to null.
				session.setProfile ( profile );
				
				deleteProfile ( session, profile );
			}
		}
	}
}
