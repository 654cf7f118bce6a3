/*
 * Stands in for the Android host's local sockets (android.net.LocalSocket names) and their
 * descriptor passing, for the shadows and the daemon stand-ins alike (no Android classes here, so
 * a daemon's own JVM can use it). A FILESYSTEM name is the socket file itself; an ABSTRACT name N
 * is the file $ALTEREL_SOCKETS/N (the surefire run sets it to <build dir>/sockets). A descriptor
 * travelling with a write is the byte MARK just before that write's data: the app's shadow turns it
 * into a fresh valid descriptor, a daemon stand-in reads it as "the descriptor arrived".
 */
package stubs.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class UnixSockets {
	/** Marks a write that carries one descriptor. */
	public static final int MARK = 1;
	/** The app's descriptor channel (alterel.vpn.DaemonSockets). */
	public static final String DESCRIPTORS = "alterel.descriptors";

	private UnixSockets() {
	}

	public static Path path(String name, boolean abstractName) {
		if (!abstractName) {
			return Paths.get(name);
		}
		final String dir = System.getenv("ALTEREL_SOCKETS");
		return Paths.get(dir != null ? dir : System.getProperty("java.io.tmpdir"), name);
	}

	/** Binds a server socket at path; a socket file left from an earlier run is replaced. */
	public static ServerSocketChannel listen(Path path) throws IOException {
		Files.createDirectories(path.toAbsolutePath().getParent());
		Files.deleteIfExists(path);
		return ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(reachable(path)));
	}

	public static SocketChannel connect(Path path) throws IOException {
		return SocketChannel.open(UnixDomainSocketAddress.of(reachable(path)));
	}

	/** A socket path over the system's limit (108 bytes; Robolectric's files dirs are long) goes through a short link to its folder. */
	static Path reachable(Path path) throws IOException {
		final Path dir = path.toAbsolutePath().getParent();
		if (path.toAbsolutePath().toString().length() < 100) {
			return path;
		}
		final Path link = path("d" + Integer.toHexString(dir.toString().hashCode()), true);
		if (!Files.isSymbolicLink(link) || !Files.readSymbolicLink(link).equals(dir)) {
			Files.createDirectories(link.getParent());
			Files.deleteIfExists(link);
			try {
				Files.createSymbolicLink(link, dir);
			} catch (java.nio.file.FileAlreadyExistsException e) {
				// the other side made it
			}
		}
		return link.resolve(path.getFileName());
	}

	/** One byte, or -1 at the end of the stream. */
	public static int read(SocketChannel channel) throws IOException {
		final ByteBuffer b = ByteBuffer.allocate(1);
		return channel.read(b) < 0 ? -1 : b.get(0) & 0xFF;
	}

	public static void write(SocketChannel channel, byte[] data, int offset, int length) throws IOException {
		final ByteBuffer b = ByteBuffer.wrap(data, offset, length);
		while (b.hasRemaining()) {
			channel.write(b);
		}
	}

	/**
	 * The daemon's side of the app's descriptor channel once its tunnel is ready: sends the
	 * network parameters line (client|server|dns1|dns2|routes|wins|flags), takes the tun
	 * descriptor and hands back its gateway socket's descriptor with one line.
	 */
	public static void handOver(String parameters) throws IOException {
		try (SocketChannel channel = connect(path(DESCRIPTORS, true))) {
			final byte[] line = (parameters + "\n").getBytes(StandardCharsets.US_ASCII);
			write(channel, line, 0, line.length);
			int c;
			while ((c = read(channel)) != MARK) {
				if (c < 0) {
					throw new IOException("no tun descriptor");
				}
			}
			read(channel); // the byte the descriptor came with
			final ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(MARK);
			reply.writeBytes("socket\n".getBytes(StandardCharsets.US_ASCII));
			write(channel, reply.toByteArray(), 0, reply.size());
		}
	}
}
