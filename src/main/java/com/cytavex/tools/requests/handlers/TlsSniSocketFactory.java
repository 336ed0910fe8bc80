/*
 * Opens TLS sockets for the Apache HTTP client's https scheme. The constructor turns the given
 * keystore into key and trust manager factories. Each createSocket call builds a fresh
 * SSLCertificateSocketFactory with those managers and opens a socket straight to the host. It
 * restricts the socket to protocols not starting with "SSL" and sets the SNI host name, directly
 * on API 17 and later or by reflection before that. It then checks the certificate's host name
 * with a strict verifier before returning the socket. connectSocket ignores the local address and
 * port and delegates with autoClose set, so any socket passed in is closed and replaced.
 */
package com.cytavex.tools.requests.handlers;

import android.annotation.TargetApi;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import com.cytavex.hss.HSSLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

/**
 * LayeredSocketFactory implementation that adds TLS Server Name Indication (SNI) to sockets if
 * supported.
 * 
 */
@TargetApi(17)
public class TlsSniSocketFactory implements LayeredSocketFactory {

	// Strict HostnameVerifier
	final static HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

	/**
	 * Both stay null if the constructor's initialisation throws.
	 */
	private KeyManagerFactory keyManagerFactory = null;
	private TrustManagerFactory trustManagerFactory = null;

	public TlsSniSocketFactory(KeyStore trustStore) {
		try {
			keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The same keystore supplies the key material as well as the trusted certificates,
			// unlocked with a fixed password.
			keyManagerFactory.init(trustStore, "idviu2015".toCharArray());
			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(trustStore);
		} catch (Exception e) {
			e.printStackTrace();
			HSSLog.e("httpclient", "could not create SSLSocketFactory");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket, java.lang.String,
	 * int, java.net.InetAddress, int, org.apache.http.params.HttpParams)
	 */
	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		return createSocket(sock, host, port, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from Apache's default SSL factory; connectSocket later
		// closes it, because it passes autoClose as true.
		return SSLSocketFactory.getSocketFactory().createSocket();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net.Socket,
	 * java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// The incoming socket is not layered over; it is closed, and a new connection is opened
		// directly to host.
		if (autoClose && socket != null) {
			socket.close();
		}

		// The argument is the handshake timeout in milliseconds, 4 seconds here.
		SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
				.getDefault(4000);
		sslSocketFactory.setKeyManagers(keyManagerFactory.getKeyManagers());
		sslSocketFactory.setTrustManagers(trustManagerFactory.getTrustManagers());
		// The host name is resolved here, so an unknown host surfaces as UnknownHostException
		// before any TLS setup.
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(host), port);
		
		// Enables every TLS protocol the socket supports, not only its default enabled set.
		String[] defaultProtocols = sslSocket.getSupportedProtocols();
		List<String> tlsProtocols = new ArrayList<String>();
		for (String protocol : defaultProtocols) {
			// For example, supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} gives enabled {TLSv1,
			// TLSv1.1, TLSv1.2}.
			if (!protocol.startsWith("SSL")) {
				tlsProtocols.add(protocol);
			}
		}
		sslSocket.setEnabledProtocols(tlsProtocols.toArray(new String[tlsProtocols.size()]));
		
		// SSLCertificateSocketFactory.setHostname only exists from API 17.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sslSocketFactory.setHostname(sslSocket, host);
		}
		else {
			// Fallback
			try {
	            // On older releases the socket's own setHostname is looked up by reflection. Any
	            // failure leaves the socket without SNI, and the connection still proceeds.
	            Method setHostname = sslSocket.getClass().getMethod("setHostname", String.class);
	            setHostname.invoke(sslSocket, host);
	        } catch (Exception e) {
	            // SNI not useable
	        }
		}
		// Verify that the certificate hostname matches the requested host
		SSLSession sslSession = sslSocket.getSession();
		// getSession above triggers the handshake if it has not yet run. On a mismatch the socket
		// is closed before the exception is thrown, so no half-verified socket leaks.
		if (!hostnameVerifier.verify(host, sslSession)) {
			sslSocket.close();
			throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
		}

		return sslSocket;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
	 */
	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		// Only a connected SSLSocket is reported secure; a plain or unconnected socket gives
		// false.
		if (socket instanceof SSLSocket) {
			return ((SSLSocket) socket).isConnected();
		} else {
			return false;
		}
	}
}
