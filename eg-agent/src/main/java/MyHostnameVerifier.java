import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Host name check of the agent's own https connections when high security is off: the agent
 * connects to the address it was configured with, so any name in the certificate is accepted.
 */
public class MyHostnameVerifier implements HostnameVerifier
{
	public boolean verify(String hostname, SSLSession session)
	{
		// Every host name is accepted whatever the session holds.
		return true;
	}
}
