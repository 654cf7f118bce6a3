/*
 * Supplies the main ipsec preferences resource, which the base fragment loads in onCreateView.
 */
package alterel.main.ipsec;

import com.fortinet.alterel_vpn.R;

/**
 * Ipsec settings fragment.
 */
public final class FragmentIpsecSettings extends AbstractFragmentIpsecSettings {

  @Override
  protected final int getPreferencesResId() {
    return R.xml.profile_ipsec_preferences;
  }

}
