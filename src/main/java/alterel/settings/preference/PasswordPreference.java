package alterel.settings.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import f0.android.Android;

/**
 * Edits a password kept encrypted, as the storage classes read the keys ending in _x. Its text is
 * never shown as the summary.
 */
public final class PasswordPreference extends EditTextPreference {
	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final boolean persistString(String value) {
		return super.persistString(Android.encryptor.encrypt(value));
	}

	@Override
	protected final String getPersistedString(String defaultReturnValue) {
		return Android.encryptor.decrypt(super.getPersistedString(defaultReturnValue));
	}

	@Override
	public final CharSequence getSummary() {
		return null;
	}
}
