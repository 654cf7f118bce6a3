package alterel.start;

import android.app.Dialog;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

final class DialogSetupNetworkBuilder extends AbstractDialogBuilder {

	DialogSetupNetworkBuilder() {}

	/**
	 * Unlike the other start dialogs, cancelling is not disabled here. Both buttons close the
	 * dialog and call onNetworkSetupDone.
	 */
	@Override
	public final Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
		AlertBuilder alertBuilder = new AlertBuilder(fragment, null);
		AlertBuilder builder = alertBuilder;
		builder.setTitle(R.string.enable_network_title);
		builder.setMessage(R.string.enable_network_detail);
		builder.setPositiveButton(android.R.string.yes, new DialogSetupNetworkBuilder$1(this, fragment));
		builder.setNegativeButton(R.string.enable_network_later, new DialogSetupNetworkBuilder$2(this, fragment));
		Dialog alertDialog = builder.create();
		return alertDialog;
	}
}
