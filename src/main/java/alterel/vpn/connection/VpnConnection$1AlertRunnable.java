package alterel.vpn.connection;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.utils.AbstractRunnable;

/**
 * Tells the user a restart is needed, then schedules the process kill.
 */
final class VpnConnection$1AlertRunnable extends AbstractRunnable {
	
	private VpnConnection$1DieRunnable dieRunnable;

	VpnConnection$1AlertRunnable(VpnConnection connection, VpnConnection$1DieRunnable runnable) {
		dieRunnable = runnable;
	}

	@Override
	public final void run() {
		Android.showAlert(Android.resources.getString(R.string.notification_need_restart_issue_35562));
		// The 5000 ms delay gives the user about five seconds to read the alert before the process
		// ends.
		Android.app.postDelayed(dieRunnable, 5000L);
	}
}
