/*
 * Restartable activity controller bound to BringToFrontStartActivity; the superclass supplies
 * every behavior.
 */
package alterel.start.bringtofront;

import f0.android.AbstractRestartableActivityController;

public final class BringToFrontStartActivityController extends AbstractRestartableActivityController {
    public BringToFrontStartActivityController() {
        super(BringToFrontStartActivity.class);
    }
}
