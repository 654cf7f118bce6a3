/*
 * Restartable controller tied to InputTokenActivity through the class it hands to its base
 * constructor.
 */
package alterel.fortitoken;

import f0.android.AbstractRestartableActivityController;

public final class InputTokenActivityController extends AbstractRestartableActivityController {
	public InputTokenActivityController() {
		super(InputTokenActivity.class);
	}
}
