package alterel.start;

import android.content.DialogInterface;

import f0.android.AbstractDialogFragment;

class DialogSetupWebFilterBuilder$1 implements DialogInterface.OnClickListener {

	private AbstractDialogFragment fragment;

	DialogSetupWebFilterBuilder$1(DialogSetupWebFilterBuilder builder, AbstractDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.close();
		StartActivity startActivity = StartActivity.instance;
		// The "yes, enable" button reports false; what the flag means is decided by
		// onWebFilterSetup.
		startActivity.getController().onWebFilterSetup(false);
	}
}
