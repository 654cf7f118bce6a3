/*
 * Runs start-up initialization as a background task and hands the results to the start controller.
 * The worker stops VPN daemons, extracts the bundled tarball, upgrades stored profiles and checks
 * the network, skipping the daemon and upgrade steps in verify-only mode. Volatile fields carry
 * the extraction and network results to onPostExecute.
 */
package alterel.start;

import f0.android.Android;
import f0.android.AndroidTarball;
import f0.utils.AbstractAsyncTask;

import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;

import java.io.File;
import java.io.IOException;

final class PerformInitialization extends AbstractAsyncTask {

	private final AndroidTarball tarball;
	private volatile boolean networkAvailable;
	private volatile boolean tarballExtracted;


	public PerformInitialization (AndroidTarball t) {
		tarball = t;
	}


	@Override
	protected final Object doInBackground (final Object[] args) {

		// Kill any running VPN daemons.
		if (!tarball.verifyOnly) {
			VpnConnection.killDaemons();
		}

		// Extract bundled files.
		tarballExtracted = extractTarball();

		// Upgrade stored profiles.
		if (!tarball.verifyOnly) {
			UpgradeProfiles.upgradeProfiles();
		}

		// Check if network is available.
		networkAvailable = VpnSystem.isNetworkAvailable();

		return null;
	}

	private boolean extractTarball () {
		try {
			return tarball.extract(new File(Android.dataPath));
		}
		catch (IOException ignored) {
			return false;
		}
	}

	@Override
	protected final void onPostExecute (final Object result) {
		StartActivity.controller.getControllerExtra().onInitialized(tarballExtracted, networkAvailable);
	}
}
