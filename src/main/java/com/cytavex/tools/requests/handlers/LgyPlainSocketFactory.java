/*
 * Implements the Apache HttpClient SocketFactory interface for plain http by forwarding each call,
 * unchanged, to the default PlainSocketFactory.
 */
package com.cytavex.tools.requests.handlers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

/**
 * Socket factory for plain http. PlainSocketFactory is final, so this delegates to it.
 */
public class LgyPlainSocketFactory implements SocketFactory {

	/**
	 * Fetched once per instance; every method below delegates to it.
	 */
	private final PlainSocketFactory plain = PlainSocketFactory.getSocketFactory();

	@Override
	public Socket createSocket() throws IOException {
		return plain.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		// Connects the given socket, or a new one when it is null, to host and port, using the
		// timeouts in params.
		return plain.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return plain.isSecure(sock);
	}
}
