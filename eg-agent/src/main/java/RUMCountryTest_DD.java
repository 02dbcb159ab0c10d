/*
 * Sends DD lines for the measures of a RUMCountryTest by reading data from the test object passed
 * in, adding field-separated lines with addLine, and calling uploadResults for each measure. Each
 * of the eight public methods other than Apdex_Score_dd first calls Apdex_Score_dd, which emits
 * session-to-user pairs under the measure name Apdex_Score and then calls clearUNameSessionMap.
 * The six request methods send only a DUMMY line, and only when isDDAvailable accepts their
 * category key. The two percentage methods build real rows from either new-collector JSON beacons
 * or older list-based data. The shared uploadStatus field is overwritten by every upload.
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
 * Every method casts its EgTest argument to RUMCountryTest outside any try block, so passing
 * another EgTest type throws ClassCastException to the caller.
 */
public class RUMCountryTest_DD extends EgTest_DD{
    
	/**
	 * Holds the result of the most recent uploadResults call from any method; each upload
	 * overwrites it, so it reflects only the last measure sent.
	 */
	boolean uploadStatus = false;
	/**
	 * Input pattern of the request-time column (index 9) in the older-collector rows of
	 * Percentage_Slow_dd; the output pattern is dd/MM/yyyy HH:mm:ss.
	 */
	private final static String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	
	public RUMCountryTest_DD(String entity){
		super(entity);
	}
	
	/**
	 * Runs the Apdex pass, then builds the key All:<tempInfo>. If isDDAvailable accepts that key,
	 * it adds a single DUMMY line and uploads under measureName with the caller's identifying
	 * arguments. When the key is not available, nothing is uploaded for this measure.
	 */
	public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		// Called before the try block, so an exception from the Apdex pass escapes this method's
		// handler; measureName is replaced with Apdex_Score so the pairs upload under their own
		// measure.
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		String tempInfo = "";
		
		// tempInfo drops only the first character of info, and only when info contains a plus sign
		// somewhere: +India gives India and the key All:India, while info without a plus leaves
		// tempInfo empty and the key becomes All:.
		if(info!=null && info.length()>0 && info.indexOf("+")>-1)
		tempInfo = info.substring(1);
		
		try{
			/**
			 * The DUMMY DD line is sent only when DD data is available.
			 */
			
			EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "isDDAvailable= " + tt_dd.isDDAvailable("All:"+tempInfo));
			
