/*
 * Applies just the inherited empty-value check and returns its result.
 */
package alterel.settings.validator;

public class ValidateNonEmpty extends AbstractValidator {
	@Override
	public String validate(String value) {
		return super.validate(value);
	}
}
