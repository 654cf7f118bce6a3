/*
 * Drives the main screen from a fresh start: it adds, lists, upgrades and deletes tunnels, and
 * covers app preferences, the options menu, Back navigation, launch counting and bringing the app
 * to the front. Screens are compared through screen() and screenText(), and toasts through
 * ShadowToast. Stored state is read from named shared preferences such as profile-1, which holds
 * the first tunnel. Intents sent to other apps are read from app.outside.
 */
package alterel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import alterel.AppStart;
import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelApplication;
import alterel.main.main.MainActivity;
import alterel.start.StartStorage;
import alterel.vpn.profile.VpnProfiles;
import f0.android.Android;

/** The main screen's jobs, each from the app's start as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/** Licence accepted, then Back to the tunnel list (from the Add screen a first run opens). */
	static AppStart home() {
		final AppStart app = new AppStart().start().act("tap:Accept");
		// Back is pressed at most four times, until the Add VPN button shows; the bound stops the
		// loop if the list never appears.
		for (int i = 0; i < 4 && !app.screenText().contains("[Add VPN]"); i++) {
			app.act("back");
		}
		return app;
	}

	private static AppStart add(AppStart app, String name, String type) {
		// Ends with back, so the next step starts from the tunnel list and calls can be chained.
		return app.act("tap:Add VPN").act("type:" + name).act("tap:" + type).act("tap:Create").act("back");
	}

	private static void assertMessage(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		// Resetting after each check keeps a later assertMessage from seeing an older toast.
		ShadowToast.reset();
	}

	@Test
	public void addTunnelChecksNameAndTypeAndListsIt() {
		// Create with nothing filled in is refused for the missing name first, then, once a name
		// is typed, for the missing type.
		final AppStart app = home().act("tap:Add VPN").act("tap:Create");
		assertMessage("Enter a name for the VPN.");
		app.act("type:office").act("tap:Create");
		assertMessage("Select the VPN type.");
		add(app.act("back"), "office", "SSL VPN");
		assertEquals("office", Android.getPreferences("profile-1").getString("profile.title", null));
		// Names are compared without regard to case: OFFICE is refused against office, and the
		// list still shows one tunnel.
		add(app, "OFFICE", "IPsec VPN");
		assertMessage("A VPN with this name already exists.");
		assertEquals("[VPN connections, office, [Add VPN], AlteRel VPN]", app.screen().toString());
	}

	@Test
	public void tunnelListOpensConnectScreen() {
		final AppStart app = add(add(home(), "office", "SSL VPN"), "branch", "IPsec VPN");
		// Only user tunnels: no company heading.
		assertEquals("[VPN connections, branch, office, [Add VPN], AlteRel VPN]", app.screen().toString());
		app.act("tap:office");
		assertEquals("[office, [Connect], [Settings], AlteRel VPN]", app.screen().toString());
	}

	@Test
	public void tunnelsOfAnOlderVersionAreUpgradedAndListed() {
		final android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
		// Writes preferences in the older layout, with a plain ssl.passwd and lower-case type
		// values, before the app starts, so the upgrade runs on launch.
		context.getSharedPreferences("profile-1", 0).edit().putString("profile.title", "office").putString("profile.type", "SSL")
				.putString("ssl.server", "localhost").putString("ssl.port", "10443").putString("ssl.passwd", "secret").commit();
		context.getSharedPreferences("profile-2", 0).edit().putString("profile.title", "hq").putString("profile.type", "ipsec")
				.putString("profile.typeSource", "corporate").putString("ipsec.server", "hq.example.com").putString("ipsec.auth", "psk").commit();
		final AppStart app = home();
		assertEquals("[VPN connections, office, Company VPN connections, hq, [Add VPN], AlteRel VPN]", app.screen().toString());
		app.act("tap:office").act("tap:Settings");
		assertTrue(app.screen().containsAll(java.util.Arrays.asList("localhost", "10443")));
		// After the upgrade the password sits under ssl.resu_x in encrypted form: decrypting it
		// gives the original, and the stored value differs from it.
		final String password = AlteRelAndroid.mainSession.getProfile().getSharedPreferences().getString("ssl.resu_x", null);
		assertEquals("secret", Android.cipher.decrypt(password));
		assertNotEquals("secret", password);
		// The company tunnel is read-only: its values show, disabled.
		app.act("back").act("back").act("tap:hq").act("tap:Settings");
		assertMessage("This VPN is read-only.");
		app.act("tap:Server and authentication");
		assertTrue(app.screen().contains("hq.example.com"));
		assertFalse(TunnelSettingsTest.row("ipsec.server").isEnabled());
	}

	@Test
	public void deleteAsksAndCancelKeepsTheTunnel() {
		final AppStart app = add(home(), "branch", "IPsec VPN").act("tap:branch").act("tap:Settings");
		app.act("tap:Delete VPN").act("tap:Cancel");
		assertEquals("branch", Android.getPreferences("profile-1").getString("profile.title", null));
		app.act("tap:Delete VPN").act("tap:Delete");
		// Deletion leaves profile.title as an empty string, and the list shows only the Add VPN
		// button.
		assertEquals("", Android.getPreferences("profile-1").getString("profile.title", null));
		assertEquals("[[Add VPN], AlteRel VPN]", app.screen().toString());
	}

	@Test
	public void appPreferencesStoreAutoStart() {
		// Each answer takes effect at once, as StartStorage.isAutoStart shows right after the tap.
		final AppStart app = home().act("menu:Settings").act("tap:Start at boot").act("tap:No");
		assertFalse(StartStorage.isAutoStart());
		app.act("tap:Start at boot").act("tap:Yes");
		assertTrue(StartStorage.isAutoStart());
		assertTrue(app.act("back").screenText().contains("Add VPN"));
	}

	@Test
	public void menuItemsDoTheirJobs() {
		final AppStart app = add(home(), "office", "SSL VPN").act("tap:office");
		assertEquals("[VPN, Wi-Fi settings, Endpoint control, Settings, Android settings, Install the companion app, "
				+ "Install the token app, Home page, About, Quit]", app.menu("").toString());
		app.act("menu:VPN");
		assertTrue(app.screenText().contains("Add VPN"));
		// Each row holds a menu label, the expected intent action and the expected data string;
		// null means the intent carries no data.
		final String[][] outside = {{"Wi-Fi settings", "android.settings.WIFI_SETTINGS", null},
				{"Android settings", "android.settings.APPLICATION_DETAILS_SETTINGS", "package:" + Android.PACKAGE_NAME},
				{"Install the companion app", "android.intent.action.VIEW", "https://play.google.com/store/apps/details?id=com.fortinet.alterel_fa"},
				{"Install the token app", "android.intent.action.VIEW", "https://play.google.com/store/apps/details?id=com.fortinet.android.ftm"},
				{"Home page", "android.intent.action.VIEW", "http://www.product.example"}};
		for (String[] item : outside) {
			// Cleared on each pass so that get(0) is the intent this menu item just sent.
			app.outside.clear();
			app.act("menu:" + item[0]);
			assertEquals(item[0], item[1], app.outside.get(0).getAction());
			assertEquals(item[0], item[2], app.outside.get(0).getDataString());
		}
		app.act("menu:About");
		assertEquals("[AlteRel VPN " + Android.VERSION_NAME + ", [OK]]", app.screen().toString());
		app.act("tap:OK");
		// The trial runs from the date the app was first seen unlicensed: once over, no VPN item.
		VpnProfiles.endpointProfile.getSharedPreferences().edit()
				.putLong(".unlicensed_date_and_time", System.currentTimeMillis() - AlteRelApplication.VPN_TRIAL_PERIOD_MILLIS - 1000).commit();
		// With the start time set 1000 ms before the trial's end mark, the VPN item is gone from
		// the menu that is read again.
		assertFalse(app.menu("").contains("VPN"));
	}

	@Test
	public void backWalksUpToHomeThenLeaves() {
		final AppStart app = add(home(), "branch", "IPsec VPN").act("tap:branch").act("tap:Settings")
				.act("tap:Phase 1").act("back");
		assertTrue(app.screenText(), app.screenText().contains("Server and authentication"));
		app.act("back");
		assertTrue(app.screenText().contains("[Connect]"));
		app.act("back");
		assertTrue(app.screenText().contains("[Add VPN]"));
		// The list is the last in-app step: one more back moves the task to the background rather
		// than staying in the app.
		assertFalse(shadowOf(app.top()).isTaskMovedToBack());
		app.act("back");
		assertTrue(shadowOf(app.top()).isTaskMovedToBack());
	}

	/** The process ends (its activities with it); the launcher then starts the app anew. */
	private static AppStart relaunch(AppStart old) {
		// Finishes whatever activity is on top until none is left, settling after each one so that
		// the next top() is current.
		for (android.app.Activity a = old.top(); a != null; a = old.top()) {
			a.finish();
			old.settle();
		}
		return new AppStart().start();
	}

	@Test
	public void rateTheAppIsDueAfterThreeLaunches() {
		// Launch counting: home() is the first launch, this relaunch the second, and the prompt
		// shows on the third.
		AppStart app = relaunch(home());
		assertFalse(app.screenText().contains("Rate this app"));
		app = relaunch(app);
		assertTrue(app.screenText().contains("Rate this app"));
		app.act("tap:Later");
		app = relaunch(relaunch(relaunch(app)));
		// Later restarts the count and waits a day.
		assertFalse(app.screenText().contains("Rate this app"));
		// Setting rta_reminder_request to 0 puts the reminder time in the past, so the next launch
		// shows the prompt.
		Android.getPreferences("RateTheApp").edit().putLong("rta_reminder_request", 0).commit();
		app = relaunch(app).act("tap:Rate now");
		assertEquals("https://play.google.com/store/apps/details?id=" + Android.PACKAGE_NAME,
				app.outside.get(0).getDataString());
		// After Rate now, the prompt does not come back on the next launch.
		assertFalse(relaunch(app).screenText().contains("Rate this app"));
	}

	@Test
	public void bringToFrontReopensTheMainScreen() {
		final AppStart app = home();
		// With the main activity finished and nothing on top, launch() must start the main screen
		// itself.
		app.top().finish();
		app.settle();
		assertNull(app.top());
		alterel.main.bringtofront.BringToFrontActivity.controller.launch();
		app.settle();
		assertTrue(app.top() instanceof MainActivity);
	}
}
