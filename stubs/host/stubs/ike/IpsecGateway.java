/*
 * Stands in for the VPN gateway's IPsec side, the peer of the IKE daemon stand-in (IkeDaemon):
 * a loopback TCP server (IKE carried over TCP, one request line and one answer line per
 * exchange). It picks proposals from its settings, checks the pre-shared key's proof, the XAuth
 * account against the gateway's accounts file, and hands out the address (mode config or DHCP),
 * DNS and routes from its settings. Started with the gateway (stubs.gateway.Gateway); its port
 * goes to $ALTEREL_SOCKETS/ike.port. Settings keys (the gateway's settings file): ipsec.psk,
 * ipsec.ph1, ipsec.ph2 (accepted enc-auth pairs), ipsec.dh, ipsec.xauth (required|off),
 * ipsec.pool, ipsec.dhcp-pool (first addresses handed out), ipsec.mask, ipsec.server (its own tunnel
 * address), ipsec.dns, ipsec.routes, ipsec.wins,
 * ipsec.flags (U/C/P policy letters), ipsec.certs (common names of the client certificates it accepts).
 */
package stubs.ike;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import stubs.android.UnixSockets;
import stubs.gateway.Gateway;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class IpsecGateway implements Closeable {
	private static final Path PORT = UnixSockets.path("ike.port", true);
	private final ServerSocket server;
	private final Properties settings = Gateway.settings();
	private int leases;
	/** Bytes the gateway received and sent on its IKE connections. */
	public volatile long received, sent;

	/** Listens on a free loopback port and leaves it in $ALTEREL_SOCKETS/ike.port for the IKE daemon. */
	public IpsecGateway() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Files.createDirectories(PORT.getParent());
		Files.write(PORT, Integer.toString(server.getLocalPort()).getBytes(StandardCharsets.US_ASCII));
		final Thread t = new Thread(this::accept, "ipsec-gateway");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The port the IKE daemon reaches the gateway on: the IPsec tunnel has only a host setting. */
	static int gatewayPort() throws IOException {
		return Files.exists(PORT) ? Integer.parseInt(new String(Files.readAllBytes(PORT), StandardCharsets.US_ASCII).trim()) : 4500;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				final Thread t = new Thread(() -> session(s), "ipsec-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void session(Socket s) {
		try (Socket socket = s) {
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			final OutputStream out = socket.getOutputStream();
			final Map<String, String> state = new HashMap<>();
			String line;
			while ((line = in.readLine()) != null) {
				received += line.length() + 1;
				final String answer = answer(line.split(" ", 2)[0], fields(line), state);
				sent += answer.length() + 1;
				out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				if (answer.startsWith("NOTIFY") || line.startsWith("DELETE")) {
					break;
				}
			}
		} catch (IOException e) {
			// the daemon went away
		}
	}

	private String setting(String key) {
		return settings.getProperty("ipsec." + key, "").trim();
	}

	/** Every answer follows from the request, the session so far and the settings. */
	private String answer(String kind, Map<String, String> f, Map<String, String> state) throws IOException {
		switch (kind) {
		case "SA":
			final String ph1 = choose(f.get("ph1"), setting("ph1")), dh = choose(f.get("dh"), setting("dh"));
			if (ph1 == null || dh == null) {
				return "NOTIFY error=NO-PROPOSAL-CHOSEN";
			}
			state.put("ph1", ph1);
			state.put("id", f.getOrDefault("id", "-").replace("-", ""));
			state.put("ni", f.get("nonce"));
			state.put("nr", nonce());
			return "SA ph1=" + ph1 + " dh=" + dh + " nonce=" + state.get("nr");
		case "AUTH":
			if (f.containsKey("cert")) {
				final String subject = verify(f.get("cert"), f.get("proof"), state.get("ni") + state.get("nr"));
				if (subject == null || !Arrays.asList(setting("certs").split(",")).contains(subject)) {
					return "NOTIFY error=AUTHENTICATION-FAILED";
				}
				state.put("auth", "rsa");
				return "AUTH id=" + subject;
			}
			if (state.get("nr") == null || !prf(state.get("ph1"), setting("psk"), state.get("ni") + state.get("nr") + state.get("id"))
					.equals(f.get("proof"))) {
				return "NOTIFY error=AUTHENTICATION-FAILED";
			}
			state.put("auth", "psk");
			return "AUTH proof=" + prf(state.get("ph1"), setting("psk"), state.get("nr") + state.get("ni"));
		case "XAUTH":
			final Map<String, String> account = Gateway.account(unhex(f.get("user")));
			if (state.get("auth") == null || account == null || !account.get("password").equals(unhex(f.get("password")))) {
				return "NOTIFY error=XAUTH-FAILED";
			}
			state.put("user", unhex(f.get("user")));
			return "XAUTH status=ok";
		case "CFG":
		case "DHCP":
			if (!authorized(state)) {
				return "NOTIFY error=AUTHENTICATION-FAILED";
			}
			final String addr = f.containsKey("addr") ? f.get("addr") : next("CFG".equals(kind) ? "pool" : "dhcp-pool");
			final String[] dns = (f.containsKey("dns") && !f.get("dns").isEmpty() ? f.get("dns") : setting("dns")).split(",");
			state.put("addr", addr);
			return kind + " addr=" + addr + " mask=" + f.getOrDefault("mask", setting("mask")) + " dns=" + dns[0]
					+ (dns.length > 1 ? " dns2=" + dns[1] : "") + " server=" + setting("server") + (setting("wins").isEmpty() ? "" : " wins=" + setting("wins"));
		case "QM":
			final String ph2 = choose(f.get("ph2"), setting("ph2"));
			if (!authorized(state) || state.get("addr") == null || ph2 == null || choose(f.get("dh"), setting("dh")) == null) {
				return "NOTIFY error=NO-PROPOSAL-CHOSEN";
			}
			final String dst = f.getOrDefault("dst", "");
			state.put("spi", nonce().substring(0, 8));
			return "QM ph2=" + ph2 + " spi=" + state.get("spi") + " routes="
					+ (dst.isEmpty() || dst.endsWith("/0.0.0.0") ? setting("routes") : dst) + " flags="
					+ (setting("flags").isEmpty() ? "ucp" : setting("flags"));
		case "DELETE":
			return "DELETE spi=" + state.get("spi");
		default:
			return "NOTIFY error=INVALID-EXCHANGE-TYPE";
		}
	}

	/** With XAuth required, a pre-shared key needs an accepted account too. */
	private boolean authorized(Map<String, String> state) {
		return "rsa".equals(state.get("auth")) || "psk".equals(state.get("auth"))
				&& (!"required".equals(setting("xauth")) || state.get("user") != null);
	}

	/** The first of the offered items (comma separated) that the accepted list holds. */
	private static String choose(String offered, String accepted) {
		final List<String> ok = Arrays.asList(accepted.split(","));
		for (String o : (offered == null ? "" : offered).split(",")) {
			if (!o.isEmpty() && ok.contains(o)) {
				return o;
			}
		}
		return null;
	}

	/** The pool's first address plus the number of leases handed out so far. */
	private synchronized String next(String pool) {
		final String[] octets = setting(pool).split("\\.");
		octets[3] = Integer.toString(Integer.parseInt(octets[3]) + leases++);
		return String.join(".", octets);
	}

	/** "KIND k=v k=v" to its pairs. */
	static Map<String, String> fields(String line) {
		final Map<String, String> m = new HashMap<>();
		for (String part : line.split(" ")) {
			final int eq = part.indexOf('=');
			if (eq > 0) {
				m.put(part.substring(0, eq), part.substring(eq + 1));
			}
		}
		return m;
	}

	/** The proof of the pre-shared key: HMAC with the phase 1 hash (sha1 or md5) over the data. */
	static String prf(String ph1, String key, String data) {
		try {
			final String alg = ph1 != null && ph1.endsWith("md5") ? "HmacMD5" : "HmacSHA1";
			final Mac mac = Mac.getInstance(alg);
			mac.init(new SecretKeySpec(key.isEmpty() ? new byte[1] : key.getBytes(StandardCharsets.UTF_8), alg));
			return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The certificate proof: the tunnel's PKCS#12 key signs the nonces, its certificate goes along. */
	static String sign(String pfx, String password, String data) throws IOException {
		try (java.io.InputStream in = java.nio.file.Files.newInputStream(java.nio.file.Paths.get(pfx))) {
			final KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password.toCharArray());
			final String alias = store.aliases().nextElement();
			final Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign((PrivateKey) store.getKey(alias, password.toCharArray()));
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return "cert=" + Base64.getEncoder().encodeToString(store.getCertificate(alias).getEncoded()) + " proof="
					+ Base64.getEncoder().encodeToString(signature.sign());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The certificate's common name when its key signed the data, else null. */
	private static String verify(String cert, String proof, String data) {
		try {
			final X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(cert)));
			final Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(c.getPublicKey());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			if (signature.verify(Base64.getDecoder().decode(proof))) {
				c.checkValidity();
				return new javax.naming.ldap.LdapName(c.getSubjectX500Principal().getName()).getRdns().stream()
						.filter(r -> "CN".equalsIgnoreCase(r.getType())).map(r -> r.getValue().toString()).findFirst().orElse(null);
			}
		} catch (GeneralSecurityException | IllegalArgumentException | javax.naming.InvalidNameException e) {
			// not a certificate, or a bad signature
		}
		return null;
	}

	static String hex(String s) {
		return hex(s.getBytes(StandardCharsets.UTF_8));
	}

	static String hex(byte[] b) {
		final StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static String unhex(String h) {
		final byte[] b = new byte[h == null ? 0 : h.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	static String nonce() {
		final byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		return hex(b);
	}
}
