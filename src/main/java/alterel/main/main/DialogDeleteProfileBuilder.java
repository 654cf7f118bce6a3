/*
 * Builds a confirmation dialog for deleting a VPN profile from a session. The cancel label sits on
 * the positive button and the delete action on the negative one. Deleting dismisses the dialog and
 * asks VpnProfileListStorage to remove the profile.
 */
package alterel.main.main;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

import alterel.app.AlteRelSession;
import alterel.main.statemachine.UiEvents;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileListStorage;

public final class DialogDeleteProfileBuilder extends AbstractDialogBuilder {

    final VpnProfile profile;
    final AlteRelSession session;

    public DialogDeleteProfileBuilder(AlteRelSession session, VpnProfile profile) {
        this.session = session;
        this.profile = profile;
    }

    @Override
    public Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {

        final AlertBuilder builder = new AlertBuilder(fragment, null);

        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.dismissDialog();
                // HELLO is dispatched to the session only when deleteProfile returns true; on
                // failure the dialog just closes with no event.
                if (VpnProfileListStorage.deleteProfile(session, profile)) {
                    UiEvents.HELLO.dispatch(session);
                }
            }
        };

        builder.setTitle(R.string.delete_vpn_confirmation_title);
        builder.setMessage(R.string.delete_vpn_confirmation_message);
        builder.setPositiveButton(android.R.string.cancel, builder.getCancelListener());
        builder.setNegativeButton(R.string.alterel_delete_yes_label, deleteListener);

        return builder.create();

    }
}
