/*
 * Builds and uploads DD lines for a set of real-user-monitoring measures, with one public method
 * per measure, each taking the same measurement context plus an EgTest that must be a
 * RUMRegionTest. Every measure method first runs Apdex_Score_dd, which flushes the test's
 * session-to-user map as its own upload under the Apdex_Score measure, then adds its own lines
 * with addLine and sends them with uploadResults. The five request-count methods send a single
 * placeholder line only when the test reports DD data for a category key. The two percentage
 * methods copy rows from either the new or the old collector, chosen by isDataFromNewCollector.
 * The shared uploadStatus field keeps only the latest upload's result.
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
 * Each public measure method has the identical eleven-parameter signature, and its name is the
 * measure name with a _dd suffix.
 */
public class RUMRegionTest_DD extends EgTest_DD 
{
	/**
	 * Tag written into every log line beside the reporting name.
	 */
	private static final String CLASS_NAME = "RUMRegionTest_DD" ;

	/**
	 * Overwritten by every uploadResults call in this class, including the one inside
	 * Apdex_Score_dd, so after a measure method it holds only the last upload's result; it stays
	 * false until some upload has run.
	 */
	boolean uploadStatus = false ;
	
	/**
	 * Format of request times in column 9 of old-collector slow rows, which Percentage_Slow_dd
	 * parses and rewrites as day/month/year.
	 */
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Passes the entity straight to EgTest_DD; this class sets no state of its own here.
	 */
	public RUMRegionTest_DD(String entity) 
	{
		super(entity);
	}

	/**
	 * Sends one DUMMY line for this measure only when the test has DD data under the key
	 * All:<suffix>; otherwise nothing is sent besides the Apdex upload.
	 */
	public void Page_Requests_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
		
		// The cast sits outside the try block, so a test of another type ends the call with
		// ClassCastException before anything is sent.
		RUMRegionTest tt_dd = (RUMRegionTest) test ;
		
		// Runs first, so pending session-user rows go out under Apdex_Score before this measure's
		// own line is added.
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
		
		String tempInfo = "";
		
		// Only info containing a plus sign yields a suffix; null, empty or plus-free info leaves
		// the key as All: with nothing after the colon.
		if(info != null && (info.length() > 0) && info.indexOf("+") > -1)
		{
			// Drops just the first character: info +EU gives EU and the key All:EU, while info A+B
			// gives +B.
			tempInfo = info.substring(1);
		}
		
		try
		{
			// isDDAvailable is evaluated here for the log and again in the if below, so it runs
			// twice per call.
			EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] isDDAvailable= "+tt_dd.isDDAvailable("All:"+tempInfo));
			
