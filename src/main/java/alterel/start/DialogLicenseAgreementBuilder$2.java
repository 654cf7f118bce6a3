package alterel.start;

import android.content.DialogInterface;

class DialogLicenseAgreementBuilder$2 implements DialogInterface.OnClickListener {
	DialogLicenseAgreementBuilder$2(DialogLicenseAgreementBuilder builder) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Declining ends the app through StartActivityControllerExtra.quitApp.
		StartActivity startActivity = StartActivity.instance;
		startActivity.getController();
		StartActivityControllerExtra.quitApp();
	}
}
