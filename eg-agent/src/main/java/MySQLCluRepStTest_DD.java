import java.util.ArrayList;
import java.util.Hashtable;

public class MySQLCluRepStTest_DD extends EgTest_DD {

	/**
	 * Shared by all four methods and overwritten by each call to uploadResults, so it only
	 * reflects the most recent upload.
	 */
	boolean uploadStatus = false;
	/**
	 * Set from the runtime class, not from the constructor argument, so every log prefix and error
	 * message names the actual class of this object.
	 */
	String className = this.getClass().getName();

	public MySQLCluRepStTest_DD(String className) {
		super(className);
		// Here this.className is the field, so the printed name is the runtime class name rather
		// than the className passed to super.
		System.out.println(this.className + " constructor");
	}

	/**
	 * Reads the detail lines that the given test stored in maxReplicationLagHash under the key
	 * taken from info, queues each one with addLine, then uploads the measurement through
	 * uploadResults.
	 */
	public void MaxRepLagTime_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest test) {

		String preLine = " >> [ " + reportingName + " ] : [ " + this.className + " ] : [ " + msmtTime + " ] : >> [ "
				+ methodName + "_dd ] ";

		System.out.println(preLine + "MySQLCluRepStTest_DD   called ...");
		try {
			// The test must be a MySQLCluRepStTest; any other type throws a ClassCastException,
			// which is printed below, and the upload is still attempted.
			Hashtable tests = ((MySQLCluRepStTest) test).maxReplicationLagHash;

			// Only a leading "+" is stripped to form the key, e.g. "+node1" looks up "node1"; any
			// other info is looked up with an empty key.
			String key = "";
			// A null info throws here; it is caught below and the method goes on to the upload.
			if (info.startsWith("+"))
				key = info.substring(1, info.length());

			ArrayList al = (ArrayList) tests.get(key);

			// Returning here also skips the upload block, so a key with no stored lines, or an
			// empty list, uploads nothing.
			if (al == null || al.size() < 1)
				return;

			// Lines are added in list order, so the order the test stored them is the order they
			// are uploaded.
			for (int i = 0; i < al.size(); i++)
				addLine((String) al.get(i));

		} catch (Exception e) {
			// A lookup failure is only printed, and control falls through to the upload with
			// whatever lines were already added.
			System.out.println(preLine + "Exception in " + this.className + ".MaxRepLagTime_dd():" + e.toString());
			e.printStackTrace();
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);

			if (uploadStatus)
				return;
		} catch (Exception e) {
			// Upload exceptions are logged and not rethrown, so the caller never sees a failed
			// upload.
			logToErrorFile("Error", "Exception while uploading " + this.className);
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same steps as MaxRepLagTime_dd, but reads its lines from errorHash.
	 */
	public void NoOfTransactionErrors_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest test) {

		String preLine = " >> [ " + reportingName + " ] : [ " + this.className + " ] : [ " + msmtTime + " ] : >> [ "
				+ methodName + "_dd ] ";

		System.out.println(preLine + "MySQLCluRepStTest_DD   called ...");
		try {
			Hashtable tests = ((MySQLCluRepStTest) test).errorHash;

			String key = "";
			if (info.startsWith("+"))
				key = info.substring(1, info.length());

			ArrayList al = (ArrayList) tests.get(key);

			// As in the other methods, an absent or empty list returns before any upload.
			if (al == null || al.size() < 1)
				return;

			for (int i = 0; i < al.size(); i++)
				addLine((String) al.get(i));

		} catch (Exception e) {
			System.out
					.println(preLine + "Exception in " + this.className + ".NoOfTransactionErrors_dd():" + e.toString());
			e.printStackTrace();
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus)
				return;
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + this.className);
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same steps, but reads its lines from minReplLagHash.
	 */
	public void MinRepLagTime_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest test) {

		String preLine = " >> [ " + reportingName + " ] : [ " + this.className + " ] : [ " + msmtTime + " ] : >> [ "
				+ methodName + "_dd ] ";

		System.out.println(preLine + "MySQLCluRepStTest_DD   called ...");
		try {
			Hashtable tests = ((MySQLCluRepStTest) test).minReplLagHash;

			String key = "";
			if (info.startsWith("+"))
				key = info.substring(1, info.length());

			ArrayList al = (ArrayList) tests.get(key);

			if (al == null || al.size() < 1)
				return;

			for (int i = 0; i < al.size(); i++)
				addLine((String) al.get(i));

		} catch (Exception e) {
			// The message is labelled with the hash name rather than the method name.
			System.out.println(preLine + "Exception in " + this.className + ".minReplLagHash():" + e.toString());
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus)
				return;
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + this.className);
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same steps, but reads its lines from replicationLagHash.
	 */
	public void RepLagTime_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		String preLine = " >> [ " + reportingName + " ] : [ " + this.className + " ] : [ " + msmtTime + " ] : >> [ "
				+ methodName + "_dd ] ";

		System.out.println(preLine + "MySQLCluRepStTest_DD   called ...");
		try {
			Hashtable tests = ((MySQLCluRepStTest) test).replicationLagHash;

			String key = "";
			if (info.startsWith("+"))
				key = info.substring(1, info.length());

			ArrayList al = (ArrayList) tests.get(key);

			// An absent or empty list ends the call before uploadResults runs.
			if (al == null || al.size() < 1)
				return;

			for (int i = 0; i < al.size(); i++)
				addLine((String) al.get(i));

		} catch (Exception e) {
			System.out.println(preLine + "Exception in " + this.className + ".RepLagTime_dd():" + e.toString());
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus)
				return;
		} catch (Exception e) {
			// Failures are logged to the error file only, matching the other three methods.
			logToErrorFile("Error", "Exception while uploading " + this.className);
			e.printStackTrace();
		}
	}
}
