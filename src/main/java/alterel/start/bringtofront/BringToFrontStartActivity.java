package alterel.start.bringtofront;

import android.os.Bundle;

import f0.android.AbstractActivity;

import alterel.start.StartActivity;

/**
 * Launches StartActivity only if it is not already running, then finishes at once without showing
 * anything.
 */
public final class BringToFrontStartActivity extends AbstractActivity {
    public static final BringToFrontStartActivityController controller = new BringToFrontStartActivityController();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.setActivity(this);
        if (!StartActivity.controller.isRunning()) {
            StartActivity.controller.launch();
        }
        finish();
    }

    public BringToFrontStartActivity() {
        super(controller);
    }
}
