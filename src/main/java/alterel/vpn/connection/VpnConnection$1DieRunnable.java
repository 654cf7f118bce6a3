package alterel.vpn.connection;

import android.os.Process;

import f0.utils.AbstractRunnable;

/**
 * Ends this app's own process; posted by the alert runnable after its delay.
 */
final class VpnConnection$1DieRunnable extends AbstractRunnable {
	
	VpnConnection$1DieRunnable(VpnConnection connection) {
	}

	@Override
	public final void run() {
		Process.killProcess(Process.myPid());
	}
}
