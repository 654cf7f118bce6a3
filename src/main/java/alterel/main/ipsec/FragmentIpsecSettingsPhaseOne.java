/*
 * Shows the phase one ipsec preferences and adds a non-empty validator for each of the twelve
 * phase one encryption, authentication and Diffie-Hellman keys to the inherited validators map.
 */
package alterel.main.ipsec;

import android.os.Bundle;

import com.fortinet.alterel_vpn.R;

/**
 * Ipsec settings phase one fragment.
 */
public final class FragmentIpsecSettingsPhaseOne extends AbstractFragmentIpsecSettings {

  @Override
  protected final int getPreferencesResId() {
    return R.xml.profile_ipsec_preferences_phase_1;
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Encryption and authentication keys come in pairs numbered 1 to 4. Each validator is an
    // inner-class instance, so it is tied to this fragment.
    validators.put("ipsec.ph1-alg.encryp-1", new Validate_IPSEC_PH1_ALG_ENCRYP_1());
    validators.put("ipsec.ph1-alg.authen-1", new Validate_IPSEC_PH1_ALG_AUTHEN_1());
    validators.put("ipsec.ph1-alg.encryp-2", new Validate_IPSEC_PH1_ALG_ENCRYP_2());
    validators.put("ipsec.ph1-alg.authen-2", new Validate_IPSEC_PH1_ALG_AUTHEN_2());
    validators.put("ipsec.ph1-alg.encryp-3", new Validate_IPSEC_PH1_ALG_ENCRYP_3());
    validators.put("ipsec.ph1-alg.authen-3", new Validate_IPSEC_PH1_ALG_AUTHEN_3());
    validators.put("ipsec.ph1-alg.encryp-4", new Validate_IPSEC_PH1_ALG_ENCRYP_4());
    validators.put("ipsec.ph1-alg.authen-4", new Validate_IPSEC_PH1_ALG_AUTHEN_4());
    // The Diffie-Hellman group keys are 1, 2, 5 and 14, and their validators also extend
    // ValidateNonEmpty.
    validators.put("ipsec.ph1-dh.1", new Validate_IPSEC_PH1_DH_1());
    validators.put("ipsec.ph1-dh.2", new Validate_IPSEC_PH1_DH_2());
    validators.put("ipsec.ph1-dh.5", new Validate_IPSEC_PH1_DH_5());
    validators.put("ipsec.ph1-dh.14", new Validate_IPSEC_PH1_DH_14());
  }

}
