/*
 * Inherits the accept-everything check, so no username is ever rejected.
 */
package alterel.settings.validator;

public class ValidateUsername extends ValidateNothing {
}
