package alterel.vpn.ipsec;

import static alterel.vpn.ipsec.IpsecTunnelTest.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import alterel.AppStart;
import f0.android.Android;
import stubs.gateway.Gateway;

/** A tunnel whose pre-shared key the gateway does not hold (a JVM of its own: the app's VPN state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class IpsecWrongKeyTest {
	private final Gateway gateway = new Gateway();

	@Before
	public void startGateway() throws Exception {
		gateway.start(0);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	@Test
	public void aWrongPreSharedKeyFailsWithTheAppsMessage() {
		final AppStart app = connect("open sesame").until("Connection error\nThe connection to office failed.");
		// the daemon's answer as the app reports it: the error notification and its log line
		assertTrue(ShadowLog.getLogsForTag("AlteRel").stream()
				.anyMatch(log -> "Could not establish the IPsec session.".equals(log.msg)));
		final NotificationManager manager = (NotificationManager) Android.context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Error", shadowOf(manager).getNotification(123).extras.getString(Notification.EXTRA_TITLE));
		app.act("tap:Cancel").until("[Connect]");
	}
}
