/*
 * Builds the detail lines for a RUMAppTest's measures and passes them to the inherited addLine and
 * uploadResults. Every public measure method except Apdex_Score_dd casts the passed EgTest to
 * RUMAppTest and runs Apdex_Score_dd before adding any line of its own. That call turns pending
 * session-to-user pairs into lines and uploads them under the Apdex_Score measure. The nine
 * category methods then add a single DUMMY line when isDDAvailable reports data for a keyed
 * category. The three data methods turn page beacons, resource timing JSON or JavaScript error
 * records into fieldSep-joined lines, and run Apdex_Score_dd only after finding data. Those three
 * read JsonNode beacons or a GUID map when isDataFromNewCollector is true, and otherwise read row
 * lists keyed by the part of info after '+'. When nothing is found they return before any upload.
 */
import com.eg.RUMBeacon;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * fieldSep, addLine, uploadResults and findAndReplace are used here but not declared in this
 * class, so they come from EgTest_DD or its ancestors.
 */
public class RUMAppTest_DD extends EgTest_DD
{
	/**
	 * Overwritten by every uploadResults call in this class, including the nested one inside
	 * Apdex_Score_dd. After a measure method returns, it therefore holds only the result of that
	 * method's final upload.
	 */
	boolean uploadStatus = false;
	/**
	 * Pattern of the timestamps in old-collector rows. Each method that parses them builds its own
	 * SimpleDateFormat from this pattern per call, so the non-thread-safe formatter is never
	 * shared between calls.
	 */
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Only forwards entity to the EgTest_DD constructor; no state of this class depends on it.
	 */
	public RUMAppTest_DD(String entity)
	{
		super(entity);
	}

