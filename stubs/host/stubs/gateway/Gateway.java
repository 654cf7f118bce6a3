/*
 * Stands in for the VPN gateway that the SSL VPN daemon connects to: a TCP server on loopback. It
 * checks user and password against its account file (stubs/gateway/accounts: lines
 * `user password [key=value ...]`) and hands out the tunnel's address (the lowest free one of its
 * pool), DNS, routes, WINS and flags from its settings file (stubs/gateway/settings, ssl.* keys).
 * Protocol, one Line each way (`VERB key=value ...`, values URL-encoded):
 *   gateway: HELLO name=                              on connect
 *   client:  LOGIN user= password=          gateway: OK | DENIED reason= | one of the account's steps:
 *            CERTIFICATE subject= (client: TRUST), TOKEN tries= (client: TOKEN code=),
 *            CHALLENGE text= tries= (client: ANSWER answer=); each answered with the next step, OK or DENIED
 *   client:  CONFIG                         gateway: CONFIG address= server= dns= routes= wins= flags=
 *   client:  BYE                            gateway: BYE, and closes (the address goes back to the pool)
 * Run by hand: java -cp <test classes> stubs.gateway.Gateway [port]
 */
package stubs.gateway;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import stubs.otp.Totp;

public final class Gateway implements Closeable {
	public static final Path SETTINGS = Paths.get("stubs/gateway/settings");
	public static final Path ACCOUNTS = Paths.get("stubs/gateway/accounts");

	private ServerSocket server;
	private stubs.ike.IpsecGateway ipsec;
	private final TreeSet<Long> leased = new TreeSet<>();
	/** The clients' open connections; close() cuts them, as a gateway gone from the network. */
	private final Set<Socket> sessions = java.util.Collections.synchronizedSet(new HashSet<>());

	public static void main(String[] args) throws IOException {
		final int port = new Gateway().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("gateway listening on 127.0.0.1:" + port);
	}

	/** Listens on loopback (port 0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		final Thread t = new Thread(this::acceptLoop, "gateway");
		t.setDaemon(port == 0);
		t.start();
		ipsec = new stubs.ike.IpsecGateway();
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
		synchronized (sessions) {
			for (Socket s : sessions) {
				s.close();
			}
		}
		if (ipsec != null) {
			ipsec.close();
		}
	}

	public static Properties settings() throws IOException {
		final Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(SETTINGS)) {
			p.load(r);
		}
		return p;
	}

	/** The account's "password" and the line's key=value fields, or null for an unknown user. */
	public static Map<String, String> account(String user) throws IOException {
		for (String text : Files.readAllLines(ACCOUNTS)) {
			final String[] words = text.trim().split("\\s+");
			if (words.length >= 2 && !words[0].startsWith("#") && words[0].equals(user)) {
				final Map<String, String> account = new HashMap<>();
				account.put("password", words[1]);
				for (int i = 2; i < words.length; i++) {
					final int eq = words[i].indexOf('=');
					account.put(words[i].substring(0, Math.max(eq, 0)), words[i].substring(eq + 1));
				}
				return account;
			}
		}
		return null;
	}

