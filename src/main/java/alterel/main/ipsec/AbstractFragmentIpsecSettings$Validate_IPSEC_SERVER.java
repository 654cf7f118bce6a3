package alterel.main.ipsec;

import alterel.settings.validator.ValidateHostname;

/**
 * Accepts hostname values; the fragment argument is not kept.
 */
public final class AbstractFragmentIpsecSettings$Validate_IPSEC_SERVER extends ValidateHostname {

  protected AbstractFragmentIpsecSettings$Validate_IPSEC_SERVER(AbstractFragmentIpsecSettings fragment) {
  }
}
