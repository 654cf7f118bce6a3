/*
 * Builds the token dialog in code: a vertical layout with a code field filled from the given text,
 * plus a PIN field and a third button only when OtpQuery reports the token app available. Each
 * button closes the fragment before acting. OK and cancel also clear the controller, while the
 * pick button starts PerformLoadTokenNames instead.
 */
package alterel.fortitoken;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.statemachine.VpnEvents;

/**
 * Token code entry. OK sends the code, cancel disconnects; when the token app is there, its PIN
 * can be given to pick a token from it.
 */
final class DialogInputTokenBuilder extends AbstractDialogTokenBuilder {
	private final String text;

	DialogInputTokenBuilder(VpnConnection vpnConnection, String text) {
		super(vpnConnection);
		this.text = text;
	}

	@Override
	public final Dialog createDialog(AbstractActivity activity, final AbstractDialogFragment fragment) {
		final LinearLayout contents = new LinearLayout(activity);
		contents.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(activity);
		code.setHint(R.string.inputtoken_code_hint);
		code.setText(text);
		contents.addView(code);
		final EditText pin = new EditText(activity);
		pin.setHint(R.string.inputtoken_pin_hint);
		// Numeric password input hides the PIN digits and brings up a number keypad.
		pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Starts with the PIN kept in FortiToken.pin from an earlier pick, so it need not be typed
		// again.
		pin.setText(FortiToken.pin.value);

		final AlertBuilder builder = new AlertBuilder(fragment, null);
		builder.applyCancelable(false);
		builder.setTitle(R.string.notification_input_token_needed_title);
		builder.setView(contents);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.close();
				// Sends whatever is in the code field, even an empty string; no check is made
				// here.
				vpnConnection.sendToken(code.getText().toString());
				InputTokenActivity.controller.clear();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.close();
				// Cancelling ends the connection attempt through the DISCONNECT event rather than
				// leaving it waiting for a code.
				vpnConnection.handleEvent(VpnEvents.DISCONNECT);
				InputTokenActivity.controller.clear();
			}
		});
		if (OtpQuery.isAvailable()) {
			// The PIN field is created in every case but added to the layout only here, so without
			// the token app it is never shown.
			contents.addView(pin);
			builder.setNeutralButton(R.string.inputtoken_choose_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fragment.close();
					// Stores the typed PIN before loading token names, so the query uses it and
					// the next dialog shows it again.
					FortiToken.pin.value = pin.getText().toString();
					PerformLoadTokenNames.start(vpnConnection);
				}
			});
		}
		return builder.create();
	}
}
