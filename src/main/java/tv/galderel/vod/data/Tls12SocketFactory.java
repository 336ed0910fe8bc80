/*
 * Wraps a delegate SSLSocketFactory so that sockets from each of the five overridden createSocket
 * methods are limited to TLS v1.2 before being handed back. Each override calls the matching
 * delegate method and then passes the result through enableTls12. Cipher-suite queries go straight
 * to the delegate unchanged.
 */
package tv.galderel.vod.data;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSL socket factory and restricts every created SSL socket to TLS v1.2.
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * The only protocol left enabled; setEnabledProtocols replaces the socket's whole enabled list
     * with this one entry.
     */
    private static final String[] tls12Protocols = { "TLSv1.2" };

    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Sockets that are not SSLSocket instances are returned untouched.
     * SSLSocket.setEnabledProtocols throws IllegalArgumentException if the delegate's socket does
     * not support TLSv1.2, so such a failure surfaces from createSocket.
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(tls12Protocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
