package alterel.start;

import android.content.DialogInterface;

import f0.android.AbstractDialogFragment;
import f0.net.Networks;

class DialogSetupNetworkBuilder$1 implements DialogInterface.OnClickListener {
	private AbstractDialogFragment fragment;

	DialogSetupNetworkBuilder$1(DialogSetupNetworkBuilder builder, AbstractDialogFragment abstractDialogFragment) {
		this.fragment = abstractDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.close();
		// Wi-Fi is enabled before reporting done. The controller continues the same way after
		// either button.
		Networks.enableWifi();
		StartActivity.instance.getController().onNetworkSetupDone();
	}

}
