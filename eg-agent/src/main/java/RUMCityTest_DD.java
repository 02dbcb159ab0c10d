/*
 * Turns RUM city measurements into data-dump lines and uploads them through the inherited addLine
 * and uploadResults calls, tagged with the method, measure, site and measurement details passed
 * in. Each of the other public methods starts by running Apdex_Score_dd, which drains the
 * session-to-user map held by the RUMCityTest and uploads it under the Apdex_Score measure. The
 * six request-count methods then upload a single DUMMY line only when the test reports detail for
 * a category key such as "Slow:" plus the info text. Percentage_Slow_dd and Percentage_Normal_dd
 * build real rows, reading JSON beacons when the test says the data came from the new collector
 * and string lists otherwise.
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
 * Every method casts the supplied EgTest to RUMCityTest, so callers must pass a RUMCityTest; in
 * the request-count methods the cast sits outside the try block, so a ClassCastException reaches
 * the caller.
 */
public class RUMCityTest_DD  extends EgTest_DD{
	/**
	 * Holds only the result of the most recent uploadResults call; every upload in any method
	 * overwrites it, including the Apdex upload that runs before the caller's own.
	 */
	boolean uploadStatus = false;
	/**
	 * Input pattern for the request time in column 9 of old-collector rows; Percentage_Slow_dd
	 * parses with it and rewrites the value in day/month/year order.
	 */
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	
	public RUMCityTest_DD(String entity){
		super(entity);
	}

