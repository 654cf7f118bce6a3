/*
 * Auto-start settings screen. onCreateView hands the base class the start preference XML, the
 * auto-start key list, a null argument, the "app-settings" name and the shared Android settings,
 * and only then lets it build the view. The empty Validate_AUTO_START takes all its checks from
 * ValidateNonEmpty, and subclasses register it.
 */
package alterel.main.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.settings.AbstractSettingsFragment;
import alterel.settings.validator.ValidateNonEmpty;
import alterel.start.StartStorage;

public abstract class AbstractFragmentStartSettings extends AbstractSettingsFragment
{
	protected final class Validate_AUTO_START extends ValidateNonEmpty
	{
	}


	@Override
	public final View onCreateView( final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState )
	{
		// This runs before super.onCreateView, so the preferences are set up by the time the base
		// class creates the view.
		setupPreferencesWithProfile( R.xml.profile_start_preferences,
				StartStorage.autoStartKeys,
				null,
				"app-settings",
				Android.settings );

		return super.onCreateView( inflater, container, savedInstanceState );
	}
}
