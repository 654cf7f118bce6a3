/*
 * Tests the web filter in three ways. A category's allow choice is stored in the web-filter
 * profile's preferences. Blocked counts are loaded from the statistics file when the app starts. A
 * profile pushed by ManagementServer, after registering from the endpoint screen, creates locked
 * corporate tunnels, and a malformed push changes nothing. The until helper polls a condition, and
 * stop closes the management server only in the test that started one.
 */
package alterel.webfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.app.AlteRelAndroid;
import alterel.endpoint.Endpoint;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileList;
import alterel.vpn.profile.VpnProfileListStorage;
import alterel.vpn.profile.VpnProfiles;
import stubs.ems.ManagementServer;

/** The web filter's categories, its block statistics and the profile the management server pushes. */
@RunWith(RobolectricTestRunner.class)
public class WebFilterTest {
	private ManagementServer ems;
	private AppStart app;

	@After
	public void stop() throws Exception {
		if (ems != null) {
			Endpoint.setEnabled(false);
			ems.close();
		}
	}

	private void until(String what, BooleanSupplier done) {
		// At most 100 rounds of waitFor(0.1) before giving up.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			app.waitFor(0.1);
		}
		// The condition is checked once more after the loop, so one met on the last wait still
		// passes; a failure prints the screen.
		assertTrue(what + ":\n" + app.screenText(), done.getAsBoolean());
	}

	@Test
	public void categoryChoiceIsStoredAndReadBack() {
		app = new AppStart().start().act("tap:Accept");
		AlteRelAndroid.mainSession.connectProfile(VpnProfiles.webFilterProfile);
		// Dispatching TUNNEL_SETTINGS opens the settings screen of the connected profile; settle
		// lets the UI finish before the screen is read.
		alterel.main.statemachine.UiEvents.TUNNEL_SETTINGS.dispatch(AlteRelAndroid.mainSession);
		app.settle();
		assertTrue(app.screenText(), app.screenText().contains(WebFilterGroups.groups[1].name));
		final WebFilterCategory category = WebFilterGroups.groups[1].categories[0];
		// Denying writes "deny" under webfilter.category. plus the category id.
		category.setAllowed(false);
		assertEquals("deny", VpnProfiles.webFilterProfile.getSharedPreferences()
				.getString("webfilter.category." + category.categoryId, null));
		// Built again as at the next start, the category reads its stored choice.
		assertFalse(new WebFilterCategory(category.name, category.categoryId, true).isAllowed());
		category.setAllowed(true);
		// The stored choice wins over the constructor's third argument both ways: denied reads
		// false despite true, allowed reads true despite false.
		assertTrue(new WebFilterCategory(category.name, category.categoryId, false).isAllowed());
	}

	@Test
	public void statsFileCountsAreLoadedAtStart() throws Exception {
		final Field path = WebFilterStatsFile.class.getDeclaredField("filePath");
		path.setAccessible(true);
		// Days since the epoch at 86,400,000 ms a day; for example, 1,728,000,000,000 ms gives day
		// 20,000.
		final int today = (int) (System.currentTimeMillis() / 86400000L);
		// Read before the file is written, so the check expects the count to rise by exactly 5
		// over whatever was already there.
		final int before = WebFilter.getGroupBlockedStatistics(4).count.get();
		// The private static filePath is read by reflection, which is why get takes null. The line
		// names group 4 and today's day, and the test expects its 5 to be added.
		try (FileWriter out = new FileWriter((String) path.get(null))) {
			out.write("4," + today + ",1,5\n");
		}
		// The app is started only after the file exists, because the counts are loaded at start.
		app = new AppStart().start().act("tap:Accept");
		until("stats loaded", () -> WebFilter.getGroupBlockedStatistics(4).count.get() == before + 5);
		assertEquals(f0.utils.DateUnit.DAYLY, WebFilter.getGroupBlockedStatistics(4).unit);
		// The status screen, as the app shows it for the web-filter profile; this version's filter
		// never runs, so it shows the locked state and no block list.
		AlteRelAndroid.mainSession.connectProfile(VpnProfiles.webFilterProfile);
		app.settle();
		assertTrue(app.screenText(), app.screenText().startsWith("Web filter (locked)"));
	}

	@Test
	public void pushedProfileReplacesCorporateTunnelsAndMalformedChangesNothing() throws Exception {
		ems = ManagementServer.start();
		alterel.app.AppConfig.keyStorage.put("localhost", null);
		app = new AppStart().start().act("tap:Accept");
		// Registered from the endpoint screen, with its preferred server.
		app.act("menu:Endpoint control").act("tap:Preferred server").act("type:Host:localhost")
				.act("type:Port:" + ems.port()).act("tap:OK");
		until("asked to register", () -> app.screenText().contains("| Registration key>"));
		// The server answers code 0, which registers the device, only for the key in its
		// ems.properties.
		app.act("type:alterel-key-1").act("tap:Register");
		until("registered", () -> Endpoint.isRegistered());
		// PROFILE goes to every app linked to the server, here the one just registered.
		ems.pushProfile("regular", "profile.xml");
		until("both tunnels created", () -> corporate().size() == 2);
		for (VpnProfile p : corporate()) {
			assertFalse(p.title, p.isEditable());
			// only the IPsec tunnel is to keep running
			assertEquals(p.title, "corp ipsec".equals(p.title), p.isAlwaysUp());
		}
		assertTrue(WebFilter.isCategoryBlocked(7));
		// enable_filter 1 in the pushed profile is expected to show up as webfilter.disabled "n".
		assertEquals("enable_filter 1", "n", VpnProfiles.webFilterProfile.getSharedPreferences().getString("webfilter.disabled", null));
		ems.pushProfile("regular", "profile-malformed.xml");
		app.waitFor(0.5);
		// After half a second the malformed push has left the two tunnels as they were.
		assertEquals(2, corporate().size());
		// The tunnel list shows them under its corporate heading.
		app.act("menu:VPN");
		assertTrue(app.screenText(), app.screenText().contains("corp ssl") && app.screenText().contains("corp ipsec"));
	}

	private static VpnProfileList corporate() {
		// Built fresh on every call from storage, so each poll in until sees the current profiles.
		final VpnProfileList list = new VpnProfileList();
		VpnProfileListStorage.readProfiles(null, list);
		return list;
	}
}
