/*
 * Builds an Apache HTTP SSL socket factory whose sockets come from its own TLS context, one
 * initialised with a trust manager whose checks return without throwing for any chain, so server
 * certificates are not verified. The truststore still goes to the superclass, but both
 * socket-making overrides take their sockets from sslContext instead.
 */
package com.neusoft.neusoftsslvpn.ca;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An HTTPS socket factory that accepts any server certificate: the gateway's CA is what the
 * client downloads, so it cannot be checked against it yet.
 */
public class SSLSocketFactoryConfig extends SSLSocketFactory {
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryConfig(KeyStore truststore) throws Exception {
		super(truststore);
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Null key managers and null randomness let the provider pick its defaults; the single
		// trust manager in the array decides on server chains.
		sslContext.init(null, new TrustManager[] { trustAll }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String host, int port, HttpContext context)
			throws IOException {
		// Passing true for autoClose means closing the returned TLS socket also closes the plain
		// socket it wraps.
		return sslContext.getSocketFactory().createSocket(socket, host, port, true);
	}
}
