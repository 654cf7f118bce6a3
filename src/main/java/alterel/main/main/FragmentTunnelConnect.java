/*
 * Shows the current session profile's title with connect and settings buttons. startConnect sends
 * the profile to the credentials flow when a network is available, and otherwise opens a dialog
 * built with that profile. onCreateView may also start a connection by itself, once, when the main
 * session requires a login and its userMissing flag is not yet set.
 */
package alterel.main.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;
import f0.android.Android;

import alterel.app.AlteRelAndroid;
import alterel.vpn.VpnSystem;
import alterel.vpn.profile.VpnProfile;

public final class FragmentTunnelConnect extends AbstractFragment {

    VpnProfile profile;
    private TextView userLabel;

    /**
     * Does nothing when there is no profile. Network availability is checked again at each call
     * rather than reusing the value read at view creation.
     */
    final void startConnect() {
        if (profile != null) {
            if (VpnSystem.isNetworkAvailable()) {
                DialogLoginCredentialsBuilder.connectProfile(profile);
            } else {
                MainActivity.instance.openDialog(new DialogLoginEnableWiFiBuilder(profile));
            }
        }
    }
    private final View.OnClickListener connectClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            startConnect();
        }
    };
    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (profile != null) {
                // A read-only profile gets a notice, but the editor is opened in either case.
                if (!profile.isEditable()) {
                    String msg = Android.resources.getString(R.string.connect_tun_read_only);
                    Android.showText(msg);
                }
                AlteRelAndroid.mainSession.editProfile(profile);
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        profile = AlteRelAndroid.mainSession.getProfile();
        // Network availability is sampled once when the view is built. If it is absent, the
        // connect button is hidden and this class never shows it again.
        boolean isNetworkAvailable = VpnSystem.isNetworkAvailable();

        View v = inflater.inflate(R.layout.frag_tunnel_connect, container, false);

        userLabel = (TextView) v.findViewById(R.id.tunnel_reconntect_user_label);

        String label = profile.title;
        // A null or empty title falls back to a generic label from the resources.
        if (TextUtils.isEmpty(label)) {
            label = Android.resources.getString(R.string.tunnel_this_vpn);
        }
        userLabel.setText(label);
        userLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);

        View connectButton = v.findViewById(R.id.tunnel_reconnect_connect_button);
        View settingsButton = v.findViewById(R.id.tunnel_reconnect_setting_button);

        if (isNetworkAvailable) {
            connectButton.setOnClickListener(connectClickListener);
        } else {
            connectButton.setVisibility(View.GONE);
        }
        settingsButton.setOnClickListener(settingsClickListener);

        // userMissing is set before calling startConnect, so later view creations do not repeat
        // the automatic connect while the flag stays true.
        if (AlteRelAndroid.mainSession.loginRequired && !AlteRelAndroid.mainSession.userMissing) {
            AlteRelAndroid.mainSession.userMissing = true;
            startConnect();
        }
        return v;
    }
}
