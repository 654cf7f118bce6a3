/*
 * Decides at boot whether to launch the start activity automatically, holding a wake lock from
 * construction until run ends so the device stays awake meanwhile. Auto-start needs the legal
 * agreement plus at least one active feature: the web filter or endpoint not ready to shut down,
 * or a default VPN profile. It is vetoed by a stored auto-start flag other than on, an unsupported
 * OS, the other client package being installed, or an emulator.
 */
package alterel.start;

import android.content.Intent;
import android.os.PowerManager;

import f0.android.AbstractApplication;
import f0.android.Android;
import f0.utils.AbstractRunnable;

import alterel.app.AlteRelAndroid;
import alterel.endpoint.Endpoint;
import alterel.vpn.profile.VpnProfileList;
import alterel.vpn.profile.VpnProfileListStorage;
import alterel.webfilter.WebFilter;

final class PerformStartBoot extends AbstractRunnable {

	private final PowerManager.WakeLock wakeLock;


	public PerformStartBoot () {
		wakeLock = Android.newWakeLock();

		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	@Override
	public final void run () {

		boolean autoStart;

		boolean isLegalAgreed = StartStorage.isLegalAgreed();
		if (isLegalAgreed) {

			final boolean isWebFilterOff = WebFilter.canShutdown();
			final boolean isEndpointOff = Endpoint.canShutdown();

			final VpnProfileList profiles = new VpnProfileList();
			final VpnProfileList legacyProfiles = new VpnProfileList();
			VpnProfileListStorage.readProfiles(profiles, legacyProfiles);
			// Loading the profiles into the main session is what lets getDefaultProfile below find
			// a default.
			AlteRelAndroid.mainSession.setProfiles(profiles, legacyProfiles);
			boolean isVpnOff = AlteRelAndroid.mainSession.getDefaultProfile() == null;

			autoStart = !isWebFilterOff || !isEndpointOff || !isVpnOff;
		}
		else {
			autoStart = false;
		}

		if (!StartStorage.isAutoStart()) {
			autoStart = false;
		}

		if (!AlteRelAndroid.isOsSupported) {
			autoStart = false;
		}

		if (Android.isPackageInstalled("com.fortinet.alterel")) {
			autoStart = false;
		}

		if (AlteRelAndroid.isEmulator) {
			autoStart = false;
		}

		if (autoStart) {

			if (isLegalAgreed) {
				AbstractApplication.bootStarted = true;
			}

			Intent i = new Intent(Android.context, StartActivity.class);
			Android.startActivity(i);
		}

		if (wakeLock != null) {
			wakeLock.release();
		}
	}
}
