package alterel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.main.main.MainActivity;
import f0.android.Android;

/** The start from the launcher: licence, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	@Test
	public void firstRunShowsTheLicence() {
		final AppStart app = new AppStart().start();
		assertTrue(app.screenText(), app.screenText().contains("Licence agreement"));
		assertFalse(Android.preferences.getBoolean("legal-agree", false));
	}

	@Test
	public void acceptStoresAgreementAndOpensTheEmptyTunnelList() {
		final AppStart app = new AppStart().start().act("tap:Accept");
		assertTrue(Android.preferences.getBoolean("legal-agree", false));
		assertTrue(app.top() instanceof MainActivity);
		// With no tunnel yet the main screen offers the new one; back shows the (empty) list.
		app.act("back");
		assertEquals("[Add VPN]", app.screen().get(0));
	}

	@Test
	public void laterLaunchSkipsTheLicence() {
		new AppStart().start().act("tap:Accept").act("back").act("back");
		final AppStart again = new AppStart().start();
		assertTrue(again.top() instanceof MainActivity);
		assertFalse(again.screenText().contains("Licence agreement"));
	}
}
