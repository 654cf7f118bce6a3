/*
 * Base for preference screens that edit one VPN profile. A subclass fills validators, then calls
 * setupPreferences with an XML resource, the keys to validate and the profile. Setup binds the
 * inflated preferences to the profile's shared-preferences file, attaches the matching validators
 * and registers one change listener. Each later change refreshes that preference's summary. A
 * change to profile.title, ipsec.auth or profile.serverCertCheck also asks MainScreen to schedule
 * a reset. onDestroy removes the same listener.
 */
package alterel.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import f0.android.AbstractPreferenceFragment;
import f0.utils.Strings;

import alterel.main.MainScreen;
import alterel.settings.preference.AbstractClickablePreference;
import alterel.settings.preference.TunnelNamePreference;
import alterel.settings.validator.AbstractValidator;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.webfilter.WebFilter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSettingsFragment extends AbstractPreferenceFragment {

	/**
	 * Root of the inflated XML; null until setup runs, which is why findPreferenceSafe catches the
	 * failed lookup.
	 */
	private PreferenceScreen preferenceScreen;

	protected SharedPreferences preferences;

	/**
	 * Subclasses fill this before setup; only keys also listed in validatedKeys are ever looked up
	 * in it.
	 */
	protected final ValidatorsMap validators;

	protected VpnProfile profile;

	/**
	 * Keys passed to setup; both the listener hookup and validateAllAndRefresh iterate only over
	 * these.
	 */
	private String[] validatedKeys;

	public TunnelNamePreference tunnelNamePreference;

	/**
	 * Built once in the constructor so the identical instance registered in setup can be
	 * unregistered in onDestroy.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

	protected AbstractSettingsFragment() {
		validators = new ValidatorsMap();
		preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				AbstractSettingsFragment.this.refreshSummary(key);

				// The three checks chain through scheduleReset, so a match on any one of the three
				// keys leads to a single scheduleReset call; any other key only gets its summary
				// refreshed.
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
		};
	}

	/**
	 * Shows an edit field's text, or a list's displayed entry rather than its stored value, as the
	 * summary. An empty value keeps the previous summary, and keys with no preference on this
	 * screen or of another preference type are ignored.
	 */
	final void refreshSummary(String key) {
		Preference preference = preferenceScreen.findPreference(key);
		if(preference == null) {
			return;
		}
		
		if (preference instanceof EditTextPreference) {
			EditTextPreference editPref = (EditTextPreference) preference;
			String value = editPref.getText();
			if (!TextUtils.isEmpty(value)) {
				preference.setSummary(value);
			}
		} else if (preference instanceof ListPreference) {
			ListPreference listPref = (ListPreference) preference;
			CharSequence value = listPref.getEntry();
			if (!TextUtils.isEmpty(value)) {
				preference.setSummary(value);
			}
		}
	}

	/**
	 * A null group or key returns null without calling into the group.
	 */
	protected static Preference findPreferenceInGroup(PreferenceGroup preferenceGroup, String key) {
		if (preferenceGroup == null || key == null) {
			return null;
		}

		return preferenceGroup.findPreference(key);
	}

	/**
	 * Walks the tree depth-first and disables each leaf except AbstractClickablePreference
	 * instances, so a read-only profile keeps its clickable entries working; groups are only
	 * recursed into, never disabled themselves.
	 */
	private static void disableNonClickablePreferences(PreferenceGroup preferenceGroup) {
		int count = preferenceGroup.getPreferenceCount();
		for (int i = 0; i < count; ++i) {
			Preference preference = preferenceGroup.getPreference(i);

			if (preference instanceof PreferenceGroup) {
				disableNonClickablePreferences((PreferenceGroup) preference);
			} else if (!(preference instanceof AbstractClickablePreference) && preference != null) {
				preference.setEnabled(false);
			}
		}
	}

	/**
	 * Does nothing when either argument is null.
	 */
	public static void removePreference(PreferenceGroup preferenceGroup, Preference preference) {
		if (preferenceGroup != null && preference != null) {
			preferenceGroup.removePreference(preference);
		}
	}

	/**
	 * Returns null instead of throwing when called before setup has assigned preferenceScreen.
	 */
	protected final Preference findPreferenceSafe(String key) {
		Preference preference = null;
		try {
			preference = preferenceScreen.findPreference(key);
		} catch (NullPointerException e) {
			// the preference screen is not set up yet
		}
		return preference;
	}

	/**
	 * Binds to the profile's own name and shared preferences, so profile must not be null here.
	 */
	protected final void setupPreferences(int xmlResourceId, String[] keysToValidate, VpnProfile profile) {
		setupPreferencesWithProfile(xmlResourceId, keysToValidate, profile, profile.name, profile.getSharedPreferences());
	}

	protected final void setupPreferencesWithProfile(int xmlResourceId, String[] keysToValidate, VpnProfile profile, String name, SharedPreferences sharedPreferences) {

		MainScreen.settingsFragment = this;

		// Fields are assigned before inflation because isProfileEditable and the final validation
		// pass read profile, validatedKeys and preferences.
		validatedKeys = keysToValidate;
		this.profile = profile;
		preferences = sharedPreferences;
		// Name and mode must be set before addPreferencesFromResource, so the inflated preferences
		// bind to this profile's file.
		PreferenceManager preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName(name);
		preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(xmlResourceId);
		preferenceScreen = getPreferenceScreen();

		if (!isProfileEditable()) {
			disableNonClickablePreferences(preferenceScreen);
		}

		// A key with no preference or no validator is skipped. When a validator's
		// onPreferenceChange returns false, the preference does not store the new value.
		for (int i = 0; i < validatedKeys.length; ++i) {
			String key = validatedKeys[i];
			Preference preference = preferenceScreen.findPreference(key);
			AbstractValidator validator = validators.get(key);

			if (preference != null && validator != null) {
				preference.setOnPreferenceChangeListener(validator);
			}
		}
		
		// Registered only after preferenceScreen is set, since the listener's refreshSummary looks
		// keys up in it.
		preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
		validateAllAndRefresh();
	}

	/**
	 * A null profile counts as editable.
	 */
	public final boolean isProfileEditable() {
		return (profile != null) ? profile.isEditable() : true;
	}

	/**
	 * Runs each registered validator over the stored value of each validated key. Then it
	 * refreshes the summary of every key present in the preferences file, so keys with no stored
	 * value keep their XML summary.
	 */
	public final void validateAllAndRefresh() {
		for (int i = 0; i < validatedKeys.length; ++i) {
			String keyToValidate = validatedKeys[i];
			AbstractValidator validator = validators.get(keyToValidate);

			if (validator != null) {
				String value = getValue(keyToValidate);

				validator.validate(value);
			}
		}

		Set<? extends Map.Entry<String, ?>> entrySet = preferences.getAll().entrySet();
		Iterator<? extends Map.Entry<String, ?>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			refreshSummary(iterator.next().getKey());
		}

	}

	public final void setPreferenceEnabled(String key, boolean enabled) {
		Preference preference = findPreferenceSafe(key);
		if (preference != null) {
			preference.setEnabled(enabled);
		}
	}

	/**
	 * Reads the key through VpnProfileStorage from the preferences bound in setup.
	 */
	public final String getValue(String key) {
		return VpnProfileStorage.getString(preferences, key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Trims the toolbar before the superclass builds the view. A corporate-sourced profile
		// loses its delete-tunnel entry while the web filter is locked. A toolbar left with no
		// entries is removed, and a missing toolbar skips both steps.
		PreferenceGroup toolbarPrefs = (PreferenceGroup) findPreference("profile.toolbar");
		if (profile != null) {
			boolean corporate = VpnProfileTypeSources.CORPORATE == profile.sources;
			boolean locked = WebFilter.isLocked();

			if (corporate && locked) {
				removePreference(toolbarPrefs, findPreference("delete.tunnel"));
			}
		}
		if(toolbarPrefs != null && toolbarPrefs.getPreferenceCount() <= 0) {
			removePreference(preferenceScreen, toolbarPrefs);
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			ListView listView = (ListView) view.findViewById(android.R.id.list);

			if (listView != null) {
				// setPadding takes pixels, so this 20-pixel side inset looks narrower on denser
				// screens.
				listView.setPadding(20, 0, 20, 0);
			}
		}

		return view;
	}

	/**
	 * Drops the listener that setup registered, so a closed screen no longer follows changes.
	 */
	@Override
	public void onDestroy() {
		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
		}
		super.onDestroy();
	}
}
