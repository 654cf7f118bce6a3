/*
 * Quits the app after showing a please-wait message, polling once a second on the application's
 * handler. Each pass does nothing while VpnSystem is busy. Once idle, it kills the daemons. If no
 * activity exists or it reports terminated, the process exits. Otherwise the task is sent back and
 * finished, and polling continues.
 */
package alterel.app;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractSingletonActivityController;
import f0.android.Android;
import f0.utils.AbstractRunnable;

import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;

final class PerformQuitApplication extends AbstractRunnable {
    private final AbstractSingletonActivityController controller;

    private PerformQuitApplication(AbstractSingletonActivityController controller) {
        this.controller = controller;
    }

    public static void quit(AbstractSingletonActivityController controller) {
        Android.showMessage(R.string.notification_please_wait_message);
        scheduleQuit(controller);
    }

    private static void scheduleQuit(AbstractSingletonActivityController controller) {
        Android.application.postDelayed(
                new PerformQuitApplication(controller),
                1000L
        );
    }

    @Override
    public final void run() {
        final AbstractActivity activity = controller.getActivity();
        // While a connection is still active, this pass does nothing and the check repeats one
        // second later.
        if (VpnSystem.isIdle()) {
            VpnConnection.killDaemons();
            if (null == activity || activity.isTerminated()) { // Then brutal close
                System.runFinalization();
                System.exit(0);
                return;
            } else { // Less brutal close
                // Polling continues after finish, so a later pass can take the exit branch above.
                activity.moveTaskToBack(true);
                activity.finish();
            }
        }
        // Check again later
        scheduleQuit(controller);
    }
}