	private void acceptLoop() {
		try {
			while (true) {
				final Socket s = server.accept();
				final Thread t = new Thread(() -> serve(s), "gateway session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
			// stopped
		}
	}

	/** One client's session. */
	private final class Session {
		Map<String, String> account;
		String user;
		Long address;
		/** The user whose password was right, its steps passed (certificate, token, challenge) and wrong tries. */
		String login;
		final Set<String> passed = new HashSet<>();
		int tries;
	}

	private void serve(Socket s) {
		final Session session = new Session();
		sessions.add(s);
		try (Socket socket = s) {
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			final Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			new Line("HELLO", "name", settings().getProperty("name", "gateway")).write(out);
			Line request;
			while ((request = Line.read(in)) != null) {
				final Line answer = answer(session, request);
				answer.write(out);
				if (answer.verb.equals("BYE")) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			sessions.remove(s);
			release(session);
		}
	}

	private Line answer(Session session, Line request) throws IOException {
		switch (request.verb) {
		case "LOGIN":
			return login(session, request);
		case "CONFIG":
			return session.user == null ? new Line("DENIED", "reason", "not logged in") : config(session);
		case "TRUST":
		case "TOKEN":
		case "ANSWER":
			return session.login == null ? new Line("DENIED", "reason", "not logged in") : step(session, request);
		case "BYE":
			return new Line("BYE");
		default:
			return new Line("ERROR", "reason", "unknown request " + request.verb);
		}
	}

	private Line login(Session session, Line request) throws IOException {
		final Map<String, String> account = account(request.get("user"));
		if (account == null) {
			return new Line("DENIED", "reason", "unknown user");
		}
		if (!account.get("password").equals(request.get("password"))) {
			return new Line("DENIED", "reason", "wrong password");
		}
		session.account = account;
		session.login = request.get("user");
		return next(session);
	}

	/** The account's steps after the password (key in its line, the client's verb), in this order. */
	private static final String[][] STEPS = { { "certificate", "TRUST" }, { "token", "TOKEN" }, { "challenge", "ANSWER" } };

	/**
	 * The next step the account asks for: trust of its certificate=SUBJECT, a code of its
	 * token=SECRET (hex, stubs.otp.Totp), the answer= to its challenge=TEXT (URL-encoded); then OK.
	 */
	private Line next(Session session) {
		final Map<String, String> account = session.account;
		for (String[] step : STEPS) {
			if (account.containsKey(step[0]) && !session.passed.contains(step[1])) {
				final String tries = String.valueOf(session.tries);
				switch (step[1]) {
				case "TRUST":
					return new Line("CERTIFICATE", "subject", account.get("certificate"));
				case "TOKEN":
					return new Line("TOKEN", "tries", tries);
				default:
					return new Line("CHALLENGE", "text", URLDecoder.decode(account.get("challenge"), StandardCharsets.UTF_8), "tries", tries);
				}
			}
		}
		session.user = session.login;
		return new Line("OK");
	}

	/** Checks the client's answer to the step asked; the third wrong code or answer denies the login. */
	private Line step(Session session, Line request) {
		final Map<String, String> account = session.account;
		final long now = System.currentTimeMillis();
		final boolean right;
		switch (request.verb) {
		case "TRUST":
			right = account.containsKey("certificate");
			break;
		case "TOKEN":
			right = account.containsKey("token") && (request.get("code").equals(Totp.code(account.get("token"), now))
					|| request.get("code").equals(Totp.code(account.get("token"), now - 30000)));
			break;
		default:
			right = request.get("answer").equals(account.get("answer"));
			break;
		}
		if (right) {
			session.passed.add(request.verb);
			session.tries = 0;
		} else if (++session.tries >= 3) {
			session.login = null;
			return new Line("DENIED", "reason", request.verb.equals("TOKEN") ? "wrong token code" : "wrong answer");
		}
		return next(session);
	}

	private Line config(Session session) throws IOException {
		final Properties settings = settings();
		final String[] pool = settings.getProperty("ssl.pool").split("-");
		if (session.address == null) {
			session.address = lease(toLong(pool[0].trim()), toLong(pool[1].trim()));
		}
		if (session.address == null) {
			return new Line("DENIED", "reason", "address pool exhausted");
		}
		return new Line("CONFIG", "address", toText(session.address), "server", settings.getProperty("ssl.server"),
				"dns", settings.getProperty("ssl.dns"), "routes", settings.getProperty("ssl.routes"),
				"wins", settings.getProperty("ssl.wins"), "flags", settings.getProperty("ssl.flags"));
	}

	private synchronized Long lease(long first, long last) {
		for (long a = first; a <= last; a++) {
			if (leased.add(a)) {
				return a;
			}
		}
		return null;
	}

	private synchronized void release(Session session) {
		if (session.address != null) {
			leased.remove(session.address);
		}
	}

	static long toLong(String address) throws UnknownHostException {
		long n = 0;
		for (byte b : InetAddress.getByName(address).getAddress()) {
			n = n << 8 | (b & 0xFF);
		}
		return n;
	}

	static String toText(long n) {
		return (n >> 24 & 0xFF) + "." + (n >> 16 & 0xFF) + "." + (n >> 8 & 0xFF) + "." + (n & 0xFF);
	}
}
