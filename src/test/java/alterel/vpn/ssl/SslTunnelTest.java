/*
 * Runs the SSL tunnel through the app's own screens: a profile named office is created, its stored
 * server and port are pointed at a local Gateway, then a connection is made, checked on the status
 * screen and in the notification, disconnected, and a second attempt is cancelled. The Gateway is
 * started on a free port before each test and closed after it. The static office and notification
 * helpers are also imported by the refused and unreachable tests in this package.
 */
package alterel.vpn.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fortinet.alterel_vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.main.main.MainActivity;
import f0.android.Android;
import stubs.gateway.Gateway;

/** The SSL tunnel's job: connect to the gateway stand-in through the daemon stand-in, watch, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class SslTunnelTest {
	private final Gateway gateway = new Gateway();
	private int port;

	@Before
	public void startGateway() throws Exception {
		// Port 0 lets the system pick a free port; it is kept so office can write it into the
		// profile.
		port = gateway.start(0);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	/** A new SSL tunnel "office" whose settings point at 127.0.0.1:port, on its connect screen. */
	public static AppStart office(int port) {
		// The profile is built through the UI; only its server settings are then written directly.
		final AppStart app = new AppStart().start().act("tap:Accept").act("back")
				.act("tap:Add VPN").act("type:office").act("tap:SSL VPN").act("tap:Create").act("back");
		// commit writes synchronously, so the tap on office that follows already reads the
		// loopback server and this port.
		Android.getPreferences("profile-1").edit().putString("ssl.server", "127.0.0.1")
				.putString("ssl.port", String.valueOf(port)).commit();
		return app.act("tap:office");
	}

	static Notification notification() {
		final NotificationManager manager = (NotificationManager) Android.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric's shadow returns what was last posted under this id, so each call sees the
		// current notification.
		return shadowOf(manager).getNotification(123);
	}

	@Test
	public void connectsShowsItsStatusAndDisconnects() throws Exception {
		final AppStart app = office(port).act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK");
		// No consent has been granted yet in this test, so the connection waits: the screen says
		// connecting, with the grey icon and the title Connecting.
		assertTrue(app.screenText().contains("Connecting to office"));
		assertEquals(R.drawable.ic_notification_grey, notification().getSmallIcon().getResId());
		assertEquals("Connecting", notification().extras.getString(Notification.EXTRA_TITLE));
		// the system's VPN consent, granted
		app.act("answer:ok").until("[Disconnect]");
		// The message argument prints the whole screen if the addresses do not match.
		assertTrue(app.screenText(), app.screenText().contains("Local address\n10.211.0.10\nRemote address\n10.211.0.1"));
		assertTrue(app.screenText().contains("Duration"));
		assertEquals(R.drawable.ic_notification_vpn, notification().getSmallIcon().getResId());
		assertEquals("Connected", notification().extras.getString(Notification.EXTRA_TITLE));
		// Tapping the notification opens MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		app.act("tap:Disconnect").until("[Connect]");
		assertEquals("Disconnected", notification().extras.getString(Notification.EXTRA_TITLE));
		// Cancel while connecting stops it; the consent is not asked again
		app.act("tap:Connect").act("type:alice").act("type:wonderland").act("tap:OK");
		// The consent answered above is held in ShadowVpnService2's static flag for the whole
		// process, so this attempt reaches the connecting screen without a prompt, and Cancel
		// stops it.
		app.until("Connecting to office").act("tap:Cancel");
		app.until("[Connect]");
	}
}