			if(tt_dd.isDDAvailable("All:"+tempInfo))
			{
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD is available for measure="+measureName+", sending dummy");
				
				addLine("DUMMY");	// If DD is available, one dummy line is added.
				
				// The upload sits inside the branch, so when there is no DD data for the key this
				// measure sends no line at all.
				uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
				
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD line sent successfully for measure="+measureName);
			}
		}catch(Exception ex)
		{
			// Any failure from the lookup or upload is logged and swallowed; the caller is not
			// told, and uploadStatus keeps its earlier value because the assignment never
			// completes.
			EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Page request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Page request DD : ",ex);
		}
	}
	
	
	/**
	 * Same flow as Page_Requests_dd, keyed on Slow:<suffix>.
	 */
	public void Slow_Requests_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
		
		RUMRegionTest tt_dd = (RUMRegionTest) test ;
		
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
		
		String tempInfo = "";
		
		if(info != null && (info.length() > 0) && info.indexOf("+") > -1)
		{
			tempInfo = info.substring(1);
		}
		
		try
		{
			EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] isDDAvailable= "+tt_dd.isDDAvailable("Slow:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Slow:"+tempInfo))
			{
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD is available for measure="+measureName+", sending dummy");
				
				addLine("DUMMY");	// If DD is available, one dummy line is added.
				
				uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
				
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD line sent successfully for measure="+measureName);
			}
		}catch(Exception ex)
		{
			EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Slow request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Slow request DD : ",ex);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, keyed on Error:<suffix>.
	 */
	public void Error_Requests_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
		
		RUMRegionTest tt_dd = (RUMRegionTest) test ;
		
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
		
		String tempInfo = "";
		
		if(info != null && (info.length() > 0) && info.indexOf("+") > -1)
		{
			tempInfo = info.substring(1);
		}
		
		try
		{
			EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] isDDAvailable= "+tt_dd.isDDAvailable("Error:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Error:"+tempInfo))
			{
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD is available for measure="+measureName+", sending dummy");
				
				addLine("DUMMY");	// If DD is available, one dummy line is added.
				
				uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
				
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD line sent successfully for measure="+measureName);
			}
		}catch(Exception ex)
		{
			EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Error request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Error request DD : ",ex);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, keyed on Satisfied:<suffix>.
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
		
		RUMRegionTest tt_dd = (RUMRegionTest) test ;
		
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
		
		String tempInfo = "";
		
		if(info != null && (info.length() > 0) && info.indexOf("+") > -1)
		{
			tempInfo = info.substring(1);
		}
		
		try
		{
			EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] isDDAvailable= "+tt_dd.isDDAvailable("Satisfied:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Satisfied:"+tempInfo))
			{
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD is available for measure="+measureName+", sending dummy");
				
				addLine("DUMMY");	// If DD is available, one dummy line is added.
				
				uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
				
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD line sent successfully for measure="+measureName);
			}
		}catch(Exception ex)
		{
			EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Satisfied request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Satisfied request DD : ",ex);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, but the key prefix is Tolerating: rather than the word in the
	 * method name.
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
		
		RUMRegionTest tt_dd = (RUMRegionTest) test ;
		
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
		
		String tempInfo = "";
		
		if(info != null && (info.length() > 0) && info.indexOf("+") > -1)
		{
			tempInfo = info.substring(1);
		}
		
		try
		{
			EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] isDDAvailable= "+tt_dd.isDDAvailable("Tolerating:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Tolerating:"+tempInfo))
			{
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD is available for measure="+measureName+", sending dummy");
				
				addLine("DUMMY");	// If DD is available, one dummy line is added.
				
				uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
				
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD line sent successfully for measure="+measureName);
			}
		}catch(Exception ex)
		{
			EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Tolerated request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Tolerated request DD : ",ex);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, keyed on Frustrated:<suffix>.
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
	{
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
		
		RUMRegionTest tt_dd = (RUMRegionTest) test ;
		
		Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
		
		String tempInfo = "";
		
		if(info != null && (info.length() > 0) && info.indexOf("+") > -1)
		{
			tempInfo = info.substring(1);
		}
		
		try
		{
			EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] isDDAvailable= "+tt_dd.isDDAvailable("Frustrated:"+tempInfo));
			
			if(tt_dd.isDDAvailable("Frustrated:"+tempInfo))
			{
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD is available for measure="+measureName+", sending dummy");
				
				addLine("DUMMY");	// If DD is available, one dummy line is added.
				
				uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
				
				EgRUMBase.logger.debug("["+reportingName+"][ "+CLASS_NAME+" ] DD line sent successfully for measure="+measureName);
			}
		}catch(Exception ex)
		{
			EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Frustrated request DD : "+ex.getMessage());
			EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Frustrated request DD : ",ex);
		}
	}

/**
 * Adds one DD line per slow request and then uploads them all in one call; when the chosen source
 * returns null or an empty list, it returns before any upload, so only the Apdex upload has
 * happened.
 */
