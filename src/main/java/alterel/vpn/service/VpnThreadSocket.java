package alterel.vpn.service;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import f0.utils.Processes;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.statemachine.VpnEvents;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Channel to the VPN daemon over either a filesystem local socket or loopback TCP. Exactly one of
 * tcpSocket and localSocket is set; the other stays null.
 */
public final class VpnThreadSocket extends VpnSocket {

	/**
	 * Separate locks mean a read blocked on the daemon does not hold up writes or disconnect.
	 * closed is volatile so isConnected can read it without a lock.
	 */
	private final Object readLock = new Object();
	private final Object writeLock = new Object();
	private final Object closeLock = new Object();
	private volatile boolean closed = false;

	private final Socket tcpSocket;
	private final LocalSocket localSocket;
	private final VpnConnection connection;
	private final DataInputStream input;
	private final DataOutputStream output;
	private BufferedReader reader;

	private VpnThreadSocket(LocalSocketAddress localSocketAddress, VpnConnection connection) throws IOException {
		this.connection = connection;
		tcpSocket = null;
		localSocket = new LocalSocket();
		try {
			localSocket.connect(localSocketAddress);
		} catch (IOException e) {
			// closed here, as each retry makes a new one
			localSocket.close();
			throw e;
		}
		output = new DataOutputStream(localSocket.getOutputStream());
		input = new DataInputStream(localSocket.getInputStream());
	}

	private VpnThreadSocket(Socket tcpSocket, VpnConnection connection) throws IOException {
		this.connection = connection;
		this.tcpSocket = tcpSocket;
		localSocket = null;
		output = new DataOutputStream(this.tcpSocket.getOutputStream());
		input = new DataInputStream(this.tcpSocket.getInputStream());
	}

	public static VpnSocket connectLocal(String socketName, VpnConnection connection) {
		LocalSocketAddress localSocketAddress = new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.FILESYSTEM);
		VpnThreadSocket vpnSocket = null;
		// Sleeps 500 ms before every attempt, the first one included, for up to 180 tries (about
		// 90 seconds). Returns null if no attempt connected.
		for (int i = 0; i < 180; i++) {
			Processes.sleepQuietly(500L);
			try {
				vpnSocket = new VpnThreadSocket(localSocketAddress, connection);
				break;
			} catch (IOException e) {
				// expected while the daemon is still starting
			}
		}
		return vpnSocket;
	}

	public static VpnSocket connectTcp(VpnConnection connection) {
		VpnThreadSocket vpnSocket = null;
		for (int i = 0; i < 180; i++) {
			Processes.sleepQuietly(500L);
			try {
				// The daemon is only reached on loopback port 6453.
				Socket tcpSocket = new Socket("127.0.0.1", 6453);
				vpnSocket = new VpnThreadSocket(tcpSocket, connection);
				break;
			} catch (IOException e) {
				// expected while the daemon is still starting
			}
		}
		return vpnSocket;
	}

	@Override
	protected final boolean write(byte[] data, int size) throws IOException {
		// A null or empty array counts as success with nothing written; size is not checked
		// against data.length.
		if (data == null || data.length <= 0) {
			return true;
		}
		synchronized (writeLock) {
			if (!closed) {
				output.write(data, 0, size);
				output.flush();
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	protected final boolean isConnected() {
		return !closed;
	}

	@Override
	protected final byte[] read() throws IOException {
		synchronized (readLock) {
			if (!closed) {
				// Returns one line without its terminator, or null at end of stream or once
				// closed. The bytes use the platform default charset. One reader serves every
				// line, so what it reads ahead is kept for the next call.
				if (reader == null) {
					reader = new BufferedReader(new InputStreamReader(input));
				}
				String line = reader.readLine();
				return line != null ? line.getBytes() : null;
			}
		}
		return null;
	}

	@Override
	protected final void disconnect() {
		synchronized (closeLock) {
			// Set before the streams close, so later read, write and readFully calls return without
			// touching them. Close failures are ignored, and DISCONNECT is raised on every call,
			// even when already closed.
			closed = true;
			try {
				if (output != null) {
					output.close();
				}
			} catch (Throwable e) {
				// ignore
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (Throwable e) {
				// ignore
			}
			try {
				if (tcpSocket != null) {
					tcpSocket.close();
				}
			} catch (Throwable e) {
				// ignore
			}
			try {
				if (localSocket != null) {
					localSocket.close();
				}
			} catch (Throwable e) {
				// ignore
			}
			connection.handleEvent(VpnEvents.DISCONNECT);
		}
	}

	@Override
	protected final boolean readFully(byte[] data) throws IOException {
		// Fills data completely from the input, blocking until data.length bytes arrive. Returns
		// false if the stream ends first or the socket is closed. It shares readLock with read, so
		// the two never interleave.
		synchronized (readLock) {
			if (!closed) {
				int n, r = 0;
				// loop read until full size read
				while (r < data.length) {
					n = input.read(data, r, data.length - r);
					if (n == -1) {
						return false;
					}
					r += n;
				}
				return true;
			}
		}
		return false;
	}
}
