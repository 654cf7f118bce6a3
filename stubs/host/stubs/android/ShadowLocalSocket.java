/*
 * Stands in for the Android host's android.net.LocalSocket under Robolectric: a Unix-domain socket
 * (names as UnixSockets maps them), the peer's credentials (the app's own uid: the daemons are the
 * app's child processes) and descriptor passing in UnixSockets' plain form.
 */
package stubs.android;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.SocketChannel;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	SocketChannel channel;
	/** Only the abstract names (the descriptor channel) carry descriptors; a FILESYSTEM socket's bytes are all data. */
	private boolean passing = true;
	private FileDescriptor[] toSend;
	private FileDescriptor[] received;
	private final InputStream in = new InputStream() {
		@Override
		public int read() throws IOException {
			int c = UnixSockets.read(channel);
			if (passing && c == UnixSockets.MARK) {
				// a fresh descriptor of our own stands for the one the peer sent
				received = new FileDescriptor[] { new RandomAccessFile("/dev/null", "rw").getFD() };
				c = UnixSockets.read(channel);
			}
			return c;
		}

		/** One byte at a time: a reader never waits for more than the peer has sent. */
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			final int c = read();
			if (c < 0) {
				return -1;
			}
			b[off] = (byte) c;
			return 1;
		}
	};
	private final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (toSend != null) {
				toSend = null;
				UnixSockets.write(channel, new byte[] { UnixSockets.MARK }, 0, 1);
			}
			UnixSockets.write(channel, b, off, len);
		}
	};

	@Implementation
	protected void __constructor__() {
	}

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		passing = endpoint.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM;
		channel = UnixSockets.connect(UnixSockets.path(endpoint.getName(), passing));
	}

	@Implementation
	protected InputStream getInputStream() {
		return in;
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return out;
	}

	@Implementation
	protected Credentials getPeerCredentials() {
		final int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
		return new Credentials(0, uid, uid);
	}

	@Implementation
	protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
		toSend = fds;
	}

	@Implementation
	protected FileDescriptor[] getAncillaryFileDescriptors() {
		final FileDescriptor[] fds = received;
		received = null;
		return fds;
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null) {
			channel.close();
		}
	}
}
