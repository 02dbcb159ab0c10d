import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;
import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

public abstract class EgRUMBase extends GenericTest {
	public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");
	
	public static Hashtable perDayLimitTable = new Hashtable();

	protected static final DecimalFormat formatter = new DecimalFormat("#.##");
	public String serviceName;
	String urlParameters;
	public  Hashtable getCurrentMeasurePeriodData() {
		Hashtable currentMesurePeriodDataTable = null;
		try {
			TimeZone timeZone = EgDateInfo.getRealTimeZone();
			String timeZoneID = timeZone.getID();


			present_request_count = 0;
			List dataList = new ArrayList();

			currentMesurePeriodDataTable = new Hashtable();

			String isNeedRequest = "true";
			// Repeats while the collector reports more pages for this period;
			// present_request_count sums rows over all pages.
			while (isNeedRequest.equals("true")) {

				IniFile inifile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
				ArrayList data = getDataFromUrlConnection();
				if(data == null || data.isEmpty()){
					logger.debug("Data received from Rum Collector is empty for serviceName {}",serviceName);
				}else{
					logger.debug("Data received from Rum Collector for serviceName {} has size: {}",serviceName,data.size());
				}
				logger.debug("[{}] Response received from RUM Collector ",reportingName);
				// A mapping in eg_tests.ini lets the collector key differ from serviceName; a
				// missing or empty mapping falls back to serviceName itself.
				String serviceNameAsGuid = inifile.getValue("RUM_ServiceName_Mapping", serviceName);
				if (serviceNameAsGuid == null || serviceNameAsGuid.length() <= 0) {
					serviceNameAsGuid = serviceName;
				}
				if (data != null && data.size() > 0) {
					dataList = (ArrayList) data.get(0);
					Hashtable ht = (Hashtable) dataList.get(0);
					Object dataObject = null;
					try{
						dataObject = ht.get(serviceNameAsGuid);
						if(dataObject != null){
							// A value that is an ArrayList under the service key marks the newer
							// collector format, which delivers everything in one response; any
							// other value means paged responses that need the "true"/"false" flag
							// at index 1.
							if(dataObject instanceof ArrayList){
								ArrayList dList = (ArrayList)dataObject;
								convertDDAndResourceDetails(serviceNameAsGuid,dataList,dList);
								dataFromNewCollector = true;
							}else{
								dataFromNewCollector = false;
							}
						}
					}catch(Exception ee){
						logger.error("[{}][{}] error while checking HashTable data {}",reportingName,entity,ee);
						dataFromNewCollector = false;
					}
					if(dataFromNewCollector){
						currentMesurePeriodDataTable.putAll(ht);
						isNeedRequest = "false";
						// One response from the newer collector holds the full period, so the loop
						// ends here without touching the paging flag or present_request_count.
						continue;
					}else{
						currentMesurePeriodDataTable.putAll(ht);
						present_request_count += ht.size();
						isNeedRequest = (String) dataList.get(1);
						logger.debug("[" + reportingName + "][" + entity + "] From the current response isNeedRequest : " + isNeedRequest + " & Current Response Data Size : " + ht.size()
								+ "  & Total Data Size received so far : " + present_request_count);
					}
					// The flag is read straight from the response, so null or any text other than
					// "true" ends the loop the same way "false" does.
					if (isNeedRequest != null && isNeedRequest.equals("true")) {
						isNeedRequest = "true";
						logger.debug("[" + reportingName + "][" + entity + "] There are some more data available in collector for this measurement period, so the agent is requesting collector again.");
						// isConsecutiveRequest=yes asks the collector for the next page of the
						// same period; the final branch drops it so the following period starts
						// fresh.
						urlParameters = "service=" + serviceNameAsGuid + "&" + "timeZoneStr="
								+ timeZoneID + "&" + "isConsecutiveRequest=yes";

					} else {
						isNeedRequest = "false";
						urlParameters = "service=" + serviceNameAsGuid + "&" + "timeZoneStr="
								+ timeZoneID;

						logger.debug("[" + reportingName + "][" + entity + "] Agent has received all the data from collector for this measurement period !!!");
						logger.debug("[" + reportingName + "][" + entity + "] Total data size for this measurement period is : " + present_request_count);
						// An optional third element "sendConfig" resets firstTime so config is
						// sent in the next measurement cycle.
						if(dataList != null && dataList.size() == 3){
							String isSendConfig = (String) dataList.get(2);
							if(isSendConfig.equalsIgnoreCase("sendConfig")){
								firstTime = false;
								logger.debug("Message recieved from eG RUM Collector to send config in the next measurement cycle for {}", reportingName);
							}
						}
					}
				} else {
					logger.debug("[" + reportingName + "][" + entity + "] The response data from collector is NULL. ie. No more data available in collector.");
					isNeedRequest = "false";
					urlParameters = "service=" + serviceNameAsGuid + "&" + "timeZoneStr=" + timeZoneID;
				}
			}	
		} catch (Exception e) {
			logger.error("[" + reportingName + "][" + entity + "] Error occured while getting the current measure period data from collector in EgRUMBase : " + e.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Error occured while getting the current measure period data from collector in EgRUMBase : ", e);
		}
		return currentMesurePeriodDataTable;
	}
	private boolean firstTime = false;
	private boolean dataFromNewCollector = false;
	private boolean is_perday_limit_exceeded;
	private int req_per_day_count;
	private int present_request_count;
	private int prv_request_count;
	private int total_request_count;
	private String ignoreErrorMsg;
	private String reqPerDay;
	private String show_exat_requests;
	private String rumPerDayProps;
	/**
	 * Adds this period's row count to the stored daily count and marks the per-day limit state for
	 * reportingName. The limit is judged on the count before this period, so the period that
	 * crosses it still reports. Example: limit 100, previous 90, current 30: total 120 is stored;
	 * with show_exat_requests "true" only 10 rows are kept.
	 */
	private Hashtable chekForPerDayLimit(Hashtable dataTable)
	{
		// reqPerDay must be numeric; a bad value throws here, outside the try block, and reaches
		// the caller.
		req_per_day_count = Integer.parseInt(reqPerDay);
		prv_request_count = 0;
		total_request_count = 0;

		String prvCount = getPreviousCount(rumPerDayProps, reportingName);
		Hashtable resultTable   = null;
		try
		{
			if(prvCount != null){
				prv_request_count = Integer.parseInt(prvCount);
			}
			logger.debug("[" + reportingName + "][" + entity + "]" + " "+" requests per day count : " + req_per_day_count);
			logger.debug("[" + reportingName + "][" + entity + "] Prv requests count : " + prvCount);

			total_request_count = prv_request_count + present_request_count;
			// The new total is saved before the limit is checked, so rows dropped by the trimming
			// still count toward the day.
			setCurrentCount(String.valueOf(total_request_count), rumPerDayProps, reportingName);

			if ( prv_request_count < req_per_day_count )
			{
				if(show_exat_requests.equalsIgnoreCase("true")  )
				{
					logger.debug("[" + reportingName + "][" + entity + "] it is show exat requests ");
					if(total_request_count > req_per_day_count)
					{
						resultTable = getExatPerDayLimitRequests(dataTable);
					}
				}
				is_perday_limit_exceeded = false;
				perDayLimitTable.put(reportingName, new Boolean(false));

			}
			else
			{
				is_perday_limit_exceeded = true;
				perDayLimitTable.put(reportingName, new Boolean(true));
			}
		}
		catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in chekForPerDayLimit() in EgRUMBase : "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in chekForPerDayLimit() in EgRUMBase : ", ex);
		}
		if(resultTable == null)
			return dataTable;
		return resultTable;
	}
	/**
	 * Keeps at most req_per_day_count - prv_request_count entries. Hashtable enumeration order is
	 * not defined, so which entries survive is arbitrary.
	 */
	private Hashtable getExatPerDayLimitRequests(Hashtable resultDataTable)
	{
		int remaing_request_count = req_per_day_count - prv_request_count;
		logger.debug("[" + reportingName + "][" + entity + "] remaing_request_count : " + remaing_request_count);

		Hashtable resultTable = new Hashtable();
		try
		{
			Enumeration allKeys =  resultDataTable.keys();
			for(int i=0; allKeys.hasMoreElements() && i<remaing_request_count; i++)
			{
				String key = (String)allKeys.nextElement();
				resultTable.put(key, (Hashtable)resultDataTable.get(key));
			}
		}
		catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in getExatPerDayLimitRequests() in EgRUMBase : "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in getExatPerDayLimitRequests() in EgRUMBase : ", ex);
		}
		return resultTable;
	}
	/**
	 * Matches outString against searchString where '*' is a wildcard; the exact-match case ignores
	 * case but wildcard pieces are case-sensitive. Example: "a*c" matches "abc" since it starts
	 * with "a", ends with "c" and holds both in order.
	 */
	private boolean patternMatch(String outString,String searchString)
	{
		if (searchString.equals("*"))
		{
			return true;
		}
		int ir = searchString.indexOf("*");
		if (ir < 0)
		{
			if (outString.equalsIgnoreCase(searchString))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		boolean flag = false;
		boolean startsWithCond = false;
		boolean endsWithCond   = false;
		try 	
		{
			if(!searchString.startsWith("*"))
			{
				startsWithCond = true;
			}
			if(!searchString.endsWith("*"))
			{
				endsWithCond = true;
			}
			StringTokenizer st = new StringTokenizer(searchString,"*");
			int count = st.countTokens();
			// A pattern made only of '*' characters, such as "**", gives no tokens and never
			// matches.
			if(count<=0)
			{
				return false;
			}
			String newString = new String(outString);
			String[] patterns = new String[count];
			for(int i=0;i<count;i++)
			{
				patterns[i] = st.nextToken();	
			}
			int index = 0;
			if(startsWithCond)
			{
				if(!newString.startsWith(patterns[0]))
				{
					return false;
				}
			}
			if(endsWithCond)
			{
				if(!newString.endsWith(patterns[count-1]))
				{
					return false;
				}
			}
			String s1 = null;
			for(int j=0;j<count;j++)
			{
				s1 = patterns[j];
				if((index=newString.indexOf(s1))==-1)
				{
					return false;
				}
				flag = true;
				index = index + s1.length();
				newString = new String(newString.substring(index));
			}
		}
		catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in patternMatch() in EgRUMBase : "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in patternMatch() in EgRUMBase : ", ex);
		}
		return flag;
	}
	/**
	 * A reportingName with no recorded state counts as under the limit.
	 */
	public boolean isPerDayLimitExceeded()
	{

		if(perDayLimitTable.containsKey(reportingName))
		{
			Boolean bb = (Boolean) perDayLimitTable.get(reportingName);
			return bb.booleanValue();
		}
		else
		{
			return false;
		}
	}
	EgDateInfo dateInfo;

	/**
	 * Deletes the files in fileDirectoryPath whose names start with filterFileName
	 * and whose ddMMMyyyy date suffix is at least NumberOfDaysToRemoveFile days old.
	 */
	private void deleteLastNDaysFiles(final String filterFileName, String fileDirectoryPath, int NumberOfDaysToRemoveFile)
	{
		try{
			Date todayDate = dateInfo.egetRealDate();
			SimpleDateFormat formatter = new SimpleDateFormat("ddMMMyyyy"); 
			File fileDirectory = new File(fileDirectoryPath); 
			if(fileDirectory != null && fileDirectory.exists()){
				FilenameFilter filter = new FilenameFilter(){
					public boolean accept(File dir, String name) {
						return name.startsWith(filterFileName);
					}
				};
				File[] fList = fileDirectory.listFiles(filter);		
				if(fList != null)
				{
					for (int i = 0; i < fList.length; i++)
					{
						File file = fList[i];
						String fileName = file.getName();
						// Takes the text between the last '_' and the last '.', so names must look
						// like prefix_ddMMMyyyy.ext; other names throw and end the whole sweep in
						// the catch below.
						String tempDate = fileName.substring(fileName.lastIndexOf("_")+1, fileName.lastIndexOf("."));
						if(fileName != null && tempDate != null){
							Date fileCreatedDate = formatter.parse(tempDate);
							// Whole days between the dated suffix and today, rounded down.
							// Example: a file dated three and a half days ago gives 3.
							int diffInDays = (int)( (todayDate.getTime() - fileCreatedDate.getTime()) / (1000 * 60 * 60* 24) );
							if(diffInDays >= NumberOfDaysToRemoveFile)
							{			
								logger.debug("[" + reportingName + "][" + entity + "] Deleting file is : "+file);					
								if(file.delete())
								{
									logger.debug("[" + reportingName + "][" + entity + "] File deletion is successful : "+file);
								}
								else
								{
									logger.debug("[" + reportingName + "][" + entity + "] File deletion is failed : "+file);
								}
							}
						}
						else{
							logger.debug("[" + reportingName + "][" + entity + "] The fileName or tempDate is NULL !!!");
						}
					}
				}
			}
		}catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in deleteLastNDaysFiles!!! "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in deleteLastNDaysFiles!!! ", ex);
		}
	}
	public static Hashtable siteRumTimeMap = new Hashtable();
	/**
	 * Polls every 100 ms until the app test records a compute time in siteRumTimeMap newer than
	 * this test's last run, or until 70% of measurePeriod has passed. Example: with a 300000 ms
	 * period it waits at most about 210000 ms.
	 */
	protected void isAppTestFinishedExecution()
	{
		try
		{
			long testStartTime = System.currentTimeMillis();
			long lastMetricComputeTime = 0;
			long lastRunTime = 0;
			long sleepTime = 100;// in milli seconds
			int kk = 0;
			Long lastTestRunTime = (Long) siteRumTimeMap.get(entity + ":" + reportingName);
			if (lastTestRunTime != null)
			{
				lastRunTime = (lastTestRunTime).longValue();
			}
			else
			{
				lastRunTime = 0;
			}

			while(true)
			{
				long timeNow = System.currentTimeMillis();
				Long lastComputeTime = (Long) siteRumTimeMap.get(reportingName);
				if (lastComputeTime != null)
				{
					lastMetricComputeTime = (lastComputeTime).longValue();
				}
				else
				{
					lastMetricComputeTime = 0;
				}

				logger.trace("[" + reportingName + "][" + entity + "] "+ "testStartTime=" + testStartTime + " \t "+ "lastMetricComputeTime=" + lastMetricComputeTime + " \t "+ "lastRunTime=" + lastRunTime + "\t" + "timeNow=" + timeNow);
				if ( lastMetricComputeTime == 0)
				{
					try
					{
						if (kk == 0)
						{
							logger.debug("[" + reportingName + "][" + entity + "] " + "AppTest did not started yet, so sleeping for " + sleepTime + " milliseconds ...");
						}
						Thread.sleep(sleepTime);
					}
					catch (Exception e)
					{
						logger.error("[" + reportingName + "][" + entity + "] Error in Thread.sleep() when AppTest did not started yet  : "+e.getMessage());
						logger.trace("[" + reportingName + "][" + entity + "] EError in Thread.sleep() when AppTest did not started yet : ", e);
					}
					long diff = timeNow - testStartTime;
					if (diff >= 0.7 * measurePeriod)
					{
						logger.debug("[" + reportingName + "][" + entity + "] slept for more than 70% of measure period, coming out of sleep ...");
						break;
					}
				}
				else if ((lastMetricComputeTime != 0) && (lastRunTime == 0))
				{
					logger.debug("[" + reportingName + "][" + entity + "] App Test has finished its execution for the first time, so not going to sleep ...");
					break;
				}
				else
				{
					if (lastMetricComputeTime >= lastRunTime)
					{
						logger.debug("[" + reportingName + "][" + entity + "] App Test has finished its execution for this msmt period so not going to sleep ...");
						break;
					}
					else
					{
						try
						{
							if (kk == 0)
							{
								logger.debug("[" + reportingName + "][" + entity + "] App Test did not run yet for this msmt period, so sleeping for " + sleepTime + " milliseconds ...");
							}
							Thread.sleep(sleepTime);
						}
						catch (Exception e)
						{
							logger.error("[" + reportingName + "][" + entity + "] Error in Thread.sleep() when AppTest did not run yet for this msmt period  : "+e.getMessage());
							logger.trace("[" + reportingName + "][" + entity + "] EError in Thread.sleep() when AppTest did not run yet for this msmt period : ", e);
						}
						long diff = timeNow - testStartTime;
						if (diff >= 0.7 * measurePeriod)
						{
							logger.debug("[" + reportingName + "][" + entity + "] slept for more than 70% of measure period, coming out of sleep ...");
							break;
						}
					}
				}
				// kk only tells the first pass from later ones, keeping the sleep message to one
				// log line per call.
				if (kk == 0)
				{
					kk++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("[" + reportingName + "][" + entity + "] Error in isAppTestFinishedExecution  : "+e.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Error in isAppTestFinishedExecution  : ", e);
		}
	}
	/**
	 * "all" in any case maps to -1; null or text that is not a number gives defaultVal.
	 */
	public int parseInt(String intStr, int defaultVal)
	{
		int value = defaultVal;
		try
		{
			if (intStr != null)
			{
				if(intStr.equalsIgnoreCase("all"))
				{
					value = -1;
				}
				else
				{
					value = Integer.parseInt(intStr);
				}
			}
			else
			{
				value = defaultVal;
			}
		}
		catch (Exception ex)
		{
			value = defaultVal;
		}
		return value;
	}
	public long parseLong(String intStr, long defaultVal)
	{
		long value = defaultVal;
		try
		{
			if (intStr != null)
			{			
				value = Long.parseLong(intStr);
			}
			else
			{
				value = defaultVal;
			}
		}
		catch (Exception ex)
		{
			value = defaultVal;
		}
		return value;
	}
	/**
	 * errorMessage is split on '[' and ']' into entries, and ignoreErrorMessage is a comma list of
	 * name:url pairs where url "All" matches any entry. Returns true once any entry matches;
	 * "None" or null disables ignoring.
	 */
	private boolean isIgnoredErrorMsg(String errorMessage,String ignoreErrorMessage)
	{
		boolean flag = false;
		if(ignoreErrorMessage == null || ignoreErrorMessage.equals("None"))
		{
			return flag;
		}
		StringTokenizer st = new StringTokenizer(errorMessage,"[]");
		L1 : while(st.hasMoreTokens())
		{
			String errorMsg = st.nextToken();
			if(errorMsg.equals(","))
			{
				continue;
			}
			StringTokenizer st1 = new StringTokenizer(ignoreErrorMessage,",");
			while(st1.hasMoreTokens())
			{
				String ignoreErrorMsg = st1.nextToken();
				// Each pair needs a ':'; without one substring throws, and no catch surrounds it
				// here.
				String ignoreErrorName = ignoreErrorMsg.substring(0,ignoreErrorMsg.indexOf(":"));
				String ignoreErrorUrl = ignoreErrorMsg.substring(ignoreErrorMsg.indexOf(":")+1);
				if(errorMsg.startsWith(ignoreErrorName))
				{
					// only the first entry whose name matches is checked
					if(ignoreErrorUrl.equals("All") || errorMsg.indexOf(ignoreErrorUrl)>-1)
					{
						flag = true;
					}
					continue L1;
				}
			}
		}
		return flag;
	}
	/**
	 * Check URL is Encoded/Decoded
	 * 
	 * @return - true if given url is encoded , false : if the given url is not encoded
	 * 
	 * 
	 * */
	private boolean isUrlEncoded(String url){
		boolean isEncodedUrl = false;
		if(url == null){
			logger.debug("["+reportingName +"]["+entity+"] Given url is null, returning default value as "+isEncodedUrl+".");
			return isEncodedUrl;
		}
		try {
			// Any '%' counts as encoded, even one that is not part of a valid escape.
			if(url.indexOf("%")>-1)
				isEncodedUrl = true;
		}
		catch(Exception e){
			logger.debug("["+reportingName +"]["+entity+"] Exception occurred while identifying URL ["+url+"] is encoded or not "+" , returning "+isEncodedUrl +" ");
			isEncodedUrl =false;
		}
		return isEncodedUrl;

	}

	private String decodeUrl(String mesurl){
		String decodeURL = mesurl;
		if(decodeURL == null){
			logger.debug("["+reportingName +"]["+entity+"] Given url is null, returning default value as false.");
			return null;
		}
		try {
			// A '%' not followed by two hex digits makes URLDecoder throw; the catch below then
			// returns the input unchanged. '+' decodes to a space.
			decodeURL = URLDecoder.decode(decodeURL,"UTF-8");
		}
		catch(UnsupportedEncodingException uee){
			decodeURL = mesurl;
			logger.debug("["+reportingName +"]["+entity+"] Character encoding needs to be consulted, but named character encoding is not supported , returning mesurl: ");
		}
		catch(Exception e){
			decodeURL = mesurl;
			logger.debug("["+reportingName +"]["+entity+"] Exception occured while decoding the URL ["+decodeURL+"] , returning mesurl: ");
		}
		return decodeURL;

	}
}
