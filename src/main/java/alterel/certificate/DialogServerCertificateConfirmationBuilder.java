/*
 * Builds a dialog asking whether to accept the server certificate. Yes sends
 * ACCEPT_SERVER_CERTIFICATE to the connection. Deny fires a DISCONNECT event. The add-certificate
 * button requests action 102 from MainActivity and then disconnects. Every button closes the
 * fragment and clears ServerCertificateConfirmationActivity's controller.
 */
package alterel.certificate;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

import alterel.main.main.MainActivity;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnInputStatuses;
import alterel.vpn.statemachine.VpnEvents;

final class DialogServerCertificateConfirmationBuilder extends
        AbstractDialogBuilder {
    /**
     * Captured when the builder is created, so the buttons act on that connection even if
     * VpnSystem's connection changes later.
     */
    final VpnConnection connection = VpnSystem.getConnection();

    /**
     * Shared by the deny and add-certificate buttons. The dialog is closed before the disconnect
     * event, and the controller is cleared last.
     */
    final void disconnectFromDialog(AbstractDialogFragment fragment) {
        fragment.close();
        connection.handleEvent(VpnEvents.DISCONNECT);
        ServerCertificateConfirmationActivity.controller.clear();
    }

    @Override
    public final Dialog createDialog(AbstractActivity activity,
                                     AbstractDialogFragment fragment) {
        final AlertBuilder builder = new AlertBuilder(fragment, null); {
            // Cancelling is disabled, so the user must pick one of the three buttons.
            builder.applyCancelable(false);
            builder.setTitle(R.string.servercert_accept_confirmation_title);
            builder.setMessage(R.string.servercert_accept_confirmation_message);
            builder.setPositiveButton(R.string.servercert_accept_yes_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragment.close();
                    connection.sendInputStatus(VpnInputStatuses.ACCEPT_SERVER_CERTIFICATE);
                    ServerCertificateConfirmationActivity.controller.clear();
                }
            });
            builder.setNegativeButton(R.string.servercert_deny_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    disconnectFromDialog(fragment);
                }
            });
            builder.setNeutralButton(R.string.servercert_add_cert_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // The action is requested before disconnecting, so MainActivity receives it
                    // while the dialog is still being handled.
                    MainActivity.controller.requestAction(102);
                    disconnectFromDialog(fragment);
                }
            });
        }
        return builder.create();
    }
}
