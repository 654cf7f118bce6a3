package alterel.main.ipsec;

import alterel.settings.validator.ValidateIPv4Mask;

/**
 * Accepts IPv4 mask values only; the fragment argument is not kept.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_DST_MASK extends ValidateIPv4Mask {

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_DST_MASK(AbstractFragmentIpsecSettings fragment) {
  }
}
