/*
 * Builds the non-cancelable endpoint registration dialog, with a registration key field when
 * requested. Register, or Enter in that field, goes through submit, which reads the key, calls
 * NativeEndpoint.registerServer and finishes the request. Cancel calls Endpoint.cancel instead.
 * The key field is rebuilt each time createDialog runs, so submit reads whichever field the latest
 * build made.
 */
package alterel.endpoint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;
import f0.utils.Strings;

import alterel.app.AlteRelAndroid;
import alterel.app.NativeEndpoint;

/**
 * Asks the user to confirm registering with an endpoint server, optionally collecting a
 * registration key. Both buttons end by finishing the request for requestId.
 */
final class DialogEndpointConfirmationBuilder extends AbstractDialogBuilder {
	private final String message;
	private final boolean showRegistrationKey;

	/**
	 * Kept so the callbacks finish the request they belong to, and finishRequest ignores an id
	 * that is no longer current.
	 */
	final int requestId;
	final String hostName;
	final String port;

	private EditText registrationKeyInput;

	public DialogEndpointConfirmationBuilder(int requestId, String hostName, String port, String message,
			boolean showRegistrationKey) {
		this.requestId = requestId;
		this.hostName = hostName;
		this.port = port;

		this.message = message;
		this.showRegistrationKey = showRegistrationKey;
	}

	final void submit(final AbstractDialogFragment fragment) {
		fragment.close();

		// Null when the dialog has no key field; nullToEmpty below turns it, and a null host or
		// port, into empty strings for the native call.
		final String registrationKey = (this.registrationKeyInput != null)
				? registrationKeyInput.getText().toString()
				: null;

		NativeEndpoint.registerServer(Strings.nullToEmpty(hostName), Strings.nullToEmpty(port),
				Strings.nullToEmpty(registrationKey));
		EndpointConfirmationActivity.CONTROLLER.finishRequest(requestId);
	}

	@Override
	public final Dialog createDialog(final AbstractActivity activity,
			final AbstractDialogFragment fragment) {
		final AlertBuilder ab = new AlertBuilder(fragment, null);
		// Reset first so that a rebuilt dialog without the key field does not keep a field from an
		// earlier build.
		this.registrationKeyInput = null;

		if (this.showRegistrationKey) {
			final View customRegistrationLayout = Android.inflater.inflate(R.layout.itm_confirm_registration, null);
			this.registrationKeyInput = (EditText) customRegistrationLayout.findViewById(R.id.registration_key);

			this.registrationKeyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			this.registrationKeyInput.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(android.view.View view, int keyCode, android.view.KeyEvent event) {
					// Acting only on ACTION_DOWN makes one Enter press submit once rather than on
					// both its down and up events.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return false;
					} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
						submit(fragment);
						return true;
					}

					return false;
				}
			});

			ab.setView(customRegistrationLayout);
		}

		// Not cancelable, so the dialog is left only through Register or Cancel, and each of them
		// finishes the request.
		ab.applyCancelable(false);

		final String endpointPromptLabel = Android.resources.getString(R.string.endpoint_prompt_label);

		ab.setTitle(String.format(
				"%s: %s",
				AlteRelAndroid.appName,
				endpointPromptLabel));

		ab.setMessage(message);
		ab.setPositiveButton(R.string.endpoint_register_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				submit(fragment);
			}
		});
		ab.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				fragment.close();
				Endpoint.cancel(
						Strings.nullToEmpty(hostName),
						Strings.nullToEmpty(port));

				EndpointConfirmationActivity.CONTROLLER.finishRequest(requestId);
			}
		});

		// The fragment is asked to focus the key field only when one was created.
		if (this.registrationKeyInput != null) {
			fragment.focusInput(this.registrationKeyInput);
		}

		return ab.create();
	}
}
