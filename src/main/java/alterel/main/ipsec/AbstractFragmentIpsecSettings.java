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
import alterel.settings.validator.ValidateHostname;
import alterel.settings.validator.ValidateIPv4Address;
import alterel.settings.validator.ValidateIPv4Mask;
import alterel.settings.validator.ValidateNonEmpty;
import alterel.settings.validator.ValidateNothing;
import alterel.settings.validator.ValidateUsername;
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
    final VpnProfile profile = AlteRelAndroid.mainSession.getProfile();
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
      MainActivity.controller.requestAction(101);
      // Returning false reports the click as not handled, after the page switch has already been
      // requested.
      return false;
    }
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_AGGRESSIVE extends ValidateNonEmpty {
  }

  /**
   * Validate authentication.
   * Enables the preferences that apply to the selected authentication method.
   */
  protected final class Validate_IPSEC_AUTH extends ValidateNonEmpty {

    private final AbstractFragmentIpsecSettings fragment = AbstractFragmentIpsecSettings.this;

    /**
     * Preferences are toggled only when the value passes the non-empty check and the profile is
     * editable; the error message is returned either way.
     */
    @Override
    public final String validate(final String value) {
      final String errorMessage = super.validate(value);
      if (errorMessage == null) {
        if (fragment.isProfileEditable()) {
          // info
          final String fragmentValue_XAUTH = fragment.getValue("ipsec.xauth");
          // Only the exact value "psk" counts as pre-shared key; any other value enables the
          // certificate and xauth preferences instead.
          final boolean fragmentValue_IPSEC_AUTH_is_PSK = "psk".equals(value);
          final boolean enablePskXauth = IpsecStorage.isPskOrXauth(value, fragmentValue_XAUTH);
          // action
          fragment.setPreferenceEnabled("ipsec.cert.summary", !fragmentValue_IPSEC_AUTH_is_PSK);
          fragment.setPreferenceEnabled("ipsec.xauth", !fragmentValue_IPSEC_AUTH_is_PSK);
          fragment.setPreferenceEnabled("ipsec.psk_x", fragmentValue_IPSEC_AUTH_is_PSK);
          fragment.setPreferenceEnabled("ipsec.local-id", fragmentValue_IPSEC_AUTH_is_PSK);
          // The user preferences depend on both this auth value and the current xauth value, not on
          // the psk flag alone.
          fragment.setPreferenceEnabled("ipsec.user", enablePskXauth);
          fragment.setPreferenceEnabled("ipsec.resu_x", enablePskXauth);
        }
      }
      return errorMessage;
    }
  }

  /**
   * Accepts every value.
   */
  protected final class Validate_IPSEC_CERTIFICATE extends ValidateNothing {
  }

  /**
   * Accepts IPv4 address values only.
   */
  protected final class Validate_IPSEC_DST_ADDR extends ValidateIPv4Address {
  }

  /**
   * Accepts IPv4 mask values only.
   */
  protected final class Validate_IPSEC_DST_MASK extends ValidateIPv4Mask {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_AUTHEN_1 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_AUTHEN_2 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_AUTHEN_3 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_AUTHEN_4 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_ENCRYP_1 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_ENCRYP_2 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_ENCRYP_3 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_ALG_ENCRYP_4 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_DH_1 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_DH_14 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_DH_2 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH1_DH_5 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_AUTHEN_1 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_AUTHEN_2 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_AUTHEN_3 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_AUTHEN_4 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_ENCRYP_1 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_ENCRYP_2 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_ENCRYP_3 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_ALG_ENCRYP_4 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_DH_1 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_DH_14 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_DH_2 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PH2_DH_5 extends ValidateNonEmpty {
  }

  /**
   * Accepts any non-empty value.
   */
  protected final class Validate_IPSEC_PRE_SHARED_KEY extends ValidateNonEmpty {
  }

  /**
   * Accepts hostname values.
   */
  protected final class Validate_IPSEC_SERVER extends ValidateHostname {
  }

  /**
   * Accepts username values.
   */
  protected final class Validate_IPSEC_USER extends ValidateUsername {
  }

  /**
   * Validates the xauth value and enables the user preferences to match it together with the current
   * auth value.
   */
  protected final class Validate_IPSEC_XAUTH extends ValidateNonEmpty {

    private final AbstractFragmentIpsecSettings fragment = AbstractFragmentIpsecSettings.this;

    @Override
    public final String validate(final String value) {
      final String errorMessage = super.validate(value);
      if (errorMessage == null) {
        if (fragment.isProfileEditable()) {
          // info
          final String fragmentValue_AUTH = fragment.getValue("ipsec.auth");
          // The auth value goes first and xauth second, the same order the auth validator uses.
          final boolean enablePskXauth = IpsecStorage.isPskOrXauth(fragmentValue_AUTH, value);
          // action
          fragment.setPreferenceEnabled("ipsec.user", enablePskXauth);
          fragment.setPreferenceEnabled("ipsec.resu_x", enablePskXauth);
        }
      }
      return errorMessage;
    }
  }
}
