/*
 * Makes a key pair with keytool, exports its certificate to gateway.cer, and imports that file
 * through an SSL tunnel's Server certificate row. The test then checks that the settings page's
 * sslserver.cert row names the certificate.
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

import alterel.AppStart;
import com.fortinet.alterel_vpn.R;

import static alterel.main.main.ClientCertificateTest.keytool;

/** Server certificate install from an SSL tunnel's settings (requests 102 and 103). */
@RunWith(RobolectricTestRunner.class)
public class ServerCertificateInstallTest {
	@Rule
	public final TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void installedServerCertificateIsRecordedForTheTunnel() throws Exception {
		final File store = new File(dir.getRoot(), "gateway.p12"), cer = new File(dir.getRoot(), "gateway.cer");
		keytool("-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-dname", "CN=gateway", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret12", "-keypass", "secret12");
		// -rfc writes the certificate as Base64 PEM text instead of binary DER.
		keytool("-exportcert", "-rfc", "-alias", "gateway", "-keystore", store.getPath(), "-storepass", "secret12", "-file", cer.getPath());
		final AppStart app = new AppStart().start().act("tap:Accept").act("type:office").act("tap:SSL VPN").act("tap:Create")
				.act("back").act("tap:office").act("tap:Settings");

		// The file chooser is answered with the certificate's path. The second answer:ok confirms
		// the prompt that follows before anything is installed.
		app.act("tap:Server certificate").act("answer:ok:" + cer).act("answer:ok");
		final PreferenceFragment settings = (PreferenceFragment) MainActivity.instance.getFragmentManager().findFragmentById(R.id.alterel_phone);
		// "gateway" is both the alias and the common name given to keytool, so either one matches
		// this summary.
		assertEquals("gateway", String.valueOf(settings.findPreference("sslserver.cert").getSummary()));
	}
}
