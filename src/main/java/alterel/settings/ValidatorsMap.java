/*
 * Named map from a preference key to its validator.
 */
package alterel.settings;

import java.util.HashMap;

import alterel.settings.validator.AbstractValidator;

@SuppressWarnings("serial")
public final class ValidatorsMap extends HashMap<String, AbstractValidator> {
}
