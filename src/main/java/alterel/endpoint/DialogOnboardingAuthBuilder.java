package alterel.endpoint;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

/**
 * The server asks for onboarding authentication (types 1 and 2). This program has no way to send
 * those credentials, so the dialog only tells the user and ends the request.
 */
final class DialogOnboardingAuthBuilder extends AbstractDialogBuilder {
	private final int requestId;

	DialogOnboardingAuthBuilder(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public final Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {
		final AlertBuilder ab = new AlertBuilder(fragment, null);
		ab.applyCancelable(false);
		ab.setTitle(R.string.endpoint_onboarding_reauth_notification_title);
		ab.setMessage(R.string.endpoint_error_onboarding_reauth_required);
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				fragment.close();
				EndpointConfirmationActivity.CONTROLLER.finishRequest(requestId);
			}
		});
		return ab.create();
	}
}
