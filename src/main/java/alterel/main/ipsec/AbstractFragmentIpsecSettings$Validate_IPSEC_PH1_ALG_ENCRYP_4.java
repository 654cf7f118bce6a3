package alterel.main.ipsec;

import alterel.settings.validator.ValidateNonEmpty;

/**
 * Accepts any non-empty value; the fragment argument is not kept.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_PH1_ALG_ENCRYP_4 extends ValidateNonEmpty {

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_PH1_ALG_ENCRYP_4(AbstractFragmentIpsecSettings fragment) {
  }
}
