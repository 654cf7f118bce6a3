/*
 * Stands in for the Android host's android.net.LocalServerSocket under Robolectric (whose own one
 * cannot create a socket): a Unix-domain server socket at the file UnixSockets maps the name to.
 */
package stubs.android;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private ServerSocketChannel channel;

	/** An ABSTRACT name, as on Android. */
	@Implementation
	protected void __constructor__(String name) throws IOException {
		channel = UnixSockets.listen(UnixSockets.path(name, true));
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		final LocalSocket socket = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(socket)).channel = channel.accept();
		return socket;
	}

	@Implementation
	protected void close() throws IOException {
		channel.close();
	}
}
