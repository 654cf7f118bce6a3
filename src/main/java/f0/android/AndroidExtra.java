package f0.android;

/**
 * Base of the application's device checks; they are the subclass's own static methods.
 */
public class AndroidExtra {
}
