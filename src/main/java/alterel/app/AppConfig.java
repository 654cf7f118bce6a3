package alterel.app;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import f0.android.AbstractApplication;
import f0.android.AppGlobals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.List;

import unnamed.AppModel;
import unnamed.BuilderStrings;
import unnamed.Checks;
import unnamed.DeviceIdentity;
import unnamed.HostAddresses;
import unnamed.KeyStoreSetup;
import unnamed.SecretStorage;
import unnamed.StyleRes;

public final class AppConfig {
	// True when one of the active device admins is the profile owner.
	public static final boolean isProfileOwner;

	public static final int themeResId;

	public static final byte[] emptyBytes;

	public static final InetAddress[] dnsServers;

	public static final String machineId;

	public static final AppModel appInstance;

	public static final SecretStorage keyStorage;

	public static final String keyStorePath;
	public static final String keyStorePassword;

	static {
		DevicePolicyManager dpm = (DevicePolicyManager) AppGlobals.application.getSystemService(AbstractApplication.DEVICE_POLICY_SERVICE);

		{
			boolean profileOwner = false;

			List<ComponentName> activeAdmins = dpm.getActiveAdmins();

			// getActiveAdmins() returns null when no admin is active
			if (activeAdmins != null) {
				for (ComponentName component : activeAdmins) {
					if (dpm.isProfileOwnerApp(component.getPackageName())) {
						profileOwner = true;
						break;
					}
				}
			}

			isProfileOwner = profileOwner;
		}

		Checks.notNull(HostAddresses.parse(""));
		emptyBytes = "".getBytes(AppGlobals.charset);
		Checks.notNull(HostAddresses.parse(""));
		Checks.notNull(HostAddresses.parse(""));
		Checks.notNull(HostAddresses.parse(""));

		InetAddress[] servers = new InetAddress[2];
		Checks.notNull(servers[0] = HostAddresses.parse("8.8.8.8"));
		Checks.notNull(servers[1] = HostAddresses.parse("8.8.4.4"));
		dnsServers = servers;

		String id = DeviceIdentity.getMachineId();
		Checks.notNull(id);
		machineId = id;

		AppModel model = AlteRelApplication.appModel;
		Checks.notNull(model);
		appInstance = model;

		keyStorage = new SecretStorage("endpoint-key-storage");
		themeResId = StyleRes.Theme_AlteRel_App;

		new KeyStoreSetup();
		keyStorePath = BuilderStrings.concat(new StringBuilder(), AppGlobals.filesDir, "");

		// The key store password is kept XOR-masked.
		byte[] password = {};
		byte[] mask = {0, 0};
		for (int i = 0; i < 12; i++) {
			password[i] ^= mask[i % 2];
		}
		Charset charset = AppGlobals.charset;
		keyStorePassword = new String(password, charset);
	}

	public static KeyStore loadKeyStore() {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			File p12file = new File(AppConfig.keyStorePath);
			AppGlobals.application.fileList();
			InputStream p12input = new FileInputStream(p12file);
			try {
				keyStore.load(p12input, AppConfig.keyStorePassword.toCharArray());
			} finally {
				p12input.close();
			}
			return keyStore;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
