package f0.android;

import android.app.Activity;

/**
 * A controller of an activity that has at most one live instance.
 */
public abstract class AbstractSingletonActivityController extends ActivityController {
    protected AbstractSingletonActivityController(Class<? extends Activity> activityClass) {
        super(activityClass);
    }
}
