package alterel.main;

import f0.utils.AbstractRunnable;

/**
 * Posted by scheduleReset; each run performs one flushUpdates.
 */
final class MainScreen$MainScreenUpdater extends AbstractRunnable {

    @Override
    public final void run() {
        MainScreen.flushUpdates();
    }

    MainScreen$MainScreenUpdater() {
    }
}
