/*
 * Registers with its controller, launches the main activity only when it is not already running,
 * then finishes inside onCreate so it closes at once.
 */
package alterel.main.bringtofront;

import android.os.Bundle;

import f0.android.AbstractActivity;

import alterel.main.main.MainActivity;

public final class BringToFrontActivity extends AbstractActivity {
    public static final BringToFrontActivityController controller = new BringToFrontActivityController();
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.setActivity(this);
        if (!MainActivity.controller.isRunning()) {
            MainActivity.controller.launch();
        }
        finish();
    }
    
    public BringToFrontActivity() {
        super(controller);
    }
}
