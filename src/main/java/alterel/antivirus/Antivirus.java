package alterel.antivirus;

import f0.android.Android;

import alterel.app.AppConfig;
import alterel.app.JNI;

public final class Antivirus {
	public static final Object lock = Android.LOCK;
	public static final int AV_CHECK_CLEAN = 0x8000;
	public static final int AV_CHECK_ERROR = 0x0100;
	public static final int AV_CHECK_INFECTED = 0x4000;

	static {
		JNI.init();
	}

	public static void start() {
		synchronized (lock) {
			if (!AppConfig.isProfileOwner) {
				return;
			}

			// Do nothing
		}
	}

	/**
	 * Checks a file for viruses; every file is currently reported clean.
	 *
	 * @param apkFilePath path of the file to check
	 * @return {@link #AV_CHECK_CLEAN}
	 */
	public static int checkVirusSignature(String apkFilePath) {
		if (!AppConfig.isProfileOwner) {
			return AV_CHECK_CLEAN;
		}

		return AV_CHECK_CLEAN;
	}
}
