package alterel.settings;

import android.content.SharedPreferences;

import f0.utils.Strings;

import alterel.main.MainScreen;

/**
 * Keeps summaries in step with stored values. A change to the title, IPsec auth or server
 * certificate check key schedules one MainScreen reset.
 */
class AbstractSettingsFragment$1 implements SharedPreferences.OnSharedPreferenceChangeListener {
	private AbstractSettingsFragment fragment;

	AbstractSettingsFragment$1(AbstractSettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		fragment.refreshSummary(key);

		boolean scheduleReset = false;

		if ("profile.title".equals(key)) {
			scheduleReset = true;
		}

		if (scheduleReset || Strings.equals(key, "ipsec.auth")) {
			scheduleReset = true;
		}

		if (scheduleReset || Strings.equals(key, "profile.serverCertCheck")) {
			scheduleReset = true;
		}

		if (scheduleReset) {
			MainScreen.scheduleReset();
		}
	}
}