	/**
	 * Uploads one placeholder DUMMY line for this measure when the test has detail for the key
	 * "All:" plus the trimmed info; otherwise only the Apdex dump can be sent.
	 */
	public void Page_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;
		
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);

		// tempInfo stays empty unless info is non-empty and contains a plus sign; then
		// substring(1) drops just the first character, so "+Paris" gives "Paris" and the key
		// becomes "All:Paris". Only the presence of the plus is checked, not where it sits.
		String tempInfo = "";
		if(info != null && info.length() > 0){
			if(info.indexOf("+") > -1){
				tempInfo = info.substring(1);
			}
		}
		
		try{
			EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("All:"+tempInfo));

			// When isDDAvailable returns false nothing is added or uploaded here; any exception
			// from the check or the upload is logged and swallowed, so the caller carries on.
			if(tt_dd.isDDAvailable("All:"+tempInfo)){
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");
				// The line is a placeholder, not detail rows; no detail data is built in this
				// method.
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} catch(Exception ex){
			// The error log keeps only the message, while the trace log carries the full stack.
			EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Page request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Page request DD : ",ex);
		}
	}

	/**
	 * Same flow as Page_Requests_dd, but the availability check uses the "Slow:" key.
	 */
	public void Slow_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{		
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);
		
		String tempInfo = "";
		if(info != null && info.length() > 0){
			if(info.indexOf("+") > -1){
				tempInfo = info.substring(1);
			}
		}
		
		try{
			EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Slow:"+tempInfo));
			if(tt_dd.isDDAvailable("Slow:"+tempInfo)){
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} catch(Exception ex){
			EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Slow request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Slow request DD : ",ex);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, but the availability check uses the "Error:" key.
	 */
	public void Error_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);
		
		String tempInfo = "";
        if(info != null && info.length() > 0){
			if(info.indexOf("+") > -1){
				tempInfo = info.substring(1);
			}
		}
		
		try{
			EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Error:"+tempInfo));
			if(tt_dd.isDDAvailable("Error:"+tempInfo)){
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} catch(Exception ex){
			EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Error request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Error request DD : ",ex);
		}		    
	}
	
	/**
	 * Same flow as Page_Requests_dd, but the availability check uses the "Satisfied:" key.
	 */
	public void Satisfied_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);
		
		String tempInfo = "";
        if(info != null && info.length() > 0){
			if(info.indexOf("+") > -1){
				tempInfo = info.substring(1);
			}
		}
		
		try{
			EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Satisfied:"+tempInfo));

			if(tt_dd.isDDAvailable("Satisfied:"+tempInfo)){
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} catch(Exception ex){
			EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Satisfied request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Satisfied request DD : ",ex);
		}	
	}

	/**
	 * Same flow as Page_Requests_dd; the key checked is "Tolerating:", not "Tolerated:".
	 */
	public void Tolerated_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;
		
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);
		
		String tempInfo = "";
		 if(info != null && info.length() > 0){
			if(info.indexOf("+") > -1){
				tempInfo = info.substring(1);
			}
		}
		try{
			EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Tolerating:"+tempInfo));
			if(tt_dd.isDDAvailable("Tolerating:"+tempInfo)){
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} catch(Exception ex){
			EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Tolerated request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Tolerated request DD : ",ex);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, but the availability check uses the "Frustrated:" key.
	 */
	public void Frustrated_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);
		
		String tempInfo = "";
         if(info != null && info.length() > 0){
			if(info.indexOf("+") > -1){
				tempInfo = info.substring(1);
			}
		}		
		 try{
			EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= " + tt_dd.isDDAvailable("Frustrated:"+tempInfo));

			if(tt_dd.isDDAvailable("Frustrated:"+tempInfo)){
			    EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} catch(Exception ex){
			EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Frustrated request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Frustrated request DD : ",ex);
		}		
	}

	/**
	 * Builds one dump line per slow-request record and uploads them together; when the chosen
	 * source returns null or an empty list the method returns without any upload beyond the Apdex
	 * one.
	 */
	public void Percentage_Slow_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		StringBuffer buffer = null;
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;
		
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);
		
		// Both formatters are local to each call; a time in myDatePattern form is rewritten as
		// dd/MM/yyyy with the same hour, minute and second.
		SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
		SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		String finalStringDD;
		// infoName is the text after the first plus, so "+Paris" and "All+Paris" both give
		// "Paris"; with null info or no plus it stays empty.
		String infoName = "";
		if(info != null){
			if(info.indexOf("+") > -1){
				infoName = info.substring(info.indexOf("+")+1);
			}
		}
		// New-collector rows are fetched by reportingName, old-collector rows by infoName.
		if(tt_dd.isDataFromNewCollector()){
			ArrayList slowDD = tt_dd.newDDData(reportingName);
			if(slowDD == null || slowDD.size() == 0)
				return;
			for(int i=0;i<slowDD.size();i++){
				// Each beacon is handled inside its own try, so one bad record is logged and
				// skipped while the rest are still added.
				try{
							JsonNode rumBeaconJson = (JsonNode) slowDD.get(i);
							RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson);
							// A beacon that convertToRumBeacon turns into null adds no line.
							if(rumBeacon != null){
								String pageName = rumBeacon.getPgnm();
								// Names longer than 512 characters get apostrophes escaped as
								// &#39; and are then cut to 509 characters plus "...", exactly 512
								// in all; shorter names pass through unchanged, apostrophes
								// included.
								if(pageName != null && pageName.length() > 512){
									pageName = findAndReplace(pageName, "'", "&#39;");
									pageName = pageName.substring(0, 509).concat("...");
								}
								// getRumData builds the field-separated row from the beacon and
								// the possibly shortened page name; the 34 is passed on as given.
								buffer = tt_dd.getRumData(rumBeacon,pageName, reportingName, fieldSep, 34);
									if(buffer != null && buffer.length() > 0){
										finalStringDD = buffer.toString();
										// Only the last separator is removed, since lastIndexOf
										// finds the final fieldSep: "a<sep>b<sep>" becomes
										// "a<sep>b".
										if(finalStringDD.endsWith(fieldSep)){
									    	finalStringDD = finalStringDD.substring(0,finalStringDD.lastIndexOf(fieldSep));
									    }
										addLine(finalStringDD);
									}
								}
				}catch(Exception e){
					EgRUMBase.logger.error("[{}][ RUMCityTest_DD ] Error in sending DD for measure {}, {}",reportingName, measureName, e.getMessage());
					EgRUMBase.logger.trace("[{}][ RUMCityTest_DD ] Error in sending DD for measure {}, {}",reportingName, measureName, e);
				}
			}
		}else{
			// Old-collector records are lists of strings, one list per slow request.
			ArrayList slowDD = tt_dd.getDDData(infoName);
			if(slowDD == null || slowDD.size() == 0)
				return;
			ArrayList slowList;
			String requestTime;   
			Date firstDate; 
			String finalDate="-";
				for(int i=0;i< slowDD.size();i++)
				{
					// A fresh buffer per record keeps the rows from running together.
					buffer = new StringBuffer();
					slowList = (ArrayList)slowDD.get(i);
					requestTime = "";
					// Reset per record so a failed parse cannot carry the previous record's date
					// forward; the column then holds "-".
					finalDate = "-";
					for(int j=0;j<slowList.size();j++){
						// column 9 holds the request time, reformatted for display
						if(j == 9){
							try{
							requestTime = (String)slowList.get(j);
							// parse throws on text not in myDatePattern form; the catch leaves "-"
							// in place, so the row keeps the same number of columns.
							firstDate = mySDF.parse(requestTime);
							finalDate = finalFormat.format(firstDate);
							}catch(Exception e){
								EgRUMBase.logger.error("["+reportingName +"][ RUMCityTest_DD ] Exception while Parsing Date in Percentage slow DD : "+requestTime);
							}
							buffer.append(finalDate).append(fieldSep);
						}else{
							// Other columns are copied as they are; a null entry is appended as
							// the text "null".
							buffer.append((String)slowList.get(j)).append(fieldSep);
						}
					}
					if(buffer != null && buffer.length() > 0)
						{
						    finalStringDD = buffer.toString();
						    // Same trailing-separator trim as on the new-collector path.
						    if(finalStringDD.endsWith(fieldSep))
						    {
							finalStringDD = finalStringDD.substring(0,finalStringDD.lastIndexOf(fieldSep));
						    }
							addLine(finalStringDD);
					}
				}
		}
			// Runs once after all rows from either source are added; a failure is logged and not
			// rethrown.
			try{
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			} catch(Exception ex){
				EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Percentage slow DD : "+ex.getMessage());
				EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Percentage slow DD : ",ex);
			}
		}
		
	/**
	 * Dumps resource-timing details as one line per transaction GUID and uploads them; with no
	 * resource data it returns before any upload beyond the Apdex one.
	 */
	public void Percentage_Normal_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");

		StringBuffer buffer = null;
		RUMCityTest tt_dd = (RUMCityTest)(Object)test;	
		
		// For ApdexScore Data Dump
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime,state,test);
		
		String tran_guid = "";
		String resourceTimingDetails = "";
		String infoName = "";
		
		if(info != null){
			if(info.indexOf("+") > -1){
				infoName = info.substring(info.indexOf("+")+1);
			}
		}		

		// New-collector data is a map from GUID to details fetched by reportingName; old-collector
		// data is a list of [GUID, details] rows fetched by infoName.
		if(tt_dd.isDataFromNewCollector()){
			HashMap resourceMap = tt_dd.newDDResourceData(reportingName);
			if(resourceMap == null || resourceMap.size() == 0){
				EgRUMBase.logger.trace("[{}][RUMCityTest_DD] methodName={} info={} Resource Details NOT AVAILABLE",reportingName,methodName,info);
				return;
			}
			// HashMap iteration order is undefined, so the order of lines need not follow the
			// order the GUIDs were collected in.
			Iterator itr = resourceMap.entrySet().iterator();
			while(itr.hasNext()){
				buffer = new StringBuffer();
				Map.Entry<String, String> element = (Map.Entry<String, String>) itr.next();
				tran_guid = element.getKey();
				resourceTimingDetails = element.getValue();
				// Entries whose details are null or "-" only log a trace. For the rest, the regex
				// removes everything from a question mark to the nearest following
				// "\",\"rsrctyp\"" while keeping that key, so ...app.js?v=2","rsrctyp" becomes
				// ...app.js","rsrctyp".
				if(resourceTimingDetails != null &&  !resourceTimingDetails.equals("-")){
					// drop query strings from resource URLs
					resourceTimingDetails = resourceTimingDetails.replaceAll("\\?.*?\",\"rsrctyp\"", "\",\"rsrctyp\"");
					// Unlike Percentage_Slow_dd, the separator after the details is kept at the
					// end of the line.
					buffer.append(tran_guid).append(fieldSep);
					buffer.append(resourceTimingDetails).append(fieldSep);
					if(buffer != null && buffer.length() > 0){
						addLine(buffer.toString());
						EgRUMBase.logger.trace("[{}][RUMCityTest_DD] methodName={} info={} Resource Details added for GUID : {}",reportingName,methodName,info,tran_guid);
					}
				}else {
					EgRUMBase.logger.trace("[{}][RUMCityTest_DD] methodName={} info={} Resource Details NOT AVAILABLE for GUID : {}",reportingName,methodName,info,tran_guid);
				}
			}
		}else{
			ArrayList slowDD = tt_dd.getDDResourceData(infoName);
			if(slowDD == null || slowDD.size() == 0)
				return;
			ArrayList slowList;
			
				for(int i=0;i< slowDD.size();i++)
				{
					buffer = new StringBuffer();
					slowList = (ArrayList)slowDD.get(i);
					// Column 0 is read as the GUID and column 1 as the details; a row with fewer
					// than two entries throws IndexOutOfBoundsException, which nothing in this
					// method catches.
					tran_guid = (String)slowList.get(0);
					resourceTimingDetails = (String)slowList.get(1);
					// Old-collector details are added as they are, without the query-string
					// removal applied on the new-collector path.
					if(resourceTimingDetails != null &&  !resourceTimingDetails.equals("-")){
						buffer.append(tran_guid).append(fieldSep);
						buffer.append(resourceTimingDetails).append(fieldSep);
						if(buffer != null && buffer.length() > 0){
							addLine(buffer.toString());
						}
					}
				}
		}
			// One upload covers every line added above, whichever source supplied them.
			try{
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			} catch(Exception ex){
				EgRUMBase.logger.error("["+reportingName+"][ RUMCityTest_DD ] Error in sending DD for measure "+measureName+" : "+ex.getMessage());
				EgRUMBase.logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error in sending DD for measure "+measureName,ex);
			}	
		}
	
	//Sending ApdexScore as DD
	public void Apdex_Score_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) 
	{
		// Adds one line per map entry, holding the session and user name, then clears the map and
		// uploads; a null or empty map adds and uploads nothing. Because the map is cleared, only
		// the first call after it is filled emits lines, and later calls find it empty until the
		// test refills it.
		RUMCityTest rumCityTest = (RUMCityTest)(Object)test;
		HashMap sessionUserMapping = rumCityTest.getUNameSessionMap();
		if(sessionUserMapping != null && !sessionUserMapping.isEmpty()){
			EgRUMBase.logger.debug("["+reportingName+"] [ RUMCityTest_DD ] sessionUserMapping = "+sessionUserMapping);
			Set keys = sessionUserMapping.keySet();
			Iterator itr = keys.iterator();
			while(itr.hasNext()){
				String sessionString = (String)itr.next();
				String userName = (String)sessionUserMapping.get(sessionString);
				StringBuffer recordSB = new StringBuffer();
				// A null user name is appended as the text "null".
				recordSB.append(sessionString).append(fieldSep).append(userName);			
				addLine(recordSB.toString());
				
			}
			// The map is cleared before the upload is attempted, so if uploadResults throws, these
			// entries are not kept for another try.
			rumCityTest.clearUNameSessionMap();			
			try{
				// measureName is whatever the caller passed; every caller in this class passes
				// "Apdex_Score", so this upload is separate from the caller's own measure.
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				EgRUMBase.logger.debug("["+reportingName+"] [ RUMCityTest_DD ] uploadStatus returns: "+uploadStatus);
			}catch(Exception e){
				EgRUMBase.logger.error("["+reportingName+"] [ RUMCityTest_DD ] Error in method: "+methodName,e);
			}
		}
	}
}
