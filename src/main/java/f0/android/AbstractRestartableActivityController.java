package f0.android;

import android.app.Activity;

/**
 * A controller that can (re)start its activity class.
 */
public abstract class AbstractRestartableActivityController extends AbstractSingletonActivityController {
    protected AbstractRestartableActivityController(Class<? extends Activity> activityClass) {
        super(activityClass);
    }
}
