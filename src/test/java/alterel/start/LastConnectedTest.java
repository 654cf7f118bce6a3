package alterel.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;

/** When the main screen first loads the tunnels and none connects automatically, the last connected one is selected. */
@RunWith(RobolectricTestRunner.class)
public class LastConnectedTest {
	@Test
	public void lastConnectedTunnelIsSelectedOtherwise() throws Exception {
		StartStorage.saveConnectedProfile(BootTest.usedBefore(443, false));
		final AppStart app = new AppStart().start();
		assertEquals("[office, [Connect], [Settings], AlteRel VPN]", app.screen().toString());
	}
}
