package alterel.main.ipsec;

import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import f0.utils.ClientCertificates;

import alterel.app.AlteRelAndroid;
import alterel.main.main.MainActivity;
import alterel.settings.AbstractSettingsFragment;
import alterel.vpn.ipsec.IpsecStorage;
import alterel.vpn.profile.VpnProfile;

/**
 * Settings fragment implementing custom behavior for ipsec settings.
 *
 * Subclasses must override getPreferencesResId method to specify
 * corresponding preferences resource id.
 */
public abstract class AbstractFragmentIpsecSettings extends AbstractSettingsFragment {

  private Preference certPreference;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final VpnProfile profile = AlteRelAndroid.mainSession.getCurrentProfile();
    // Preferences are set up for the current profile first, because the certificate summary and
    // the summary preference are both read from them below.
    setupPreferences(getPreferencesResId(), IpsecStorage.ALL_KEYS, profile);
    final String summary = ClientCertificates.loadSummary(preferences, "ipsec.cert");
    // When no such preference is found, both the click listener and the summary update below are
    // skipped.
    certPreference = findPreferenceSafe("ipsec.cert.summary");
    if (certPreference != null) {
      certPreference.setOnPreferenceClickListener(certClickListener);
    }
    // A null or empty summary leaves the preference's existing summary text unchanged.
    if ((certPreference != null) && (!TextUtils.isEmpty(summary))) {
      certPreference.setSummary(summary);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * The following abstract method is to be overriden by subclasses.
   * Subclasses must override this method to specify
   * corresponding preferences resource id.
   */
  protected abstract int getPreferencesResId();

  /**
   * One listener is shared by every instance; it keeps no reference to any fragment.
   */
  private static final Preference.OnPreferenceClickListener certClickListener = new CertClickListener();

  private static final class CertClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(final Preference p) {
      MainActivity.instance.showPage(101);
      // Returning false reports the click as not handled, after the page switch has already been
      // requested.
      return false;
    }
  }
}
