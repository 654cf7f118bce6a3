/*
 * Builds a cancelable dialog that shows a challenge message above a text field, answering the VPN
 * connection's challenge. OK sends the typed text as the challenge reply, and Cancel sends a
 * DISCONNECT event instead. Either button closes the fragment first and then clears the
 * ChallengeInputActivity controller.
 */
package alterel.challenge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;

import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.statemachine.VpnEvents;

public class DialogChallengeInputBuilder extends AbstractDialogBuilder {
	/**
	 * Read once when the builder is created, so both buttons act on the connection that was
	 * current then.
	 */
	final VpnConnection vpnConnection = VpnSystem.getConnection();
	private String message;

	public DialogChallengeInputBuilder(final String message) {
		this.message = message;
	}

	@Override
	public final Dialog createDialog(final AbstractActivity activity,
			final AbstractDialogFragment fragment) {
		final View contents = Android.inflater.inflate(R.layout.dlg_challenge_input,
				null);
		((TextView) contents.findViewById(R.id.msgLabel)).setText(message);
		final EditText text = (EditText) contents
				.findViewById(R.id.inputText);
		final AlertBuilder ab = new AlertBuilder(fragment, null);

		ab.applyCancelable(true);
		ab.setView(contents);
		ab.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before replying, and the text is read from the
						// field captured when this dialog was built.
						fragment.close();
						vpnConnection.sendChallengeReply(
								text.getText().toString());
						ChallengeInputActivity.controller.clear();
					}
				});

		ab.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fragment.close();
						// Cancelling ends the connection rather than sending an empty reply.
						vpnConnection.handleEvent(VpnEvents.DISCONNECT);
						ChallengeInputActivity.controller.clear();
					}
				});
		return ab.create();
	}
}
