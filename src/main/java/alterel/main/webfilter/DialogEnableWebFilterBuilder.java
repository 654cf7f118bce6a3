/*
 * Builds the confirmation dialog shown when the user switches the web filter on. Its title comes
 * from the web filter profile and its message explains the filter. Both buttons close the dialog
 * first. OK then clears the user's disabled flag, and the negative button sets that flag. So the
 * choice made here, not the switch that opened the dialog, decides whether the filter ends up
 * disabled.
 */
package alterel.main.webfilter;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

import alterel.webfilter.WebFilter;
import alterel.webfilter.WebFilterProfile;

final class DialogEnableWebFilterBuilder extends AbstractDialogBuilder {
	
	@Override
	public final Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {
		AlertBuilder builder = new AlertBuilder(fragment, null);
		builder.setTitle(WebFilterProfile.TITLE);
		builder.setMessage(R.string.splash_explain_webfilter_message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				fragment.close();
				WebFilter.setDisabledByUser(false);
			}
		});
		builder.setNegativeButton(R.string.splash_disable_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                fragment.close();
				WebFilter.setDisabledByUser(true);
			}
		});
		return builder.create();
	}
}
