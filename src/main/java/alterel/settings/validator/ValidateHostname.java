/*
 * Values Networks.isValidHostname refuses get the bad-hostname message; the rest get the base
 * non-empty check.
 */
package alterel.settings.validator;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.net.Networks;

public class ValidateHostname extends AbstractValidator {
	@Override
	public String validate(String value) {
		String errorMessage;

		if (Networks.isValidHostname(value)) {
			errorMessage = super.validate(value);
		} else {
			errorMessage = Android.resources.getString(R.string.settings_bad_hostname_error);
		}

		return errorMessage;
	}
}
