package alterel.start;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

import alterel.app.AlteRelAndroid;

/**
 * A choice that cannot be cancelled. The two listeners differ only in the boolean they pass to
 * onWebFilterSetup, so swapping the buttons swaps what the controller receives.
 */
final class DialogSetupWebFilterBuilder extends AbstractDialogBuilder {
	@Override
	public final Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
		AlertBuilder alertBuilder = new AlertBuilder(fragment, null);
		final DialogInterface.OnClickListener yesClickListener;
		final DialogInterface.OnClickListener notNowClickListener;


		AlertBuilder builder = alertBuilder;
		final boolean cancelable = false;
		yesClickListener = new DialogSetupWebFilterBuilder$1(this, fragment);
		notNowClickListener = new DialogSetupWebFilterBuilder$2(this, fragment);
		final String title = AlteRelAndroid.appName;
		int positiveLabel = R.string.splash_yes_enable_label;
		int negativeLabel = R.string.splash_not_now_label;
		builder.applyCancelable(cancelable);
		builder.setTitle(title);
		builder.setMessage(R.string.splash_setup_webfilter_message);
		builder.setPositiveButton(positiveLabel, yesClickListener);
		builder.setNegativeButton(negativeLabel, notNowClickListener);
		return alertBuilder.create();
	}
}
