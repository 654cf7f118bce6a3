/*
 * Values Networks.isIpv4Address refuses get the bad-IPv4-address message; the rest fall back to
 * the non-empty check.
 */
package alterel.settings.validator;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.net.Networks;

public class ValidateIPv4Address extends AbstractValidator {
	@Override
	public final String validate(String value) {
		String errorMessage;

		if (Networks.isIpv4Address(value)) {
			errorMessage = super.validate(value);
		} else {
			errorMessage = Android.resources.getString(R.string.settings_bad_IPv4_address_error);
		}

		return errorMessage;
	}
}
