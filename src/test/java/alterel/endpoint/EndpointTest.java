/*
 * Exercises endpoint control through the UI against a management server that is started on a
 * loopback port for each test. Each test starts the app, accepts the licence and drives the
 * Endpoint control screen. Results are checked in the server's recorded state, the endpoint
 * profile's shared preferences, posted notifications and WorkManager. Because the server answers
 * asynchronously, checks go through until, which polls a condition instead of asserting at once.
 * The helpers build on each other: askedForTheKey opens the screen and points it at the server,
 * and register then sends a key and waits for both sides to agree.
 */
package alterel.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.fortinet.alterel_vpn.R;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelApplication;
import alterel.app.AppConfig;
import alterel.main.main.MainActivity;
import alterel.vpn.profile.VpnProfiles;
import f0.android.Android;
import stubs.ems.ManagementServer;

/** Endpoint control against the management server stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class EndpointTest {
	private ManagementServer ems;
	private AppStart app;

	@Before
	public void start() throws Exception {
		ems = ManagementServer.start();
		// The app's statics outlive one test here (unlike a process): drop the last test's secret and request.
		AppConfig.keyStorage.put("localhost", null);
		EndpointConfirmationActivity.CONTROLLER.finishRequest(EndpointConfirmationActivity.CONTROLLER.requestId);
		// The licence screen comes first on every start, and every test below begins from the
		// screen that follows it.
		app = new AppStart().start().act("tap:Accept");
	}

	@After
	public void stop() throws Exception {
		// Switched off here because, as noted above, app statics survive into the next test.
		Endpoint.setEnabled(false);
		ems.close();
	}

	private void until(String what, BooleanSupplier done) {
		// Polls done up to 100 times with a waitFor(0.1) step between checks and stops early once
		// it holds. The final assertion checks it again and, on failure, prints what followed by
		// the whole screen text.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			app.waitFor(0.1);
		}
		assertTrue(what + ":\n" + app.screenText(), done.getAsBoolean());
	}

	/** The endpoint screen, from the options menu. */
	private void openEndpointScreen() {
		app.act("menu:Endpoint control");
	}

	private void tapSwitch() {
		app.act("tap:Endpoint management");
	}

	private void preferHost(String host, String port) {
		app.act("tap:Preferred server");
		// The preferred-server dialog is taken as the first entry of windows(); its host and port
		// fields are set directly rather than typed.
		final android.view.View dialog = app.windows().get(0);
		((EditText) dialog.findViewById(R.id.edit_host_value)).setText(host);
		((EditText) dialog.findViewById(R.id.edit_port_value)).setText(port);
		app.act("tap:OK");
	}

	/** Opens the endpoint screen and points it at the server, which asks for the registration key. */
	private void askedForTheKey() {
		openEndpointScreen();
		preferHost("localhost", String.valueOf(ems.port()));
		// Waits until the screen text shows the registration key input.
		until("the server asks for the key", () -> app.screenText().contains("| Registration key>"));
	}

	private void register() {
		askedForTheKey();
		app.act("type:alterel-key-1").act("tap:Register");
		// Both the server's flag and the app's state must hold, since either one alone could be
		// true before the other side has finished.
		until("registered", () -> ems.registered && Endpoint.isRegistered());
		app.settle();
	}

	/** Taps the first server row's unregister icon and confirms. */
	private void unregisterFirstRow() {
		// The confirm button is matched by Android's own yes string, so the tap follows whatever
		// text the platform supplies.
		app.act("tap:Unregister").act("tap:" + app.app.getString(android.R.string.yes));
	}

	private Notification notification(int id) {
		final NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no notification with that id is posted, which
		// serviceNotificationFollowsTheSwitch relies on.
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void switchTurnsEndpointControlOffAndOn() {
		openEndpointScreen();
		// Endpoint control starts enabled: the screen text begins with the switch title followed
		// by a checked-box marker.
		assertTrue(app.screenText(), app.screenText().startsWith("Endpoint management\n[x]"));
		assertTrue(app.screenText().contains("Searching for a management server"));
		tapSwitch();
		assertFalse(Endpoint.isEnabled());
		// The off state is persisted as "n" under endpoint.enabled.key in the endpoint profile.
		assertEquals("n", VpnProfiles.endpointProfile.getSharedPreferences().getString("endpoint.enabled.key", null));
		assertFalse(app.screenText().contains("Searching for a management server"));
		tapSwitch();
		assertTrue(Endpoint.isEnabled());
		assertTrue(app.screenText().contains("Searching for a management server"));
	}

	@Test
	public void serviceNotificationFollowsTheSwitch() {
		openEndpointScreen();
		// The notification with id 696 carries the service text; it is absent while the switch is
		// off and returns when the switch is on.
		assertEquals("Endpoint service is running", notification(696).extras.getString(Notification.EXTRA_TEXT));
		tapSwitch();
		assertNull(notification(696));
		tapSwitch();
		assertEquals("Endpoint service is running", notification(696).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void wrongKeyIsRefusedAndTheRightOneRegisters() {
		askedForTheKey();
		app.act("type:guess").act("tap:Register");
		// The refusal shows as error 3 on screen, and the key input stays available for the second
		// try below.
		until("the wrong key is refused", () -> app.screenText().contains("failed (error 3)"));
		assertFalse(Endpoint.isRegistered());
		app.act("type:alterel-key-1").act("tap:Register");
		until("listed online with its serial", () -> app.screenText().contains("Online at localhost")
				&& app.screenText().contains("SN: FCTEMS0000000001"));
		assertTrue(ems.registered);
		// Registration with this key leaves the endpoint unlicensed.
		assertFalse(Endpoint.isLicensed());
	}

	@Test
	public void signInCanBeCancelledAndRefusalTurnsEndpointControlOff() {
		askedForTheKey();
		// This key makes the server ask for a user name and password, and the asking host is
		// stored as onboarding_auth_host.
		app.act("type:signin-key").act("tap:Register");
		until("asked to sign in", () -> app.screenText().contains("Enter your user name and password"));
		assertEquals("localhost", VpnProfiles.endpointProfile.getSharedPreferences().getString("onboarding_auth_host", null));
		app.act("tap:Cancel");
		assertFalse(app.screenText().contains("Enter your user name and password"));
		assertFalse(Endpoint.isRegistered());
		// off and on: the server asks again, and this key is refused (code 5)
		tapSwitch();
		tapSwitch();
		until("asked again", () -> app.screenText().contains("| Registration key>"));
		app.act("type:revoked-key").act("tap:Register");
		// The refused key switches endpoint control off by itself, and the refusal shows as error
		// 5.
		until("turned off", () -> !Endpoint.isEnabled());
		assertFalse(Endpoint.isLicensed());
		assertFalse(Endpoint.isRegistered());
		assertTrue(app.screenText(), app.screenText().contains("failed (error 5)"));
	}

	@Test
	public void signInWithAWrongPasswordAsksAgainAndTheRightOneRegisters() {
		askedForTheKey();
		app.act("type:signin-key").act("tap:Register");
		until("asked to sign in", () -> app.screenText().contains("Enter your user name and password"));
		// Here type: names the field label before the value, unlike the plain type: actions used
		// for the key.
		app.act("type:User name:alice").act("type:Password:guess").act("tap:OK");
		until("asked again", () -> app.screenText().contains("Enter your user name and password"));
		assertFalse(ems.registered);
		app.act("type:User name:alice").act("type:Password:alterel-pass-1").act("tap:OK");
		until("listed online with its serial", () -> app.screenText().contains("Online at localhost")
				&& app.screenText().contains("SN: FCTEMS0000000001"));
		assertTrue(ems.registered);
	}

	@Test
	public void unregisterFromTheServerRow() {
		register();
		// host(0) holds the registered server's host; after unregistering it reads back as null.
		assertEquals("localhost", Endpoint.host(0));
		unregisterFirstRow();
		until("unregistered", () -> !ems.registered);
		assertNull(Endpoint.host(0));
	}

	@Test
	public void emptyPreferredHostIsStoredAndLinksNowhere() {
		openEndpointScreen();
		// An empty host is stored as is and read back from host(10), yet the server's link count
		// stays at 0.
		preferHost("", "8010");
		assertEquals("", Endpoint.host(10));
		assertTrue(app.screenText(), app.screenText().contains("Searching for a management server"));
		// The short wait gives the app a chance to link before links() is read, so the zero means
		// no link was made.
		app.waitFor(0.3);
		assertEquals(0, ems.links());
		preferHost("localhost", String.valueOf(ems.port()));
		until("linked to the preferred host", () -> ems.links() == 1);
		assertEquals("localhost", VpnProfiles.endpointProfile.getSharedPreferences().getString("endpoint.preferred.host.key", null));
	}

	@Test
	public void reauthFromTheServerFiresAndItsNotificationOpensTheMainScreen() throws Exception {
		register();
		// The app's reaction is seen as notification 59837, a stored onboarding_reauth_required of
		// 1, and a content intent aimed at MainActivity.
		ems.reauth(1);
		// The app's alarm is sent when due, as Android's alarm service does.
		until("re-auth notification", () -> notification(59837) != null);
		assertEquals(1, VpnProfiles.endpointProfile.getSharedPreferences().getInt("onboarding_reauth_required", 0));
		final Notification n = notification(59837);
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void ringIsSentAfterRegisteringAndGivesUpAfterItsCap() throws Exception {
		register();
		until("ring sent", () -> {
			try {
				// The ring worker is found by using its class name as the WorkManager tag, and its
				// first entry must have succeeded.
				final List<WorkInfo> work = WorkManager.getInstance(app.app)
						.getWorkInfosByTag(EndpointSendRingCommand.SendRingCmdWorkerOnRegister.class.getName()).get();
				return !work.isEmpty() && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		unregisterFirstRow();
		until("unregistered", () -> !ems.registered);
		// The server now refuses the ring: retried until the attempt cap, then given up.
		assertEquals(ListenableWorker.Result.retry(), ring(1));
		assertEquals(ListenableWorker.Result.failure(), ring(4));
	}

	private ListenableWorker.Result ring(int attempt) {
		// Builds the worker by hand with the given run-attempt count and runs doWork
		// synchronously, so each attempt number is tested without WorkManager scheduling.
		final WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
				new WorkerParameters.RuntimeExtras(), attempt, 0, Executors.newSingleThreadExecutor(), null, null, null, null);
		return new EndpointSendRingCommand.SendRingCmdWorkerOnRegister(app.app, params).doWork();
	}

	@Test
	public void unlicensedTrialOverHidesTheVpnMenuItem() {
		register();
		assertFalse(Endpoint.isLicensed());
		assertTrue(app.menu("").contains("VPN"));
		// Backdating the first unlicensed time by the trial period plus 60000 ms puts the trial
		// one minute past its end.
		VpnProfiles.endpointProfile.getSharedPreferences().edit().putLong(".unlicensed_date_and_time",
				System.currentTimeMillis() - AlteRelApplication.VPN_TRIAL_PERIOD_MILLIS - 60000L).commit();
		assertTrue(AlteRelApplication.vpnTrialPeriodIsOver());
		assertFalse(app.menu("").contains("VPN"));
	}

	@Test
	public void vpnUserAndPingServerReachTheServer() {
		register();
		// Set on the app side and polled on the server; clearing with null reaches the server as
		// empty strings.
		Endpoint.setUsername("alice", "vpn.example");
		Endpoint.setPingServer("vpn.example");
		until("reported", () -> "alice".equals(ems.user) && "vpn.example".equals(ems.pingServer));
		Endpoint.setUsername(null, null);
		Endpoint.setPingServer(null);
		until("cleared", () -> "".equals(ems.user) && "".equals(ems.pingServer));
	}
}
