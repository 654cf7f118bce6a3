package alterel.start;

import android.content.DialogInterface;

import f0.android.AbstractDialogFragment;

class DialogSetupWebFilterBuilder$2 implements DialogInterface.OnClickListener {
	private AbstractDialogFragment fragment;

	DialogSetupWebFilterBuilder$2(DialogSetupWebFilterBuilder builder, AbstractDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.close();
		StartActivity startActivity = StartActivity.instance;
		// The "not now" button reports true, always the opposite of the positive button's flag.
		startActivity.getController().onWebFilterSetup(true);
	}
}
