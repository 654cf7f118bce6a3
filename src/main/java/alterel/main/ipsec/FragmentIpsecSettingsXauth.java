/*
 * Builds the IPsec extended-authentication screen, registering validators for ipsec.xauth and
 * ipsec.user. After the view is built, it hides entries that do not apply to the current profile.
 * The xauth entry goes for psk authentication. The always-up, auto-connect and save-password
 * entries are removed based on the profile's network flags and the main session, with the flags
 * read once and shared by those checks.
 */
package alterel.main.ipsec;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortinet.alterel_vpn.R;

import alterel.app.AlteRelAndroid;
import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.ipsec.IpsecStorage;

public final class FragmentIpsecSettingsXauth extends AbstractFragmentIpsecSettings {

    @Override
    protected int getPreferencesResId() {
        return R.xml.profile_ipsec_preferences_xauth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        validators.put("ipsec.xauth", new Validate_IPSEC_XAUTH());
        validators.put("ipsec.user",  new Validate_IPSEC_USER());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The profile.* entries are found with findPreference but removed from group g, so they
        // are expected to sit inside ipsec_prefs_xauth_screen.
        PreferenceGroup g = (PreferenceGroup) findPreference("ipsec_prefs_xauth_screen");

        Preference xauth = findPreferenceInGroup(g, "ipsec.xauth");
        findPreferenceInGroup(g, "ipsec.user");
        findPreferenceInGroup(g, "ipsec.resu_x");

        Preference alwaysUp = findPreference("profile.alwaysUp");
        Preference autoConnect = findPreference("profile.autoConnect");
        Preference savePassword = findPreference("profile.savePassword");

        String auth = getValue("ipsec.auth");
        String xauthType = getValue("ipsec.xauth");

        // The comparison is case-insensitive and made on the literal, so a null auth gives false
        // and keeps the xauth entry.
        boolean isPsk = "psk".equalsIgnoreCase(auth);
        IpsecStorage.isPskOrXauth(auth, xauthType);

        if (isPsk) {
            removePreference(g, xauth);
        }

        // One flags snapshot is shared by the always-up, conflict and save-password checks below.
        VpnNetworkFlags flags = profile.getNetworkFlags();

        if (profile.isAlwaysUp(flags)) {
            removePreference(g, alwaysUp);
        }

        // Auto-connect is hidden when the main session reports that this profile, with these
        // flags, conflicts with a connection.
        if (AlteRelAndroid.mainSession.conflictsWithConnected(profile, flags)) {
            removePreference(g, autoConnect);
        }

        if (profile.isSavePassword(flags)) {
            removePreference(g, savePassword);
        }

        return view;
    }
}
