/*
 * Supplies the phase-two IPsec preference screen and registers a validator for each of its keys.
 * The keys are four encryption and authentication algorithm pairs and four ph2-dh entries.
 * Registration happens after the base class's onCreate has run.
 */
package alterel.main.ipsec;

import android.os.Bundle;

import com.fortinet.alterel_vpn.R;

public final class FragmentIpsecSettingsPhaseTwo extends AbstractFragmentIpsecSettings {

    @Override
    protected int getPreferencesResId() {
        return R.xml.profile_ipsec_preferences_phase_2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keys follow the pattern ipsec.ph2-alg.encryp-N and authen-N for N from 1 to 4, and each
        // key gets its own validator instance.
        validators.put("ipsec.ph2-alg.encryp-1", new Validate_IPSEC_PH2_ALG_ENCRYP_1());
        validators.put("ipsec.ph2-alg.authen-1", new Validate_IPSEC_PH2_ALG_AUTHEN_1());

        validators.put("ipsec.ph2-alg.encryp-2", new Validate_IPSEC_PH2_ALG_ENCRYP_2());
        validators.put("ipsec.ph2-alg.authen-2", new Validate_IPSEC_PH2_ALG_AUTHEN_2());

        validators.put("ipsec.ph2-alg.encryp-3", new Validate_IPSEC_PH2_ALG_ENCRYP_3());
        validators.put("ipsec.ph2-alg.authen-3", new Validate_IPSEC_PH2_ALG_AUTHEN_3());

        validators.put("ipsec.ph2-alg.encryp-4", new Validate_IPSEC_PH2_ALG_ENCRYP_4());
        validators.put("ipsec.ph2-alg.authen-4", new Validate_IPSEC_PH2_ALG_AUTHEN_4());

        // The ph2-dh keys carry the numbers 1, 2, 5 and 14 rather than a run from 1 to 4, so each
        // key must match the preference XML exactly.
        validators.put("ipsec.ph2-dh.1", new Validate_IPSEC_PH2_DH_1());
        validators.put("ipsec.ph2-dh.2", new Validate_IPSEC_PH2_DH_2());
        validators.put("ipsec.ph2-dh.5", new Validate_IPSEC_PH2_DH_5());
        validators.put("ipsec.ph2-dh.14", new Validate_IPSEC_PH2_DH_14());

    }
}
