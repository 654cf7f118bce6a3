/*
 * Background task that loads every token with the shared PIN and no name filter. When the load
 * finishes, it hands the filled query, tokens and any error message, to InputTokenActivity so the
 * token names can be offered.
 */
package alterel.fortitoken;

import f0.android.Android;
import f0.utils.AbstractAsyncTask;

import alterel.vpn.connection.VpnConnection;

public class PerformLoadTokenNames extends AbstractAsyncTask {
	private final OtpQuery query = new OtpQuery();
	private final VpnConnection vpnConnection;
	
    public static void start(VpnConnection vpnConnection) {
        Android.executor.execute(new PerformLoadTokenNames(vpnConnection), new Void[0]);
    }
    
	private PerformLoadTokenNames(VpnConnection vpnConnection) {
		super();
		this.vpnConnection = vpnConnection;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		query.loadTokens(FortiToken.pin, null);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		InputTokenActivity.startWithTokens(vpnConnection, query);
	}
}
