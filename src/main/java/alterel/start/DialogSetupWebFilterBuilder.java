/*
 * Builds a non-cancelable dialog, titled with the app name, that asks whether to enable the web
 * filter. Both buttons close the fragment, then call onWebFilterSetup on the start activity's
 * controller. The boolean argument is the only difference between the two buttons.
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

final class DialogSetupWebFilterBuilder extends AbstractDialogBuilder {
	@Override
	public final Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
		AlertBuilder builder = new AlertBuilder(fragment, null);
		final DialogInterface.OnClickListener yesClickListener;
		final DialogInterface.OnClickListener notNowClickListener;


		yesClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.close();
				StartActivity startActivity = StartActivity.instance;
				// The yes button passes false.
				startActivity.getController().onWebFilterSetup(false);
			}
		};
		notNowClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.close();
				StartActivity startActivity = StartActivity.instance;
				// The not-now button passes true; this is the only path that sends true.
				startActivity.getController().onWebFilterSetup(true);
			}
		};
		final String title = AlteRelAndroid.appName;
		int positiveLabel = R.string.splash_yes_enable_label;
		int negativeLabel = R.string.splash_not_now_label;
		builder.applyCancelable(false);
		builder.setTitle(title);
		builder.setMessage(R.string.splash_setup_webfilter_message);
		builder.setPositiveButton(positiveLabel, yesClickListener);
		builder.setNegativeButton(negativeLabel, notNowClickListener);
		return builder.create();
	}
}
