package alterel.endpoint;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.security.KeyChain;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.utils.Strings;

import alterel.app.AppConfig;
import alterel.app.NativeEndpoint;
import alterel.main.MainScreen;
import alterel.vpn.profile.VpnProfiles;
import alterel.webfilter.WebFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Endpoint control: the table of management servers (slots 0-9 registered, 10 preferred), the
 * enabled, locked and licence state, and the replies of the native endpoint library.
 */
public final class Endpoint {
	private static final EndpointHost[] hosts = EndpointTables.hosts;
	private static boolean enabled;
	private static boolean licensed;
	private static boolean fortiguardLicensed;
	private static volatile boolean userReady;

	private static SharedPreferences prefs() {
		return VpnProfiles.endpointProfile.getSharedPreferences();
	}

	private static void put(String key, Object value) {
		final SharedPreferences prefs = prefs();
		synchronized (prefs) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (value instanceof Integer)
				edit.putInt(key, (Integer) value);
			else
				edit.putString(key, (String) value);
			edit.apply();
		}
	}

	private static void save() {
		EndpointStorage.saveHosts(prefs(), hosts, enabled);
	}

	/** Called once at application start: restores the server link, the service and the re-auth alarm. */
	public static void start() {
		setEnabled(EndpointStorage.loadHosts(prefs(), hosts));
		scheduleReauth();
	}

	public static String host(int slot) {
		return hosts[slot].host;
	}

	public static String port(int slot) {
		return hosts[slot].port;
	}

	public static String sn(int slot) {
		return hosts[slot].serialNumber;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** Stores the flag, starts or stops the endpoint service and the link to the server. */
	public static void setEnabled(boolean value) {
		enabled = value;
		EndpointStorage.setEnabled(value);
		if (value) {
			ContextCompat.startForegroundService(Android.context, EndpointService.ENDPOINT_SERVICE_INTENT);
			connect();
		} else {
			Android.context.stopService(EndpointService.ENDPOINT_SERVICE_INTENT);
			NativeEndpoint.disconnect();
		}
	}

	/** Links to the preferred server, else to the first registered one. */
	private static void connect() {
		for (int slot : new int[] {10, 0}) {
			if (!TextUtils.isEmpty(hosts[slot].host)) {
				NativeEndpoint.connect(hosts[slot].host, hosts[slot].getPort(), slotOf(hosts[slot].host, hosts[slot].port) >= 0);
				return;
			}
		}
	}

	public static boolean isLocked() {
		return "y".equals(prefs().getString("endpoint.locked.key", "n"));
	}

	public static boolean isLicensed() {
		return licensed;
	}

	public static void setLicensed(boolean value) {
		licensed = value;
	}

	public static boolean isFortiguardLicensed() {
		return fortiguardLicensed;
	}

	public static boolean isCloudEmsEnabled() {
		return !TextUtils.isEmpty(EndpointPrefs.getInvitationCode());
	}

	public static boolean isRegistered() {
		for (int i = 0; i <= 9; i++) {
			if (!TextUtils.isEmpty(hosts[i].host))
				return true;
		}
		return false;
	}

	/** Registered slot holding host and port, or -1. */
	private static int slotOf(String host, String port) {
		final EndpointHost wanted = new EndpointHost(host, port);
		for (int i = 0; i <= 9; i++) {
			if (!TextUtils.isEmpty(hosts[i].host) && hosts[i].equals(wanted))
				return i;
		}
		return -1;
	}

	public static void prefer(String host, String port) {
		hosts[10].host = host;
		hosts[10].port = port;
		save();
		if (enabled)
			connect();
	}

	public static void clearPreferredHost() {
		hosts[10].clear();
		save();
		AppConfig.keyStorage.put("preferred.secret", null);
	}

	public static void unregister(String host, String port) {
		final int slot = slotOf(host, port);
		if (slot >= 0) {
			hosts[slot].clear();
			save();
			AppConfig.keyStorage.put(host, null);
		}
	}

	/** The user declined to register with this server: the link to it is dropped unless registered. */
	public static void cancel(String host, String port) {
		if (slotOf(host, port) < 0)
			NativeEndpoint.disconnect();
	}

	public static void registerServer(String host, String port, String secret) {
		NativeEndpoint.registerServer(host, port, secret);
	}

	/** A known secret is tried without asking, unless the server has just refused one. */
	public static boolean canRegisterSilently(String secret, int errorCode) {
		return errorCode == 0 && !TextUtils.isEmpty(secret);
	}

	/** The server's own prompt when it sent one, else the error text for the server's name. */
	public static String getRegistrationMessage(int errorCode, String secret, String site, String serverName) {
		final String message = EndpointConfirmationActivity.CONTROLLER.message;
		if (!TextUtils.isEmpty(message))
			return message;
		return Android.resources.getString(R.string.endpoint_registration_error,
				TextUtils.isEmpty(site) ? serverName : serverName + " (" + site + ")", errorCode);
	}

	public static void showMessage(int code) {
		Android.showText(Android.resources.getString(R.string.endpoint_server_message, code));
	}

	public static void setInvitationCode(String code) {
		EndpointPrefs.setInvitationCode(code);
	}

	public static void setOnPremEmsToken(String token) {
		put(".onprem_ems_token", token);
	}

	public static void setOnboardingAuthHost(String host) {
		put("onboarding_auth_host", host);
	}

	public static void setOnboardingAuthTypeAndSaml(int type, String samlPath) {
		EndpointPrefs.setOnboardingAuthType(type);
		EndpointPrefs.setOnboardingAuthSaml(samlPath);
	}

	public static boolean isUserReady() {
		return userReady;
	}

	/** The main screen is up: a registration request waiting for it is shown now. */
	public static void setUserIsReady() {
		userReady = true;
		EndpointConfirmationActivity.CONTROLLER.showIfPending();
	}

	public static void setPingServer(String address) {
		NativeEndpoint.report("PING", address);
	}

	public static void setUsername(String user, String server) {
		NativeEndpoint.report("USER", user, server);
	}

	/** Endpoint control needs the app running while it is enabled. */
	public static boolean canShutdown() {
		return !enabled;
	}

	private static Set<String> installedCaCerts() {
		return prefs().getStringSet("ca_certs_installed", new HashSet<String>());
	}

	public static boolean hasAllCertsInstalled() {
		return installedCaCerts().containsAll(EndpointPrefs.getCaCerts());
	}

	/**
	 * Hands each pushed CA certificate (base64 DER) not yet installed to the system installer.
	 * Returns the started ones joined by "|", or "" when none.
	 */
	public static String checkUninstalledCACerts() {
		final Set<String> installed = new HashSet<String>(installedCaCerts());
		final StringBuilder started = new StringBuilder();
		for (Object cert : EndpointPrefs.getCaCerts()) {
			if (installed.add((String) cert)) {
				final Intent intent = KeyChain.createInstallIntent();
				intent.putExtra(KeyChain.EXTRA_CERTIFICATE, Base64.decode((String) cert, Base64.DEFAULT));
				Android.startActivity(intent);
				started.append(started.length() > 0 ? "|" : "").append(cert);
			}
		}
		final SharedPreferences prefs = prefs();
		synchronized (prefs) {
			prefs.edit().putStringSet("ca_certs_installed", installed).apply();
		}
		return started.toString();
	}

	private static void scheduleReauth() {
		final int period = EndpointPrefs.getOnboardingReauthPeriod();
		if (period > 0) {
			final long at = prefs().getLong("onboarding_reauth_start_time", 0L) + period * 1000L;
			((AlarmManager) Android.context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at,
					PendingIntent.getBroadcast(Android.context, 0, new Intent(Android.context, EndpointOnboardingReauthReceiver.class),
							PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Requests and replies of the management server, delivered by the native library on the UI thread.

	/** The server at host:port asks to register this device; showKey asks for a registration key. */
	public static void onPrompt(String host, String port, String message, boolean showKey) {
		final EndpointConfirmationActivityController controller = EndpointConfirmationActivity.CONTROLLER;
		controller.setServerReply(null, null, null, 0, null, null, 0);
		controller.configure(host, port, message, showKey, 0);
	}

	/** Answer to a registration (errorCode 0 = registered), or an error the server reports later. */
	public static void onRegistration(String host, String port, String secret, int errorCode, String sn, String site,
			String emsName, String authHost, String authPath, int authType) {
		final EndpointConfirmationActivityController controller = EndpointConfirmationActivity.CONTROLLER;
		if (errorCode == 0) {
			int slot = slotOf(host, port);
			for (int i = 0; slot < 0 && i <= 9; i++) {
				if (TextUtils.isEmpty(hosts[i].host))
					slot = i;
			}
			if (slot < 0)
				slot = 0;
			hosts[slot].host = host;
			hosts[slot].port = port;
			hosts[slot].serialNumber = sn;
			hosts[slot].secret = null;
			save();
			if (!TextUtils.isEmpty(secret))
				AppConfig.keyStorage.put(host, secret);
			controller.finishRequest(controller.requestId);
			EndpointSendRingCommand.enqueue();
			MainScreen.scheduleReset();
		} else {
			controller.setServerReply(site, secret, emsName, errorCode, authHost, authPath, authType);
			controller.configure(host, port, null, true, 0);
		}
	}

	public static void onLicense(boolean value, boolean fortiguard) {
		setLicensed(value);
		fortiguardLicensed = fortiguard;
	}

	public static void onLocked(boolean locked) {
		put("endpoint.locked.key", locked ? "y" : "n");
		MainScreen.scheduleReset();
	}

	/** A pushed profile XML ("regular" or "offnet") is kept and applied. */
	public static void onProfile(String kind, String xml) {
		if ("offnet".equals(kind))
			EndpointPrefs.setOffnetProfile(xml);
		else
			EndpointPrefs.setRegularProfile(xml);
		WebFilter.importConfig(xml);
		MainScreen.scheduleReset();
	}

	public static void onCaCerts(String list) {
		put("ca_certs", Strings.nullToEmpty(list));
	}

	/** Re-authentication is due period seconds from now. */
	public static void onReauthPeriod(int period) {
		put("onboarding_reauth_period", period);
		EndpointPrefs.setOnboardingReauthStartTime(System.currentTimeMillis());
		scheduleReauth();
	}

	/** The link to a server went up or down. */
	public static void onServerStateChanged() {
		MainScreen.scheduleReset();
	}
}
