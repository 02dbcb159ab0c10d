import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens SSL sockets for RMI (a JMX RMI registry reached over SSL), connecting with a timeout. The
 * host and port the connection was asked for are the ones the agent was configured with.
 */
public class EgSslRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields are used only by equals and hashCode. createSocket connects to the host and
	 * port that RMI passes in.
	 */
	private final String host;
	private final int port;
	private final int timeout;

	public EgSslRMIClientSocketFactory(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Socket plain = new Socket();
		// The TCP connect gets its own timeout before SSL is layered on. The final true closes the
		// plain socket together with the SSL one.
		plain.connect(new InetSocketAddress(host, port), timeout);
		SSLSocket socket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true);
		SSLParameters params = socket.getSSLParameters();
		// HTTPS endpoint identification makes the handshake check the certificate's name against
		// the host.
		params.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(params);
		socket.setSoTimeout(timeout);
		// The handshake runs here, within the read timeout set above, so certificate and protocol
		// errors surface when connecting rather than on first use.
		socket.startHandshake();
		return socket;
	}

	@Override
	public boolean equals(Object other) {
		// Equality and hashCode use host and port only. Two factories that differ only in timeout
		// compare equal.
		return other instanceof EgSslRMIClientSocketFactory && ((EgSslRMIClientSocketFactory) other).host.equals(host)
				&& ((EgSslRMIClientSocketFactory) other).port == port;
	}

	@Override
	public int hashCode() {
		return host.hashCode() * 31 + port;
	}
}
