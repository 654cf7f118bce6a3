package alterel.main.ipsec;

import alterel.settings.validator.ValidateNonEmpty;
import alterel.vpn.ipsec.IpsecStorage;

/**
 * Validate authentication.
 * Enables the preferences that apply to the selected authentication method.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_AUTH extends ValidateNonEmpty {

  private AbstractFragmentIpsecSettings fragment;

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_AUTH(AbstractFragmentIpsecSettings fragment) {
    this.fragment = fragment;
  }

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
        fragment.setPreferenceEnabled("ipsec.cert", !fragmentValue_IPSEC_AUTH_is_PSK);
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
