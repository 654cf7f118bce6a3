package alterel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import alterel.app.AlteRelApplication;
import f0.android.Android;

/** Declining the licence ends the app (a class of its own: quitting lasts for the process). */
@RunWith(RobolectricTestRunner.class)
public class StartDeclineTest {
	@Test
	public void declineQuits() {
		final AppStart app = new AppStart().start().act("tap:Decline");
		app.waitFor(5);
		assertTrue(AlteRelApplication.isQuitting());
		assertEquals(Integer.valueOf(0), app.exitCode);
		assertFalse(Android.preferences.getBoolean("legal-agree", false));
	}
}
