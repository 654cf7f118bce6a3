package alterel.fortitoken;

import android.os.Bundle;

import f0.android.AbstractActivity;
import f0.android.Android;

import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;

/**
 * Asks for the token code the gateway wants. Launched when the daemon asks for a token; the code
 * is typed or picked from the token app.
 */
public final class InputTokenActivity extends AbstractActivity {
	public static final InputTokenActivityController controller = new InputTokenActivityController();

	public InputTokenActivity() {
		super(controller);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.setActivity(this);
		if (savedInstanceState == null) {
			startInput(VpnSystem.getConnection());
		}
	}

	public static void startInput(VpnConnection vpnConnection) {
		startWithText(vpnConnection, null);
	}

	/**
	 * The text, such as a code picked from the token app, fills the code field.
	 */
	public static void startWithText(VpnConnection vpnConnection, String text) {
		controller.showDialog(new DialogInputTokenBuilder(vpnConnection, text));
	}

	/**
	 * Without tokens the query's error is shown and the code is asked for again.
	 */
	static void startWithTokens(VpnConnection vpnConnection, OtpQuery query) {
		if (query.tokens.isEmpty()) {
			Android.showText(query.errorMessage);
			startInput(vpnConnection);
		} else {
			controller.showDialog(new DialogPickTokenBuilder(vpnConnection, query));
		}
	}
}
