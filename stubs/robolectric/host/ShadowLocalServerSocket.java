/*
 * Accepts on the JDK channel that ShadowLocalSocket.bind stored under the descriptor, not on the
 * platform socket.
 */
package host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

/**
 * Host stand-in: a LocalServerSocket over a socket that ShadowLocalSocket bound.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private ServerSocketChannel server;

	@Implementation
	protected void __constructor__(FileDescriptor fd) throws IOException {
		server = ShadowLocalSocket.BOUND.get(fd);
		if (server == null) {
			throw new IOException("socket not bound");
		}
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		LocalSocket socket = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(socket)).channel = server.accept();
		return socket;
	}

	@Implementation
	protected void close() throws IOException {
		server.close();
	}
}
