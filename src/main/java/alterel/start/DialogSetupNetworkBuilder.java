/*
 * Builds a dialog offering to turn on networking. Yes closes the fragment, calls
 * Networks.enableWifi and then onNetworkSetupDone. The later button closes the fragment and calls
 * onNetworkSetupDone without enabling anything. Either button moves the start controller on.
 */
package alterel.start;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.net.Networks;

final class DialogSetupNetworkBuilder extends AbstractDialogBuilder {

	DialogSetupNetworkBuilder() {}

	@Override
	public final Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
		AlertBuilder builder = new AlertBuilder(fragment, null);
		builder.setTitle(R.string.enable_network_title);
		builder.setMessage(R.string.enable_network_detail);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.close();
				// Wi-Fi is requested before the controller continues, so its next step runs after
				// the request has been made.
				Networks.enableWifi();
				StartActivity.instance.getController().onNetworkSetupDone();
			}
		});
		builder.setNegativeButton(R.string.enable_network_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.close();
				StartActivity.instance.getController().onNetworkSetupDone();
			}
		});
		return builder.create();
	}
}
