package stubs.ems;

/*
 * Stands in for the endpoint management server the app registers with. It speaks the project's own
 * line protocol of the native endpoint library's stand-in (alterel.app.NativeEndpoint): one message
 * per line, TAB-separated fields, each URL-encoded. It listens on loopback only.
 * Its answers come from the messages it gets and from its data files in stubs/ems/:
 * ems.properties (registration key, answer codes, sign-in account, serial number, site, name, prompt)
 * and the profile XML files it pushes. A key answered with 14 asks to sign in: the app then sends a user
 * name and password, and the account of ems.properties registers the device as the right key does;
 * any other credentials are answered with 14 again. It has no licence to give: it never reports the
 * app licensed.
 * By hand: java -cp <test classes> stubs.ems.ManagementServer [port (8010)] [data dir (stubs/ems)],
 * then type on its input: prompt | profile regular|offnet FILE | reauth SECONDS | lock 0|1 | quit.
 */

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ManagementServer implements Closeable {
	private final File dir;
	private final Properties data = new Properties();
	private final ServerSocket server;
	private final List<BufferedWriter> links = new CopyOnWriteArrayList<>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<>();
	/** Whether the device registered (a right key) and has not unregistered since. */
	public volatile boolean registered;
	/** The last user name, VPN server and ping server the app reported. */
	public volatile String user, userServer, pingServer;

	public ManagementServer(int port, File dir) throws IOException {
		this.dir = dir;
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "ems.properties")), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		final Thread accept = new Thread(this::accept, "ems-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** On an ephemeral port, with the data of stubs/ems. */
	public static ManagementServer start() throws IOException {
		return new ManagementServer(0, new File("stubs/ems"));
	}

	public int port() {
		return server.getLocalPort();
	}

	/** How many apps are linked now. */
	public int links() {
		return links.size();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				sockets.add(s);
				final Thread t = new Thread(() -> serve(s), "ems-link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
			links.add(out);
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				final String[] f = line.split("\t", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = URLDecoder.decode(f[i], "UTF-8");
				}
				answer(out, f);
			}
		} catch (IOException ignored) {
		} finally {
			links.remove(out);
			sockets.remove(s);
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	/** Answers a registration or a sign-in; code 0 registers the device. */
	private void result(BufferedWriter out, int code) throws IOException {
		registered = code == 0;
		final boolean signIn = code == 14 || code == 15;
		send(out, "RESULT", String.valueOf(code), code == 0 ? data.getProperty("serial", "") : "",
				data.getProperty("site", ""), data.getProperty("name", ""),
				signIn ? data.getProperty("auth.host", "") : "", signIn ? data.getProperty("auth.path", "") : "",
				signIn ? data.getProperty("auth.type", "0") : "0");
		if (code == 0) {
			send(out, "LICENSE", "0", "0");
		}
	}

	private void answer(BufferedWriter out, String[] f) throws IOException {
		switch (f[0]) {
		case "HELLO":
			// This server holds no licence for the device: licensed 0, web-filter licence 0.
			send(out, "LICENSE", "0", "0");
			if ("0".equals(field(f, 1)) && !registered) {
				send(out, "PROMPT", data.getProperty("prompt", ""), data.getProperty("ask.key", "1"));
			}
			break;
		case "REGISTER": {
			final String key = field(f, 1);
			result(out, key.equals(data.getProperty("key"))
					? 0 : Integer.parseInt(data.getProperty("code." + key, data.getProperty("wrong.key.code", "3"))));
			break;
		}
		case "AUTH":
			// The sign-in asked for with code 14: the account of ems.properties registers, else 14 again.
			result(out, field(f, 1).equals(data.getProperty("auth.type")) && field(f, 2).equals(data.getProperty("auth.user"))
					&& field(f, 3).equals(data.getProperty("auth.password")) ? 0 : 14);
			break;
		case "UNREGISTER":
			registered = false;
			break;
		case "RING":
			send(out, "RING", registered ? "1" : "0");
			break;
		case "USER":
			user = field(f, 1);
			userServer = field(f, 2);
			break;
		case "PING":
			pingServer = field(f, 1);
			break;
		default:
			break;
		}
	}

	private static void send(BufferedWriter out, String... fields) throws IOException {
		final StringBuilder line = new StringBuilder();
		for (String field : fields) {
			line.append(line.length() > 0 ? "\t" : "").append(URLEncoder.encode(field, "UTF-8"));
		}
		synchronized (out) {
			out.write(line.append('\n').toString());
			out.flush();
		}
	}

	private void sendAll(String... fields) {
		for (BufferedWriter out : links) {
			try {
				send(out, fields);
			} catch (IOException ignored) {
			}
		}
	}

	/** Asks every linked app that is not registered to register. */
	public void prompt() {
		if (!registered) {
			sendAll("PROMPT", data.getProperty("prompt", ""), data.getProperty("ask.key", "1"));
		}
	}

	/** Pushes a profile XML file (name relative to the data dir) as the regular or off-net profile. */
	public void pushProfile(String kind, String file) throws IOException {
		sendAll("PROFILE", kind, new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8));
	}

	public void reauth(int seconds) {
		sendAll("REAUTH", String.valueOf(seconds));
	}

	public void lock(boolean locked) {
		sendAll("LOCK", locked ? "1" : "0");
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : sockets) {
			s.close();
		}
	}

	public static void main(String[] args) throws IOException {
		final ManagementServer ems = new ManagementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8010,
				new File(args.length > 1 ? args[1] : "stubs/ems"));
		System.out.println("management server stand-in on localhost:" + ems.port());
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			final String[] c = line.trim().split("\\s+");
			switch (c[0]) {
			case "prompt": ems.prompt(); break;
			case "profile": ems.pushProfile(c[1], c.length > 2 ? c[2] : "profile.xml"); break;
			case "reauth": ems.reauth(Integer.parseInt(c[1])); break;
			case "lock": ems.lock("1".equals(c[1])); break;
			default: break;
			}
			System.out.println("links " + ems.links() + ", registered " + ems.registered + ", user " + ems.user
					+ " at " + ems.userServer + ", ping " + ems.pingServer);
		}
		ems.close();
		System.exit(0);
	}
}
