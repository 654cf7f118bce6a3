/*
 * Shows the details of the active VPN connection (the profile's title, elapsed time, byte counts,
 * and local and remote addresses) and offers a disconnect button. onCreateView binds and hides the
 * detail labels, fills them once from VpnSystem.getConnection(), and only then sets ready.
 * onConnectionChanged, called as a VpnStatusListener, refreshes the view only after that flag is
 * set. A label is revealed only when its value is present, and nothing is ever cleared, so a field
 * keeps its last text when a later update lacks it. The profile field is shared with the
 * disconnect handler, which uses it to choose what to disconnect.
 */
package alterel.main.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;

import alterel.app.AlteRelAndroid;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.connection.VpnStatusListener;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.status.VpnSessionStatus;

import java.net.InetAddress;
import java.text.NumberFormat;

public final class FragmentTunnelConnectedStatus extends AbstractFragment implements VpnStatusListener {
    /**
     * Last profile passed to showProfile, even a null one; the disconnect click handler reads it
     * and does nothing while it is null.
     */
    VpnProfile profile;
    private TextView titleLabel;
    private TextView durationTitleLabel;
    private TextView durationLabel;
    private TextView bytesSentLabel;
    private TextView bytesSent;
    private TextView bytesReceivedLabel;
    private TextView bytesReceived;
    private TextView localLabel;
    private TextView localAddress;
    private TextView remoteLabel;
    private TextView remoteAddress;
    /**
     * Stays false until onCreateView has bound every TextView, so an early onConnectionChanged
     * cannot dereference null fields.
     */
    private boolean ready;

    /**
     * A null status is ignored; each block only reveals a title label and sets text, so a value
     * missing from this update leaves the previous text in place.
     */
    private void showSessionStatus(final VpnSessionStatus status) {
        if (status == null) {
            return;
        }

        final String elapsedTimeText = status.getElapsedTimeText();
        if (!TextUtils.isEmpty(elapsedTimeText)) {
            durationTitleLabel.setVisibility(View.VISIBLE);
            durationLabel.setText(elapsedTimeText);
        }

        final long sentBytes = status.sentBytes;
        final long receivedBytes = status.receivedBytes;
        // Both counts must be positive: 1200 sent with 0 received leaves both rows hidden. The
        // integer NumberFormat groups digits for the default locale, e.g. 1234567 becomes
        // "1,234,567" in English.
        if (0L < sentBytes && 0L < receivedBytes) {
            final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            bytesSentLabel.setVisibility(View.VISIBLE);
            bytesReceivedLabel.setVisibility(View.VISIBLE);
            bytesSent.setText(numberFormat.format(sentBytes));
            bytesReceived.setText(numberFormat.format(receivedBytes));
        }

        final InetAddress localAddr = status.localAddress;
        if (localAddr != null) {
            localLabel.setVisibility(View.VISIBLE);
            localAddress.setText(localAddr.getHostAddress());
        }

        final InetAddress remoteAddr = status.remoteAddress;
        if (remoteAddr != null) {
            remoteLabel.setVisibility(View.VISIBLE);
            remoteAddress.setText(remoteAddr.getHostAddress());
        }
    }

    /**
     * Title falls back from title to name to empty text; a null profile leaves the label unchanged
     * but still clears the stored profile.
     */
    private void showProfile(VpnProfile profile) {
        this.profile = profile;
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.title)) {
                titleLabel.setText(profile.title);
            }
            else if (!TextUtils.isEmpty(profile.name)) {
                titleLabel.setText(profile.name);
            }
            else {
                titleLabel.setText((CharSequence) null);
            }
        }
    }

    @Override
    public final void onConnectionChanged(final VpnConnection connection) {
        if (this.ready) {
            // The title is redrawn only when equals reports a different profile; session figures
            // are refreshed on every change.
            if (this.profile == null || !this.profile.equals(connection.profile)) {
                showProfile(connection.profile);
            }
            // The VpnConnection is passed as the session status, so each change re-renders time,
            // bytes and addresses.
            this.showSessionStatus(connection);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The current connection is read first and must exist, since its profile and status fill
        // the view before ready is set.
        final VpnConnection connection = VpnSystem.getConnection();
        VpnSystem.isNetworkAvailable();
        final View view = inflater.inflate(R.layout.frag_tunnel_connected_status, container, false);

        view.findViewById(R.id.tunnel_connected_disconnect_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (FragmentTunnelConnectedStatus.this.profile != null) {
                    AlteRelAndroid.mainSession.disconnect(FragmentTunnelConnectedStatus.this.profile);
                }
            }
        });

        Drawable drawable = view.findViewById(R.id.tunnel_connected_setting_button).getBackground();
        // Alpha 80 of 255 draws the settings button background at about 31% opacity.
        drawable.setAlpha(80);
        titleLabel = (TextView) view.findViewById(R.id.tunnel_conntected_status_vpn_label);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0F);
        durationTitleLabel = (TextView) view.findViewById(R.id.tunnel_connected_duration_title_label);
        durationLabel = (TextView) view.findViewById(R.id.tunnel_connected_duration_label);
        // Title labels start GONE; showSessionStatus reveals each one once its value arrives.
        durationTitleLabel.setVisibility(View.GONE);
        bytesSentLabel = (TextView) view.findViewById(R.id.status_bytes_sent_label);
        bytesSent = (TextView) view.findViewById(R.id.status_bytes_sent);
        bytesSentLabel.setVisibility(View.GONE);
        bytesReceivedLabel = (TextView) view.findViewById(R.id.status_bytes_received_label);
        bytesReceived = (TextView) view.findViewById(R.id.status_bytes_received);
        bytesReceivedLabel.setVisibility(View.GONE);
        localLabel = (TextView) view.findViewById(R.id.status_local_label);
        localAddress = (TextView) view.findViewById(R.id.status_local);
        localLabel.setVisibility(View.GONE);
        remoteLabel = (TextView) view.findViewById(R.id.status_remote_label);
        remoteAddress = (TextView) view.findViewById(R.id.status_remote);
        remoteLabel.setVisibility(View.GONE);
        showProfile(connection.profile);
        showSessionStatus(connection);
        // Set last so updates cannot reach the labels before they are all bound.
        ready = true;
        return view;
    }
}
