/*
 * Restartable controller tied to BringToFrontActivity; the activity keeps one static instance.
 */
package alterel.main.bringtofront;

import f0.android.AbstractRestartableActivityController;

public final class BringToFrontActivityController extends AbstractRestartableActivityController {
    public BringToFrontActivityController() {
        super(BringToFrontActivity.class);
    }
}
