/*
 * Builds a single-choice dialog listing the names of the tokens in an already loaded OtpQuery.
 * Picking a row closes the dialog and starts a background lookup of that token's code with the
 * shared PIN. Cancel closes it and returns to plain token input.
 */
package alterel.fortitoken;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;

import alterel.vpn.connection.VpnConnection;

final class DialogPickTokenBuilder extends AbstractDialogTokenBuilder {
	final OtpQuery query;
	
	public DialogPickTokenBuilder(VpnConnection vpnConnection, OtpQuery query) {
		super(vpnConnection);
		this.query = query;
	}

	@Override
	public final Dialog createDialog(AbstractActivity activity, final AbstractDialogFragment fragment) {
		final AlertBuilder builder = new AlertBuilder(fragment, null);
		builder.applyCancelable(false);
		builder.setTitle(R.string.inputtoken_choose_label);
		
		// Tokens
		final CharSequence[] tokenArray = new CharSequence[query.tokens.size()];
		// The array keeps the order of query.tokens, so the index "which" given to the click
		// listener maps back to the same OtpToken; for example, picking the third row reads
		// query.tokens.get(2).
		for (int i = 0, n = query.tokens.size(); i < n; i++) {
			final OtpToken token = query.tokens.get(i);
			tokenArray[i] = token.name;
		}

		final class PickTokenOnClickListener implements DialogInterface.OnClickListener {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				fragment.close();
				PerformPickTokenCode.start(FortiToken.pin, query.tokens.get(which), vpnConnection);
			}
		}
		// -1 means no row starts checked, so the first tap on any row fires the listener.
		builder.setSingleChoiceItems(tokenArray, -1, new PickTokenOnClickListener());
	
		final class CancelOnClickListener implements DialogInterface.OnClickListener {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Cancel still leads back to the token input screen rather than ending the token
				// step.
				dismissAndInput(fragment);
			}
		}
		builder.setNegativeButton(android.R.string.cancel, new CancelOnClickListener());
	
		return builder.create();
	}
}
