/*
 * Stands in for the IKE daemon `fortike` that the app extracts from its assets tarball and runs
 * (IpsecThreadFactory). Started by the tarball's `fortike` script with the files dir as argument:
 * it listens on <filesDir>/ike.sock, answers the app's frames, reads <filesDir>/ipsec.conf,
 * negotiates with the gateway named in server= (IpsecGateway, over TCP), hands the network
 * parameters over the descriptor channel once the session is up and counts the bytes it moves.
 */
package stubs.ike;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.android.UnixSockets;

public final class IkeDaemon {
	/** Results the app knows besides 0: a refused XAuth account; anything else fails the session. */
	static final int BAD_CREDENTIALS = -302, FAILED = -1;

	private final Path dir;
	private final Map<String, List<String>> conf = new HashMap<>();
	private String password = "";
	private Socket gateway;
	private BufferedReader gatewayIn;
	private OutputStream out;
	private long received, sent;
	private boolean authenticated;
	/** Mode-config or DHCP answer: addr, mask, dns, wins; routes and the server from quick mode. */
	private final Map<String, String> lease = new HashMap<>();

	IkeDaemon(Path dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws Exception {
		new IkeDaemon(Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath()).serve();
		System.exit(0);
	}

	void serve() throws IOException {
		final SocketChannel app;
		try (ServerSocketChannel server = UnixSockets.listen(dir.resolve("ike.sock"))) {
			// a daemon the app never reaches ends by itself
			final Thread watchdog = new Thread(() -> {
				try {
					Thread.sleep(120000);
					System.exit(1);
				} catch (InterruptedException e) {
					// reached
				}
			});
			watchdog.setDaemon(true);
			watchdog.start();
			app = server.accept();
			watchdog.interrupt();
		}
		out = Channels.newOutputStream(app);
		final DataInputStream in = new DataInputStream(Channels.newInputStream(app));
		final byte[] header = new byte[8];
		try {
			while (true) {
				in.readFully(header);
				final int length = u16(header, 0), type = u16(header, 2), status = u16(header, 6);
				final byte[] payload = new byte[Math.max(0, length - 8)];
				in.readFully(payload);
				answer(type, status, payload);
			}
		} catch (IOException eof) {
			// the app closed the socket: the session ends with it
		} finally {
			closeGateway();
			app.close();
		}
	}

	private void answer(int type, int status, byte[] payload) throws IOException {
		switch (type) {
		case 519:
			reply(519, 0, new byte[] { (byte) hello(payload) });
			break;
		case 514:
			int result = authenticated ? 0 : phase1();
			if (result == 0 && status != 515) {
				result = lease.containsKey("addr") ? 0 : modeConfig();
				result = result == 0 ? quickMode() : result;
			}
			reply(514, result, null);
			if (result == 0 && status != 515) {
				handOver();
			}
			break;
		case 518:
			reply(518, authenticated ? dhcp() : FAILED, null);
			break;
		case 259:
			reply(259, 0, new byte[] { (byte) received, (byte) (received >> 8), (byte) (received >> 16), (byte) (received >> 24),
					(byte) sent, (byte) (sent >> 8), (byte) (sent >> 16), (byte) (sent >> 24) });
			break;
		case 258:
			if (gateway != null) {
				try {
					exchange("DELETE spi=" + lease.get("spi"));
				} catch (IOException e) {
					// the gateway is gone already
				}
			}
			closeGateway();
			reply(258, 0, null);
			break;
		default:
			break;
		}
	}

	/** Counts the hello's entries (length-prefixed, 0xFF ends them) and keeps the XAuth password. */
	private int hello(byte[] p) {
		final List<String> entries = new ArrayList<>();
		for (int i = 0; i < p.length && (p[i] & 0xFF) != 0xFF && i + 1 + (p[i] & 0xFF) <= p.length; i += 1 + (p[i] & 0xFF)) {
			entries.add(new String(p, i + 1, p[i] & 0xFF, StandardCharsets.UTF_8));
		}
		final int option = entries.indexOf("-p");
		if (option >= 0 && option + 1 < entries.size()) {
			// the app's scheme (f0.utils.EncryptorAES) with IpsecThread.buildHello's key and zero IV
			try {
				final Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
				aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("PLACEHOLDER_PASS".getBytes(StandardCharsets.UTF_8), "AES"),
						new IvParameterSpec(new byte[16]));
				password = new String(aes.doFinal(Base64.getDecoder().decode(entries.get(option + 1))), StandardCharsets.UTF_8);
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				password = "";
			}
		}
		return entries.size();
	}

	private void reply(int type, int result, byte[] payload) throws IOException {
		System.err.println("frame " + type + " result " + result);
		final int length = 8 + (payload == null ? 0 : payload.length);
		final byte[] frame = new byte[length];
		frame[0] = (byte) length;
		frame[1] = (byte) (length >> 8);
		frame[2] = (byte) type;
		frame[3] = (byte) (type >> 8);
		frame[4] = (byte) result;
		frame[5] = (byte) (result >> 8);
		if (payload != null) {
			System.arraycopy(payload, 0, frame, 8, payload.length);
		}
		synchronized (this) {
			out.write(frame);
			out.flush();
		}
	}

	private static int u16(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
	}

