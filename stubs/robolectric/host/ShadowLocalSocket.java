package host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host stand-in: Robolectric cannot create a LocalSocket. This one is a JDK unix-domain socket of
 * the filesystem namespace; bind() unlinks an old socket file first, as the platform does. The
 * host's temporary folders make paths longer than a unix socket's 107 bytes, so it binds through a
 * short link to the socket's folder. No file descriptors travel with the data.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	/** Bound sockets by the descriptor that LocalServerSocket is built from. */
	static final Map<FileDescriptor, ServerSocketChannel> BOUND = new ConcurrentHashMap<>();

	private final FileDescriptor descriptor = new FileDescriptor();
	private ServerSocketChannel server;
	SocketChannel channel;

	@Implementation
	protected void bind(LocalSocketAddress endpoint) throws IOException {
		Path path = Path.of(endpoint.getName());
		Files.deleteIfExists(path);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		Path link = Files.createTempDirectory("socket").resolve("dir");
		Files.createSymbolicLink(link, path.getParent());
		server.bind(UnixDomainSocketAddress.of(link.resolve(path.getFileName())));
		BOUND.put(descriptor, server);
	}

	@Implementation
	protected FileDescriptor getFileDescriptor() {
		return descriptor;
	}

	@Implementation
	protected InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return len == 0 ? 0 : channel.read(ByteBuffer.wrap(b, off, len));
			}

			@Override
			public void close() throws IOException {
				ShadowLocalSocket.this.close();
			}
		};
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
				while (buffer.hasRemaining()) {
					channel.write(buffer);
				}
			}

			@Override
			public void close() throws IOException {
				ShadowLocalSocket.this.close();
			}
		};
	}

	@Implementation
	protected FileDescriptor[] getAncillaryFileDescriptors() {
		return null;
	}

	@Implementation
	protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
	}

	@Implementation
	protected boolean isConnected() {
		return channel != null && channel.isConnected();
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null) {
			channel.close();
		}
		if (server != null) {
			BOUND.remove(descriptor);
			server.close();
		}
	}
}
