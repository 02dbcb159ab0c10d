/*
 * Builds detailed-diagnosis lines for a RUM page-type test and uploads them. Each public method
 * takes the measurement context and a RUMPageTypeTest instance that holds the collected data. It
 * queues lines through the inherited addLine, calls the inherited uploadResults, and stores the
 * result in uploadStatus. Each of the eight measure methods first runs Apdex_Score_dd, which turns
 * the session-to-user map into lines, uploads them and clears the map, so later calls in the same
 * cycle find it empty and skip. The six request-count methods queue a single DUMMY line, and only
 * when the test reports details for a category key. The slow-percentage and resource-timing
 * methods read either new-collector data keyed by reportingName or older row lists keyed by the
 * part of info after '+'.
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
 * Depends on members inherited from EgTest_DD: fieldSep separates the columns, addLine queues a
 * line and uploadResults sends what was queued for the given measure context.
 */
public class RUMPageTypeTest_DD extends EgTest_DD {

	/**
	 * Holds the return of the most recent uploadResults call from any method here; each successful
	 * call overwrites it, it stays false until a first upload returns, and a throwing upload
	 * leaves the previous value in place.
	 */
	boolean uploadStatus = false;
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Passes entity unchanged to EgTest_DD; no other setup happens in this class.
	 */
	public RUMPageTypeTest_DD(String entity) {
		super(entity);
	}

