import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the agent's own https connections when high security is off: the
 * certificates of the server are accepted as presented.
 */
public class MyX509TrustManager implements X509TrustManager
{
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	{
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
	{
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		// The interface expects a non-null array; an empty one lists no accepted issuers.
		return new X509Certificate[0];
	}
}
