/*
 * Base preference-change listener. validate returns an error text or null, and the base check
 * rejects only empty values. Subclasses run their own check first and fall back to this one.
 * onPreferenceChange turns any error into a shown message and a rejected change.
 */
package alterel.settings.validator;

import android.preference.Preference;
import android.text.TextUtils;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

public abstract class AbstractValidator implements Preference.OnPreferenceChangeListener {
	public String validate(String value) {
		String errorMessage;

		if (TextUtils.isEmpty(value)) {
			errorMessage = Android.resources.getString(R.string.settings_not_empty_error);
		} else {
			errorMessage = null;
		}

		return errorMessage;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A null new value becomes empty and fails the base check. Example: error E is shown as
		// the header, ": E", a newline, then the tail.
		final String value = (newValue != null) ? newValue.toString() : "";
		final String errorMessage = validate(value);
		final boolean isValid;

		if (!TextUtils.isEmpty(errorMessage)) {
			final String header = Android.resources.getString(R.string.settings_error_head_message);
			final String tail = Android.resources.getString(R.string.settings_error_tail_message);
			final String fullMessage = header + ": " + errorMessage + '\n' + tail;
			Android.showText(fullMessage);
			isValid = false;
		} else {
			isValid = true;
		}

		return isValid;
	}
}