	// Page requests DD
	public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		// The whole argument list is concatenated into one string before the trace call, so this
		// work is done even when trace output is off.
		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Stripping the first character of info
		String tempInfo = "";
		// Only an info containing '+' gives a non-empty key suffix, and just its first character
		// is dropped: info "+home" gives "home" and the key "All:home", while info without '+'
		// leaves the bare key "All:".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			tempInfo = info.substring(1);
		}

		// The cast and the Apdex call above sit outside this try, so only failures in the
		// availability check, addLine or the upload are caught and logged here.
		try { 	// need to verify if DD upload condition met for the individual page

			EgRUMBase.logger
					.debug(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] isDDAvailable= ")
							.append(tt_dd.isDDAvailable("All:" + tempInfo)).toString());

			// isDDAvailable is evaluated twice, once for the debug line above and once for this
			// branch; if it returns false, nothing is queued or uploaded for this measure, though
			// the Apdex upload has already run.
			if (tt_dd.isDDAvailable("All:" + tempInfo)) {

				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD is available for measure=").append(measureName)
								.append(", sending dummy").toString());
				// The only line queued for this measure is the fixed text DUMMY; no page data is
				// written by this method.
				addLine("DUMMY");
				// Sends the measure with the caller's context; its boolean result replaces
				// whatever the Apdex upload stored in uploadStatus.
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD line sent successfully for measure=")
								.append(measureName).toString());
			}
		} catch (Exception ex) {
			EgRUMBase.logger
					.error(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] Error occured in Page request DD : ")
							.append(ex.getMessage()).toString());
			EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Page request DD : ").toString(), ex);
		}

	}

	// Slow requests DD
	public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Stripping the first character of info
		String tempInfo = "";
		// Same key rule as the page-request method with the prefix "Slow:", so info "+login" is
		// checked as "Slow:login".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			tempInfo = info.substring(1);
		}

		try { 	// need to verify if DD upload condition met for the individual page

			EgRUMBase.logger
					.debug(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] isDDAvailable= ")
							.append(tt_dd.isDDAvailable("Slow:" + tempInfo)).toString());

			// A false answer skips both the DUMMY line and the upload for this measure.
			if (tt_dd.isDDAvailable("Slow:" + tempInfo)) {

				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD is available for measure=").append(measureName)
								.append(", sending dummy").toString());
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD line sent successfully for measure=")
								.append(measureName).toString());
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Slow request DD : ").append(ex.getMessage())
					.toString());
			EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Slow request DD : ").toString(), ex);
		}

	}

	// Error requests DD
	public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Stripping the first character of info
		String tempInfo = "";
		// Same key rule with the prefix "Error:", so info "+cart" is checked as "Error:cart".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			tempInfo = info.substring(1);
		}

		try { 	// need to verify if DD upload condition met for the individual page

			EgRUMBase.logger
					.debug(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] isDDAvailable= ")
							.append(tt_dd.isDDAvailable("Error:" + tempInfo)).toString());

			// The error category follows the same gate: no DUMMY line or upload unless the key is
			// reported available.
			if (tt_dd.isDDAvailable("Error:" + tempInfo)) {

				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD is available for measure=").append(measureName)
								.append(", sending dummy").toString());
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD line sent successfully for measure=")
								.append(measureName).toString());
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Error request DD : ").append(ex.getMessage())
					.toString());
			EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Error request DD : ").toString(), ex);
		}

	}

	// Satisfied requests DD
	public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Stripping the first character of info
		String tempInfo = "";
		// Same key rule with the prefix "Satisfied:"; with no '+' in info the key checked is just
		// "Satisfied:".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			tempInfo = info.substring(1);
		}

		try {	// need to verify if DD upload condition met for the individual page

			EgRUMBase.logger
					.debug(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] isDDAvailable= ")
							.append(tt_dd.isDDAvailable("Satisfied:" + tempInfo)).toString());

			// A true answer queues the DUMMY line and uploads it under this measure's name.
			if (tt_dd.isDDAvailable("Satisfied:" + tempInfo)) {

				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD is available for measure=").append(measureName)
								.append(", sending dummy").toString());
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD line sent successfully for measure=")
								.append(measureName).toString());
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Satisfied request DD : ").append(ex.getMessage())
					.toString());
			EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Satisfied request DD : ").toString(), ex);
		}

	}

	// Tolerated requests DD
	public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Stripping the first character of info
		String tempInfo = "";
		// Same key rule, but the prefix here is "Tolerating:", not "Tolerated:", so the test's
		// keys must use that spelling.
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			tempInfo = info.substring(1);
		}

		try { 	// need to verify if DD upload condition met for the individual page

			EgRUMBase.logger
					.debug(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] isDDAvailable= ")
							.append(tt_dd.isDDAvailable("Tolerating:" + tempInfo)).toString());

			// The availability check and upload follow the same pattern as the other request
			// counts.
			if (tt_dd.isDDAvailable("Tolerating:" + tempInfo)) {

				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD is available for measure=").append(measureName)
								.append(", sending dummy").toString());
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD line sent successfully for measure=")
								.append(measureName).toString());
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Tolerated request DD : ").append(ex.getMessage())
					.toString());
			EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Tolerated request DD : ").toString(), ex);
		}

	}

	// Frustrated requests DD
	public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Stripping the first character of info
		String tempInfo = "";
		// Same key rule with the prefix "Frustrated:", so info "+pay" is checked as
		// "Frustrated:pay".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			tempInfo = info.substring(1);
		}

		try { 	// need to verify if DD upload condition met for the individual page

			EgRUMBase.logger
					.debug(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] isDDAvailable= ")
							.append(tt_dd.isDDAvailable("Frustrated:" + tempInfo)).toString());

			// A false answer leaves this measure without a DUMMY line or upload.
			if (tt_dd.isDDAvailable("Frustrated:" + tempInfo)) {

				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD is available for measure=").append(measureName)
								.append(", sending dummy").toString());
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				EgRUMBase.logger
						.debug(new StringBuilder().append("[").append(reportingName)
								.append("][ RUMPageTypeTest_DD ] DD line sent successfully for measure=")
								.append(measureName).toString());
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Frustrated request DD : ").append(ex.getMessage())
					.toString());
			EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error occured in Frustrated request DD : ").toString(), ex);
		}

	}

	// Slow percentage DD
	public void Percentage_Slow_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Parses request times only on the older-collector branch; a new formatter is created on
		// every call.
		SimpleDateFormat mySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		// Date format written in the DD line is dd/MM/yyyy HH:mm:ss
		SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

		// Taking the part of info after "+"
		String infoName = "";
		// Unlike the request-count methods, this keeps everything after the first '+': info
		// "+home" gives "home" and "a+b" gives "b"; with no '+' the lookup key stays empty.
		if (info != null && info.indexOf("+") > -1)
			infoName = info.substring(info.indexOf("+") + 1);

		StringBuffer buffer;
		String finalStringDD;

		// The two branches read different stores: new-collector data is fetched by reportingName
		// as JSON beacons, and older data by infoName as lists of string columns.
		if(tt_dd.isDataFromNewCollector()) {
			/**
			 * Data coming from the new collector
			 */

			ArrayList slowDD = tt_dd.newDDData(reportingName);

			// A null or empty result returns before the upload, so nothing is sent for this
			// measure; the Apdex lines were already uploaded above.
			if (slowDD == null || slowDD.size() == 0) {
				return;
			} else {

				for (int i = 0; i < slowDD.size(); i++) {
					try {
						// A failing cast or conversion is caught by the per-element handler below,
						// so the remaining beacons are still processed.
						JsonNode rumBeaconJson = (JsonNode) slowDD.get(i);

						RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson);

						// A null beacon from convertToRumBeacon produces no line and no log entry.
						if(rumBeacon != null) {

							String pageName = rumBeacon.getPgnm();

							// Page names over 512 characters first have apostrophes escaped as
							// &#39; and are then cut to their first 509 characters plus "...". A
							// 600-character name therefore becomes 509 + 3 = 512 characters. Names
							// of 512 characters or fewer are left as they are, apostrophes
							// included.
							if (pageName != null && pageName.length() > 512) {		// To handle Page Name longer than 512 characters
								pageName = findAndReplace(pageName, "'", "&#39;");
								pageName = pageName.substring(0, 509).concat("...");
							}

							// getRumData assembles this beacon's columns joined by fieldSep, and
							// the literal 34 is passed through unchanged; a null or empty buffer
							// yields no line.
							buffer = tt_dd.getRumData(rumBeacon, pageName, reportingName, fieldSep, 34);

							if (buffer != null && buffer.length() > 0) {
								// When the text ends with fieldSep, lastIndexOf finds that final
								// occurrence, so exactly one trailing separator is removed before
								// the line is queued.
								finalStringDD = buffer.toString();
								// if it ends with fieldSep then removing one fieldSep at the end
								if (finalStringDD.endsWith(fieldSep))
									finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
								addLine(finalStringDD);
							}
						}
					} catch (Exception e) {
						// Each failure writes two error entries, the first with only the message
						// and the second with the exception object as its last argument.
						EgRUMBase.logger.error("[{}][ RUMPageTypeTest_DD ] Error in sending DD for measure {}, {}"
								, reportingName, measureName, e.getMessage());
						EgRUMBase.logger.error("[{}][ RUMPageTypeTest_DD ] Error in sending DD for measure {}, {}"
								, reportingName, measureName, e);
					}
				}
			}
		} else {
			// Older rows are looked up by the part of info after '+', not by reportingName.
			ArrayList slowDD = tt_dd.getDDData(infoName);

			if (slowDD == null || slowDD.size() == 0) {
				return;
			} else {

				for (int i = 0; i < slowDD.size(); i++) {
					// A fresh buffer per row keeps the columns of one row out of the next line.
					buffer = new StringBuffer();
					ArrayList slowList = (ArrayList) slowDD.get(i);
					String requestTime = "";
					// finalDate is reset to "-" for every row, so a row whose time fails to parse
					// gets "-" instead of the previous row's date.
					String finalDate = "-";
					// Column 9 is reformatted from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm:ss;
					// every other column is copied in list order, and each is followed by
					// fieldSep.
					for (int j = 0; j < slowList.size(); j++) {
						// The request time at index 9 is expected in yyyy-MM-dd HH:mm:ss format
						if (j == 9) {
							try {
								requestTime = (String) slowList.get(j);
								Date firstDate = mySDF.parse(requestTime);
								finalDate = finalFormat.format(firstDate);
							} catch (Exception e) {
								// A parse failure logs the raw text, and the row continues with
								// "-" in that column.
								EgRUMBase.logger
										.error(new StringBuilder().append("[").append(reportingName)
												.append("][ RUMPageTypeTest_DD ] Exception while Parsing Date in Percentage slow DD : ")
												.append(requestTime).toString());
							}
							buffer.append(finalDate).append(fieldSep);
						} else {
							// Non-date columns are cast to String, so every element other than
							// index 9 must be a String.
							buffer.append((String) slowList.get(j)).append(fieldSep);
						}
					}
					// As on the new-collector branch, the separator added after the last column is
					// trimmed before the line is queued.
					if (buffer != null && buffer.length() > 0) {
						// converting all non-aggregate DD buffer to string
						finalStringDD = buffer.toString();
						// if it ends with fieldSep then removing one fieldSep at the end
						if (finalStringDD.endsWith(fieldSep))
							finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
						// adding the DD line
						addLine(finalStringDD);
					}
				}
			}
		}
		// Both branches reach this single upload once their lines are queued; a failure is logged
		// and not rethrown.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
		} catch (Exception ex) {
			EgRUMBase.logger
					.error(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] Error occured in Percentage slow DD : ")
							.append(ex.getMessage()).toString());
			EgRUMBase.logger
					.trace(new StringBuilder().append("[").append(reportingName)
							.append("][ RUMPageTypeTest_DD ] Error occured in Percentage slow DD : ").toString(), ex);
		}

	}

	// Capturing Resource Timings Details
	public void Percentage_Normal_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		EgRUMBase.logger
				.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMPageTypeTest_DD ] ")
						.append("methodName=").append(methodName).append(" \t ").append("measureName=")
						.append(measureName).append(" \t ").append("targetHost=").append(targetHost).append(" \t ")
						.append("reportingName=").append(reportingName).append(" \t ").append("portNo=").append(portNo)
						.append(" \t ").append("siteName=").append(siteName).append(" \t ").append("info=").append(info)
						.append(" \t ").append("msmtHost=").append(msmtHost).append(" \t ").append("msmtTime=")
						.append(msmtTime).append(" \t ").append("state=").append(state).append(" \t ").toString());

		// declaring local reference tt_dd which would enable access from the passed
		// test
		RUMPageTypeTest tt_dd = (RUMPageTypeTest) test;

		// Apdex score DD
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost,
				msmtTime, state, test);

		// Taking the part of info after "+"
		String infoName = "";
		// Same rule as the slow-percentage method: the older store is keyed by the text after the
		// first '+', or by an empty key when info has none.
		if (info != null && info.indexOf("+") > -1)
			infoName = info.substring(info.indexOf("+") + 1);

		StringBuffer buffer;

		if(tt_dd.isDataFromNewCollector()) {

			// Maps each transaction GUID to its resource-timing text; the raw HashMap is read as
			// String-to-String entries.
			HashMap resourceMap = tt_dd.newDDResourceData(reportingName);

			// An empty or null map is logged at trace level and returns before any upload for this
			// measure.
			if (resourceMap == null || resourceMap.size() == 0) {
				EgRUMBase.logger.trace("[{}][RUMPageTypeTest_DD] methodName={} info={} Resource Details NOT AVAILABLE"
						, reportingName, methodName, info);
				return;
			}
			buffer = null;
			Iterator<Map.Entry<String, String>> itr = resourceMap.entrySet().iterator();

			while (itr.hasNext()) {

				// Each entry gets its own buffer; entries whose details are null or "-" are logged
				// and skipped without a line.
				buffer = new StringBuffer();
				Map.Entry<String, String> element = itr.next();
				String tran_guid = element.getKey();
				String resourceTimingDetails = element.getValue();

				if (resourceTimingDetails == null || resourceTimingDetails.equals("-")) {	// skip if not available

					EgRUMBase.logger.trace("[{}][RUMPageTypeTest_DD] methodName={} info={} Resource Details NOT AVAILABLE for GUID : {}"
							, reportingName, methodName, info, tran_guid);
				} else {

					// dropping query strings from resource URLs
					resourceTimingDetails = resourceTimingDetails.replaceAll("\\?.*?\",\"rsrctyp\"", "\",\"rsrctyp\"");

					// The replaceAll above cuts from each '?' up to the next "\",\"rsrctyp\"", so
					// ..."/a.js?v=1","rsrctyp"... becomes ..."/a.js","rsrctyp"...; the older
					// branch below does no such stripping. Each line is GUID, fieldSep, details
					// and fieldSep, and unlike the slow-percentage lines the trailing separator is
					// kept.
					buffer.append(tran_guid).append(fieldSep);
					buffer.append(resourceTimingDetails).append(fieldSep);
					// if not empty then adding the line
					if (buffer != null && buffer.length() > 0) {
						addLine(buffer.toString());

						EgRUMBase.logger.trace("[{}][RUMPageTypeTest_DD] methodName={} info={} Resource Details added for GUID : {}"
								, reportingName, methodName, info, tran_guid);
					}
				}
			}
		} else {

			// Older rows hold the GUID at index 0 and the timing details at index 1; a null or
			// empty list returns without uploading.
			ArrayList slowDD = tt_dd.getDDResourceData(infoName);

			if (slowDD == null || slowDD.size() == 0) {		// If resource data NOT Available for the pages
				return;
			} else {
				buffer = null;
				for (int i = 0; i < slowDD.size(); i++) {

					buffer = new StringBuffer();
					ArrayList slowList = (ArrayList) slowDD.get(i);
					String tran_guid = (String) slowList.get(0);
					String resourceTimingDetails = (String) slowList.get(1);

					// Rows without details are skipped with continue, so they produce no line.
					if (resourceTimingDetails == null || resourceTimingDetails.equals("-")) {	// skip if not available
						continue;
					}

					buffer.append(tran_guid).append(fieldSep);
					buffer.append(resourceTimingDetails).append(fieldSep);
					// if not empty then adding the line
					if (buffer != null && buffer.length() > 0) {
						addLine(buffer.toString());
					}
				}
			}
		}
		// Reached only when one of the branches found data; each early return above skips this
		// upload.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
		} catch (Exception ex) {
			EgRUMBase.logger.error(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error in sending DD for measure ").append(measureName).append(" : ")
					.append(ex.getMessage()).toString());
			EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName)
					.append("][ RUMPageTypeTest_DD ] Error in sending DD for measure ").append(measureName).toString(),
					ex);
		}

	}

	// Apdex score DD: one line per session ID and user name
	public void Apdex_Score_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Every measure method here passes its own test object through, so this cast needs the
		// same RUMPageTypeTest instance.
		RUMPageTypeTest rumPageType = (RUMPageTypeTest) test;

		// declaring local reference sessionUserMapping, and its size check for DD flow
		HashMap sessionUserMapping = rumPageType.getUNameSessionMap();

		// With no sessions recorded the method returns before uploading, so nothing is sent under
		// the Apdex_Score measure.
		if (sessionUserMapping == null || sessionUserMapping.isEmpty())
			return;

		// The whole session-to-user map is written to the debug log before any lines are built.
		EgRUMBase.logger.debug(new StringBuilder().append("[").append(reportingName)
				.append("] [ RUMPageTypeTest_DD ] sessionUserMapping = ").append(sessionUserMapping).toString());
		// we have session and username values.
		// now loop in to the map and add the lines to write DD
		Set keys = sessionUserMapping.keySet();
		// Raw Set and Iterator: each key is cast to String and its value is looked up in the map
		// and cast to String.
		Iterator itr = keys.iterator();

		String sessionString, userName;
		StringBuffer recordSB;

		while (itr.hasNext()) {
			// Get key
			sessionString = (String) itr.next();
			// Get value
			userName = (String) sessionUserMapping.get(sessionString);
			/*
			 * Creating DD line as Session ID - User Name
			 */
			recordSB = new StringBuffer();
			// Each line is session ID, fieldSep, user name; a null user name is appended as the
			// text "null", as StringBuffer does for null strings.
			recordSB.append(sessionString).append(fieldSep).append(userName);
			addLine(recordSB.toString());
		}
		// once loop is done, clearing the memory for tracking next entries
		rumPageType.clearUNameSessionMap();
		// The map is cleared before this upload, so its entries are consumed even if the upload
		// throws. The next measure method in the same cycle finds the map empty and returns early.
		// The upload uses the caller's methodName together with the measureName the callers pass,
		// Apdex_Score.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			EgRUMBase.logger.debug(new StringBuilder().append("[").append(reportingName)
					.append("] [ RUMPageTypeTest_DD ] uploadStatus returns: ").append(uploadStatus).toString());
		} catch (Exception e) {
			// The failure is logged with its exception and not rethrown, so the calling measure
			// method goes on to its own lines.
			EgRUMBase.logger
					.error(new StringBuilder().append("[").append(reportingName)
							.append("] [ RUMPageTypeTest_DD ] Error in method: ").append(methodName).toString(), e);
		}
	}
}
