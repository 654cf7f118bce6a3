package alterel.main.ipsec;

import alterel.settings.validator.ValidateIPv4Address;

/**
 * Accepts IPv4 address values only; the fragment argument is not kept.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_DST_ADDR extends ValidateIPv4Address {

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_DST_ADDR(AbstractFragmentIpsecSettings fragment) {
  }
}
