/*
 * A plain EditTextPreference subclass that adds no behaviour of its own; both constructor
 * arguments go straight to the superclass.
 */
package alterel.settings.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Edits the tunnel's title, profile.title.
 */
public final class TunnelNamePreference extends EditTextPreference {
	public TunnelNamePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
