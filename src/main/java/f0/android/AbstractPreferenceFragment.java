package f0.android;

import android.preference.PreferenceFragment;

/**
 * Base of the settings screens.
 */
public abstract class AbstractPreferenceFragment extends PreferenceFragment {
}
