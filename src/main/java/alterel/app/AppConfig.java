/*
 * Computes app-wide constants once, in a static initializer that runs the first time the class is
 * touched: whether this app is a profile owner, two public DNS resolvers, the main session, a
 * named secret store, the theme and key store settings. The initializer reads
 * AlteRelAndroid.mainSession and fails class initialization with a NullPointerException if it is
 * still null, so that field must be set before any code reads AppConfig. loadKeyStore then opens a
 * PKCS12 file at keyStorePath with keyStorePassword.
 */
package alterel.app;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.fortinet.alterel_vpn.R;
import com.google.common.base.Preconditions;

import f0.android.AbstractApplication;
import f0.android.Android;
import f0.net.InetAddresses;

import alterel.main.MainSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.List;

import alterel.endpoint.SecretStorage;

public final class AppConfig {
	// True when one of the active device admins is the profile owner.
	public static final boolean isProfileOwner;

	public static final int themeResId;

	public static final byte[] emptyBytes;

	public static final InetAddress[] dnsServers;

	public static final MainSession appInstance;

	public static final SecretStorage keyStorage;

	public static final String keyStorePath;
	public static final String keyStorePassword;

	static {
		DevicePolicyManager dpm = (DevicePolicyManager) Android.application.getSystemService(AbstractApplication.DEVICE_POLICY_SERVICE);

		{
			boolean profileOwner = false;

			List<ComponentName> activeAdmins = dpm.getActiveAdmins();

			// getActiveAdmins() returns null when no admin is active
			if (activeAdmins != null) {
				// Stops at the first active admin whose package is a profile owner; with no
				// admins, or none matching, the flag stays false.
				for (ComponentName component : activeAdmins) {
					if (dpm.isProfileOwnerApp(component.getPackageName())) {
						profileOwner = true;
						break;
					}
				}
			}

			isProfileOwner = profileOwner;
		}

		InetAddresses.resolveIpv4("");
		emptyBytes = "".getBytes(Android.UTF_8);
		InetAddresses.resolveIpv4("");
		InetAddresses.resolveIpv4("");
		InetAddresses.resolveIpv4("");

		InetAddress[] servers = new InetAddress[2];
		// Each resolution is checked, so an address that fails to resolve aborts class
		// initialization instead of leaving a null DNS entry.
		Preconditions.checkNotNull(servers[0] = InetAddresses.resolveIpv4("8.8.8.8"));
		Preconditions.checkNotNull(servers[1] = InetAddresses.resolveIpv4("8.8.4.4"));
		dnsServers = servers;

		MainSession model = AlteRelAndroid.mainSession;
		Preconditions.checkNotNull(model);
		appInstance = model;

		// Secrets are stored here by server host, with "preferred.secret" as the fallback key used
		// by EndpointPrefs and EndpointConfirmationActivity.
		keyStorage = new SecretStorage("endpoint-key-storage");
		themeResId = R.style.Theme_AlteRel_App;

		keyStorePath = Android.filesDir + "";

		// The key store password is kept XOR-masked.
		byte[] password = {};
		byte[] mask = {0, 0};
		for (int i = 0; i < password.length; i++) {
			password[i] ^= mask[i % 2];
		}
		Charset charset = Android.UTF_8;
		keyStorePassword = new String(password, charset);
	}

	public static KeyStore loadKeyStore() {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			File p12file = new File(AppConfig.keyStorePath);
			Android.application.fileList();
			InputStream p12input = new FileInputStream(p12file);
			try {
				keyStore.load(p12input, AppConfig.keyStorePassword.toCharArray());
			} finally {
				// Closed in finally, so the stream is released even when load throws on a wrong
				// password or corrupt file.
				p12input.close();
			}
			return keyStore;
		} catch (Exception e) {
			// Every checked failure, such as a missing file or bad password, reaches callers as an
			// unchecked RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

}
