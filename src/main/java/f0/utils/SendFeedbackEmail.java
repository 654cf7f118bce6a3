/*
 * Builds a plain-text diagnostic report in a log file and offers it to an email chooser as an
 * attachment. send constructs the task, whose constructor picks a writable directory and opens the
 * file; doInBackground then runs buildReport, which writes the body, device and settings fields,
 * SELinux state, storage sizes, network interfaces, active network, DHCP and Wi-Fi details and the
 * optional logcat dump through writeField and writeLine. invokeChooser must come last, because it
 * closes the writer before the send intent points at the file. An IOException during writing
 * abandons the report: the file is closed and no chooser is started.
 */
package f0.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.common.base.Preconditions;

import f0.android.Android;
import f0.net.InetAddresses;
import f0.net.NetworkInterfaces;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class SendFeedbackEmail extends AbstractAsyncTask {
	private final String recipient;
	private final String ccRecipient;
	private final String subject;
	private final String body;

	private final File logFile;
	/**
	 * Opened in the constructor and shared by every write; closed either by invokeChooser or by
	 * buildReport's IOException handler.
	 */
	private final BufferedWriter logWriter;
	/**
	 * The three-argument constructor passes true, so a report started through send includes the
	 * logcat dump.
	 */
	private final boolean includeLogcat;

	/**
	 * Used by send: the subject is fixed and built from the package name, and logcat is included.
	 */
	private SendFeedbackEmail(String recipient, String ccRecipient, String body) throws IOException {
		this(recipient, ccRecipient, "Android Application Feedback: "+ Android.PACKAGE_NAME, body, true);
	}

	/**
	 * Opening the FileWriter at the end creates or truncates the log, and its IOException aborts
	 * construction, so no task exists when no file can be opened.
	 */
	private SendFeedbackEmail(String recipient, String ccRecipient, String subject, String body, boolean includeLogcat) throws IOException {
		this.recipient = recipient;
		this.ccRecipient = ccRecipient;
		this.subject = subject;
		this.body = body;
		this.includeLogcat = includeLogcat;

		// Use the first writable directory: Downloads, external storage, data directory, then the app's own directory
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// canWrite is false for a missing directory as well as a read-only one, so each fallback
		// also covers a folder that does not exist.
		if (null == dir || false == dir.canWrite()) { dir = Environment.getExternalStorageDirectory(); }
		if (null == dir || false == dir.canWrite()) { dir = Environment.getDataDirectory(); }
		if (null == dir || false == dir.canWrite()) { dir = new File(Android.DATA_DIR); }
		// The name is the same on every run, so a new report overwrites the previous one.
		this.logFile = new File(dir, "feedback-"+ Android.PACKAGE_NAME +".log");
		this.logWriter = new BufferedWriter(new FileWriter(this.logFile));
	}

	/**
	 * Delegates to buildReport, whose result is always null.
	 */
	@Override protected final Object doInBackground(Object[] params) {
		return buildReport();
	}

	/**
	 * Collects values first and writes them in a fixed section order; writeField skips null and
	 * empty values, so a missing property leaves no line at all.
	 */
	private Void buildReport() {

		try {
			// The user's text opens the attachment; invokeChooser also sends it as the message
			// text.
			if (false == TextUtils.isEmpty(body)) {
				writeLine(body);
			}

			final String APPLICATION_VERSION = Android.VERSION_NAME;
			final String PACKAGE = Android.PACKAGE_NAME;
			final String DATA = Android.DATA_DIR;
			final String COUNTRY = Android.getSystemProperty("persist.sys.country");
			final String LANGUAGE = Android.getSystemProperty("persist.sys.language");

			final String ANDROID = Build.VERSION.RELEASE;

			final String CPU_ABI = Build.CPU_ABI;
			final String CPU_ABI2 = Build.CPU_ABI2;
			final String DEVICE = Build.DEVICE;
			final String DISPLAY = Build.DISPLAY;
			final String MANUFACTURER = Build.MANUFACTURER;
			final String MODEL = Build.MODEL;

			// android.os.SELinux is hidden: read through reflection, null when it is not there.
			final Object SELINUX_ENABLED = selinux("isSELinuxEnabled");
			final Object SELINUX_ENFORCED = selinux("isSELinuxEnforced");
			// A null from selinux passes through the cast unchanged, and join turns it into "".
			final String[] SELINUX_FLAGS = (String[]) selinux("getBooleanNames");

			final ContentResolver CONTENT_RESOLVER = Android.CONTENT_RESOLVER;
			// A setting with no stored value comes back null and is later left out by writeField.
			final String ACCESSIBILITY_ENABLED = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.ACCESSIBILITY_ENABLED /* "accessibility_enabled" */);
			final String ACCESSIBILITY_SVC_ENABLED = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES /* "enabled_accessibility_services" */);
			final String ADB_ENABLED = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.ADB_ENABLED /* "adb_enabled" */);
			final String BLUETOOTH_ON = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.BLUETOOTH_ON /* "bluetooth_on" */);
			final String DATA_ROAMING = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.DATA_ROAMING /* "data_roaming" */);
			final String INPUT_METHOD_DEFAULT = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.DEFAULT_INPUT_METHOD /* "default_input_method" */);
			final String INPUT_METHOD = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.ENABLED_INPUT_METHODS /* "enabled_input_methods" */);
			final String HTTP_PROXY = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.HTTP_PROXY /* "http_proxy" */);
			final String WIFI_ON = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.WIFI_ON /* "wifi_on" */);

			// checkNotNull turns a missing window service into a NullPointerException here rather
			// than at the getDefaultDisplay call.
			WindowManager wm = Preconditions.checkNotNull((WindowManager) Android.CONTEXT.getSystemService(Context.WINDOW_SERVICE));
			final DisplayMetrics DM = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(DM);
			String DISPLAY_WH = DM.widthPixels + "x" + DM.heightPixels;
			// Known density buckets prefix a label, e.g. 720x1280 at DENSITY_XHIGH becomes "xhigh
			// 720x1280"; any other density keeps the bare size.
			switch (DM.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				DISPLAY_WH = ("low" +' '+ DISPLAY_WH);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				DISPLAY_WH = ("medium" +' '+ DISPLAY_WH);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				DISPLAY_WH = ("high" +' '+ DISPLAY_WH);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				DISPLAY_WH = ("xhigh" +' '+ DISPLAY_WH);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				DISPLAY_WH = ("xxhigh" +' '+ DISPLAY_WH);
				break;
			case DisplayMetrics.DENSITY_TV:
				DISPLAY_WH = ("tv" +' '+ DISPLAY_WH);
				break;
			}

			// The header's own newlines plus the one writeLine adds leave a blank line on each
			// side.
			writeLine("\n======================================== DEVICE\n");
			writeField("Application Version", APPLICATION_VERSION);
			writeField("Package", PACKAGE);
			writeField("Data Directory", DATA);
			writeField("Country", COUNTRY);
			writeField("Language", LANGUAGE);
			writeField("Android Version", ANDROID);
			writeField("Build ID", DISPLAY);
			writeField("CPU ABI", CPU_ABI);
			writeField("CPU ABI2", CPU_ABI2);
			writeField("Display Density", DISPLAY_WH);
			writeField("Device", DEVICE);
			writeField("Manufacturer", MANUFACTURER);
			writeField("Model", MODEL);
			writeField("Accessibility Enabled", ACCESSIBILITY_ENABLED);
			writeField("Accessibility Services", ACCESSIBILITY_SVC_ENABLED);
			writeField("ADB Enabled", ADB_ENABLED);
			writeField("Data Roaming", DATA_ROAMING);
			writeField("HTTP proxy", HTTP_PROXY);
			writeField("Input Methods", INPUT_METHOD);
			writeField("Input Method default", INPUT_METHOD_DEFAULT);
			writeField("WiFi", WIFI_ON);
			writeField("DNS_1", Android.getSystemProperty("net.dns1"));
			writeField("DNS_2", Android.getSystemProperty("net.dns2"));
			writeField("DNS_3", Android.getSystemProperty("net.dns3"));
			writeField("DNS_4", Android.getSystemProperty("net.dns4"));

			writeField("SELinux Enabled", SELINUX_ENABLED);
			writeField("SELinux Enforced", SELINUX_ENFORCED);
			writeField("SELinux Flags", join(SELINUX_FLAGS));

			File dir = Environment.getDataDirectory();
			StatFs stat = new StatFs(dir.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// blockSize is a long, so the product is computed in long: 1000 free blocks of 4096
			// bytes gives 4096000 without int overflow on large volumes.
			writeField("Available Memory", availableBlocks * blockSize);
			dir = Environment.getDataDirectory();
			stat = new StatFs(dir.getPath());
			blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			writeField("Total Internal Memory", totalBlocks * blockSize);

			// Interfaces come before the active-network, DHCP and Wi-Fi sections.
			dumpNetworkInterfaces();

			// No active connection gives null, and the whole section is skipped.
			NetworkInfo LastActiveNetworkInfo = Android.CONNECTIVITY_MANAGER.getActiveNetworkInfo();
			if (null != LastActiveNetworkInfo) {
				writeLine("\n======================================== ACTIVE NETWORK\n");
				writeField("Available", LastActiveNetworkInfo.isAvailable());
				writeField("Detailed State", LastActiveNetworkInfo.getDetailedState());
				writeField("Roaming", LastActiveNetworkInfo.isRoaming());
				writeField("Type", LastActiveNetworkInfo.getTypeName());
			}

			DhcpInfo LastDhcpInfo = Android.WIFI_MANAGER.getDhcpInfo();
			if (null != LastDhcpInfo) {
				writeLine("\n======================================== DHCP\n");
				// Each DHCP field is an int turned into an address and then into its host address
				// text.
				writeField("DNS_1", InetAddresses.hostAddressOf(InetAddresses.addressFromInt(LastDhcpInfo.dns1)));
				writeField("DNS_2", InetAddresses.hostAddressOf(InetAddresses.addressFromInt(LastDhcpInfo.dns2)));
				writeField("Gateway", InetAddresses.hostAddressOf(InetAddresses.addressFromInt(LastDhcpInfo.gateway)));
				writeField("IP Address", InetAddresses.hostAddressOf(InetAddresses.addressFromInt(LastDhcpInfo.ipAddress)));
				writeField("Netmask", InetAddresses.hostAddressOf(InetAddresses.addressFromInt(LastDhcpInfo.netmask)));
				// Written as the raw number held in DhcpInfo.
				writeField("Lease Duration", LastDhcpInfo.leaseDuration);
				writeField("Server Address", InetAddresses.hostAddressOf(InetAddresses.addressFromInt(LastDhcpInfo.serverAddress)));
			}

			WifiInfo LastWifiInfo = Android.WIFI_MANAGER.getConnectionInfo();
			if (null != LastWifiInfo) {
				writeLine("\n======================================== WIFI\n");
				writeField("IP Address", InetAddresses.hostAddressOf(InetAddresses.addressFromInt(LastWifiInfo.getIpAddress())));
				writeField("Speed", LastWifiInfo.getLinkSpeed() + " Mbps");
				writeField("SSID", LastWifiInfo.getSSID());
			}

			if (includeLogcat) {
				dumpLogcat();
			}

			// Reached only when every write above succeeded.
			invokeChooser();
		} catch (IOException e) {
			// The report is dropped, and its file is closed all the same.
			try {
				logWriter.close();
			} catch (IOException ignored) {
			}
		}

		return null;
	}

	/**
	 * Closing the writer first flushes buffered text into the file before the intent attaches it;
	 * if closing fails, the chooser is not shown and nothing is reported.
	 */
	private void invokeChooser() {
		try {
			logWriter.close();

			Intent intent = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL and EXTRA_CC take arrays of addresses, so each single recipient is
			// wrapped.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {this.recipient});
			// send passes null here, so reports started through it carry no CC.
			if (false == TextUtils.isEmpty(ccRecipient)) {
				intent.putExtra(Intent.EXTRA_CC, new String[] { ccRecipient });
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.logFile));
			if (false == TextUtils.isEmpty(body)) {
				// EXTRA_TEXT is always set, falling back to "" when there is no body.
				intent.putExtra(Intent.EXTRA_TEXT, body+"\n");
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, "");
			}
			// The message/rfc822 type asks for apps that handle email messages.
			intent.setType("message/rfc822");

			Intent chooser = Intent.createChooser(intent, "Sending feedback");
			// Lets the chooser start from a context that is not an Activity.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Android.startActivity(chooser);

		} catch (IOException e) {
		}
	}

	/**
	 * logcat -d dumps the current buffer and exits, so the read loop ends at end of stream; stderr
	 * is merged, so error text also lands in the report.
	 */
	private void dumpLogcat() throws IOException {
		writeLine("\n======================================== LOGCAT\n");
		try {
			ProcessBuilder logcat = new ProcessBuilder("/system/bin/logcat", "-d").redirectErrorStream(true);
			Process logcatProc = logcat.start();
			InputStream logcatOut = logcatProc.getInputStream();
			logcatProc.getOutputStream().close();
			InputStreamReader osr = new InputStreamReader(logcatOut, Android.UTF_8);
			BufferedReader br = new BufferedReader(osr);
			String line;
			while (null != (line = br.readLine())) {
				writeLine(line);
			}
			br.close();
			osr.close();
			logcatOut.close();
		} catch (Throwable e) {
			writeLine("\n======================================== LOGCAT FAILURE\n");
			// getMessage can be null, which writeLine skips.
			writeLine(e.getMessage());
			StackTraceElement[] ste = e.getStackTrace();
			for (int idx = 0; idx < ste.length; ++idx) {
				writeLine(ste[idx]);
			}
		}
	}

	/**
	 * Invokes a no-argument static method by name; any exception, such as a missing class or
	 * method, gives null.
	 */
	private static Object selinux(String method) {
		try {
			return Class.forName("android.os.SELinux").getMethod(method).invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Empty and null entries are skipped and the rest separated by single spaces, e.g. {"a", "",
	 * "b"} gives "a b"; a null array gives "".
	 */
	private static String join(String[] all) {
		StringBuilder sb = new StringBuilder();
		if (all != null) {
			String sep = "";
			for (String s : all) {
				if (false == TextUtils.isEmpty(s)) {
					sb.append(sep);
					sb.append(s);
					sep = " ";
				}
			}
		}
		return sb.toString();
	}

	/**
	 * For each interface, its host addresses are joined with spaces and written with its hardware
	 * address under a header naming the interface.
	 */
	private void dumpNetworkInterfaces() throws IOException {
		try {
			Enumeration<NetworkInterface> nifEnum = NetworkInterface.getNetworkInterfaces();
			while (nifEnum.hasMoreElements()) {
				NetworkInterface NI = nifEnum.nextElement();
				StringBuilder addresses = new StringBuilder();
				String sep = "";
				Enumeration<InetAddress> IEnum = NI.getInetAddresses();
				while (IEnum.hasMoreElements()) {
					InetAddress inetAddr = IEnum.nextElement();
					String address = InetAddresses.hostAddressOf(inetAddr);
					if (false == TextUtils.isEmpty(address)) {
						addresses.append(sep);
						addresses.append(address);
						sep = " ";
					}
				}
				String interfaceAddress = addresses.toString();

				String mac = NetworkInterfaces.hardwareAddressOf(NI);

				// An interface is skipped only when it has neither an address nor a hardware
				// address.
				if (false == (TextUtils.isEmpty(interfaceAddress) && TextUtils.isEmpty(mac))) {
					writeLine("\n======================================== NETWORK INTERFACE "+ NI.getDisplayName() +"\n");
					writeField("Internet Address", interfaceAddress);
					writeField("Hardware Address", mac);
				}
			}
		} catch (SocketException e) {
			// interfaces cannot be listed; they are left out of the report
		}
	}

	/**
	 * Writes "key :  value" on one line, e.g. writeField("Roaming", false) gives "Roaming :
	 * false"; null or an empty toString writes nothing.
	 */
	private void writeField(String key, Object value) throws IOException {
		if (null != value) {
			String f = value.toString();
			if (false == TextUtils.isEmpty(f)) {
				logWriter.write(key);
				logWriter.write(" :  ");
				logWriter.write(f);
				logWriter.write("\n");
			}
		}
	}
	/**
	 * Same skipping rule as writeField, with no key.
	 */
	private void writeLine(Object line) throws IOException {
		if (null != line) {
			String l = line.toString();
			if (false == TextUtils.isEmpty(l)) {
				logWriter.write(l);
				logWriter.write("\n");
			}
		}
	}

	/**
	 * Sends with no CC and no body; if the log file cannot be opened, the IOException is dropped
	 * and nothing is sent.
	 */
	public static void send(String recipient) {
		try {
			new SendFeedbackEmail(recipient, null, null).execute(new Void[0]);
		} catch (IOException e) {
		}
	}
}
