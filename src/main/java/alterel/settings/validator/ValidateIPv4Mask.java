/*
 * Accepts only exact string matches against Validators.ipv4Masks; anything else, including null,
 * gets the bad-mask message.
 */
package alterel.settings.validator;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

public class ValidateIPv4Mask extends AbstractValidator {
	@Override
	public final String validate(String value) {
		String errorMessage;

		for (String validMask : Validators.ipv4Masks) {
			if (validMask.equals(value)) {
				return super.validate(value);
			}
		}

		errorMessage = Android.resources.getString(R.string.settings_bad_IPv4_mask_error);

		return errorMessage;
	}
}
