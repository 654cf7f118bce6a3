/*
 * Builds a non-cancelable dialog, titled with the app name, that explains the web filter. Its
 * single OK button closes the dialog fragment and then calls onWebFilterExplained on the start
 * activity's controller. That button is the only way to leave the dialog.
 */
package alterel.start;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

import alterel.app.AlteRelAndroid;

final class DialogExplainWebFilterBuilder extends AbstractDialogBuilder {
	@Override
	public final Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
		AlertBuilder builder = new AlertBuilder(fragment, null);

		builder.applyCancelable(false);
		builder.setTitle(AlteRelAndroid.appName);
		builder.setMessage(R.string.splash_explain_webfilter_message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int id) {
				fragment.close();
				StartActivity.instance.getController().onWebFilterExplained();
			}
		});
		return builder.create();
	}
}
