/*
 * Accepts every value: validate always returns null, so no change is rejected.
 */
package alterel.settings.validator;

public class ValidateNothing extends AbstractValidator {
	@Override
	public final String validate(String value) {
		return null;
	}
}