			// The same key is queried twice, once for the debug log above and once for this
			// decision.
			if(tt_dd.isDDAvailable("All:"+tempInfo)){
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD is available for measure="+measureName+", sending dummy");
				
				// DUMMY is the only line this method adds before uploading.
				addLine("DUMMY");
				
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception ex){
			// The message is logged at error level and the full stack trace only at trace level;
			// uploadStatus keeps its previous value when uploadResults throws.
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Page request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Page request DD : ", ex);
		}
	}
	
	
	/**
	 * Same flow as Page_Requests_dd with the key prefix Slow:, so info +India is checked as
	 * Slow:India.
	 */
	public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);			
		String tempInfo = "";
		if(info!=null && info.length()>0 && info.indexOf("+")>-1)
			tempInfo = info.substring(1);
		
		try{
			/**
			 * The DUMMY DD line is sent only when DD data is available.
			 */
			
			EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "isDDAvailable= " + tt_dd.isDDAvailable("Slow:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Slow:"+tempInfo)){
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD is available for measure="+measureName+", sending dummy");
				
				addLine("DUMMY");
				
				
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception ex){
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Slow request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Slow request DD : ", ex);
		}
		
	}
	
	
	/**
	 * Same flow as Page_Requests_dd, checking Error:<tempInfo>.
	 */
	public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);			
		String tempInfo = "";
		if(info!=null && info.length()>0  && info.indexOf("+")>-1)
			tempInfo = info.substring(1);
		
		try{
			/**
			 * The DUMMY DD line is sent only when DD data is available.
			 */
			
			EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "isDDAvailable= " + tt_dd.isDDAvailable("Error:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Error:"+tempInfo)){
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception ex){
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Error request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Error request DD : ", ex);
		}
		
	}
	
	
	/**
	 * Same flow as Page_Requests_dd, checking Satisfied:<tempInfo>.
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);			
		String tempInfo = "";
		if(info!=null && info.length()>0 && info.indexOf("+")>-1)
			tempInfo = info.substring(1);
		
		try{
			/**
			 * The DUMMY DD line is sent only when DD data is available.
			 */
			
			EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "isDDAvailable= " + tt_dd.isDDAvailable("Satisfied:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Satisfied:"+tempInfo)){
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception ex){
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Satisfied request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Satisfied request DD : ", ex);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, but the key prefix is Tolerating:, not Tolerated:, so +India
	 * is checked as Tolerating:India.
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		String tempInfo = "";
		
		if(info!=null && info.length()>0 && info.indexOf("+")>-1)
		tempInfo = info.substring(1);
		
		try{
			/**
			 * The DUMMY DD line is sent only when DD data is available.
			 */
			
			EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "isDDAvailable= " + tt_dd.isDDAvailable("Tolerating:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Tolerating:"+tempInfo)){
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception ex){
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Tolerated request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Tolerated request DD : ", ex);
		}
	}
	
	
	/**
	 * Same flow as Page_Requests_dd, checking Frustrated:<tempInfo>.
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		String tempInfo = "";
		
		if(info!=null && info.length()>0 && info.indexOf("+")>-1)
			tempInfo = info.substring(1);
		
		try{
			/**
			 * The DUMMY DD line is sent only when DD data is available.
			 */
			
			EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "isDDAvailable= " + tt_dd.isDDAvailable("Frustrated:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Frustrated:"+tempInfo)){
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				
				EgRUMBase.logger.debug("["+ reportingName + "][ RUMCountryTest_DD ] " + "DD line sent successfully for measure="+measureName);
			}
			
		}
		catch(Exception ex){
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Frustrated request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Frustrated request DD : ", ex);
		}
	}
	
	/**
	 * Builds one line per slow request. With the new collector, it reads JSON beacons for
	 * reportingName and formats each through getRumData. Otherwise it reads row lists for infoName
	 * and joins their columns. All lines are uploaded once at the end.
	 */
	public void Percentage_Slow_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost,String  msmtTime,String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		// Formatters are created per call because SimpleDateFormat keeps mutable parse state.
		SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
		SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		String infoName = "";
		// Unlike tempInfo in the request methods, infoName keeps everything after the first plus
		// sign: +India and US+India both give India, and info without a plus leaves it empty.
		if(info != null && info.indexOf("+") > -1){
			infoName = info.substring(info.indexOf("+") + 1);
		}
		
		if(tt_dd.isDataFromNewCollector()){
			ArrayList slowDD = tt_dd.newDDData(reportingName);
			// Returning here skips uploadResults, so no slow DD is sent this round, although the
			// Apdex pass has already run.
			if(slowDD == null || slowDD.size() == 0){
				return;
			}
			
			for(int i = 0;i < slowDD.size();i++){
				try{
					// Each element must be a JsonNode; any other type throws ClassCastException,
					// which the catch below logs before moving to the next beacon.
					JsonNode rumBeaconJson = (JsonNode)slowDD.get(i);
					RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson);
					// A null conversion result skips the beacon without any log entry.
					if(rumBeacon != null){
						String pageName = rumBeacon.getPgnm();
						// Only names longer than 512 characters are escaped and shortened: quotes
						// become &#39; first, then the name is cut to 509 characters plus ...,
						// giving exactly 512. Names of 512 characters or fewer pass through
						// unescaped.
						if(pageName != null && pageName.length() > 512) {
							pageName = findAndReplace(pageName, "'", "&#39;");
							pageName = pageName.substring(0, 509).concat("...");
						}
						StringBuffer buffer = tt_dd.getRumData(rumBeacon, pageName, reportingName, fieldSep, 34);
						if(buffer != null && buffer.length() > 0){
							String finalStringDD = buffer.toString();
							// Only the single final separator is removed, so a row a<sep>b<sep>
							// becomes a<sep>b while empty inner fields stay intact.
							if (finalStringDD.endsWith(fieldSep)){
								finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
							}
							addLine(finalStringDD);
						}
					}
			    }catch(Exception e){
				EgRUMBase.logger.error("[{}][ RUMCountryTest_DD ] Error in sending DD for measure {}, {}", reportingName, measureName, e.getMessage());
				EgRUMBase.logger.error("[{}][ RUMCountryTest_DD ] Error in sending DD for measure {}, {}",  reportingName, measureName, e);
			    }
			}
		}else{
			// On the older-collector path, each element is a list of column strings looked up by
			// infoName instead of reportingName.
			ArrayList slowDD = tt_dd.getDDData(infoName);
			if(slowDD == null || slowDD.size() == 0){
				return;
			}
			
			StringBuffer buffer = null;
			for ( int i = 0; i < slowDD.size(); i++){
				buffer = new StringBuffer();
				ArrayList slowList = (ArrayList) slowDD.get(i);
				// These are reset for every row, so a parse failure yields - rather than the
				// previous row's date.
				String requestTime = "";
				String finalDate = "-";
				for ( int j = 0; j < slowList.size(); j++){
					
					// Column 9 is rewritten from year-first to day-first. If parsing fails, the
					// column becomes - and the row is still sent.
					if(j == 9){
						
						try{
							// The request time arrives as yyyy-MM-dd HH:mm:ss and is reformatted to dd/MM/yyyy HH:mm:ss
							requestTime = (String)slowList.get(j);
							Date firstDate = (Date)mySDF.parse(requestTime);
							finalDate = finalFormat.format(firstDate);
						}catch(Exception e){
							EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] "+ "Exception while Parsing Date in Percentage slow DD : "+requestTime);
						}
						buffer.append(finalDate).append(fieldSep);
						
					}
					else{
						// Other columns must be Strings, and a null one is written as the text
						// null. A non-String column throws ClassCastException, which is not caught
						// on this path and ends the method before the upload.
						buffer.append((String)slowList.get(j)).append(fieldSep);	
					}
				}
				
				// buffer is empty only for a row with no columns, which is then skipped.
				if(buffer != null && buffer.length() > 0){
					String finalStringDD = buffer.toString();
					if (finalStringDD.endsWith(fieldSep))
						finalStringDD = finalStringDD.substring(0,finalStringDD.lastIndexOf(fieldSep));
					
					addLine(finalStringDD);
				}
			}
		}
		try{
			// One upload covers every line added above.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch(Exception ex){
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Percentage slow DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error occured in Percentage slow DD : ", ex);
		}
	}
	
	/**
	 * Sends page-resource timing per transaction GUID as lines of GUID, fieldSep, details,
	 * fieldSep; unlike Percentage_Slow_dd, the trailing separator is kept. New-collector data is a
	 * map keyed by GUID for reportingName, and older data is row lists for infoName. An empty or
	 * null source returns without any upload.
	 */
	public void Percentage_Normal_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost,String  msmtTime,String state, EgTest test){
		
		EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t " );	
		RUMCountryTest tt_dd = (RUMCountryTest)test;
		Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
		String infoName = "";
		if( info != null && info.indexOf("+") > -1 ){
			infoName = info.substring( info.indexOf("+") + 1 );
		}
		
		if(tt_dd.isDataFromNewCollector()){
			// HashMap iteration order is unspecified, so the order of lines for different GUIDs
			// can differ between rounds.
			HashMap resourceMap = tt_dd.newDDResourceData(reportingName);
			if(resourceMap == null || resourceMap.size() == 0){
				EgRUMBase.logger.trace("[{}][RUMCountryTest_DD] methodName={} info={} Resource Details NOT AVAILABLE", reportingName, methodName, info);
				return;
			}
			StringBuffer buffer = null;
			Iterator itr = resourceMap.entrySet().iterator();
			while(itr.hasNext()){
			    buffer = new StringBuffer();
			    Map.Entry<String, String> element = (Map.Entry<String, String>)itr.next();
			    String tran_guid = element.getKey();
			    String resourceTimingDetails = element.getValue();
			    // A null value or the marker - means no resource details; that GUID gets no line,
			    // and the loop continues.
			    if(resourceTimingDetails == null || resourceTimingDetails.equals("-")){
				    EgRUMBase.logger.trace("[{}][RUMCountryTest_DD] methodName={} info={} Resource Details NOT AVAILABLE for GUID : {}", reportingName, methodName, info, tran_guid);
				    continue;
			    }
			    
			    /**
			     * Removing the query parameters if any related to the page resource.
			     */
			    resourceTimingDetails = resourceTimingDetails.replaceAll("\\?.*?\",\"rsrctyp\"", "\",\"rsrctyp\"");
		    
			    // The replaceAll above lazily cuts from a ? to the next ","rsrctyp", so
			    // /app.js?v=3","rsrctyp" becomes /app.js","rsrctyp". The older-collector branch
			    // below does not apply this stripping.
			    buffer.append(tran_guid).append(fieldSep);
			    buffer.append(resourceTimingDetails).append(fieldSep);
			    
			    if(buffer!= null && buffer.length() > 0){
				addLine(buffer.toString());
				EgRUMBase.logger.trace("[{}][RUMCountryTest_DD] methodName={} info={} Resource Details added for GUID : {}", reportingName, methodName, info, tran_guid);
			    }
			    
			}
		}else{
			// Each row must hold at least two elements, the GUID at index 0 and the details at
			// index 1; a shorter row throws IndexOutOfBoundsException, which is not caught on this
			// path.
			ArrayList slowDD = tt_dd.getDDResourceData(infoName);
			if( slowDD == null || slowDD.size() == 0 ) return;
			
			StringBuffer buffer = null;
			for(int i=0;i<slowDD.size();i++){
				
				buffer = new StringBuffer();
				ArrayList slowList = (ArrayList) slowDD.get(i);
				String tran_guid = (String) slowList.get(0);
				String resourceTimingDetails = (String) slowList.get(1);
				
				// A null value or the marker - skips the row, as in the new-collector branch.
				if(resourceTimingDetails == null || resourceTimingDetails.equals("-")) continue;
				
				buffer.append( tran_guid ).append( fieldSep );
				buffer.append( resourceTimingDetails ).append( fieldSep );
				
				if(buffer!= null && buffer.length() > 0)
					addLine( buffer.toString() );
				}
		}
		try{
			// This upload is reached even when every GUID was skipped, so a non-empty source whose
			// details are all - still produces an upload with no resource lines.
			uploadStatus = uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );
			}
		catch(Exception ex){
			EgRUMBase.logger.error("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error in sending DD for measure "+ measureName +" : "+ex.getMessage());
			EgRUMBase.logger.trace("["+ reportingName + "][ RUMCountryTest_DD ] " + "Error in sending DD for measure "+ measureName, ex);
			}	
	}
	
	/**
	 * Emits one line per session/user pair held by the RUMCountryTest, calls clearUNameSessionMap,
	 * and uploads the lines under measureName. The eight other public methods call it first,
	 * passing Apdex_Score as measureName.
	 */
	public void Apdex_Score_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost,String msmtTime, String state, EgTest test){

		RUMCountryTest rumCountryTest = (RUMCountryTest)test;
		HashMap sessionUserMapping = rumCountryTest.getUNameSessionMap();

		// When there are no pairs, nothing is uploaded for this measure.
		if(sessionUserMapping == null || sessionUserMapping.isEmpty()){
			return;
		}

		EgRUMBase.logger.debug("[" + reportingName + "] [ RUMCountryTest_DD ] sessionUserMapping = " + sessionUserMapping);

		Set keys = sessionUserMapping.keySet();
		Iterator itr = keys.iterator();

		while(itr.hasNext()){
			String sessionString = (String) itr.next();
			String userName = (String) sessionUserMapping.get(sessionString);
			StringBuffer recordSB = new StringBuffer();
			// The line format is session, fieldSep, user; a null user appears as the text null.
			recordSB.append(sessionString).append(fieldSep).append(userName);
			addLine(recordSB.toString());
		}

		// This call comes after the lines are added and before the upload, so it runs even if
		// uploadResults then throws. A later call in the same round uploads only if
		// getUNameSessionMap returns a non-empty map again.
		rumCountryTest.clearUNameSessionMap();

		try{
			// Upload exceptions are logged here with the stack trace at error level. Exceptions
			// while reading the map or adding lines above are not caught and reach the calling
			// method outside its own try.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			EgRUMBase.logger.debug( "[" + reportingName + "] [ RUMCountryTest_DD ] uploadStatus returns: " + uploadStatus );
		}
		catch(Exception e){
			EgRUMBase.logger.error("[" + reportingName + "] [ RUMCountryTest_DD ] Error in method: " + methodName, e);
		}
	}

}
