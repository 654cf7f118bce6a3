/*
 * Builds the non-cancelable license dialog from an inflated layout with scrollable agreement text.
 * The title is the app name joined to a header, and the dialog has agree and decline buttons.
 * Agreeing closes the fragment and then calls onLegalAgreed on the start activity's controller.
 * Declining calls StartActivityControllerExtra.quitApp without closing the fragment first.
 */
package alterel.start;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;

import alterel.app.AlteRelAndroid;

final class DialogLicenseAgreementBuilder extends AbstractDialogBuilder {
	DialogLicenseAgreementBuilder() {
	}

	@SuppressLint("InflateParams")
	@Override
	public final Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
		AlertBuilder alertBuilder = new AlertBuilder(fragment, null);
		DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				fragment.close();
				StartActivity.instance.getController().onLegalAgreed();
			}
		};
		DialogInterface.OnClickListener declineListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StartActivityControllerExtra.quitApp();
			}
		};

		// Inflated with no parent because setView below places it in the dialog; the matching lint
		// warning is suppressed on the method.
		View inflatedView = Android.inflater.inflate(R.layout.dlg_splash_license_agreement, null);

		TextView agreementTextView = (TextView) inflatedView.findViewById(R.id.splash_legal_agreement_text);

		// Lets long agreement text scroll inside its own TextView.
		agreementTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

		alertBuilder.applyCancelable(false);

		String header = Android.resources.getString(R.string.splash_legal_agreement_header);
		// Example: app name "App" and header "License" give the title "App: License".
		alertBuilder.setTitle(String.format("%s: %s", new Object[] {
			AlteRelAndroid.appName,
			header
		}));
		alertBuilder.setView(inflatedView);

		alertBuilder.setPositiveButton(R.string.splash_legal_agreement_button, agreeListener);
		alertBuilder.setNegativeButton(R.string.splash_legal_decline_button, declineListener);

		Dialog alertDialog = alertBuilder.create();
		return alertDialog;
	}
}
