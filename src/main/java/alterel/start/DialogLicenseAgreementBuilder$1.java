package alterel.start;

import android.content.DialogInterface;

import f0.android.AbstractDialogFragment;

class DialogLicenseAgreementBuilder$1 implements DialogInterface.OnClickListener {
	private AbstractDialogFragment fragment;

	DialogLicenseAgreementBuilder$1(DialogLicenseAgreementBuilder builder, AbstractDialogFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Closes the dialog before reporting agreement to the start controller.
		this.fragment.close();
		StartActivity.instance.getController().onLegalAgreed();
	}
}