	/**
	 * Adds one DUMMY line when isDDAvailable reports data under the key "All:" plus reportingName;
	 * for example, reportingName shop gives All:shop. The eight methods that follow have the same
	 * shape and differ only in the prefix: Slow:, Error:, Satisfied:, Tolerating:, Frustrated:,
	 * Desktop:, Tablet: and Mobile:.
	 */
	public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		// The cast runs outside the try, so a test that is not a RUMAppTest throws
		// ClassCastException to the caller before Apdex_Score_dd or any upload runs.
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		// By this point Apdex_Score_dd has finished its own addLine and uploadResults sequence, so
		// the DUMMY line below is followed by a separate uploadResults call made for measureName.
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("All:" + reportingName));
			// isDDAvailable is called twice, once for the debug message and once here; only this
			// second result decides whether anything is added.
			if (tt_dd.isDDAvailable("All:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				// No detail rows are built; the line is the literal text DUMMY, with no fieldSep.
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			// Any exception from isDDAvailable, addLine or uploadResults is swallowed here. Only
			// the message goes to the error log, and the stack trace goes to trace level.
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}

	/**
	 * Same steps as Page_Requests_dd, with the availability key Slow: plus reportingName.
	 */
	public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Slow:" + reportingName));
			if (tt_dd.isDDAvailable("Slow:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}
	
	/**
	 * Same steps as Page_Requests_dd, with the availability key Error: plus reportingName.
	 */
	public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Error:" + reportingName));
			if (tt_dd.isDDAvailable("Error:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}

	
	/**
	 * Same steps as Page_Requests_dd, with the availability key Satisfied: plus reportingName.
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Satisfied:" + reportingName));
			if (tt_dd.isDDAvailable("Satisfied:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}

	/**
	 * Same steps as Page_Requests_dd; the key uses the prefix Tolerating:, not the word in the
	 * method name, e.g. Tolerating:shop.
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Tolerating:" + reportingName));
			if (tt_dd.isDDAvailable("Tolerating:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}
	
	/**
	 * Same steps as Page_Requests_dd, with the availability key Frustrated: plus reportingName.
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Frustrated:" + reportingName));
			if (tt_dd.isDDAvailable("Frustrated:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}
	
	/**
	 * Same steps as Page_Requests_dd, with the availability key Desktop: plus reportingName.
	 */
	public void Desktop_Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Desktop:" + reportingName));
			if (tt_dd.isDDAvailable("Desktop:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}

	/**
	 * Same steps as Page_Requests_dd, with the availability key Tablet: plus reportingName.
	 */
	public void Tablet_Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Tablet:" + reportingName));
			if (tt_dd.isDDAvailable("Tablet:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}

	/**
	 * Same steps as Page_Requests_dd, with the availability key Mobile: plus reportingName.
	 */
	public void Mobile_Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Calling APDEX
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		try {
			EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Mobile:" + reportingName));
			if (tt_dd.isDDAvailable("Mobile:" + reportingName)) {
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
				addLine("DUMMY");
				uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				EgRUMBase.logger.debug("[" + reportingName + "][ RUMAppTest_DD ] DD line sent successfully for measure=" +measureName);
			}
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : " + ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
	}

	/**
	 * Turns each page beacon (new collector) or pre-built row (old collector) into one
	 * fieldSep-joined line. It makes a single uploadResults call for measureName after all lines
	 * have been added.
	 */
	public void Percentage_Slow_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		// Old-collector timestamps are rewritten from year-month-day with dashes into
		// day/month/year with slashes. Locale.US fixes parsing and output regardless of the
		// default locale.
		SimpleDateFormat mySDF = new SimpleDateFormat(RUMAppTest_DD.myDatePattern, Locale.US);
		SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		String infoName = "";
		// infoName is the text after the first '+': shop+home gives home, and a+b+c gives b+c.
		// With no '+', or with null info, it stays empty, and the empty string is still passed to
		// getDDData.
		if(info != null && (info.indexOf("+") > -1)){
			infoName = info.substring(info.indexOf("+")+1);
		}
		//Get the new collector data
		if(tt_dd.isDataFromNewCollector()){
			// The new collector is queried by reportingName, not infoName. Each element is cast to
			// JsonNode one at a time inside the loop's try.
			ArrayList slowDD = tt_dd.newDDData(reportingName);			

			// Null or empty data ends the method before Apdex_Score_dd and before uploadResults,
			// so nothing is sent for this measure in that call.
			if((slowDD == null) || (slowDD.size() == 0)){
				return;
			}
			// Runs only once data is known to exist, and before the first beacon line is added.
			this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
			for (int i = 0; i < slowDD.size(); i++) {
				// Each beacon has its own try, so a failing beacon (bad cast, conversion or
				// formatting error) is logged and skipped while the remaining beacons are still
				// added.
				try {
					JsonNode rumBeaconJson = (JsonNode)slowDD.get(i);
					
					//Convert the JSON node to a RUMBeacon object
					RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson);
					
					//if RUMBeacon is null
					if(rumBeacon == null){
						// Beacons that convertToRumBeacon cannot map are dropped without a log
						// entry.
						continue;
					}
					
					String pageName = rumBeacon.getPgnm();
					// Names of 512 characters or fewer pass through unescaped. Longer names get
					// apostrophes turned into &#39; and are then cut to 509 characters plus "...",
					// exactly 512; a 700-character name becomes 509 + 3. Escaping only lengthens
					// the text, so index 509 is always in range.
					if(pageName != null && pageName.length()>512){
						pageName = findAndReplace(pageName, "'", "&#39;");
						pageName = pageName.substring(0, 509).concat("...");
					}
					
					// getRumData builds the full field sequence from the beacon and the possibly
					// shortened pageName; a null or empty result adds no line.
					StringBuffer buffer = tt_dd.getRumData(rumBeacon,pageName,reportingName,fieldSep,38);
										
					if(buffer!=null && buffer.length() > 0){
						String finalStringDD = buffer.toString();
						// Every field is followed by fieldSep, so the one trailing separator is
						// cut at lastIndexOf. With eleven fields, the line keeps ten separators.
						if(finalStringDD.endsWith(fieldSep)) {
							finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
						}
						addLine(finalStringDD);
					}
				} catch (Exception e) {
					EgRUMBase.logger.error("[{}][ RUMAppTest_DD ] Error in sending DD for measure {}, {}", reportingName, measureName, e.getMessage());
					EgRUMBase.logger.trace("[{}][ RUMAppTest_DD ] Error in sending DD for measure {}, {}", reportingName, measureName, e);
				}
			}
		}else{
		//Get the old collector data
			ArrayList slowDD = tt_dd.getDDData(infoName);
	
			// Same early exit as the new-collector branch: with no rows, no Apdex call and no
			// upload happen.
			if((slowDD == null) || (slowDD.size() == 0)){
				return;
			}
			this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
			StringBuffer buffer = null;
			for (int i = 0; i < slowDD.size(); i++) {
				// A fresh buffer for each row keeps rows from running together; the variable
				// declared outside the loop only holds the current reference.
				buffer = new StringBuffer();
				ArrayList slowList = (ArrayList) slowDD.get(i);
				String requestTime = "";
				// Defaults to "-", so a timestamp that fails to parse still fills its column and
				// keeps the later columns aligned.
				String finalDate = "-";
				for (int j = 0; j < slowList.size(); j++) {
					// Column 9 is the only one treated as a timestamp. Every other column is cast
					// to String and appended as is. That cast sits outside any try, so a
					// non-String entry leaves the method before uploadResults.
					if (j == 9) {
						try {
							requestTime = (String) slowList.get(j);
							Date firstDate = mySDF.parse(requestTime);
							finalDate = finalFormat.format(firstDate);
						} catch (Exception e) {
							// Only the raw text is logged; the column is written as "-".
							EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Exception while Parsing Date in Percentage slow DD : " + requestTime);
						}
						buffer.append(finalDate).append(fieldSep);
					}
					else {
						buffer.append((String) slowList.get(j)).append(fieldSep);
					}
				}
	
				// buffer is never null here; the length check only drops a row that had no
				// columns.
				if(buffer!=null && buffer.length() > 0){
					String finalStringDD = buffer.toString();
					if(finalStringDD.endsWith(fieldSep))
					{
						finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
					}
					addLine(finalStringDD);
				}
			}
		}
		try {
			// Reached in both branches once at least one entry existed, even if every entry was
			// skipped. A failure is logged and not rethrown.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception ex) {
			EgRUMBase.logger.error("[{}][ RUMAppTest_DD ] Error in sending DD for measure {}, {}", reportingName, measureName, ex.getMessage());
			EgRUMBase.logger.trace("[{}][ RUMAppTest_DD ] Error in sending DD for measure {}, {}", reportingName, measureName, ex);
		}

	}

	/**
	 * Adds one line per transaction GUID holding its resource timing JSON, with query strings
	 * removed from resource URLs, then uploads once for measureName.
	 */
	public void Percentage_Normal_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 " + "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo + " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 " + "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");
		RUMAppTest tt_dd = (RUMAppTest) test;
		String infoName = "";
		if(info != null && (info.indexOf("+") > -1)){
			infoName = info.substring(info.indexOf("+")+1);
		}
		
		//Get the new collector data
		if(tt_dd.isDataFromNewCollector()){
			// New-collector data is a map from GUID to timing JSON text, looked up by
			// reportingName; the raw map is cast entry by entry below.
			HashMap resourceMap = tt_dd.newDDResourceData(reportingName);
			// With no map or an empty map, the method leaves after a trace message, with no Apdex
			// call and no upload.
			if((resourceMap == null) || (resourceMap.size() == 0)){
				EgRUMBase.logger.trace("[{}][RUMAppTest_DD] methodName={} info={} Resource Details NOT AVAILABLE", reportingName, methodName, info);
				return;
			}
			this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
			StringBuffer buffer = null;
			// HashMap iteration order is unspecified, so the lines follow neither GUID nor time
			// order.
			Iterator itr = resourceMap.entrySet().iterator();
			while(itr.hasNext()){
				buffer = new StringBuffer();
				Map.Entry<String, String> element = (Map.Entry) itr.next();
				String tran_guid = element.getKey();
				String resourceTimingDetails = element.getValue();
				// A null value or the text "-" means that GUID has no timing details, and it gets
				// no line.
				if (resourceTimingDetails == null || resourceTimingDetails.equals("-")) {
					EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "reportingName=" + reportingName + " 	 " + "info=" + info + " 	 Resource Details NOT AVAILABLE for GUID: " + tran_guid);
					continue;
				}
				// Removes everything from a '?' to the nearest following ","rsrctyp" in the raw
				// text. For example, "url":"/a.js?v=2","rsrctyp" becomes "url":"/a.js","rsrctyp".
				// The URL is expected to sit just before the rsrctyp key.
				resourceTimingDetails = resourceTimingDetails.replaceAll("\\?.*?\",\"rsrctyp\"", "\",\"rsrctyp\"");
				// The line is the GUID, fieldSep, the JSON and a trailing fieldSep; this method
				// does not trim that last separator.
				buffer.append(tran_guid).append(fieldSep);
				buffer.append(resourceTimingDetails).append(fieldSep);
				
				if(buffer!=null && buffer.length() > 0){
					addLine(buffer.toString());
					EgRUMBase.logger.trace("[{}][RUMAppTest_DD] methodName={} info={} Resource Details added for GUID : {}", reportingName, methodName, info, tran_guid);
				}
			}
		}else{
		//Get the old collector data
		ArrayList slowDD = tt_dd.getDDResourceData(infoName);
		// Old-collector rows are looked up by infoName. With none, the method leaves before
		// Apdex_Score_dd and before uploadResults.
		if ((slowDD == null) || (slowDD.size() == 0)) {
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "reportingName=" + reportingName + " 	 " + "info=" + info + " 	 Resource Details NOT AVAILABLE");
			return;
		}
		int size = slowDD.size();
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "reportingName=" + reportingName + " 	 " + "info=" + info + " 	 Resource Details Available: " + size);
		this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		StringBuffer buffer = null;
		for (int i = 0; i < slowDD.size(); i++) {
			buffer = new StringBuffer();
			ArrayList slowList = (ArrayList) slowDD.get(i);
			// Each row must hold the GUID at index 0 and the timing JSON text at index 1.
			String tran_guid = (String) slowList.get(0);
			String resourceTimingDetails = (String) slowList.get(1);
			if (resourceTimingDetails == null || resourceTimingDetails.equals("-")) {
				EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "reportingName=" + reportingName + " 	 " + "info=" + info + " 	 Resource Details NOT AVAILABLE for GUID: " + tran_guid);
				continue;
			}
			
			// Any failure in this block leaves resourceTimingDetails as the original text, which
			// is still emitted after the catch. Failures include invalid JSON, rsrc not being an
			// array, and a timed entry without url.
			try{
				ObjectMapper objMapper = new ObjectMapper();
				ArrayNode rsrcArrayNode = null;
				JsonFactory jsonFactory = new JsonFactory();
				// The parser gets the ObjectMapper as its codec because readValueAsTree needs a
				// codec to build the JsonNode tree.
				JsonParser jp = jsonFactory.createParser(resourceTimingDetails);
				jp.setCodec(objMapper);
				JsonNode rtJsonNode = jp.readValueAsTree();
				
				// A null tree drops the whole row without a line, whereas a parse exception keeps
				// the row with its unmodified text.
				if(rtJsonNode == null){
					continue;
				}
				
				if(rtJsonNode.has("rsrc")){
					rsrcArrayNode = (ArrayNode)rtJsonNode.get("rsrc");
				}
				
				// Without an rsrc member, the row is dropped entirely, in the same way as a null
				// tree.
				if(rsrcArrayNode == null){
					continue;
				}
				
				// Strip query strings from resource URLs
				for(int j=0 ; j< rsrcArrayNode.size() ; j++){
					ArrayList<String> urlList = new ArrayList<String>();
					JsonNode rscrJsonNode = rsrcArrayNode.get(j);
					// Only entries that carry a tm field are rewritten; the others keep their url
					// untouched.
					if(rscrJsonNode != null && rscrJsonNode.has("tm")){
						String url = rscrJsonNode.get("url").asText();
						// The test accepts any '?', but the cut is at the last one: /a.js?x=1
						// becomes /a.js, while /p?a=1?b=2 becomes /p?a=1.
						if(url.indexOf("?") > -1){
							url = url.substring(0, url.lastIndexOf("?"));
							((ObjectNode) rscrJsonNode).put("url", url);
						}
						// The entry was already changed in place through the ObjectNode cast, so
						// setting it back at index j leaves the array content as it is.
						rsrcArrayNode.set(j,rscrJsonNode);
					}
				}
				
				((ObjectNode) rtJsonNode).put("rsrc", rsrcArrayNode);
				// The text is replaced by the re-serialised tree only after every step above has
				// succeeded.
				resourceTimingDetails = rtJsonNode.toString();
			
			}catch(Exception e){
				EgRUMBase.logger.error("{} {} Exception while regenerating Resource Details Json {}", reportingName, measureName, e.getMessage());
				EgRUMBase.logger.trace("{} {} Exception while regenerating Resource Details Json {}", reportingName, measureName, e);
			}
			
			// Old-collector lines keep the same shape as the new-collector ones: GUID, fieldSep,
			// JSON, fieldSep.
			buffer.append(tran_guid).append(fieldSep);
		
			buffer.append(resourceTimingDetails).append(fieldSep);
			
			if(buffer!=null && buffer.length() > 0){
				addLine(buffer.toString());
				EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "reportingName=" + reportingName + " 	 " + "info=" + info + " 	 Resource Details added for GUID: " + tran_guid);
			}
		}
	   }
		
		try {
			// One upload covers every GUID line added above. uploadStatus is then traced, so a
			// false result shows in the trace log.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception ex) {
			EgRUMBase.logger.error("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName + " : ", ex.getMessage());
			EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] Error in sending DD for measure " + measureName, ex);
		}
		EgRUMBase.logger.trace("[" + reportingName + "][ RUMAppTest_DD ] methodName=" + methodName + " 	 " + "reportingName=" + reportingName + " 	 " + "info=" + info + " 	 Resource Details uploadStatus: " + uploadStatus);
	}

	/**
	 * Turns the session-to-user map held by the test into lines of the session key, fieldSep and
	 * the user name, then calls uploadResults with the measureName it receives. Every caller in
	 * this class passes Apdex_Score.
	 */
	public void Apdex_Score_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		RUMAppTest rumAppTest = (RUMAppTest) test;
		HashMap sessionUserMapping = rumAppTest.getUNameSessionMap();
		// A null or empty map returns before uploadResults, so no Apdex upload happens then. The
		// cast and this read sit outside any try, so their exceptions reach the caller.
		if (sessionUserMapping == null || sessionUserMapping.isEmpty()) return;
		EgRUMBase.logger.debug("[" + reportingName + "] [ RUMAppTest_DD ] sessionUserMapping = " + sessionUserMapping);
		Set keys = sessionUserMapping.keySet();
		// HashMap key order is unspecified, so the order of the session lines is arbitrary.
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
			String sessionString = (String) itr.next();
			String userName = (String) sessionUserMapping.get(sessionString);
			StringBuffer recordSB = new StringBuffer();
			// An entry s1 mapped to u1 gives s1, fieldSep, u1. A null user name is appended by
			// StringBuffer as the text null.
			recordSB.append(sessionString).append(fieldSep).append(userName);
			addLine(recordSB.toString());
		}
		// Called after every entry has become a line and before uploadResults, so it runs whether
		// or not the upload that follows fails.
		rumAppTest.clearUNameSessionMap();
		try {
			// The upload happens inside this method, so callers see its lines sent before they add
			// their own.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			EgRUMBase.logger.debug("[" + reportingName + "] [ RUMAppTest_DD ] uploadStatus returns: " + uploadStatus);
		} catch (Exception e) {
			// Only upload failures are caught; they are logged at error level with the full stack.
			EgRUMBase.logger.error("[" + reportingName + "] [ RUMAppTest_DD ] Error in method: " + methodName, e);
		}
	}
	
	
	/**
	 * Adds one line per JavaScript error record and uploads them once for measureName. The records
	 * come from new-collector beacons or from old-collector rows of eleven columns.
	 */
	public void Avg_Browser_Wait_Time_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgRUMBase.logger.trace("[{}][ RUMAppTest_DD ] methodName={} 	 measureName={} 	 targetHost={} 	 reportingName={} 	 portNo=, {} 	 siteName={} 	 info={} 	 msmtHost={} 	 msmtTime={} 	 state={} 	 ", reportingName,methodName,measureName,targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		RUMAppTest tt_dd = (RUMAppTest) test;
		String infoName = "";
		// Same date conversion as Percentage_Slow_dd, applied only to column 0 of old-collector
		// error rows.
		SimpleDateFormat mySDF = new SimpleDateFormat(RUMAppTest_DD.myDatePattern, Locale.US);
		SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		// infoName is derived as in Percentage_Slow_dd and is used only by the old-collector
		// lookup.
		if(info != null && (info.indexOf("+") > -1)){
			infoName = info.substring(info.indexOf("+")+1);
		}
		
		//Get new data
		if(tt_dd.isDataFromNewCollector()){
			// New-collector error entries are looked up by reportingName. With none, the method
			// leaves before Apdex_Score_dd and before uploadResults.
			ArrayList jsErrorDD = tt_dd.newJSErrorData(reportingName);	
			
			if((jsErrorDD == null) || (jsErrorDD.size() == 0)){
				return;
			}
			
			//call apdex
			this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
			
			//read beacon data for each JSError entry 
			for (int i = 0; i < jsErrorDD.size(); i++) {
				// Each error entry has its own try, so one failing entry is logged and skipped
				// while the rest are still added.
				try {
					JsonNode jsErrorjsonNode = (JsonNode)jsErrorDD.get(i);
					
					//Convert the JSON node to a RUMBeacon object
					RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(jsErrorjsonNode);
					
					//if RUMBeacon is null
					if(rumBeacon == null){
						continue;
					}

					String errMessage = rumBeacon.getErrmsg();
					String errFileName = rumBeacon.getErrfn();
					String errMetaData = rumBeacon.getErrmeta();
					String errStack = rumBeacon.getErrstack();
					
					// Apostrophes and angle brackets become numeric references, and line feeds are
					// removed. For example, <a href='x'> becomes &#60;a href=&#39;x&#39;&#62;.
					errMessage = replaceAll(errMessage);
					errMetaData = replaceAll(errMetaData);
					errFileName = replaceAll(errFileName);
					errStack = replaceAll(errStack);
					// Only the stack is written back onto the beacon. The other three values go to
					// getJSErrorData as separate arguments, so the stack reaches it only through
					// the beacon.
					rumBeacon.setErrstack(errStack);
					// Limits apply after escaping, so they count the expanded &#..; text. The
					// message is capped at 1024 and the file name and metadata at 512; the stack
					// has no cap.
					errMessage = checkMaxLength(errMessage,1024);
					errFileName = checkMaxLength(errFileName,512);
					errMetaData = checkMaxLength(errMetaData,512);
					StringBuffer buffer = tt_dd.getJSErrorData(rumBeacon,errMessage,errFileName,errMetaData,reportingName,fieldSep);
					// A null or empty buffer adds no line. Every added line is also written to the
					// error log together with its content.
					if(buffer!=null && buffer.length() > 0){
						EgRUMBase.logger.error("[ RUMAppTest_DD ] Finding error beacon for : {}, DD Data :  {}", reportingName, buffer.toString());
						addLine(buffer.toString());
					}
				} catch (Exception e) {
					EgRUMBase.logger.error("[{}][ RUMAppTest_DD ] Error in sending JS Error for measure {}, {}", reportingName, measureName, e.getMessage());
					EgRUMBase.logger.trace("[{}][ RUMAppTest_DD ] Error in sending JS Error for measure {}, {}", reportingName, measureName, e);
				}
			}
			
		} else {
		//Get old data	
			//Call the getDDErrorData Function in RUMAppTest 
			ArrayList errorDD = tt_dd.getDDErrorData(infoName);	
			
			// With no rows for infoName, the method leaves before Apdex_Score_dd and before
			// uploadResults.
			if((errorDD == null) || (errorDD.size() == 0)){
				return;
			}
			
			//call apdex
			this.Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
			StringBuffer buffer = null;
			
			//read error data from errorDD arraylist and append into stringbuffer 
			for (int i = 0; i < errorDD.size(); i++) {
				buffer = new StringBuffer();
				ArrayList errorList = (ArrayList) errorDD.get(i);
				String requestTime = (String) errorList.get(0);
				String finalDate = "";
				// An unparsable timestamp leaves this column as an empty string, whereas
				// Percentage_Slow_dd writes "-" in that case.
				try {
					Date firstDate = mySDF.parse(requestTime);
					finalDate = finalFormat.format(firstDate);
				} catch (Exception e) {
					EgRUMBase.logger.error("[{}][ RUMAppTest_DD ] Exception while Parsing Date in Error DD : {}", reportingName, requestTime);
				}
				// Columns are read by fixed index, from 1 to 10 here and 0 above, so each row
				// needs at least eleven String entries. A shorter row or a non-String entry throws
				// outside any try and leaves the method before uploadResults.
				String timeZoneID = (String) errorList.get(1);
				String errGuid = (String) errorList.get(2);
				String rumParentGUID = (String) errorList.get(3);
				String rumBaseGUID = (String) errorList.get(4);
				String errMessage = (String) errorList.get(5);
				String errFileName = (String) errorList.get(6);
				String errLineNumber = (String) errorList.get(7);
				String errColumnNumber = (String) errorList.get(8);
				String errStack = (String) errorList.get(9);
				String errMetaData = (String) errorList.get(10);
				
				// Old-collector rows are length-limited with the same caps but are not escaped,
				// unlike the new-collector branch.
				errMessage = checkMaxLength(errMessage,1024);
				errFileName = checkMaxLength(errFileName,512);
				errMetaData = checkMaxLength(errMetaData,512);
				
				// Writes the eleven fields in column order, each followed by fieldSep, including a
				// trailing one after the metadata.
				buffer.append(finalDate).append(fieldSep);
				buffer.append(timeZoneID).append(fieldSep);
				buffer.append(errGuid).append(fieldSep);
				buffer.append(rumParentGUID).append(fieldSep);
				buffer.append(rumBaseGUID).append(fieldSep);
				buffer.append(errMessage).append(fieldSep);
				buffer.append(errFileName).append(fieldSep);
				buffer.append(errLineNumber).append(fieldSep);
				buffer.append(errColumnNumber).append(fieldSep);
				buffer.append(errStack).append(fieldSep);
				buffer.append(errMetaData).append(fieldSep);
				
				if(buffer!=null && buffer.length() > 0){
					addLine(buffer.toString());
				}
			}
		}
		try {
			// One upload covers all error lines from either branch; an exception is logged and not
			// rethrown.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception ex) {
			EgRUMBase.logger.error("[{}][ RUMAppTest_DD ] Error in sending DD for measure {} : ",reportingName , measureName, ex.getMessage());
			EgRUMBase.logger.trace("[{}][ RUMAppTest_DD ] Error in sending DD for measure {} ",reportingName,measureName,ex);
		}
	}
	
	
	/**
	 * Escapes through the inherited findAndReplace: apostrophe, less-than and greater-than become
	 * &#39;, &#60; and &#62;, and then line feeds are deleted. The inserted references contain
	 * none of these characters, so the order cannot escape anything twice. Carriage returns are
	 * left in place.
	 */
	private String replaceAll(String rumBeacon) {
		rumBeacon = findAndReplace(rumBeacon, "'", "&#39;");
		rumBeacon = findAndReplace(rumBeacon, "<", "&#60;");
		rumBeacon = findAndReplace(rumBeacon, ">", "&#62;");
		rumBeacon = findAndReplace(rumBeacon, "\n", "");
		return rumBeacon;
	}
	
	/**
	 * Null and "-" pass through unchanged. A longer string is cut to maxLength minus 5 characters,
	 * with no marker added. With maxLength 1024, a 1030-character message becomes 1019 characters,
	 * while one of exactly 1024 is kept whole.
	 */
	private String checkMaxLength(String inputString,int maxLength){
		if(inputString!=null && !inputString.equals("-")){
			int len = inputString.length();
			if(len > maxLength){
				inputString = inputString.substring(0,maxLength-5);
			}
		}
		return inputString;
	}

}
