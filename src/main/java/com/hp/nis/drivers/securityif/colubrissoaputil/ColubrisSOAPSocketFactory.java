/*
 * Supplies the HTTP client's TLS sockets for the SOAP connection. The constructor builds an
 * SSLContext that trusts certificates from one JKS store and presents the client key from a second
 * store. Every createSocket overload opens a socket from that context and turns on HTTPS host name
 * checking before returning it. ColubrisSOAPHelper creates one instance from the store paths and
 * passwords in its config folder.
 */
package com.hp.nis.drivers.securityif.colubrissoaputil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class ColubrisSOAPSocketFactory implements ProtocolSocketFactory {

    /**
     * Remains null if the constructor fails, in which case every createSocket call throws
     * NullPointerException.
     */
    private SSLSocketFactory soapSocketFactory = null;

    public ColubrisSOAPSocketFactory(final String caCertStore, final String caCertStorePassword,
            final String clientCertStore, final String clientCertStorePassword, final String clientKeyPassword) {
        // Any failure, such as a missing store file, a wrong password or an unknown algorithm or
        // provider, is printed and swallowed.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            KeyStore t_KeyStore = KeyStore.getInstance("JKS", "SUN");
            t_KeyStore.load(new FileInputStream(caCertStore), caCertStorePassword.toCharArray());
            KeyStore c_KeyStore = KeyStore.getInstance("JKS", "SUN");
            c_KeyStore.load(new FileInputStream(clientCertStore), clientCertStorePassword.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
            trustManagerFactory.init(t_KeyStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
            // clientKeyPassword unlocks the private key entries and can differ from the store
            // password.
            keyManagerFactory.init(c_KeyStore, clientKeyPassword.toCharArray());
            // Passing null lets the TLS provider choose its default random source.
            sc.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            soapSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Connects at once, using the system's connect timeout rather than one from the client.
     */
    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort)
            throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) soapSocketFactory.createSocket(host, port, localAddress, localPort);
        return checkHost(sslSocket);
    }

    public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) soapSocketFactory.createSocket(host, port);
        return checkHost(sslSocket);
    }

    /**
     * Layers TLS over an already connected socket. autoClose decides whether closing the TLS
     * socket also closes the underlying one.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) soapSocketFactory.createSocket(socket, host, port, autoClose);
        return checkHost(sslSocket);
    }

    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort,
            final HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        // The timeout is in milliseconds, and 0 means no limit.
        int timeout = params.getConnectionTimeout();
        if (timeout == 0)
            return createSocket(host, port, localAddress, localPort);
        // The socket is created unconnected so that bind and a time-limited connect can be done as
        // separate steps. A connect that exceeds the timeout throws SocketTimeoutException.
        SSLSocket sslSocket = (SSLSocket) soapSocketFactory.createSocket();
        sslSocket.bind(new InetSocketAddress(localAddress, localPort));
        sslSocket.connect(new InetSocketAddress(host, port), timeout);
        return checkHost(sslSocket);
    }

    // The device's certificate must name the host or address connected to, as for HTTPS.
    private static SSLSocket checkHost(SSLSocket sslSocket) {
        // The check runs during the handshake, which only begins on first read, write or
        // startHandshake, so setting it after connect still covers every connection.
        SSLParameters sslParameters = sslSocket.getSSLParameters();
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(sslParameters);
        return sslSocket;
    }

}
