/*
 * Holds per-session login state for the selected VPN profile: editable server, user and password,
 * missing-credential flags, and messages. connect selects the profile and merges the session's
 * credentials into it. It then either starts the tunnel or stops to ask for a missing user or
 * password. onSessionChanged and onDisconnected are empty hooks that subclasses override to react.
 */
package alterel.app;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.endpoint.Endpoint;
import alterel.main.MainFragments;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.ipsec.IpsecStorage;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfiles;

public class AlteRelSession {
    public int loginMessageId = R.string.tunnel_login_default_message;

    /**
     * Static, so one value is shared by every session. reset clears it.
     */
    public static String loginError;

    public MainFragments lastFragment;

    public String connectionName;

    private String server;

    public String user;

    public String password;

    public boolean loginRequired;

    public boolean userMissing;

    public boolean passwordMissing;

    public String certificateInfo;

    /**
     * Never null: it starts as unknownProfile, and setProfile falls back to unknownProfile for
     * null.
     */
    protected VpnProfile profile = VpnProfiles.unknownProfile;

    public String serverCertificateName;

    public String statusText;

    public int errorResId;

    public final VpnProfile getProfile() {
        return profile;
    }

    private void startProfile(VpnProfile vpnProfile,
                              String server, String username,
                              String password) {
        // IPSEC, SSL and WEBFILTER go through VpnSystem, and ENDPOINT only toggles Endpoint. Any
        // other type does nothing.
        switch (vpnProfile.types) {
            case IPSEC:
            case SSL:
            case WEBFILTER:
                VpnSystem.connect(this, vpnProfile, server, username, password);
                break;

            case ENDPOINT:
                Endpoint.setEnabled(true);
                onSessionChanged();
                break;
        }
    }

    /**
     * IPSEC is ready only when usesPskOrXauth returns false. SSL and unlisted types are never
     * ready, so connect always checks their credentials first.
     */
    public static boolean isReadyToStart(VpnProfile vpnProfile) {
        switch (vpnProfile.types) {
            case IPSEC:
                return !IpsecStorage.usesPskOrXauth(vpnProfile.getSharedPreferences());

            case WEBFILTER:
            case ENDPOINT:
                return true;
        }
        return false;
    }

    public void onSessionChanged() {}

    /**
     * Clears the prompt flags and certificate info, then copies the profile's current server, user
     * and password into the session.
     */
    public void loadCredentials() {
        loginRequired = false;
        userMissing = false;
        passwordMissing = false;
        certificateInfo = null;
        server = profile.getServer();
        user = profile.getUser();
        password = profile.getPassword();
    }

    /**
     * profile is assigned before reset runs, so reset's loadCredentials reads the new profile.
     * Selecting an equal profile keeps the existing login state.
     */
    public final void setProfile(final VpnProfile vpnProfile) {
        final VpnProfile oldProfile = profile;
        profile = VpnProfiles.unknownProfile;
        if (null != vpnProfile) {
            profile = vpnProfile;
            profile.reportChange();
        }
        if (!profile.equals(oldProfile)) {
            reset();
        }
    }

    public void reset() {
        loginError = null;
        loginMessageId = R.string.tunnel_login_default_message;
        loadCredentials();
        serverCertificateName = null;
        lastFragment = null;
    }

    public void onDisconnected() {
    }

    public final boolean isCurrentProfile(VpnProfile vpnProfile) {
        return profile.equals(vpnProfile);
    }

    public final void connect(VpnProfile vpnProfile) {
        setProfile(vpnProfile);
        // Hands the session's values to the profile. After a profile switch these are the new
        // profile's own values, because setProfile ran reset.
        vpnProfile.loadCredentials(server, user, password);
        String server = vpnProfile.getStoredServer();
        String user = vpnProfile.getStoredUser();
        String password = vpnProfile.getStoredPassword();
        if (isReadyToStart(vpnProfile)) {
            startProfile(vpnProfile, server, user, password);
        } else {
            // The stored values are kept in the session so the login screen can show them. A
            // missing user is reported before a missing password.
            if (vpnProfile.userWasEmpty || vpnProfile.passwordWasEmpty) {
                this.server = server;
                this.user = user;
                this.password = password;
                loginMessageId = R.string.tunnel_login_login;
                onSessionChanged();
                if (vpnProfile.userWasEmpty) {
                    Android.showMessage(R.string.session_missing_user);
                } else if (vpnProfile.passwordWasEmpty) {
                    Android.showMessage(R.string.session_missing_pass);
                }
            } else {
                // Refreshes the session fields from the profile. The tunnel still starts with the
                // stored values read above.
                loadCredentials();
                startProfile(vpnProfile, server, user, password);
            }
        }
    }

    public final void disconnect(VpnProfile vpnProfile) {
        switch (vpnProfile.types) {
            case IPSEC:
            case SSL:
            case WEBFILTER: {
                final VpnConnection connection = VpnSystem.getConnection();
                // Aborts only when the active connection belongs to this profile. onDisconnected
                // runs either way.
                if (vpnProfile.equals(connection.profile)) {
                    VpnSystem.abortConnection(connection);
                }
                onDisconnected();
            } break;

            case ENDPOINT:
                Endpoint.setEnabled(false);
                onSessionChanged();
                break;
        }
    }

    /**
     * Declared final so subclasses cannot override it. The output is Object's default.
     */
    @Override
    public final String toString() {
        return super.toString();
    }
}
