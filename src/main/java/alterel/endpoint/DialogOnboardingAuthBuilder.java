/*
 * Builds the credentials dialog for the onboarding sign-in from an inflated layout. The typed
 * values reach the native endpoint call only when OK is pressed.
 */
package alterel.endpoint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;
import f0.utils.Strings;

import alterel.app.NativeEndpoint;

/**
 * The server at hostName:port asks to sign in before it registers this device (auth types 1 and 2).
 * OK sends the user name and password to it, and its answer comes back as any registration answer;
 * Cancel ends the request. Both buttons end by finishing the request for requestId.
 */
final class DialogOnboardingAuthBuilder extends AbstractDialogBuilder {
	/**
	 * Identifies the pending confirmation request that either button finishes; it is passed back
	 * to finishRequest unchanged.
	 */
	private final int requestId;
	private final int authType;
	private final String hostName;
	private final String port;

	DialogOnboardingAuthBuilder(int requestId, int authType, String hostName, String port) {
		this.requestId = requestId;
		this.authType = authType;
		this.hostName = hostName;
		this.port = port;
	}

	@Override
	public final Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {
		final View form = Android.inflater.inflate(R.layout.dlg_login_credentials, null);
		final EditText usernameField = (EditText) form.findViewById(R.id.username_value);
		final EditText passwordField = (EditText) form.findViewById(R.id.password_value);
		// Masks the password as it is typed, whatever input type the layout gives the field.
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

		final AlertBuilder ab = new AlertBuilder(fragment, null);
		// Cancelling is turned off here, so the two buttons below are the paths that finish the
		// request.
		ab.applyCancelable(false);
		ab.setTitle(R.string.endpoint_onboarding_reauth_notification_title);
		ab.setMessage(R.string.tunnel_login_login);
		ab.setView(form);
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				fragment.close();
				// The fields are read at click time, so their current text is sent. The request is
				// finished right after sending, without waiting for the server's answer.
				NativeEndpoint.sendOnboardingAuth(Strings.nullToEmpty(hostName), Strings.nullToEmpty(port), authType,
						usernameField.getText().toString(), passwordField.getText().toString());
				EndpointConfirmationActivity.CONTROLLER.finishRequest(requestId);
			}
		});
		ab.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				fragment.close();
				// Cancel sends nothing to the server and only finishes the same request as OK.
				EndpointConfirmationActivity.CONTROLLER.finishRequest(requestId);
			}
		});
		// Focus goes to the user name field.
		fragment.focusInput(usernameField);
		return ab.create();
	}
}
