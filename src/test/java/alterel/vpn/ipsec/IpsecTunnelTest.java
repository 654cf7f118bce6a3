package alterel.vpn.ipsec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alterel.AppStart;
import stubs.gateway.Gateway;

/** An IPsec tunnel to the gateway stand-in, through the IKE daemon stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class IpsecTunnelTest {
	private final Gateway gateway = new Gateway();

	@Before
	public void startGateway() throws Exception {
		gateway.start(0);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	/** A new IPsec tunnel "office" to the gateway with this pre-shared key and an XAuth account, on its connect screen. */
	private static AppStart office(String key) {
		return new AppStart().start().act("tap:Accept").act("back")
				.act("tap:Add VPN").act("type:office").act("tap:IPsec VPN").act("tap:Create").act("back")
				.act("tap:office").act("tap:Settings").act("tap:Server and authentication")
				.act("tap:Server").act("type:127.0.0.1").act("tap:OK")
				.act("tap:Pre-shared key#2").act("type:" + key).act("tap:OK").act("back")
				.act("tap:Extended authentication").act("tap:User name").act("type:alice").act("tap:OK")
				.act("tap:Password").act("type:wonderland").act("tap:OK").act("back").act("back");
	}

	@Test
	public void explore() {
		final AppStart app = office("opensesame");
		app.print("office");
		app.act("tap:Connect").act("tap:OK");
		app.print("login");
		app.act("answer:ok");
		app.print("consent");
		for (int i = 0; i < 12; i++) {
			app.act("wait:1");
			app.print("wait " + i);
		}
		try {
			System.out.println(java.util.Arrays.toString(new java.io.File(f0.android.Android.filesDir).list()));
			for (String f : new String[] {"ipsec.conf", "fortike.log"}) {
				java.io.File x = new java.io.File(f0.android.Android.filesDir, f);
				if (x.exists()) System.out.println(f + ":\n" + new String(java.nio.file.Files.readAllBytes(x.toPath())));
			}
			System.out.println("conn error " + alterel.vpn.VpnSystem.getConnection().errorMessage);
		} catch (Exception e) { e.printStackTrace(); }
	}
}
