/*
 * Builds a non-cancelable start-up dialog shown while the other client package is installed
 * alongside this one. Its only button quits: it closes the fragment, then finishes the start
 * activity and ends the app, so the sequence cannot go past this step from the dialog.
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

final class DialogWhenRunningTwoFortiClientsBuilder extends AbstractDialogBuilder {

	@Override
	public final Dialog createDialog (final AbstractActivity activity, final AbstractDialogFragment fragment) {

		final AlertBuilder builder = new AlertBuilder(fragment, null);
		builder.applyCancelable(false);
		builder.setTitle(AlteRelAndroid.appName);
		builder.setMessage(R.string.splash_dont_two_forticlients);
		builder.setNegativeButton(R.string.alterel_quit_menu_item, new Dialog.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				fragment.close();
				StartActivityControllerExtra.quitApp();
			}
		});
		return builder.create();
	}
}
