/*
 * Builds the start-up dialog for an unsupported Android version, letting the user continue or
 * quit. It returns null when the OS is supported, so no dialog appears. Continue closes the
 * fragment and reports the check to the start controller, whose step sequence then advances. Quit
 * closes the fragment, finishes the start activity and ends the app.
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

final class DialogWhenRunningBadAndroidBuilder extends AbstractDialogBuilder {

	@Override
	public final Dialog createDialog (final AbstractActivity activity, final AbstractDialogFragment fragment) {
		Dialog dialog = null;

		if (!AlteRelAndroid.isOsSupported) {

			final AlertBuilder builder = new AlertBuilder(fragment, null);
			builder.applyCancelable(false);
			builder.setTitle(AlteRelAndroid.appName);
			builder.setMessage(R.string.splash_dont_android_4_4);
			builder.setPositiveButton(R.string.splash_continue_label, new Dialog.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					fragment.close();
					StartActivity.controller.getControllerExtra().onBadAndroidChecked();
				}
			});
			builder.setNegativeButton(R.string.alterel_quit_menu_item, new Dialog.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					fragment.close();
					StartActivityControllerExtra.quitApp();
				}
			});
			dialog = builder.create();
		}

		return dialog;
	}
}
