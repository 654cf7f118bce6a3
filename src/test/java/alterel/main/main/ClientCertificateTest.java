/*
 * Builds a PKCS12 keystore with the JDK's keytool, then imports it through an SSL tunnel's Client
 * certificate row. The first import uses a wrong password and must store nothing; the second uses
 * the right one and must store the certificate. keytool is also used by
 * ServerCertificateInstallTest.
 */
package alterel.main.main;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceFragment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import alterel.AppStart;
import alterel.app.AlteRelAndroid;
import com.fortinet.alterel_vpn.R;
import f0.utils.ClientCertificates;

/** Client certificate import from an SSL tunnel's settings (request 101). */
@RunWith(RobolectricTestRunner.class)
public class ClientCertificateTest {
	@Rule
	public final TemporaryFolder dir = new TemporaryFolder();

	/** Runs the JDK's keytool, as a user makes a certificate. */
	static void keytool(String... args) throws Exception {
		// One slot more than the arguments, for the executable's path.
		final String[] command = new String[args.length + 1];
		// java.home belongs to the JVM running the tests, so this uses that runtime's keytool. It
		// fails if that runtime has no bin/keytool.
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		// Stderr is merged into stdout so that one stream carries all of the output.
		final Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is drained before waitFor, so the process cannot block on a full pipe and
		// never exit.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	@Test
	public void wrongPasswordIsToldThenTheRightOneStoresTheCertificate() throws Exception {
		final File p12 = new File(dir.getRoot(), "alice.p12");
		// The store password and the key password are the same, secret12, so the one password
		// typed in the app opens both.
		keytool("-genkeypair", "-alias", "alice", "-keyalg", "RSA", "-dname", "CN=alice,O=Lab", "-storetype", "PKCS12",
				"-keystore", p12.getPath(), "-storepass", "secret12", "-keypass", "secret12");
		final AppStart app = new AppStart().start().act("tap:Accept").act("type:office").act("tap:SSL VPN").act("tap:Create")
				.act("back").act("tap:office").act("tap:Settings");

		// The file chooser is answered with the keystore's path, then the password is typed and
		// confirmed.
		app.act("tap:Client certificate").act("answer:ok:" + p12).act("type:wrong").act("tap:OK");
		assertEquals("Wrong certificate password.", ShadowToast.getTextOfLatestToast());
		// After the wrong password the stored summary is empty: nothing was saved under ssl.cert.
		assertEquals("", ClientCertificates.loadSummary(AlteRelAndroid.mainSession.getProfile().getSharedPreferences(), "ssl.cert"));

		app.act("tap:Client certificate").act("answer:ok:" + p12).act("type:secret12").act("tap:OK");
		final PreferenceFragment settings = (PreferenceFragment) MainActivity.instance.getFragmentManager().findFragmentById(R.id.alterel_phone);
		// The summary is the subject name exactly as passed to keytool with -dname, while the
		// alias "alice" is what is stored under ssl.cert.
		assertEquals("CN=alice,O=Lab", String.valueOf(settings.findPreference("ssl.cert.summary").getSummary()));
		assertEquals("alice", AlteRelAndroid.mainSession.getProfile().getSharedPreferences().getString("ssl.cert", null));
	}
}
