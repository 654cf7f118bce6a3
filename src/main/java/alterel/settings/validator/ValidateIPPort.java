/*
 * Values Networks.isValidPort refuses get the bad-port message; the rest fall back to the
 * non-empty check.
 */
package alterel.settings.validator;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.net.Networks;

public class ValidateIPPort extends AbstractValidator {
	@Override
	public final String validate(String value) {
		String errorMessage;

		if (Networks.isValidPort(value)) {
			errorMessage = super.validate(value);
		} else {
			errorMessage = Android.resources.getString(R.string.settings_bad_port_error);
		}

		return errorMessage;
	}
}
