package alterel.main.ipsec;

import alterel.settings.validator.ValidateNonEmpty;
import alterel.vpn.ipsec.IpsecStorage;

/**
 * Validates the xauth value and enables the user preferences to match it together with the current
 * auth value.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_XAUTH extends ValidateNonEmpty {

  private AbstractFragmentIpsecSettings fragment;

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_XAUTH(AbstractFragmentIpsecSettings fragment) {
    this.fragment = fragment;
  }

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