public void Percentage_Slow_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
{
	EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
	
	RUMRegionTest tt_dd = (RUMRegionTest) test ;
	
	Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
	
	// Both formatters are created on each call and are used only on the old-collector path.
	SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
	SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

	String infoName = "";
	
	// Unlike the request-count methods, this keeps everything after the first plus: info EU+West
	// gives West, and +EU gives EU.
	if(info != null && info.indexOf("+") > -1)
	{
		infoName = info.substring(info.indexOf("+")+1);
	}
	
	/********************** New Collector To retrieve Slow DD Data ********************************/
	if(tt_dd.isDataFromNewCollector())
	{
		// The new collector is queried by reportingName, not by the info suffix; each element must
		// be a JsonNode, or the cast fails inside the try and that element is skipped after
		// logging.
		ArrayList slowDD = tt_dd.newDDData(reportingName);
		
		if(slowDD == null || slowDD.size() == 0)
		{
			return;
		}
		else
		{
			for (int i = 0; i< slowDD.size(); i++)
			{
				try
				{
					JsonNode rumBeaconJson = (JsonNode) slowDD.get(i);
					// A null beacon produces no line and no log.
					RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson);
					
					if(rumBeacon != null)
					{
						String pageName = rumBeacon.getPgnm();
						// Long names are cut to exactly 512 characters, the first 509 followed by
						// three dots; apostrophes become &#39; only on this path and before the
						// cut, so the entity counts toward the 509.
						if(pageName != null && pageName.length() > 512)
						{
							pageName = findAndReplace(pageName,"'", "&#39;");
							pageName = pageName.substring(0,509).concat("...");
						}
						
						// The beacon, the possibly shortened page name, reportingName and the
						// field separator are handed to getRumData, which returns the line body; a
						// null or empty result adds nothing.
						StringBuffer buffer = tt_dd.getRumData(rumBeacon, pageName, reportingName, fieldSep, 34);
						
						if(buffer != null && buffer.length()>0)
						{
							String finalStringDD =buffer.toString();
							// Removes the single trailing separator, found with lastIndexOf, so
							// the line does not end with an empty field.
							if(finalStringDD.endsWith(fieldSep))
							{
								finalStringDD = finalStringDD.substring(0,finalStringDD.lastIndexOf(fieldSep));
							}
							addLine(finalStringDD);
						}
					}
				}
				catch (Exception e)
				{
					// Failures are caught per element, so one bad beacon is logged and the loop
					// moves on to the next.
					EgRUMBase.logger.error("[{}][ {} ] Error in sending DD for measure {}, {}", reportingName, CLASS_NAME, measureName, e.getMessage());
					EgRUMBase.logger.error("[{}][ {} ] Error in sending DD for measure {}, {}", reportingName, CLASS_NAME, measureName, e);
				}	
			}
		}
	}
	/******* Old Collector To retrieve Slow DD Data ********/
	else
	{
		// The old collector is queried by the info suffix, and each element is itself a list of
		// String columns.
		ArrayList slowDD = tt_dd.getDDData(infoName);
		if(slowDD == null || slowDD.size() == 0)
		{
			return;
		}
		else
		{
			StringBuffer buffer = null;
			
			for(int i=0;i < slowDD.size(); i++)
			{
				// A fresh buffer per row keeps one request's columns out of the next line.
				buffer = new StringBuffer();
				ArrayList slowList = (ArrayList)slowDD.get(i);
				String requestTime = "";
				// Defaults to - so that a column 9 which cannot be parsed still fills its slot and
				// keeps the later columns aligned.
				String finalDate = "-";
				for (int j = 0; j < slowList.size(); j++)
				{
					// column 9 holds the request time, which is reformatted
					if(j == 9)
					{
						try
						{
							requestTime = ((String)slowList.get(j));
							// Reorders the date fields from year-month-day to day/month/year and
							// keeps the same time of day; a non-String value in this column also
							// lands in the catch.
							Date firstDate = mySDF.parse(requestTime);
							finalDate = finalFormat.format(firstDate);
						} catch (Exception e) {
							EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Exception while Parsing Date in Percentage slow DD : "+requestTime);
						} 
						buffer.append(finalDate).append(fieldSep) ;
					}
					else
					{
						// Other columns are copied as they are; a non-String value here throws
						// ClassCastException, which nothing in this loop catches, so the method
						// exits before the upload.
						buffer.append((String)slowList.get(j)).append(fieldSep) ;
					}
				}
				// A row with no columns gives an empty buffer and is skipped.
				if(buffer != null && buffer.length() >0 )
				{
					String finalStringDD =buffer.toString();
					if(finalStringDD.endsWith(fieldSep))
					{
						finalStringDD = finalStringDD.substring(0,finalStringDD.lastIndexOf(fieldSep));
					}
					addLine(finalStringDD);
				}
			}
		}
	}
	
	// One upload sends every row added above; a failure is logged and not rethrown.
	try
	{
		uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
	}catch(Exception ex)
	{
		EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Percentage slow DD : "+ex.getMessage());
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error occured in Percentage slow DD : ",ex);
	}
}	

