/*
 * Background task that reloads tokens filtered by one token's serial number and passes the
 * resulting code to InputTokenActivity. It uses its own OtpQuery, so the list shown in the pick
 * dialog is left as it was.
 */
package alterel.fortitoken;

import f0.android.Android;
import f0.utils.AbstractAsyncTask;

import alterel.vpn.connection.VpnConnection;

final class PerformPickTokenCode extends AbstractAsyncTask {
	private final OtpQuery query = new OtpQuery();
	private final OtpPIN pin;
	private final String serialNumber;
	private final VpnConnection vpnConnection;
	
    public static void start(OtpPIN pin, OtpToken token, VpnConnection vpnConnection) {
        // The token is looked up again by its serial number.
        Android.executor.execute(new PerformPickTokenCode(pin, token.serialNumber, vpnConnection), new Void[0]);
    }
    
	private PerformPickTokenCode(OtpPIN pin, String serialNumber, VpnConnection vpnConnection) {
		super();
		this.pin = pin;
		this.serialNumber = serialNumber;
		this.vpnConnection = vpnConnection;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The serial number is used as the name filter, and loadTokens upper-cases it before
		// putting it in the URI.
		query.loadTokens(pin, serialNumber);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// A code is passed only when exactly one token matched. Zero matches or several give null;
		// for example, two rows sharing one serial number produce null text.
		final String otp = query.tokens.size() != 1 ? null : query.tokens.get(0).otp;
		InputTokenActivity.startWithText(vpnConnection, otp);
	}
}