	/** ipsec.conf: a [section] line, then label=value lines; ph1-alg and ph2-alg repeat. */
	private void readConf() throws IOException {
		conf.clear();
		for (String line : Files.readAllLines(dir.resolve("ipsec.conf"), StandardCharsets.UTF_8)) {
			final int eq = line.indexOf('=');
			if (eq > 0) {
				conf.computeIfAbsent(line.substring(0, eq), k -> new ArrayList<>()).add(line.substring(eq + 1).trim());
			}
		}
	}

	private String conf(String label) {
		final List<String> values = conf.get(label);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	/** "aes,sha1" lines to "aes-sha1" proposals, in the file's order, empty lines left out. */
	private String proposals(String label) {
		final List<String> list = new ArrayList<>();
		for (String p : conf.getOrDefault(label, new ArrayList<>())) {
			if (!p.isEmpty()) {
				list.add(p.replace(',', '-'));
			}
		}
		return String.join(",", list);
	}

	/** Main or aggressive mode with the gateway: proposals, nonces, then proof of the key. */
	private int phase1() throws IOException {
		readConf();
		try {
			closeGateway();
			gateway = new Socket();
			gateway.connect(new InetSocketAddress(conf("server"), IpsecGateway.gatewayPort()), 10000);
			gateway.setSoTimeout(10000);
			gatewayIn = new BufferedReader(new InputStreamReader(gateway.getInputStream(), StandardCharsets.UTF_8));
			final String nonce = IpsecGateway.nonce();
			final Map<String, String> sa = exchange("SA mode=" + ("y".equals(conf("aggressive")) ? "aggressive" : "main")
					+ " auth=" + conf("auth") + " id=" + (conf("local-id").isEmpty() ? "-" : conf("local-id"))
					+ " ph1=" + proposals("ph1-alg") + " dh=" + conf("ph1-dh") + " nonce=" + nonce);
			if (sa == null) {
				return FAILED;
			}
			final String chosen = sa.get("ph1"), peer = sa.get("nonce");
			final boolean psk = "psk".equals(conf("auth"));
			final Map<String, String> auth = exchange("AUTH " + (psk ? "proof=" + IpsecGateway.prf(chosen, conf("key"), nonce + peer
					+ conf("local-id")) : IpsecGateway.sign(conf("cert-path"), conf("cert-pw"), nonce + peer)));
			// the gateway proves the same key back
			if (auth == null || psk && !IpsecGateway.prf(chosen, conf("key"), peer + nonce).equals(auth.get("proof"))) {
				return FAILED;
			}
			if ("y".equals(conf("xauth"))) {
				final Map<String, String> xauth = exchange("XAUTH user=" + IpsecGateway.hex(conf("user")) + " password="
						+ IpsecGateway.hex(password));
				if (xauth == null) {
					return BAD_CREDENTIALS;
				}
			}
			authenticated = true;
			return 0;
		} catch (IOException e) {
			return FAILED;
		}
	}

	/** The address: the gateway's (none), the tunnel's own (manual, told to the gateway). */
	private int modeConfig() throws IOException {
		final Map<String, String> cfg = "manual".equals(conf("vip-class"))
				? exchange("CFG addr=" + conf("src-addr") + " mask=" + conf("src-mask") + " dns=" + conf("dns-addr"))
				: exchange("CFG");
		if (cfg == null) {
			return FAILED;
		}
		lease.putAll(cfg);
		return 0;
	}

	private int dhcp() throws IOException {
		final Map<String, String> ack = exchange("DHCP client=" + IpsecGateway.nonce());
		if (ack == null) {
			return FAILED;
		}
		lease.putAll(ack);
		return 0;
	}

	/** Phase 2: the tunnel's address against the network it asks for (dst-addr/dst-mask). */
	private int quickMode() throws IOException {
		final Map<String, String> qm = exchange("QM ph2=" + proposals("ph2-alg") + " dh=" + conf("ph2-dh") + " src="
				+ lease.get("addr") + " dst=" + conf("dst-addr") + "/" + conf("dst-mask"));
		if (qm == null) {
			return FAILED;
		}
		lease.putAll(qm);
		return 0;
	}

	/** Parameters over the descriptor channel: the tun descriptor in, the gateway socket out. */
	private void handOver() {
		final String line = lease.get("addr") + "|" + lease.get("server") + "|" + lease.get("dns") + "|"
				+ lease.getOrDefault("dns2", lease.get("dns")) + "|" + lease.get("routes") + "|"
				+ lease.getOrDefault("wins", lease.get("dns")) + "|" + lease.get("flags");
		final Thread t = new Thread(() -> {
			try {
				UnixSockets.handOver(line);
				System.err.println("handed over " + line);
			} catch (IOException e) {
				System.err.println("hand-over failed: " + e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** One request line to the gateway, its answer as key=value pairs; null for a NOTIFY (refusal). */
	private Map<String, String> exchange(String request) throws IOException {
		final byte[] bytes = (request + "\n").getBytes(StandardCharsets.UTF_8);
		gateway.getOutputStream().write(bytes);
		sent += bytes.length;
		final String answer = gatewayIn.readLine();
		System.err.println(request.split(" ")[0] + " -> " + answer);
		if (answer == null) {
			throw new IOException("gateway closed");
		}
		received += answer.length() + 1;
		final Map<String, String> fields = IpsecGateway.fields(answer);
		return answer.startsWith("NOTIFY") ? null : fields;
	}

	private void closeGateway() {
		try {
			if (gateway != null) {
				gateway.close();
			}
		} catch (IOException e) {
			// closed
		}
		gateway = null;
		authenticated = false;
	}
}
