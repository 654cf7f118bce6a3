/*
 * Builds a non-cancelable welcome dialog that introduces the web filter. Its title is the welcome
 * format string filled with the app name. OK closes the fragment, then calls onWebFilterIntroduced
 * on the start activity's controller.
 */
package alterel.start;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;

import alterel.app.AlteRelAndroid;

final class DialogIntroduceWebFilterBuilder extends AbstractDialogBuilder {
	@Override
	public final Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
		AlertBuilder builder = new AlertBuilder(fragment, null);
		builder.applyCancelable(false);
		// String.format fills the resource's placeholder with appName.
		builder.setTitle(String.format(Android.resources.getString(R.string.splash_welcome_title), new Object[] {
			AlteRelAndroid.appName
		}));
		builder.setMessage(R.string.splash_introduce_webfilter_message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int id) {
				fragment.close();
				StartActivity.instance.getController().onWebFilterIntroduced();
			}
		});
		return builder.create();
	}
}
