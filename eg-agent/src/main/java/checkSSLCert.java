import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * checkSSLCert host port timeout(ms): opens a TLS connection to host:port, accepting any
 * certificate, and prints the server's own certificate as "chain [0] = " followed by the
 * certificate text, whose "Subject:" and "To: ...]" lines SSLCertTest reads. SSLCertTest runs it
 * in a separate JVM so that a hanging handshake cannot block the agent.
 */
public class checkSSLCert {

	public static void main(String[] args) {
		// The arguments are host, port and timeout in milliseconds.
		if (args.length < 3) {
			System.out.println("usage: checkSSLCert host port timeout");
			return;
		}
		SSLSocket socket = null;
		try {
			// One timeout bounds both the connect and each read, so a silent server ends the run
			// with an EXCEPTION line.
			int timeout = Integer.parseInt(args[2]);
			// Accepting every chain lets expired or self-signed certificates finish the handshake,
			// so their details can still be printed.
			TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}
			} };
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustAll, new SecureRandom());
			socket = (SSLSocket) context.getSocketFactory().createSocket();
			socket.connect(new InetSocketAddress(args[0], Integer.parseInt(args[1])), timeout);
			socket.setSoTimeout(timeout);
			// An explicit handshake makes a failure throw here and print as EXCEPTION.
			socket.startHandshake();
			Certificate[] chain = socket.getSession().getPeerCertificates();
			// Only chain[0], the server's own certificate, is printed; issuer certificates are
			// ignored.
			if (chain != null && chain.length > 0)
				System.out.println("chain [0] = " + chain[0]);
		} catch (Exception e) {
			System.out.println("EXCEPTION: " + e);
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}
	}
}
