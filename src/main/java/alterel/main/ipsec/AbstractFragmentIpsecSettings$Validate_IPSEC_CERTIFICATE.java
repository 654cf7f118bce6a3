package alterel.main.ipsec;

import alterel.settings.validator.ValidateNothing;

/**
 * Accepts every value; the fragment argument is not kept.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_CERTIFICATE extends ValidateNothing {

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_CERTIFICATE(AbstractFragmentIpsecSettings fragment) {
  }
}
