/*
 * Builds an error dialog for a failed VPN connection, showing the profile's previous title and the
 * session's certificate info. Its cancel button dismisses the dialog and disconnects the profile
 * through the connection's session. When the builder is constructed with showReconnect true, a
 * second button dismisses the dialog and starts the same connection again through
 * MainActivityController.connectVpn.
 */
package alterel.main.main;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;
import f0.utils.Strings;

import alterel.vpn.connection.VpnConnection;

final class DialogConnectionFailureBuilder extends AbstractDialogBuilder {

    /**
     * Decides whether the reconnect button is added; without it, cancel is the only button.
     */
    private final boolean showReconnect;
    final VpnConnection connection;

    public DialogConnectionFailureBuilder(VpnConnection connection, boolean showReconnect) {
        this.connection = connection;
        this.showReconnect = showReconnect;
    }

    @Override
    public Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {

        final AlertBuilder builder = new AlertBuilder(fragment, null);

        DialogInterface.OnClickListener disconnectListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first, then the profile is disconnected through the
                // session that owns this connection.
                fragment.dismissDialog();
                connection.session.disconnect(connection.profile);
            }
        };

        DialogInterface.OnClickListener reconnectListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.dismissDialog();
                MainActivityController.connectVpn(connection);
            }
        };

        // The template takes two arguments in order: the previous title, then the certificate
        // info, which goes through nullToEmpty first.
        String template = Android.context.getString(R.string.alterel_connection_error_message);

        String message = String.format(template,
                connection.profile.previousTitle,
                Strings.nullToEmpty(connection.session.certificateInfo));

        // Cancelable is turned off, which leaves the buttons as the way to close the dialog.
        builder.applyCancelable(false);
        builder.setTitle(R.string.alterel_connection_error_title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.stat_notify_error);
        builder.setNegativeButton(android.R.string.cancel, disconnectListener);

        if (showReconnect) {
            builder.setPositiveButton(R.string.tunnel_reconnect_label, reconnectListener);
        }

        return builder.create();
    }
}
