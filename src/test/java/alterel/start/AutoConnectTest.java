package alterel.start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import stubs.gateway.Gateway;

/** When the main screen first loads the tunnels, the auto-connect one connects. */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {
	private final Gateway gateway = new Gateway();

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	@Test
	public void autoConnectTunnelConnectsAtStart() throws Exception {
		BootTest.usedBefore(gateway.start(0), true);
		BootTest.untilConnected(new AppStart().start());
	}
}
