package alterel.start;

import android.content.DialogInterface;

import f0.android.AbstractDialogFragment;

class DialogSetupNetworkBuilder$2 implements DialogInterface.OnClickListener {

	private AbstractDialogFragment fragment;

	DialogSetupNetworkBuilder$2(DialogSetupNetworkBuilder builder, AbstractDialogFragment abstractDialogFragment) {
		this.fragment = abstractDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Skips enabling Wi-Fi but still reports onNetworkSetupDone, like the positive button.
		fragment.close();
		StartActivity.instance.getController().onNetworkSetupDone();
	}

}
