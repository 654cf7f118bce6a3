package alterel.settings.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A row that acts on click instead of holding a value. It stays enabled on read-only profiles.
 */
public abstract class AbstractClickablePreference extends Preference {
	public AbstractClickablePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbstractClickablePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