/**
 * Adds one line per transaction GUID carrying its resource timing details, taken from the new or
 * the old collector, then uploads them together; an empty source returns before the upload.
 */
public void Percentage_Normal_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) 
{
	EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] methodName="+methodName+" 	 "+"measureName="+measureName+" 	 "+"targetHost="+targetHost+" 	 "+"reportingName="+reportingName+" 	 "+"portNo="+portNo+" 	 "+"siteName="+siteName+" 	 "+"info="+info+" 	 "+"msmtHost="+msmtHost+" 	 "+"msmtTime="+msmtTime+" 	 "+"state="+state+" 	 ") ;
	
	RUMRegionTest tt_dd = (RUMRegionTest) test ;
	
	Apdex_Score_dd(methodName,"Apdex_Score",targetHost, reportingName,portNo, siteName,  info,msmtHost,  msmtTime,  state,test);
	
	String infoName = "";
	
	if(info != null && info.indexOf("+") > -1)
	{
		infoName = info.substring(info.indexOf("+")+1);
	}
	
	/********* New Collector To retrieve Resource DD Data ********/
	if(tt_dd.isDataFromNewCollector())	
	{
		// Keys are transaction GUIDs and values are their resource timing text; HashMap iteration
		// order is unspecified, so the order of lines can vary between runs.
		HashMap resourceMap = tt_dd.newDDResourceData(reportingName);
		
		if(resourceMap == null || resourceMap.size() == 0)
		{
			EgRUMBase.logger.trace("[{}][{}] methodName={} info={} Resource Details NOT AVAILABLE", reportingName, CLASS_NAME, methodName, info);
			return;
		}
		else
		{	
			StringBuffer buffer = null;
			Iterator itr = resourceMap.entrySet().iterator();
			
			while(itr.hasNext())
			{
				
				buffer = new StringBuffer();
				// Raw entry cast: a non-String key or value fails with ClassCastException when it
				// is read below, outside any try.
				Map.Entry<String, String> element = (Map.Entry)itr.next(); 
				
				String tran_guid = element.getKey();
				String resourceTimingDetails = element.getValue();
				
				// A value of - marks a GUID without details, and that GUID is skipped with only a
				// trace log.
				if(resourceTimingDetails != null && !(resourceTimingDetails.equals("-")))
				{						
					// strip query strings from resource URLs that precede the rsrctyp field
					resourceTimingDetails = resourceTimingDetails.replaceAll("\\?.*?\",\"rsrctyp\"", "\",\"rsrctyp\"");
					// After the strip above, a fragment like a.js?v=2","rsrctyp" becomes
					// a.js","rsrctyp"; the line is the GUID, a separator, the details and a
					// separator, and unlike slow lines it keeps that trailing separator.
					buffer.append(tran_guid).append(fieldSep);
					buffer.append(resourceTimingDetails).append(fieldSep);

					if(buffer != null && buffer.length() >0 )
					{
						addLine(buffer.toString());
						EgRUMBase.logger.trace("[{}][{}] methodName={} info={} Resource Details added for GUID : {}", reportingName, CLASS_NAME, methodName, info, tran_guid);
					}
				}
				else
				{
					EgRUMBase.logger.trace("[{}][{}] methodName={} info={} Resource Details NOT AVAILABLE for GUID : {}", reportingName, CLASS_NAME, methodName, info, tran_guid);
				}
				
			}
			
		}
		
		
	}
	/******* Old Collector To retrieve Resource DD Data ********/
	else
	{
		// Old-collector rows are fetched by the info suffix; column 0 is the GUID and column 1 the
		// details, and a row with fewer than two columns throws outside any try.
		ArrayList slowDD = tt_dd.getDDResourceData(infoName);
		
		if(slowDD == null || slowDD.size() == 0)
		{
			return;
		}
		else
		{
			StringBuffer buffer = null;
			
			for(int i=0;i < slowDD.size(); i++)
			{
				buffer  = new StringBuffer();
				ArrayList slowList = (ArrayList)slowDD.get(i);
				String tran_guid = (String)slowList.get(0);
				String resourceTimingDetails = ((String)slowList.get(1));
				
				// Uses the same null and - filter as the new path, but resource URLs are not
				// stripped of query strings here.
				if(resourceTimingDetails != null && !(resourceTimingDetails.equals("-")))
				{
					buffer.append(tran_guid).append(fieldSep);
					buffer.append(resourceTimingDetails).append(fieldSep);

					if(buffer != null && buffer.length() >0 )
					{
						addLine(buffer.toString());
					}
				}
			}
		}
	}
	
	// Uploads all GUID lines in one call; failures are only logged.
	try
	{
		uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
	}catch(Exception ex)
	{
		EgRUMBase.logger.error("["+reportingName+"][ "+CLASS_NAME+" ] Error in sending DD for measure "+measureName+" : "+ex.getMessage());
		EgRUMBase.logger.trace("["+reportingName+"][ "+CLASS_NAME+" ] Error in sending DD for measure "+measureName, ex);
	}
}
	
	/**
	 * Sends one line per session, the session string and user name joined by the field separator,
	 * under the Apdex_Score measure that every caller passes in; a null or empty map returns
	 * without uploading.
	 */
	public void Apdex_Score_dd(String methodName, String measureName, String targetHost,  String reportingName,  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test) {
		RUMRegionTest rumRegionTest = (RUMRegionTest) test;
		
		HashMap sessionUserMapping = rumRegionTest.getUNameSessionMap();
		if ((sessionUserMapping == null) || (sessionUserMapping.isEmpty())) {
			return;
		}
		EgRUMBase.logger.debug("["+reportingName+"] [ "+CLASS_NAME+" ] sessionUserMapping = "+sessionUserMapping);
		Set keys = sessionUserMapping.keySet();
		Iterator itr = keys.iterator();
		while(itr.hasNext()) {
			String sessionString = (String)itr.next();
			// A null user name is appended as the text null.
			String userName = (String) sessionUserMapping.get(sessionString);
			StringBuffer recordSB = new StringBuffer();
			
			recordSB.append(sessionString).append(fieldSep).append(userName);
			addLine(recordSB.toString());
		}
		// clear the map after looping.
		rumRegionTest.clearUNameSessionMap();
		// The map has already been emptied before this upload, so each entry is sent at most once
		// from here whatever the result; an upload failure is logged with its stack trace and not
		// rethrown.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			EgRUMBase.logger.debug("["+reportingName+"] [ "+CLASS_NAME+" ] uploadStatus returns: "+uploadStatus);
		} catch(Exception e) {
			EgRUMBase.logger.error("["+reportingName+"] [ "+CLASS_NAME+" ] Error in method: "+methodName, e);
		}
	}

}
