package alterel.app;

/*
 * Stands in for the native endpoint-control library, which this program does not ship. Instead of
 * the library's own protocol it speaks a small line protocol of this project with a management
 * server stand-in, at the host and port the user entered or registered (never a fixed address).
 * One message per line; fields separated by TAB, each field URL-encoded (UTF-8):
 *   app -> server: HELLO quiet(1: registered or registering, do not prompt) | REGISTER key | UNREGISTER
 *                  | AUTH authType user password (the sign-in a RESULT 14/15 asked for) | RING
 *                  | USER user server | PING address
 *   server -> app: PROMPT message showKey(0|1) | RESULT code sn site emsName authHost authPath authType
 *                  | RING ok(0|1) | LICENSE licensed(0|1) fortiguard(0|1) | LOCK locked(0|1)
 *                  | PROFILE regular|offnet xml | CACERTS base64-DER list joined by "|" | REAUTH seconds
 * What the server says reaches alterel.endpoint.Endpoint on the UI thread.
 */

import android.text.TextUtils;

import f0.android.Android;

import alterel.endpoint.Endpoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class NativeEndpoint {
	private static final ExecutorService io = Executors.newSingleThreadExecutor();
	private static final LinkedBlockingQueue<Boolean> ringReplies = new LinkedBlockingQueue<Boolean>();
	private static Socket socket;
	private static BufferedWriter out;
	private static volatile String host;
	private static volatile String port;
	private static volatile boolean online;
	private static volatile String pendingKey;

	static {
		// This class replaces the endpoint part of the native library, so that part is loaded.
		JNI.loaded = true;
	}

	private static String portOrDefault(String p) {
		return TextUtils.isEmpty(p) ? "8010" : p;
	}

	private static boolean isLinkedTo(String h, String p) {
		return online && h != null && h.equalsIgnoreCase(host) && portOrDefault(p).equals(port);
	}

	/** Opens the link to the server, unless it is already open. quiet: no registration prompt wanted. */
	public static void connect(final String h, final String p, final boolean quiet) {
		io.execute(new Runnable() {
			public void run() {
				open(h, p, quiet);
			}
		});
	}

	private static boolean open(final String h, String p, boolean quiet) {
		p = portOrDefault(p);
		if (isLinkedTo(h, p))
			return true;
		close();
		try {
			final Socket s = new Socket();
			s.connect(new InetSocketAddress(h, Integer.parseInt(p)), 5000);
			socket = s;
			out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
			host = h;
			port = p;
			online = true;
			final String linkPort = p;
			new Thread(new Runnable() {
				public void run() {
					read(s, h, linkPort);
				}
			}, "endpoint-link").start();
			write("HELLO", quiet ? "1" : "0");
			post(new Runnable() {
				public void run() {
					Endpoint.onServerStateChanged();
				}
			});
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private static void close() {
		final Socket s = socket;
		socket = null;
		out = null;
		online = false;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void disconnect() {
		io.execute(new Runnable() {
			public void run() {
				close();
			}
		});
	}

	private static void write(String... fields) {
		if (out == null)
			return;
		try {
			final StringBuilder line = new StringBuilder();
			for (String field : fields)
				line.append(line.length() > 0 ? "\t" : "").append(URLEncoder.encode(field == null ? "" : field, "UTF-8"));
			out.write(line.append('\n').toString());
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	private static void post(Runnable r) {
		Android.handler.post(r);
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void read(Socket s, final String h, final String p) {
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				final String[] f = new String[8];
				final String[] parts = line.split("\t");
				for (int i = 0; i < f.length; i++)
					f[i] = i < parts.length ? URLDecoder.decode(parts[i], "UTF-8") : "";
				final String key = pendingKey;
				if ("RING".equals(f[0])) {
					ringReplies.offer("1".equals(f[1]));
					continue;
				}
				post(new Runnable() {
					public void run() {
						switch (f[0]) {
							case "PROMPT":
								Endpoint.onPrompt(h, p, f[1], "1".equals(f[2]));
								break;
							case "RESULT":
								Endpoint.onRegistration(h, p, key, toInt(f[1]), f[2], f[3], f[4], f[5], f[6], toInt(f[7]));
								break;
							case "LICENSE":
								Endpoint.onLicense("1".equals(f[1]), "1".equals(f[2]));
								break;
							case "LOCK":
								Endpoint.onLocked("1".equals(f[1]));
								break;
							case "PROFILE":
								Endpoint.onProfile(f[1], f[2]);
								break;
							case "CACERTS":
								Endpoint.onCaCerts(f[1]);
								break;
							case "REAUTH":
								Endpoint.onReauthPeriod(toInt(f[1]));
								break;
						}
					}
				});
			}
		} catch (IOException ignored) {
		}
		if (socket == s) {
			online = false;
			post(new Runnable() {
				public void run() {
					Endpoint.onServerStateChanged();
				}
			});
		}
	}

	/** Sends the registration; the answer comes back as Endpoint.onRegistration. */
	public static void registerServer(final String h, final String p, final String key) {
		pendingKey = key;
		sendForRegistration(h, p, "REGISTER", key);
	}

	/** Signs in at the server that asked to; its answer comes back as Endpoint.onRegistration. */
	public static void sendOnboardingAuth(String h, String p, int authType, String user, String password) {
		sendForRegistration(h, p, "AUTH", String.valueOf(authType), user, password);
	}

	private static void sendForRegistration(final String h, final String p, final String... fields) {
		io.execute(new Runnable() {
			public void run() {
				final String key = pendingKey;
				if (open(h, p, true)) {
					write(fields);
				} else {
					post(new Runnable() {
						public void run() {
							// -1: the server could not be reached.
							Endpoint.onRegistration(h, portOrDefault(p), key, -1, null, null, null, null, null, 0);
						}
					});
				}
			}
		});
	}

	public static void unregisterServer() {
		report("UNREGISTER");
	}

	public static boolean isServerOnline(String h, String p) {
		return isLinkedTo(h, p);
	}

	/** Tells the linked server something (user name, ping server, ...). */
	public static void report(final String... fields) {
		io.execute(new Runnable() {
			public void run() {
				write(fields);
			}
		});
	}

	/** Asks the linked server to ring; blocks up to 10 s for its answer. */
	public static boolean sendRingCmdOnRegister() {
		ringReplies.clear();
		report("RING");
		try {
			final Boolean ok = ringReplies.poll(10, TimeUnit.SECONDS);
			return ok != null && ok;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
