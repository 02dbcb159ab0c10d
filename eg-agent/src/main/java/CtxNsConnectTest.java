/*
 * Measures whether a NetScaler NITRO login succeeds and how long it takes. The constructor reads
 * credentials and protocol once; each computeMeasures call resets both values, starts a
 * CtxNsConnectionThread with this test as its target, and waits a bounded time. Only
 * setConnectionStatus raises availability to 100 and stores the time.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.citrix.netscaler.nitro.service.nitro_service;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * CtxNsConnectTest reports whether the NITRO API of a Citrix NetScaler accepts a login, and how
 * long the login took: availability (100 or 0) and connection time in seconds (-5 when the login
 * fails).
 */
public class CtxNsConnectTest extends GenericTest {
	private String netscalerUsername = "";
	private String netscalerPassword = "";
	private String protocol = "http";
	private double availability = 0;
	private double connectionTime = -5;
	public static boolean isExec = false;

	public CtxNsConnectTest(String s[]) {
		super(s);
		setMeasureCount(2);
		String username = getValueForParam("NetScaler_username");
		if ((username != null) && (username.trim().length() > 0))
			netscalerUsername = username.trim();
		String password = getValueForParam("NetScaler_password");
		if ((password != null) && (password.trim().length() > 0))
			netscalerPassword = isExec ? EgCrypt.decrypt(password.trim()) : password.trim();
		String sslStat = getValueForParam("ssl");
		if ((sslStat != null) && (sslStat.trim().equalsIgnoreCase("Yes") || sslStat.trim().equalsIgnoreCase("True")))
			protocol = "https";
	}

	public void computeMeasures(Hashtable measureTable) {
		try {
			setDefaultValue();
			CtxNsConnectionThread connectionThread = new CtxNsConnectionThread(targetHost, protocol, netscalerUsername, netscalerPassword, this);
			// join takes milliseconds, so this waits up to NITRO_API_TIMEOUT seconds; a thread
			// still running afterwards is reported as a failure (0, -5).
			connectionThread.join(CtxNsTestBase.NITRO_API_TIMEOUT * 1000);
			if (!connectionThread.done)
				setDefaultValue();
			ArrayList measures = new ArrayList();
			// Order matters: availability first, then connection time, matching the two measures
			// declared in the constructor.
			measures.add(new Double(availability));
			measures.add(new Double(connectionTime));
			addNewMeasure(measures);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConnectTest", EgInstallInfo.getStackTraceAsString(e));
		}
	}

	public void setConnectionStatus(nitro_service ns_client, double connTime) {
		availability = 100;
		connectionTime = connTime;
	}

	public void setDefaultValue() {
		availability = 0;
		connectionTime = -5;
	}
}
