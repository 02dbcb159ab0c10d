/*
 * Counts the NetScaler system log messages that are new since the previous poll and reports that
 * count as the test's single measure, keeping the new message texts in ddList. computeMeasures
 * hands this test to a CtxNsConnectionThread, waits for it, and compares the list getSystemLog
 * stored in currentMessages with the set kept from the last successful poll.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.citrix.netscaler.nitro.resource.config.audit.auditmessages;
import com.citrix.netscaler.nitro.service.nitro_service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * CtxNsSystemLogTest reads the system log (audit messages) of a Citrix NetScaler and reports how
 * many messages appeared since the previous poll; the first poll only takes the baseline and
 * reports -5. The new messages are kept in ddList for detailed diagnosis.
 */
public class CtxNsSystemLogTest extends GenericTest {
	private String netscalerUsername = "";
	private String netscalerPassword = "";
	private String protocol = "http";
	/**
	 * Texts of the last successful poll; null means the next successful poll only sets the
	 * baseline.
	 */
	private HashSet prevMessages = null;
	private ArrayList currentMessages = null;
	public ArrayList ddList = new ArrayList();
	public static boolean isExec = false;

	public CtxNsSystemLogTest(String s[]) {
		super(s);
		setMeasureCount(1);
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
			currentMessages = null;
			CtxNsConnectionThread connectionThread = new CtxNsConnectionThread(targetHost, protocol, netscalerUsername, netscalerPassword, this);
			// Waits up to CtxNsTestBase.NITRO_API_TIMEOUT seconds, a value each CtxNsTestBase
			// constructor may change; a value of 0 makes join wait without limit.
			connectionThread.join(CtxNsTestBase.NITRO_API_TIMEOUT * 1000);
			if (!connectionThread.done || currentMessages == null) {
				// A failed poll drops the baseline, so the next success reports -5 instead of
				// comparing with an older list.
				prevMessages = null;
				return;
			}
			ddList = new ArrayList();
			double newMessages = -5;
			if (prevMessages != null) {
				// Example: previous {a, b}, current [a, b, c, c] gives ddList [c, c] and a measure
				// of 2; messages that disappeared are not counted.
				for (int i = 0; i < currentMessages.size(); i++) {
					if (!prevMessages.contains(currentMessages.get(i)))
						ddList.add(currentMessages.get(i));
				}
				newMessages = ddList.size();
			}
			// Only a successful poll replaces the baseline.
			prevMessages = new HashSet(currentMessages);
			ArrayList measures = new ArrayList();
			measures.add(new Double(newMessages));
			addNewMeasure(measures);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsSystemLogTest", EgInstallInfo.getStackTraceAsString(e));
		}
	}

	public void getSystemLog(nitro_service ns_client) {
		try {
			auditmessages[] messages = auditmessages.get(ns_client);
			ArrayList list = new ArrayList();
			for (int i = 0; messages != null && i < messages.length; i++) {
				if (messages[i] != null && messages[i].get_value() != null)
					list.add(messages[i].get_value());
			}
			// Assigned only when the read succeeds, so a failure leaves null, which
			// computeMeasures treats as a failed poll.
			currentMessages = list;
		} catch (Exception e) {
			System.out.println("[CtxNsSystemLogTest] The system log could not be read: " + e);
		}
	}
}
