/*
 * Builds DD lines for real-user-monitoring measures, queues them with the inherited addLine and
 * sends them with uploadResults. Each public method casts its last argument to RUMGrpTest, which
 * supplies the data: availability checks, beacon lists, resource timing maps and a session-to-user
 * map. Every method except Apdex_Score_dd calls Apdex_Score_dd first. That call queues and uploads
 * the session-to-user lines and then clears the map, so later calls return early until the map is
 * filled again. The six *_Requests_dd methods queue a single DUMMY line when a prefixed key is
 * available, while the two Percentage methods build one line per request or transaction from
 * either a new-collector or an older list-based source.
 */
import com.eg.RUMBeacon;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every public method takes the same eleven arguments; strMsmtHost is only logged, and
 * clsBaseTest_inst must be a RUMGrpTest or the cast at the start of the method throws.
 */
public class RUMGrpTest_DD extends EgTest_DD {

	/**
	 * Overwritten with the result of every uploadResults call made by any method here, so it
	 * reflects only the most recent upload; nothing in this class reads it.
	 */
	boolean uploadStatus = false;
	/**
	 * Input format of the request time at index 9 of each old-collector row in Percentage_Slow_dd;
	 * the value is rewritten day-first before it is queued.
	 */
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";

	public RUMGrpTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Uploads the pending session-to-user lines, then queues one DUMMY line and uploads it only
	 * when RUMGrpTest reports data for "All:" plus the key suffix. The other five *_Requests_dd
	 * methods follow the same steps with a different key prefix.
	 */
	public void Page_Requests_dd(String strTestMethod, String strMeasure,
			String strMsmtHost, String strClientName, String strUserName,
			String strURL, String strKeyBase, String strPort,
			String strMsmtTime, String strState, EgTest clsBaseTest_inst) {

		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName=" + strTestMethod
				+ " \t " + "measureName=" + strMeasure + " \t " + "targetHost="
				+ strMsmtHost + " \t " + "reportingName=" + strClientName
				+ " \t " + "portNo=" + strUserName + " \t " + "siteName="
				+ strURL + " \t " + "info=" + strKeyBase + " \t " + "msmtHost="
				+ strPort + " \t " + "msmtTime=" + strMsmtTime + " \t "
				+ "state=" + strState + " \t ");
		// The cast sits outside the try block, so an instance that is not a RUMGrpTest throws
		// ClassCastException out of the method before anything is queued or uploaded.
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;
		// Runs before the DUMMY line is queued, so the session-to-user lines go out as their own
		// batch under the fixed measure name "Apdex_Score" rather than strMeasure.
		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);

		String tempInfo = "";
		// Only the first character is dropped, not everything up to the "+": "+site" gives "site",
		// while "a+b" gives "+b". Without a "+" the suffix stays empty and the key is just "All:".
		if (strKeyBase != null && strKeyBase.length() > 0
				&& strKeyBase.indexOf("+") > -1) {
			tempInfo = strKeyBase.substring(1);
		}
		EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ] this is to check key ={}", "All:" + tempInfo);
		try {

			EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ] "+"isDDAvailable= "
					+ tt_dd.isDDAvailable("All:" + tempInfo));

			// isDDAvailable is evaluated twice, once for the log line above and once here; only
			// this second result decides whether the DUMMY line is sent.
			if (tt_dd.isDDAvailable("All:" + tempInfo)) {

				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD is available for measure="
						+ strMeasure + ", sending dummy");

				// sending the dummy
				addLine("DUMMY");
				// Reached only after the DUMMY line was queued; the boolean result replaces
				// uploadStatus for this measure.
				uploadStatus = uploadResults(strTestMethod, strMeasure,
						strClientName, strUserName, strURL, strKeyBase,
						strPort, strMsmtTime, strState);
				
				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD line sent successfully for measure="
						+ strMeasure);
			}

		} catch (Exception ex) {
			// Only the exception message goes to the error log; the stack trace is written at
			// trace level by the next call. Apdex_Score_dd runs outside this try, so it handles
			// its own failures.
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Page request DD : " +ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Page request DD : " ,ex);
		}
	}

	/**
	 * Same steps as Page_Requests_dd, with the availability key prefix "Slow:" and the same
	 * first-character trim of strKeyBase.
	 */
	public void Slow_Requests_dd(String strTestMethod, String strMeasure,
			String strMsmtHost, String strClientName, String strUserName,
			String strURL, String strKeyBase, String strPort,
			String strMsmtTime, String strState, EgTest clsBaseTest_inst) {
		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName=" + strTestMethod
				+ " \t " + "measureName=" + strMeasure + " \t " + "targetHost="
				+ strMsmtHost + " \t " + "reportingName=" + strClientName
				+ " \t " + "portNo=" + strUserName + " \t " + "siteName="
				+ strURL + " \t " + "info=" + strKeyBase + " \t " + "msmtHost="
				+ strPort + " \t " + "msmtTime=" + strMsmtTime + " \t "
				+ "state=" + strState + " \t ");
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;
		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);

		String tempInfo = "";
		if (strKeyBase != null && strKeyBase.length() > 0
				&& strKeyBase.indexOf("+") > -1) {
			tempInfo = strKeyBase.substring(1);
		}
		try {
			EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ] "+"isDDAvailable= "
					+ tt_dd.isDDAvailable("Slow:" + tempInfo));

			if (tt_dd.isDDAvailable("Slow:" + tempInfo)) {

				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD is available for measure="
						+ strMeasure + ", sending dummy");

				// sending the dummy
				addLine("DUMMY");
				uploadStatus = uploadResults(strTestMethod, strMeasure,
						strClientName, strUserName, strURL, strKeyBase,
						strPort, strMsmtTime, strState);
				
				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD line sent successfully for measure="
						+ strMeasure);
			}

		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Slow request DD : " +ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Slow request DD : " ,ex);
		}

	}

	/**
	 * Same steps as Page_Requests_dd, with the availability key prefix "Error:".
	 */
	public void Error_Requests_dd(String strTestMethod, String strMeasure,
			String strMsmtHost, String strClientName, String strUserName,
			String strURL, String strKeyBase, String strPort,
			String strMsmtTime, String strState, EgTest clsBaseTest_inst) {
		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName=" + strTestMethod
				+ " \t " + "measureName=" + strMeasure + " \t " + "targetHost="
				+ strMsmtHost + " \t " + "reportingName=" + strClientName
				+ " \t " + "portNo=" + strUserName + " \t " + "siteName="
				+ strURL + " \t " + "info=" + strKeyBase + " \t " + "msmtHost="
				+ strPort + " \t " + "msmtTime=" + strMsmtTime + " \t "
				+ "state=" + strState + " \t ");
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;
		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);
		String tempInfo = "";
		if (strKeyBase != null && strKeyBase.length() > 0
				&& strKeyBase.indexOf("+") > -1) {
			tempInfo = strKeyBase.substring(1);
		}
		try {
			EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ] "+"isDDAvailable= "
					+ tt_dd.isDDAvailable("Error:" + tempInfo));

			if (tt_dd.isDDAvailable("Error:" + tempInfo)) {

				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD is available for measure="
						+ strMeasure + ", sending dummy");

				// sending the dummy
				addLine("DUMMY");
				uploadStatus = uploadResults(strTestMethod, strMeasure,
						strClientName, strUserName, strURL, strKeyBase,
						strPort, strMsmtTime, strState);
				
				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD line sent successfully for measure="
						+ strMeasure);
			}

		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Error request DD : " +ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Error request DD : " ,ex);
		}

	}

	/**
	 * Same steps as Page_Requests_dd, with the availability key prefix "Satisfied:".
	 */
	public void Satisfied_Requests_dd(String strTestMethod,
			String strMeasure, String strMsmtHost, String strClientName,
			String strUserName, String strURL, String strKeyBase,
			String strPort, String strMsmtTime, String strState,
			EgTest clsBaseTest_inst) {
		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName=" + strTestMethod
				+ " \t " + "measureName=" + strMeasure + " \t " + "targetHost="
				+ strMsmtHost + " \t " + "reportingName=" + strClientName
				+ " \t " + "portNo=" + strUserName + " \t " + "siteName="
				+ strURL + " \t " + "info=" + strKeyBase + " \t " + "msmtHost="
				+ strPort + " \t " + "msmtTime=" + strMsmtTime + " \t "
				+ "state=" + strState + " \t ");
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;
		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);
		String tempInfo = "";
		if (strKeyBase != null && strKeyBase.length() > 0
				&& strKeyBase.indexOf("+") > -1) {
			tempInfo = strKeyBase.substring(1);
		}
		try {
			EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ] "+"isDDAvailable= "
					+ tt_dd.isDDAvailable("Satisfied:" + tempInfo));

			if (tt_dd.isDDAvailable("Satisfied:" + tempInfo)) {

				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD is available for measure="
						+ strMeasure + ", sending dummy");

				// Sending the dummy
				addLine("DUMMY");
				uploadStatus = uploadResults(strTestMethod, strMeasure,
						strClientName, strUserName, strURL, strKeyBase,
						strPort, strMsmtTime, strState);
				
				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD line sent successfully for measure="
						+ strMeasure);
			}

		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Satisfied request DD : " +ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Satisfied request DD : " ,ex);
		}
	}

	/**
	 * Same steps as Page_Requests_dd; note the availability key prefix is "Tolerating:", not the
	 * method's own word.
	 */
	public void Tolerated_Requests_dd(String strTestMethod,
			String strMeasure, String strMsmtHost, String strClientName,
			String strUserName, String strURL, String strKeyBase,
			String strPort, String strMsmtTime, String strState,
			EgTest clsBaseTest_inst) {
		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName=" + strTestMethod
				+ " \t " + "measureName=" + strMeasure + " \t " + "targetHost="
				+ strMsmtHost + " \t " + "reportingName=" + strClientName
				+ " \t " + "portNo=" + strUserName + " \t " + "siteName="
				+ strURL + " \t " + "info=" + strKeyBase + " \t " + "msmtHost="
				+ strPort + " \t " + "msmtTime=" + strMsmtTime + " \t "
				+ "state=" + strState + " \t ");
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;
		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);
		String tempInfo = "";
		if (strKeyBase != null && strKeyBase.length() > 0
				&& strKeyBase.indexOf("+") > -1) {
			tempInfo = strKeyBase.substring(1);
		}
		try {

			EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ] "+"isDDAvailable= "
					+ tt_dd.isDDAvailable("Tolerating:" + tempInfo));

			// The lookup uses this exact string, so "Tolerating:" must match how RUMGrpTest stores
			// the key for this measure.
			if (tt_dd.isDDAvailable("Tolerating:" + tempInfo)) {

				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD is available for measure="
						+ strMeasure + ", sending dummy");

				// sending the dummy
				addLine("DUMMY");
				uploadStatus = uploadResults(strTestMethod, strMeasure,
						strClientName, strUserName, strURL, strKeyBase,
						strPort, strMsmtTime, strState);
				
				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD line sent successfully for measure="
						+ strMeasure);
			}

		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Tolerated request DD : " +ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Tolerated request DD : " ,ex);
		}
	}

	/**
	 * Same steps as Page_Requests_dd, with the availability key prefix "Frustrated:".
	 */
	public void Frustrated_Requests_dd(String strTestMethod,
			String strMeasure, String strMsmtHost, String strClientName,
			String strUserName, String strURL, String strKeyBase,
			String strPort, String strMsmtTime, String strState,
			EgTest clsBaseTest_inst) {
		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName=" + strTestMethod
				+ " \t " + "measureName=" + strMeasure + " \t " + "targetHost="
				+ strMsmtHost + " \t " + "reportingName=" + strClientName
				+ " \t " + "portNo=" + strUserName + " \t " + "siteName="
				+ strURL + " \t " + "info=" + strKeyBase + " \t " + "msmtHost="
				+ strPort + " \t " + "msmtTime=" + strMsmtTime + " \t "
				+ "state=" + strState + " \t ");
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;
		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);
		String tempInfo = "";
		if (strKeyBase != null && strKeyBase.length() > 0
				&& strKeyBase.indexOf("+") > -1) {
			tempInfo = strKeyBase.substring(1);
		}
		try {

			EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ] "+"isDDAvailable= "
					+ tt_dd.isDDAvailable("Frustrated:" + tempInfo));

			if (tt_dd.isDDAvailable("Frustrated:" + tempInfo)) {

				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD is available for measure="
						+ strMeasure + ", sending dummy");

				// Sending the dummy
				addLine("DUMMY");
				uploadStatus = uploadResults(strTestMethod, strMeasure,
						strClientName, strUserName, strURL, strKeyBase,
						strPort, strMsmtTime, strState);
				
				EgRUMBase.logger.debug("[" + strClientName + "][ RUMGrpTest_DD ]"+" DD line sent successfully for measure="
						+ strMeasure);
			}

		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Frustrated request DD : " +ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"+" Error occured in Frustrated request DD : " ,ex);
		}
	}

	/**
	 * Method to stream the percentage slow request details
	 */
	public void Percentage_Slow_dd(String strTestMethod, String strMeasure,
			String strMsmtHost, String strClientName, String strUserName,
			String strURL, String strKeyBase, String strPort,
			String strMsmtTime, String strState, EgTest clsBaseTest_inst) {
		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName=" + strTestMethod
				+ " \t " + "measureName=" + strMeasure + " \t " + "targetHost="
				+ strMsmtHost + " \t " + "reportingName=" + strClientName
				+ " \t " + "portNo=" + strUserName + " \t " + "siteName="
				+ strURL + " \t " + "info=" + strKeyBase + " \t " + "msmtHost="
				+ strPort + " \t " + "msmtTime=" + strMsmtTime + " \t "
				+ "state=" + strState + " \t ");

		// Queues one line per request from whichever collector supplies the data, then uploads
		// them all in one call at the end. When the chosen source is null or empty, the method
		// returns before that upload.
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;

		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);

		// Both formatters are local to this call, so their parse and format state is not shared
		// between calls; they are used only by the old-collector path.
		SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
		SimpleDateFormat finalFormat = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm:ss", Locale.US);
		String infoName = "";
		// Unlike the *_Requests_dd methods, this keeps everything after the first "+": "x+site"
		// and "+site" both give "site". Only the old-collector lookup uses it.
		if (strKeyBase != null && strKeyBase.indexOf("+") > -1) {
			infoName = strKeyBase.substring(strKeyBase.indexOf("+") + 1);
		}
		// Selects the data source: the new collector yields JSON beacons looked up by client name,
		// the old one yields rows of strings looked up by infoName.
		boolean flag = tt_dd.isDataFromNewCollector();

		if (flag) {
			// Returning on an empty list here also skips the upload at the end of the method, so
			// nothing is sent for this measure on that cycle.
			ArrayList slowDD = tt_dd.newDDData(strClientName);				
			
			//return the method for null or empty list
			if(slowDD == null || slowDD.size() == 0)
				return;
			
			for (int i = 0; i < slowDD.size(); i++) {
				try {

					JsonNode rumBeaconJson = (JsonNode) slowDD.get(i);

					// A null beacon is skipped silently; any exception thrown while handling one
					// entry is logged by the catch below and the loop moves on to the next entry.
					RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson);
					if(rumBeacon == null){
						continue;
					}

					String pageName = rumBeacon.getPgnm();
					// Page names longer than 512 characters are cut to 509 and given "..." so the
					// result is exactly 512. The quote escaping runs before the cut, so the cut
					// can split an "&#39;" entity and the escaped text is counted toward the 509.
					if(pageName != null && pageName.length() > 512)
					{						  
						pageName = findAndReplace(pageName,"'","&#39;");								
						pageName = pageName.substring(0, 509).concat("...");
					}
					
					// The formatted line uses the possibly shortened page name; a null or empty
					// result queues nothing for this beacon.
					StringBuffer buffer = tt_dd.getRumData(rumBeacon,pageName,strClientName,fieldSep,35);
					if(buffer != null && buffer.length() > 0)
					{
						String finalStringDD = buffer.toString();
						// Remove the trailing field separator from the end of the DD line
						if(finalStringDD.endsWith(fieldSep)) {
							finalStringDD = finalStringDD
									.substring(0, finalStringDD
											.lastIndexOf(fieldSep));
						}
						addLine(finalStringDD);
					}
				} catch(Exception e) {
					EgRUMBase.logger.error("[{}][ RUMGrpTest_DD ]" + " Error in sending DD for measure {}, {}",strClientName, strMeasure, e.getMessage());
					EgRUMBase.logger.error("[{}][ RUMGrpTest_DD ]" + " Error in sending DD for measure {}, {}",strClientName, strMeasure, e);
				}
				
			}
			
		} else {
			// Each element is itself a list of strings forming one request row, joined with
			// fieldSep in column order.
			ArrayList slowDD = tt_dd.getDDData(infoName);	

			if(slowDD == null || slowDD.size() == 0)
				return;
			StringBuffer buffer = null;
			for (int i = 0; i < slowDD.size(); i++) {
				buffer = new StringBuffer();
				// slowList will contain the request details whether it is slow, normal or error
				ArrayList slowList = (ArrayList) slowDD.get(i);
				String requestTime = "";
				// Reset for every row, so a failed parse writes "-" in that column instead of
				// carrying over the previous row's date.
				String finalDate = "-";

				for (int j = 0; j < slowList.size(); j++) {
					// Column 9 holds the request time; it is parsed with myDatePattern and
					// rewritten as day/month/year with the time of day unchanged. Every other
					// column is copied as is.
					if (j == 9) {
						try {
							requestTime = (String) slowList.get(j);
							Date firstDate = mySDF.parse(requestTime);
							finalDate = finalFormat.format(firstDate);
						} catch (Exception e) {
							// The row is still queued after a parse failure, with "-" in the date
							// column, and only the raw text is logged.
							EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"
									+ " Exception while Parsing Date in Percentage slow DD : "
									+ requestTime);
						}

						buffer.append(finalDate).append(fieldSep);
					} else {
						buffer.append((String) slowList.get(j))
								.append(fieldSep);
					}
				}
				
				// buffer is never null here; a row with no columns leaves it empty, and then no
				// line is queued.
				if(buffer != null && buffer.length() > 0)
				{
					String finalStringDD = buffer.toString();
					// Remove the trailing field separator from the end of the DD line
					if(finalStringDD.endsWith(fieldSep)) {
						finalStringDD = finalStringDD
								.substring(0, finalStringDD
										.lastIndexOf(fieldSep));
					}
					addLine(finalStringDD);
				}	
			}
			
		}

		// One upload covers the lines queued by either path; errors on single beacons above do not
		// prevent it.
		try {
			uploadStatus = uploadResults(strTestMethod, strMeasure,
					strClientName, strUserName, strURL, strKeyBase, strPort,
					strMsmtTime, strState);
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"
					+ " Error occured in Percentage slow DD : "
					+ ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"
					+ " Error occured in Percentage slow DD : ", ex);
		}
	}

	/**
	 * Method to stream the Resource Timing details for normal requests
	 */
	public void Percentage_Normal_dd(String strTestMethod,
			String strMeasure, String strMsmtHost, String strClientName,
			String strUserName, String strURL, String strKeyBase,
			String strPort, String strMsmtTime, String strState,
			EgTest clsBaseTest_inst) {
		
		EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ] methodName="
						+ strTestMethod + " \t " + "measureName=" + strMeasure
						+ " \t " + "targetHost=" + strMsmtHost + " \t "
						+ "reportingName=" + strClientName + " \t "
						+ "portNo=" + strUserName + " \t " + "siteName="
						+ strURL + " \t " + "info=" + strKeyBase + " \t "
						+ "msmtHost=" + strPort + " \t " + "msmtTime="
						+ strMsmtTime + " \t " + "state=" + strState + " \t ");

		// Queues one line per transaction: the GUID, fieldSep, the resource timing text and a
		// trailing fieldSep, which unlike Percentage_Slow_dd is not removed. Entries whose timing
		// text is null or "-" are skipped.
		RUMGrpTest tt_dd = (RUMGrpTest) clsBaseTest_inst;

		Apdex_Score_dd(strTestMethod, "Apdex_Score", strMsmtHost, strClientName,
				strUserName, strURL, strKeyBase, strPort, strMsmtTime, strState,
				clsBaseTest_inst);

		// Keeps everything after the first "+", as in Percentage_Slow_dd; only the old-collector
		// lookup uses it.
		String infoName = "";
		if (strKeyBase != null && strKeyBase.indexOf("+") > -1) {
			infoName = strKeyBase.substring(strKeyBase.indexOf("+") + 1);
		}

		boolean flag = tt_dd.isDataFromNewCollector();

		if (flag) {
			// Keys are transaction GUIDs and values are resource timing text; HashMap iteration
			// order is not defined, so line order can differ between runs.
			HashMap resourceMap = tt_dd.newDDResourceData(strClientName);
			
			// log and return if map is null or empty
			if(resourceMap == null || resourceMap.size() == 0){
				EgRUMBase.logger.trace("[{}][RUMGrpTest_DD] methodName={} info={} "
						+ "Resource Details NOT AVAILABLE",
						strClientName, strTestMethod, strKeyBase);
				// Returning here also skips the final upload, as in Percentage_Slow_dd.
				return;
			}

			/*
			 * iterate through each map element and add it to the Buffer
			 */
			
			StringBuffer buffer = null;
			Iterator itr = resourceMap.entrySet().iterator();

			while (itr.hasNext()) {
				buffer = new StringBuffer();

				Map.Entry<String, String> element = (Map.Entry<String, String>) itr.next();

				String tran_guid = element.getKey();
				String resourceTimingDetails = element.getValue();
				
				if(resourceTimingDetails == null || resourceTimingDetails.equals("-")) {
					EgRUMBase.logger.trace("[{}][RUMGrpTest_DD] methodName={} info={} "
							+ "Resource Details NOT AVAILABLE for GUID : {}",
							strClientName, strTestMethod, strKeyBase, tran_guid);
					continue;
				}
				
				/*
				 * Strip the query string from each resource name in the
				 * resource timings, i.e. everything from "?" up to the
				 * following "rsrctyp" field.
				 */

				resourceTimingDetails = resourceTimingDetails.replaceAll(
						"\\?.*?\",\"rsrctyp\"",
						"\",\"rsrctyp\"");

				// After the replacement above, a fragment such as "a.js?v=1","rsrctyp" reads
				// "a.js","rsrctyp"; the lazy match stops at the first following ","rsrctyp", so
				// each resource entry is trimmed on its own.
				buffer.append(tran_guid).append(fieldSep);
				buffer.append(resourceTimingDetails).append(fieldSep);

				if(buffer != null && buffer.length() > 0)
				{
					addLine(buffer.toString());
					EgRUMBase.logger.trace("[{}][RUMGrpTest_DD] methodName={} "
							+ "info={} Resource Details added for GUID : {}",
							strClientName, strTestMethod, strKeyBase, tran_guid);
				}
			}
		}
		else {
			// Old-collector rows hold the GUID at index 0 and the timing text at index 1; query
			// strings are not stripped on this path.
			ArrayList slowDD = tt_dd.getDDResourceData(infoName);
			
			// return the method for null or empty list
			if (slowDD == null || slowDD.size() == 0)
				return;
			
			StringBuffer buffer = null;
			for (int i = 0; i < slowDD.size(); i++) {
				buffer = new StringBuffer();
				ArrayList slowList = (ArrayList) slowDD.get(i);
				String tran_guid = (String)slowList.get(0);
				String resourceTimingDetails = (String)slowList.get(1);

				if(resourceTimingDetails == null || resourceTimingDetails.equals("-")) {
					continue;
				}
				
				buffer.append(tran_guid).append(fieldSep);
				buffer.append(resourceTimingDetails).append(fieldSep);
				
				if(buffer != null && buffer.length() > 0)
				{
					addLine(buffer.toString());
				}
			}
			
		}

		// A single upload for all transaction lines queued by either path.
		try {
			uploadStatus = uploadResults(strTestMethod, strMeasure,
					strClientName, strUserName, strURL, strKeyBase, strPort,
					strMsmtTime, strState);
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + strClientName + "][ RUMGrpTest_DD ]"
					+ " Error in sending DD for measure " + strMeasure + " : "
					+ ex.getMessage());
			
			EgRUMBase.logger.trace("[" + strClientName + "][ RUMGrpTest_DD ]"
					+ " Error in sending DD for measure " + strMeasure, ex);
		}
	}
	/**
	 * Queues one line per session, the session key, fieldSep and the user name, then clears the
	 * map in RUMGrpTest and uploads. Because every other method calls this first, the mapping is
	 * sent once, and later calls return early until the map is filled again.
	 */
	public void Apdex_Score_dd(String strTestMethod, String strMeasure,
			String strMsmtHost, String strClientName, String strUserName,
			String strURL, String strKeyBase, String strPort, String strMsmtTime, String strState, EgTest clsBaseTest_inst){
		RUMGrpTest rumGrpTest = (RUMGrpTest)clsBaseTest_inst;
		HashMap sessionUserMapping = rumGrpTest.getUNameSessionMap();
		
		// A null or empty map returns before any upload, so no Apdex_Score upload is made with
		// nothing queued.
		if (sessionUserMapping == null || sessionUserMapping.isEmpty()) {
			return;
		}
		
		EgRUMBase.logger.debug("[" + strClientName + "] [ RUMGrpTest_DD ] sessionUserMapping = " + sessionUserMapping);
		
		Set keys = sessionUserMapping.keySet();
		
		Iterator itr = keys.iterator();
		
		while (itr.hasNext()) {
			String sessionString = (String) itr.next();
			// A null user name is appended as the text "null", because StringBuffer.append writes
			// it that way.
			String userName = (String) sessionUserMapping.get(sessionString);
			StringBuffer recordSB = new StringBuffer();
			recordSB.append(sessionString).append(fieldSep).append(userName);
			addLine(recordSB.toString());
		}
		// The map is cleared before the upload is tried, so entries are not kept for a later call
		// even if the upload below fails.
		rumGrpTest.clearUNameSessionMap();
		
		try {
			uploadStatus = uploadResults(strTestMethod, strMeasure,
					strClientName, strUserName, strURL, strKeyBase, strPort,
					strMsmtTime, strState);
			EgRUMBase.logger.debug("[" + strClientName + "] [ RUMGrpTest_DD ] uploadStatus returns: " + uploadStatus);
		} catch (Exception e) {
			// Upload failures are logged with the stack trace and not rethrown, so the calling
			// method goes on to queue and upload its own lines.
			EgRUMBase.logger.error("[" + strClientName + "] [ RUMGrpTest_DD ] Error in method: " + strTestMethod, e);
		}
	}
}
