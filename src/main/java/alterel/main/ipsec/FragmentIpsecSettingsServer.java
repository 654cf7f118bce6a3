/*
 * Builds the IPsec server settings screen and registers validators for the server, destination
 * address and mask, authentication mode, pre-shared key, certificate and aggressive keys. onCreate
 * fills the validator map. onCreateView then builds the view and prunes the authentication
 * category so that only entries matching the stored ipsec.auth value remain.
 */
package alterel.main.ipsec;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortinet.alterel_vpn.R;

public final class FragmentIpsecSettingsServer extends AbstractFragmentIpsecSettings {

    @Override
    protected int getPreferencesResId() {
        return R.xml.profile_ipsec_preferences_server;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        validators.put("ipsec.server", new Validate_IPSEC_SERVER());
        validators.put("ipsec.dst-addr", new Validate_IPSEC_DST_ADDR());
        validators.put("ipsec.dst-mask", new Validate_IPSEC_DST_MASK());
        validators.put("ipsec.auth", new Validate_IPSEC_AUTH());
        // The key here is ipsec.psk_x, the same key looked up in onCreateView, so the validator
        // and the removal address the same entry.
        validators.put("ipsec.psk_x", new Validate_IPSEC_PRE_SHARED_KEY());
        validators.put("ipsec.cert", new Validate_IPSEC_CERTIFICATE());
        validators.put("ipsec.aggressive", new Validate_IPSEC_AGGRESSIVE());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // All three entries are looked up inside ipsec_prefs_auth_category, which is also the
        // parent passed to removePreference.
        PreferenceGroup g = (PreferenceGroup) findPreference("ipsec_prefs_auth_category");

        Preference certificate = findPreferenceInGroup(g, "ipsec.cert.summary");
        Preference pre_shared_key = findPreferenceInGroup(g, "ipsec.psk_x");
        Preference local_id = findPreferenceInGroup(g, "ipsec.local-id");

        // equalsIgnoreCase is called on the literal, so a null auth throws nothing and falls to
        // the else branch. For a certificate value, that branch keeps the certificate summary and
        // drops the key and local id.
        String auth = getValue("ipsec.auth");

        // show only the settings that belong to the selected authentication method
        if ("psk".equalsIgnoreCase(auth)) {
            removePreference(g, certificate);

        } else {
            removePreference(g, pre_shared_key);
            removePreference(g, local_id);
        }

        return view;
    }
}
