/*
 * Stands in for the SSL VPN daemon `fctsslvpndaemon` that the app extracts from its assets tarball
 * and runs (SslThreadFactory); the tarball's script (stubs/daemons/fctsslvpndaemon) starts it in
 * the background with the app's files dir and key. It serves the app on 127.0.0.1:6453 (messages
 * `code|field|...` with "/f" for "/" and "/e" for "|"; answers `code|text` lines), logs in to the
 * gateway named in the hello (stubs.gateway.Gateway), reports each stage, hands the gateway's
 * network parameters over the descriptor channel and exits when the app closes the session or
 * goes away.
 */
package stubs.ssl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.android.UnixSockets;
import stubs.gateway.Line;

public final class SslDaemon {
	static final int PORT = 6453;

	private final InputStream appIn;
	private final OutputStream appOut;
	private BufferedReader gatewayIn;
	private Writer gatewayOut;
	/** The app's messages after the hello; the daemon exits at its close message or its end. */
	private final BlockingQueue<String[]> messages = new LinkedBlockingQueue<>();

	private final Socket app;

	private SslDaemon(Socket app) throws IOException {
		this.app = app;
		appIn = app.getInputStream();
		appOut = app.getOutputStream();
	}

	public static void main(String[] args) throws IOException {
		final Socket app;
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
			server.setSoTimeout(60000);
			app = server.accept();
		}
		try (Socket s = app) {
			new SslDaemon(s).serve();
		}
		System.exit(0);
	}

	/** The app's next message (one write each), split into its fields; null once the app is gone. */
	private String[] receive() throws IOException {
		final byte[] buffer = new byte[4096];
		final int n = appIn.read(buffer);
		if (n < 0) {
			return null;
		}
		final List<String> fields = new ArrayList<>();
		for (String field : new String(buffer, 0, n, StandardCharsets.UTF_8).split("\\|", -1)) {
			fields.add(field.replace("/e", "|").replace("/f", "/"));
		}
		return fields.toArray(new String[0]);
	}

	private void send(int code, String text) throws IOException {
		appOut.write((code + "|" + text + "\n").getBytes(StandardCharsets.UTF_8));
		appOut.flush();
	}

	private Line ask(Line request) throws IOException {
		request.write(gatewayOut);
		final Line answer = Line.read(gatewayIn);
		if (answer == null) {
			throw new IOException("the gateway closed the connection");
		}
		return answer;
	}

	private void serve() throws IOException {
		final String[] hello = receive();
		if (hello == null || !hello[0].equals("0") || hello.length < 6) {
			return;
		}
		final Thread reader = new Thread(this::readMessages, "app");
		reader.setDaemon(true);
		reader.start();
		final String webHost = hello[2];
		final String host = webHost.substring(0, webHost.indexOf('/') < 0 ? webHost.length() : webHost.indexOf('/'));
		send(101, "CONN2SRV");
		final Socket gateway = new Socket();
		try {
			gateway.connect(new InetSocketAddress(host, Integer.parseInt(hello[3])), 10000);
		} catch (IOException | IllegalArgumentException e) {
			send(103, "FAILCONN2SRV");
			untilClosed();
			return;
		}
		try (Socket g = gateway) {
			gatewayIn = new BufferedReader(new InputStreamReader(g.getInputStream(), StandardCharsets.UTF_8));
			gatewayOut = new OutputStreamWriter(g.getOutputStream(), StandardCharsets.UTF_8);
			if (Line.read(gatewayIn) == null) {
				send(106, "SSLCONNFAILED");
			} else {
				send(104, "CONN2SRVOK");
				if (login(hello[4], hello[5], hello[13])) {
					send(112, "LOGINOK");
					if (tunnel()) {
						// the tunnel runs until the app closes it or the gateway's link ends
						while (Line.read(gatewayIn) != null) {
							// nothing the gateway sends is needed
						}
						send(108, "DISCONNECTED");
						System.exit(0);
					}
				}
			}
			untilClosed();
		}
	}

	/**
	 * Logs in, through the steps the gateway asks for (a certificate the tunnel does not know: 128,
	 * a token code: 125, again 126, a challenge: 134, each waiting for the app's answer); false (the
	 * app told) when the gateway refuses, or when the app closes the session instead of answering.
	 */
	private boolean login(String user, String password, String baseDir) throws IOException {
		Line answer = ask(new Line("LOGIN", "user", user, "password", password));
		while (true) {
			switch (answer.verb) {
			case "OK":
				return true;
			case "DENIED":
				send(122, answer.get("reason"));
				return false;
			case "CERTIFICATE":
				if (!known(answer.get("subject"), new File(baseDir, "cacerts"))) {
					send(128, answer.get("subject"));
					final String[] decision = reply("8");
					if (decision == null || !decision[1].equals("1")) {
						return false;
					}
				}
				answer = ask(new Line("TRUST"));
				break;
			case "TOKEN":
				send(answer.get("tries").equals("0") ? 125 : 126, "TOKEN");
				final String[] token = reply("9");
				if (token == null) {
					return false;
				}
				answer = ask(new Line("TOKEN", "code", token[2]));
				break;
			case "CHALLENGE":
				send(134, answer.get("text"));
				final String[] reply = reply("10");
				if (reply == null) {
					return false;
				}
				answer = ask(new Line("ANSWER", "answer", reply[5]));
				break;
			default:
				send(106, answer.verb);
				return false;
			}
		}
	}

	/** Whether one of the CA certificates the app exported for the tunnel (cacerts/) has this subject. */
	private static boolean known(String subject, File dir) {
		final File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			try (InputStream in = new FileInputStream(file)) {
				final X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
				if (cert.getSubjectX500Principal().getName().equals(subject)) {
					return true;
				}
			} catch (IOException | GeneralSecurityException e) {
				// not a certificate
			}
		}
		return false;
	}

	/** The app's answer to a prompt (its message with this code); the daemon ends if the app closes. */
	private String[] reply(String code) {
		String[] message;
		do {
			message = next();
		} while (!message[0].equals(code));
		return message;
	}

	/** Takes the gateway's network parameters and hands them to the app with the tunnel; false if refused. */
	private boolean tunnel() throws IOException {
		final Line config = ask(new Line("CONFIG"));
		if (!config.verb.equals("CONFIG")) {
			send(118, config.get("reason"));
			return false;
		}
		send(120, "INITTUNNEL");
		final String[] dns = (config.get("dns") + ",").split(",");
		// client|server|dns1|dns2|routes|wins|flags, up to the first one the gateway left out
		final StringBuilder parameters = new StringBuilder();
		for (String field : new String[] { config.get("address"), config.get("server"), dns[0],
				dns.length > 1 ? dns[1] : "", config.get("routes"), config.get("wins"), config.get("flags") }) {
			if (field.isEmpty()) {
				break;
			}
			parameters.append(parameters.length() > 0 ? "|" : "").append(field);
		}
		send(130, "TUNNELREADY");
		UnixSockets.handOver(parameters.toString());
		send(105, "CONNECTED");
		send(107, "TUNNELRUNNING");
		return true;
	}

	/**
	 * Reads the app's messages into the queue. The app's close message (code 1) or its end ends
	 * the daemon at any stage, whatever it waits for; the gateway sees its connection close.
	 */
	private void readMessages() {
		try {
			String[] message;
			while ((message = receive()) != null && !message[0].equals("1")) {
				messages.add(message);
			}
			// The app repeats its close message as its thread shuts down, then closes its end
			// 200 ms later: the repeat is taken (until 100 ms pass without one) so that it never
			// meets a closed socket, whose reset the app would report as a failed connection.
			app.setSoTimeout(100);
			while (message != null && receive() != null) {
				// the repeated close message
			}
		} catch (IOException e) {
			// the app went away
		}
		System.exit(0);
	}

	private String[] next() {
		while (true) {
			try {
				return messages.take();
			} catch (InterruptedException e) {
				// go on waiting
			}
		}
	}

	/** Waits until the app closes the session (readMessages then ends the daemon). */
	private void untilClosed() {
		while (true) {
			next();
		}
	}
}
