/*
 * Stands in for the Android host's VPN service parts under Robolectric: the consent prompt
 * (prepare gives the system's consent intent until the user has answered it with OK, which the
 * host records through consent(); Android keeps it, here the process does) and protect() of a
 * socket descriptor.
 */
package stubs.android;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

@Implements(VpnService.class)
public class ShadowVpnService2 extends ShadowVpnService {
	public static final Intent CONSENT = new Intent().setClassName("com.android.vpndialogs",
			"com.android.vpndialogs.ConfirmDialog");
	static boolean consented;

	@Implementation
	protected static Intent prepare(Context context) {
		return consented ? null : new Intent(CONSENT);
	}

	/** The user answered the prompt; OK on the consent prompt grants it. */
	public static void consent(Intent prompt, boolean ok) {
		if (ok && CONSENT.filterEquals(prompt)) {
			consented = true;
		}
	}

	@Implementation
	protected boolean protect(int socket) {
		return socket > 0;
	}
}
