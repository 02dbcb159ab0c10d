/*
 * Builds detailed-diagnosis lines for RUM device measures and hands them to the inherited addLine
 * and uploadResults calls. Every public per-measure method first calls Apdex_Score_dd, which turns
 * the test's pending session-to-user pairs into lines and uploads them as a separate batch. The
 * six count methods then add a single placeholder line when the RUMDeviceTest reports detail data
 * for a category key. Percentage_Slow_dd and Percentage_Normal_dd instead copy beacon or
 * resource-timing records into lines, reading them from the new-collector or the legacy source as
 * isDataFromNewCollector decides. In each case every batch of addLine calls is followed by one
 * uploadResults call, and its outcome is stored in the shared uploadStatus field.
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

public class RUMDeviceTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the most recent uploadResults call made by any method here, so each
	 * upload overwrites it; only the debug log in Apdex_Score_dd reads it back.
	 */
	boolean uploadStatus = false;
	private String MINUS_FIVE = "-5";

	/**
	 * Parsing pattern for the request-time column of legacy slow rows; Percentage_Slow_dd
	 * re-renders parsed values as dd/MM/yyyy HH:mm:ss.
	 */
	private final static String myDatePattern = "yyyy-MM-dd HH:mm:ss"; // Used for Formatting date

	/**
	 * Passes the entity straight to EgTest_DD; no other state is set up here.
	 */
	public RUMDeviceTest_DD(String entity) {
		super(entity);
	}

	/**
	 * Page_Requests_dd
	 */

	public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Sends a placeholder detail line for the all-requests count when detail data exists under
		// the "All:" key, after flushing the session-to-user pairs via Apdex_Score_dd.
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t " + 
				"measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t "
				+ "state=" + state + " \t ");
		
		// The cast sits outside the try block, so a test that is not a RUMDeviceTest throws
		// ClassCastException to the caller before any line is added.
		RUMDeviceTest tt_dd = (RUMDeviceTest) test;
		//  login Dummy DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// When info contains "+", only its first character is dropped, not everything up to the
		// plus: "+home" gives "home", but "a+b" gives "+b"; without a plus the key becomes just
		// "All:".
		String infoName = "";
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			infoName = info.substring(1);
		}

		try {
			// isDDAvailable is called twice, once for this log and once for the check, so any side
			// effect it has runs twice.
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("All:" + infoName));
			if (tt_dd.isDDAvailable("All:" + infoName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD is available for measure="
						+ measureName + ", sending dummy");
				// One "DUMMY" line stands in for the detail rows; nothing from the data source is
				// copied here.
				addLine("DUMMY");
				// upload the results
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD line sent successfully for measure="
						+ measureName);
			}
		} catch (Exception ex) {
			// Failures in the check or upload are logged and swallowed; the Apdex_Score_dd upload
			// made earlier is not undone.
			EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Page request DD : "
					+ ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Page request DD : ", ex);
		}
	}

	/**
	 * Slow_Requests_dd
	 */

	public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Same flow as Page_Requests_dd, but the availability key uses the "Slow:" prefix.
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t "
				+ "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		
		RUMDeviceTest tt_dd = (RUMDeviceTest) test;
		// 		 login Dummy DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		String infoName = "";
		// Drops only the first character when a "+" is present, so "+home" gives the key
		// "Slow:home".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			infoName = info.substring(1);
		}

		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Slow:" + infoName));
			if (tt_dd.isDDAvailable("Slow:" + infoName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD is available for measure="
						+ measureName + ", sending dummy");
				addLine("DUMMY");
				// upload the results
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD line sent successfully for measure="
						+ measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Slow request DD : "
					+ ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Slow request DD : ", ex);
		}
	}

	/**
	 * Error_Requests_dd
	 */

	public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Same flow as Page_Requests_dd, but the availability key uses the "Error:" prefix.
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t "
				+ "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		
		RUMDeviceTest tt_dd = (RUMDeviceTest) test;
		//Dummy DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		String infoName = "";
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			infoName = info.substring(1);
		}

		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Error:" + infoName));
			if (tt_dd.isDDAvailable("Error:" + infoName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD is available for measure="
						+ measureName + ", sending dummy");
				addLine("DUMMY");
				// upload the results
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD line sent successfully for measure="
						+ measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Error request DD : "
					+ ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Error request DD : ", ex);
		}
	}

	/**
	 * Satisfied_Requests_dd
	 */

	public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Same flow as Page_Requests_dd, but the availability key uses the "Satisfied:" prefix.
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t "
				+ "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		
		RUMDeviceTest tt_dd = (RUMDeviceTest) test;
		//		Dummy DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		String infoName = "";
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			infoName = info.substring(1);
		}

		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Satisfied:" + infoName));
			if (tt_dd.isDDAvailable("Satisfied:" + infoName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD is available for measure="
						+ measureName + ", sending dummy");
				addLine("DUMMY");
				// upload the results
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD line sent successfully for measure="
						+ measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Satisfied request DD : "
					+ ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Satisfied request DD : ",
					ex);
		}
	}

	/**
	 * Tolerated_Requests_dd
	 */

	public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Same flow as Page_Requests_dd, but the key prefix is "Tolerating:", which differs from
		// this method's name.
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t "
				+ "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		
		RUMDeviceTest tt_dd = (RUMDeviceTest) test;
		// Dummy DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		String infoName = "";
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			infoName = info.substring(1);
		}

		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Tolerating:" + infoName));
			if (tt_dd.isDDAvailable("Tolerating:" + infoName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD is available for measure="
						+ measureName + ", sending dummy");
				addLine("DUMMY");
				// upload the results
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD line sent successfully for measure="
						+ measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Tolerated request DD : "
					+ ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Tolerated request DD : ", ex);
		}
	}

	/**
	 * Frustrated_Requests_dd
	 */

	public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Same flow as Page_Requests_dd, but the availability key uses the "Frustrated:" prefix.
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t "
				+ "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		
		RUMDeviceTest tt_dd = (RUMDeviceTest) test;
		//Dummy DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		String infoName = "";
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			infoName = info.substring(1);
		}

		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Frustrated:" + infoName));
			if (tt_dd.isDDAvailable("Frustrated:" + infoName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD is available for measure="
						+ measureName + ", sending dummy");
				addLine("DUMMY");
				// upload the results
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMDeviceTest_DD ] DD line sent successfully for measure="
						+ measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Frustrated request DD : "
					+ ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Frustrated request DD : ", ex);
		}
	}
	
	/**
	 * Turns each slow-request record into one field-separated line and uploads them all in a
	 * single call at the end; when the source returns null or no records the method returns before
	 * uploading anything, though Apdex_Score_dd has already run.
	 */
	public void Percentage_Slow_dd(String methodName, String measureName, String targetHost, String reportingName,
			 String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace( "[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t "+
				 "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t "+ "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state+ " \t ");
		
		RUMDeviceTest tt_dd=(RUMDeviceTest) test;
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state,test);
		
		// Both formatters are created per call and used only inside this method, so no formatter
		// instance is shared between calls.
		SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
		SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
				
		String infoName = "";
		// Unlike the count methods, this keeps the text after the first "+": "x+home" gives
		// "home", and "+home" also gives "home".
		if (info != null && info.indexOf("+") > -1) {
			infoName = info.substring(info.indexOf("+")+  1);			
		}
		// The new-collector path looks records up by reportingName, while the legacy path below
		// uses infoName.
		if(tt_dd.isDataFromNewCollector()) {
			// Elements are expected to be JsonNode; a different type throws ClassCastException,
			// which the per-record catch logs before the loop moves on.
			ArrayList slowDD = tt_dd.newDDData(reportingName);
			if (slowDD == null || slowDD.size() == 0) {
				return;
			} else {
				for (int i = 0; i < slowDD.size(); i++) {
					try {
						JsonNode rumBeaconJson  = (JsonNode ) slowDD.get(i) ;
						RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson) ;
						// A beacon that cannot be converted is skipped silently, with no line and
						// no log.
						if(rumBeacon != null) {
							String pageName = rumBeacon.getPgnm();
							if (pageName != null && pageName.length() > 512) {
								pageName = findAndReplace(pageName, "'", "&#39;");
								// Pages longer than 512 characters are cut to 509 plus "..." so
								// the field stays at 512 characters. Single quotes are replaced
								// with "&#39;" only on this path, before the cut, so the escape
								// can widen the text and a "&#39;" sequence can itself be split at
								// the cut.
								pageName = pageName.substring(0, 509).concat("...");
							}
							// The row is built from the beacon together with the possibly
							// shortened page name, using the inherited fieldSep.
							StringBuffer buffer = tt_dd.getRumData(rumBeacon, pageName, reportingName, fieldSep, 34) ;
							if (buffer != null && buffer.length() > 0) {
								String finalStringDD = buffer.toString();
								// Only the final trailing separator is cut, so a row ending
								// "a<sep>b<sep>" is sent as "a<sep>b".
								if (finalStringDD.endsWith(fieldSep)) {
									finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
								}
								addLine(finalStringDD);
							} 
						}
					} catch (Exception e) {
						// Errors are handled per record, so one bad beacon does not stop the
						// remaining records or the final upload.
						EgRUMBase.logger.error("[{}][ RUMDeviceTest_DD ] Error in sending DD for measure {}, {}", 
								reportingName, measureName, e.getMessage());
						EgRUMBase.logger.error("[{}][ RUMDeviceTest_DD ] Error in sending DD for measure {}, {}", 
								reportingName, measureName, e);
					}
				}
			}
		}else {
		// Legacy records are lists of String columns, and their order carries straight into the
		// output line.
		ArrayList slowDD = tt_dd.getDDData(infoName);
		if (slowDD == null || slowDD.size() == 0) {
			return;
		} else {
			StringBuffer buffer = null ;
			for (int i = 0; i < slowDD.size(); i++) {
				buffer = new StringBuffer();			
				ArrayList slowList = (ArrayList) slowDD.get(i);
				String requestTime = "" ;
				// finalDate is reset to "-" for every row, so a failed parse leaves "-" in that
				// column instead of the previous row's date.
				String finalDate = "-" ;
				
				for (int j = 0; j < slowList.size(); j++) {
					// column 9 holds the request time, reformatted for display
					if(j == 9) {
						try {										
							// A null or non-String value, or text not matching yyyy-MM-dd
							// HH:mm:ss, throws inside this try, so the column falls back to "-"
							// and only requestTime is logged.
							requestTime = (String) slowList.get(j);						
							Date firstDate = mySDF.parse(requestTime);
							finalDate = finalFormat.format(firstDate);			

						} catch (Exception e) {
							EgRUMBase.logger.error( "[" + reportingName
									+ "][ RUMDeviceTest_DD ] Exception while Parsing Date in Percentage slow DD : "
									+ requestTime );
						}
						buffer.append(finalDate).append(fieldSep);
					}else {
						// All other columns are appended unchanged, and a null String column is
						// written as the text "null".
						buffer.append((String) slowList.get(j)).append(fieldSep);
					}						
				}
				// The buffer is never null at this point; a row with no columns leaves it empty,
				// so no line is added.
				if (buffer != null && buffer.length() > 0) {
					String finalStringDD = buffer.toString();
					if(finalStringDD.endsWith(fieldSep)) {
						finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
					}
					addLine(finalStringDD);
				}						
			}
		}
		}
		// Reached only when at least one record existed on the chosen path; the whole batch goes
		// out in one upload, and any failure is logged rather than rethrown.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);			
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Percentage slow DD : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error occured in Percentage slow DD : ", ex);
		}
	}
	
