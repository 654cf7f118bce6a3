package alterel.main.ipsec;

import alterel.settings.validator.ValidateUsername;

/**
 * Accepts username values; the fragment argument is not kept.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_USER extends ValidateUsername {

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_USER(AbstractFragmentIpsecSettings fragment) {
  }
}
