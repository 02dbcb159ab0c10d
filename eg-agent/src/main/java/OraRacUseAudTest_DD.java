/*
 * Four detail-diagnosis handlers: each casts the given test to OraRacUseAudTest and reads one of
 * its tables (login, logoff, failed-login or locked-user data). It looks up the list of text lines
 * stored under a key taken from info and passes each non-empty line to addLine. It then calls
 * uploadResults. All four share the same shape and differ only in the table read and the printed
 * labels. The fields obj and uploadStatus are shared by the handlers and overwritten on every
 * call.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacUseAudTest_DD extends EgTest_DD {
	/**
	 * Holds the boolean returned by the most recent uploadResults call in any handler.
	 */
	boolean uploadStatus = false;
	/**
	 * Set at the start of each handler from its test argument; a test that is not an
	 * OraRacUseAudTest throws ClassCastException, which the first catch absorbs, so no lines are
	 * added but the upload still runs.
	 */
	private OraRacUseAudTest obj = null;

	public OraRacUseAudTest_DD(java.lang.String testName) {
		super(testName);

	}

	/**
	 * Reads loginSessHT; targetHost is accepted but not passed on to uploadResults.
	 */
	public void Login_sessions_dd(java.lang.String methodName,
			java.lang.String measureName,
			java.lang.String targetHost,
			java.lang.String reportingName, java.lang.String portNo,
			java.lang.String siteName, java.lang.String info,
			java.lang.String msmtHost, java.lang.String msmtTime,
			java.lang.String state, EgTest test) {
		try {

			obj = (OraRacUseAudTest) test;
			Hashtable ht = null;
			ht = obj.loginSessHT;
			// With a null or empty table nothing is added, a message is printed, and control still
			// falls through to the upload block.
			if (ht != null && !ht.isEmpty() && ht.size() > 0) {

				// The key stays the empty string unless info begins with "+", in which case only
				// that first character is dropped: "+db1" gives "db1", while "db1" looks up "". A
				// null info throws NullPointerException here, which the catch below logs.
				String key = "";
				if (info.startsWith("+")) {
					key = info.substring(1, info.length());
				}

				// A key with no entry yields null and takes the else branch; the cast assumes each
				// value is an ArrayList, and each element is cast to String below.
				ArrayList al = (ArrayList) ht.get(key);

				if (al != null && !al.isEmpty() && al.size() > 0) {
					int size = al.size();
					for (int i = 0; i < size; i++) {
						String str = (String) al.get(i);
						// Null or empty entries are skipped for addLine but are still printed by
						// the next statement.
						if (str != null && str.length() > 0) {
							addLine(str);
						}
						System.out
								.println("OraRacUseAudTest_DD : Login_sessions_dd  :addLine  :"
										+ str);
					}
				} else {
					System.out
							.println("OraRacUseAudTest_DD : Login_sessions_dd  :DD ArrayList empty or null");
				}
			} else {
				System.out
						.println("OraRacUseAudTest_DD : Login_sessions_dd  :DD Hashtable  empty or null ");
			}

		} catch (Exception e) {
			logToErrorFile("Error", "OraRacUseAudTest_DD  Login_sessions_dd"
					+ e.toString());
			e.printStackTrace();
		}

		try {

			// Upload uses the call's own arguments, minus targetHost and test, after the lines for
			// this key have been added.
			uploadStatus = uploadResults(methodName,
					measureName, reportingName, portNo,
					siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus)
				;
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");

		}
	}

	/**
	 * Same steps as Login_sessions_dd, but the lines come from logOffSessHT.
	 */
	public void Logoff_sessions_dd(java.lang.String methodName,
			java.lang.String measureName,
			java.lang.String targetHost,
			java.lang.String reportingName, java.lang.String portNo,
			java.lang.String siteName, java.lang.String info,
			java.lang.String msmtHost, java.lang.String msmtTime,
			java.lang.String state, EgTest test) {
		try {

			obj = (OraRacUseAudTest) test;
			Hashtable ht = null;
			ht = obj.logOffSessHT;
			if (ht != null && !ht.isEmpty() && ht.size() > 0) {

				String key = "";
				if (info.startsWith("+")) {
					key = info.substring(1, info.length());
				}

				ArrayList al = (ArrayList) ht.get(key);

				if (al != null && !al.isEmpty() && al.size() > 0) {
					int size = al.size();
					for (int i = 0; i < size; i++) {
						String str = (String) al.get(i);
						if (str != null && str.length() > 0) {
							addLine(str);
						}
						System.out
								.println("OraRacUseAudTest_DD : Logoff_sessions_dd  :addLine  :"
										+ str);
					}
				} else {
					System.out
							.println("OraRacUseAudTest_DD : Logoff_sessions_dd  :DD ArrayList empty or null");
				}
			} else {
				System.out
						.println("OraRacUseAudTest_DD : Logoff_sessions_dd  :DD Hashtable  empty or null ");
			}

		} catch (Exception e) {
			logToErrorFile("Error", "OraRacUseAudTest_DD  Logoff_sessions_dd"
					+ e.toString());
			e.printStackTrace();
		}

		try {

			uploadStatus = uploadResults(methodName,
					measureName, reportingName, portNo,
					siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus)
				;
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");

		}
	}

	/**
	 * Same steps as Login_sessions_dd, but the lines come from loginFailSessHT.
	 */
	public void Login_failed_sessions_dd(java.lang.String methodName,
			java.lang.String measureName,
			java.lang.String targetHost,
			java.lang.String reportingName, java.lang.String portNo,
			java.lang.String siteName, java.lang.String info,
			java.lang.String msmtHost, java.lang.String msmtTime,
			java.lang.String state, EgTest test) {
		try {

			obj = (OraRacUseAudTest) test;

			Hashtable ht = null;
			ht = obj.loginFailSessHT;
			if (ht != null && !ht.isEmpty() && ht.size() > 0) {

				String key = "";
				if (info.startsWith("+")) {
					key = info.substring(1, info.length());
				}

				ArrayList al = (ArrayList) ht.get(key);

				if (al != null && !al.isEmpty() && al.size() > 0) {
					int size = al.size();
					for (int i = 0; i < size; i++) {
						String str = (String) al.get(i);
						if (str != null && str.length() > 0) {
							addLine(str);
						}
						System.out
								.println("OraRacUseAudTest_DD: Login_failed_sessions_dd  :addLine  :"
										+ str);
					}
				} else {
					System.out
							.println("OraRacUseAudTest_DD : Login_failed_sessions_dd  :DD ArrayList empty or null");
				}
			} else {
				// Unlike the other handlers, this message does not name the method, so log lines
				// from this branch are identified only by the class.
				System.out
						.println("OraRacUseAudTest_DD:DD Hashtable  empty or null ");
			}

		} catch (Exception e) {
			logToErrorFile("Error",
					"OraRacUseAudTest_DD  Login_failed_sessions_dd"
							+ e.toString());
			e.printStackTrace();
		}

		try {

			uploadStatus = uploadResults(methodName,
					measureName, reportingName, portNo,
					siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus)
				;
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");

		}

	}

	/**
	 * Same steps as Login_sessions_dd, but the lines come from lockedUserInfoHT.
	 */
	public void LockedUsers_dd(java.lang.String methodName,
			java.lang.String measureName,
			java.lang.String targetHost,
			java.lang.String reportingName, java.lang.String portNo,
			java.lang.String siteName, java.lang.String info,
			java.lang.String msmtHost, java.lang.String msmtTime,
			java.lang.String state, EgTest test) {
		try {

			obj = (OraRacUseAudTest) test;

			Hashtable ht = null;
			ht = obj.lockedUserInfoHT;
			if (ht != null && !ht.isEmpty() && ht.size() > 0) {

				String key = "";
				if (info.startsWith("+")) {
					key = info.substring(1, info.length());
				}

				ArrayList al = (ArrayList) ht.get(key);

				if (al != null && !al.isEmpty() && al.size() > 0) {
					int size = al.size();
					for (int i = 0; i < size; i++) {
						String str = (String) al.get(i);
						if (str != null && str.length() > 0) {
							addLine(str);
						}
						System.out
								.println("OraRacUseAudTest_DD : LockedUsers_dd:addLine  :"
										+ str);
					}
				} else {
					System.out
							.println("OraRacUseAudTest_DD : LockedUsers_dd:DD ArrayList empty or null");
				}
			} else {
				System.out
						.println("OraRacUseAudTest_DD : LockedUsers_dd:DD Hashtable  empty or null ");
			}

		} catch (Exception e) {
			logToErrorFile("Error", "OraRacUseAudTest_DD  LockedUsers_dd"
					+ e.toString());
			e.printStackTrace();
		}

		// Runs even when the lookup above failed, so a result is uploaded for every call; a
		// failure here is logged with a generic message that does not name the handler.
		try {

			uploadStatus = uploadResults(methodName,
					measureName, reportingName, portNo,
					siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus)
				;
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");

		}

	}

}