/**
 * Sends one line per transaction GUID holding its resource-timing details, then uploads once; it
 * returns early without uploading when the chosen source has nothing.
 */
public void Percentage_Normal_dd(	String methodName, String measureName, String targetHost, String reportingName, 
			String portNo, String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test) {						      
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName="
				+ reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info
				+ " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		
	RUMDeviceTest tt_dd=(RUMDeviceTest) test;
	Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state,test);
		
	String infoName = "";
		if (info != null && info.indexOf("+") > -1) {
			infoName = info.substring(info.indexOf("+")+  1);			
		}
	if(tt_dd.isDataFromNewCollector()) {
		// The map is keyed by transaction GUID, with the resource-timing text as its value; values
		// are read through a raw cast to Map.Entry<String, String>.
		HashMap resourceMap = tt_dd.newDDResourceData(reportingName) ;
		if (resourceMap == null  || resourceMap.size() == 0 ) {
			EgRUMBase.logger.trace("[{}][RUMDeviceTest_DD] methodName={} info={} Resource Details NOT AVAILABLE", 
					reportingName, methodName, info) ;
			return;
		} else {
			StringBuffer buffer = null ;
			Iterator itr = resourceMap.entrySet().iterator();
			while (itr.hasNext()) {
	            buffer = new StringBuffer();
	            Map.Entry<String, String> element = (Map.Entry)itr.next();
	            String tran_guid = element.getKey();
	            String resourceTimingDetails = element.getValue();
	            // A value of "-" or null means no details for that GUID, so the entry is logged at
	            // trace level and skipped.
	            if(resourceTimingDetails != null && !resourceTimingDetails.equals("-")) {
	            	// strip query strings from resource URLs
	            	resourceTimingDetails = resourceTimingDetails.replaceAll("\\?.*?\",\"rsrctyp\"", "\",\"rsrctyp\"");
	            	// The lazy pattern above removes text from a "?" up to the next ","rsrctyp"
	            	// marker, so "a.js?v=2","rsrctyp" becomes "a.js","rsrctyp", and replaceAll
	            	// repeats this for every resource in the string.
	            	buffer.append(tran_guid).append(fieldSep);
	            	// Unlike Percentage_Slow_dd, the trailing separator after the details is kept
	            	// in the line.
	            	buffer.append(resourceTimingDetails).append(fieldSep);
	            	if(buffer != null && buffer.length() > 0) {
	            		addLine(buffer.toString());
	            		EgRUMBase.logger.trace("[{}][RUMDeviceTest_DD] methodName={} info={} Resource Details added for GUID : {}"
	        					,reportingName, methodName, info, tran_guid) ;
	            	}            	
	            }else {
	            	EgRUMBase.logger.trace("[{}][RUMDeviceTest_DD] methodName={} info={} Resource Details NOT AVAILABLE for GUID : {}"
	    					, reportingName, methodName, info, tran_guid) ;
	            }
			}
	} 
}else {
	// Legacy rows carry the GUID at index 0 and the details at index 1; this path does not strip
	// query strings.
	ArrayList slowDD = tt_dd.getDDResourceData(infoName);
		if (slowDD == null || slowDD.size() == 0) {
			return;
		} else {
			StringBuffer buffer = null ;
			for (int i = 0; i < slowDD.size(); i++) {
				buffer = new StringBuffer();			
				ArrayList slowList = (ArrayList) slowDD.get(i);
				String tran_guid = (String) slowList.get(0);
				String resourceTimingDetails = (String) slowList.get(1);
				if(resourceTimingDetails != null && !resourceTimingDetails.equals("-")) {
					buffer.append(tran_guid).append(fieldSep);
					buffer.append(resourceTimingDetails).append(fieldSep);
					if(buffer != null && buffer.length() > 0) {
						addLine(buffer.toString());
					}            	
				}           					
			}
		}
	}try {		
		// A single upload covers every line added above, and failures are logged with the measure
		// name.
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime, state);				
	} catch (Exception ex) {
		EgRUMBase.logger.error("[" + reportingName + "][ RUMDeviceTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMDeviceTest_DD ] Error in sending DD for measure " + measureName, ex);
	}				
}

	/**
	 * Emits one "session<sep>user" line per entry of the test's session-to-user map, clears the
	 * map and uploads under the measureName passed in, which every caller here gives as
	 * "Apdex_Score"; a null or empty map means no lines and no upload.
	 */
	public void Apdex_Score_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
       
        RUMDeviceTest rumDeviceTest = (RUMDeviceTest)test;
        HashMap sessionUserMapping = rumDeviceTest.getUNameSessionMap();
        if (sessionUserMapping == null || sessionUserMapping.isEmpty()) {
            return;
        } else {
            EgRUMBase.logger.debug("[" + reportingName + "] [ RUMDeviceTest_DD ] sessionUserMapping = " +  sessionUserMapping);
            Set keys = sessionUserMapping.keySet();
            Iterator itr = keys.iterator();

            while(itr.hasNext()) {
                String sessionString = (String) itr.next();
                // A null user name is appended as the text "null".
                String userName = (String)sessionUserMapping.get(sessionString);
                StringBuffer recordSB = new StringBuffer();
                recordSB.append(sessionString).append(fieldSep).append(userName);
                addLine(recordSB.toString());
            }
            // The map is cleared before the upload is attempted, so the pairs are dropped even
            // when uploadResults throws.
            rumDeviceTest.clearUNameSessionMap();
            
            try {
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                EgRUMBase.logger.debug("[" + reportingName + "] [ RUMDeviceTest_DD ] uploadStatus returns: " + uploadStatus);
			} catch (Exception e) {
				// The exception is logged and swallowed, so the calling measure method carries on
				// with its own lines and upload.
				EgRUMBase.logger.error("[" + reportingName + "] [ RUMDeviceTest_DD ] Error in method: " + methodName, e);
			}     
		}
    }

}
