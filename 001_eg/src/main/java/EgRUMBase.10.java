import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.RUMBeacon;
import com.eg.apm.EgLogbackManager;
import com.eg.apm.util.IPAddressMaskHelper;
import org.slf4j.Logger;
import com.egurkha.util.IPAddressUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public abstract class EgRUMBase extends GenericTest
{

	public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");

	private boolean publicIPMaskFlag = false;

	private boolean privateIPMaskFlag = false;

	public String serviceName;
	private static HashMap<String,Long> geoXmlFileLastModifedTime = new HashMap<String,Long>();
	private static  String GeoXMLFileDir = null;
	static final ObjectMapper objectMapper = new ObjectMapper();
	EgDateInfo dateInfo ;

	protected StringBuffer getJSErrorData(RUMBeacon rumBeacon ,String errMessage, String errFileName,String errMetaData,
			String reportingName,String  fieldSep) {
		// Builds one delimited record; every field, the last included, is followed by fieldSep.
		StringBuffer buffer = new StringBuffer();
		String timeStr = rumBeacon.getTimeStr();
		// Stays "-" when the beacon time fails to parse, so the record keeps its field count.
		String finalDate= "-";
		try{
			SimpleDateFormat mySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
			Date firstDate = mySDF.parse(timeStr);
			finalDate = finalFormat.format(firstDate);
		}catch (Exception e) {
			logger.error("[{}][{}] Exception while Parsing Date in JS Error DD for Time String {} ",reportingName,entity+"_DD",timeStr);
		}
		buffer.append(finalDate).append(fieldSep);
		// The zone name is picked for the current UTC instant, not the beacon's time, so an error
		// logged across a daylight-saving change shows the zone in force now.
		Date local_date = new Date(dateInfo.egetUTCDate());
		TimeZone timezone = EgDateInfo.getRealTimeZone();
		String timeZoneIDShort = timezone.getDisplayName(timezone.inDaylightTime(local_date), TimeZone.SHORT);
		buffer.append(timeZoneIDShort).append(fieldSep);
		buffer.append(rumBeacon.getErrgd()).append(fieldSep);
		buffer.append(rumBeacon.getRpgd()).append(fieldSep);
		buffer.append(rumBeacon.getRbgd()).append(fieldSep);
		buffer.append(errMessage).append(fieldSep);
		buffer.append(errFileName).append(fieldSep);
		buffer.append(rumBeacon.getErrln()).append(fieldSep);
		buffer.append(rumBeacon.getErrcol()).append(fieldSep);
		buffer.append(rumBeacon.getErrstack()).append(fieldSep);
		buffer.append(errMetaData).append(fieldSep);
		return buffer;
	}

	private String getMaskedIP(String cliectOrGatewayIP,String ipMaskChar)
	{
		if(cliectOrGatewayIP!=null){	
			boolean isPublicOrPrivateIP = IPAddressUtils.isValidPublicIp(cliectOrGatewayIP,false);
			// Masks only when the flag for that address class is set; a null address is returned
			// unchanged.
			if( (isPublicOrPrivateIP && publicIPMaskFlag) || ((!isPublicOrPrivateIP) && privateIPMaskFlag))
			{
				cliectOrGatewayIP =  IPAddressMaskHelper.maskIPAddress(cliectOrGatewayIP,!isPublicOrPrivateIP,isPublicOrPrivateIP,ipMaskChar);
			}	
		}
		return cliectOrGatewayIP;		    
	}

	private boolean checkIsIpLocalhost(String ipAddress)
	{

		if(ipAddress==null)
		{
			return false;
		}
		// A "-" placeholder counts as localhost, as does any address starting with "127.".
		if(!(ipAddress.equalsIgnoreCase("localhost")||ipAddress.startsWith("127.")||ipAddress.equals("0:0:0:0:0:0:0:1")||ipAddress.equals("-")))
		{
			return false;
		}
		return true;	    
	}

	public RUMBeacon convertToRumBeacon(JsonNode rumBeaconJson)
	{
		RUMBeacon rumBeacon = null;
		try{
			// Returns null when conversion fails, so callers must check before use.
			rumBeacon = objectMapper.convertValue(rumBeaconJson, RUMBeacon.class);
		}catch (Exception e)
		{
			logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}",reportingName,entity,serviceName,e.getMessage());
			logger.trace("[{}][{}] JsonNode conversion failed for serviceName {} :{}",reportingName,entity,serviceName,e);
		}
		return rumBeacon;
	}

	// Looks up the geo XML file mapped to the service; only the first entry of a comma-separated list is used.
	private String geoXmlFileName (String serviceName)
	{
		IniFile geoXMLDetails = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_geomapxml.ini");
		String networkMappingToComponent= geoXMLDetails.getValue("NetworkMappingToComponents", serviceName);
		String geoXMLFileName = null;
		if(networkMappingToComponent != null)
		{
			networkMappingToComponent = networkMappingToComponent.trim ();
			geoXMLFileName = geoXMLDetails.getValue ("XMLs", networkMappingToComponent);
			if(geoXMLFileName != null && geoXMLFileName.contains(","))
			{
				// For "a.xml,b.xml" this yields "a.xml".
				geoXMLFileName = geoXMLFileName.substring(0,geoXMLFileName.indexOf(","));
			}
		}
		return geoXMLFileName;
	}

	// Returns true when the service's geo XML file is seen for the first time or has been modified since the last check.
	private boolean checkLastModifiedTime(String geoXmlFileName,String serviceName)
	{
		// Throws if GeoXMLFileDir is still null, and listFiles returns null when the directory is
		// missing or unreadable.
		File geoXMLDir = new File(GeoXMLFileDir);
		File[] geoXMLFileList = geoXMLDir.listFiles();
		for(int i=0;i<geoXMLFileList.length;i++)
		{
			String fileName = geoXMLFileList[i].getName();
			// Names are matched without regard to case, so the first case-insensitive match wins.
			if(geoXmlFileName != null && fileName.equalsIgnoreCase(geoXmlFileName)) 
			{
				File file = new File(GeoXMLFileDir + File.separator + fileName);
				long lastModifiedTime = file.lastModified();
				// The first sighting per service records the time and reports a change, so the
				// file is loaded once at start.
				if(geoXmlFileLastModifedTime == null || !geoXmlFileLastModifedTime.containsKey(serviceName))
				{
					geoXmlFileLastModifedTime.put(serviceName,lastModifiedTime);
					return true;
				}
				long lastModifiedTimeInMap = geoXmlFileLastModifedTime.get(serviceName);
				// Only a strictly newer timestamp counts; an older restored file is ignored and
				// the stored time is kept.
				if(lastModifiedTime - lastModifiedTimeInMap > 0)
				{
					geoXmlFileLastModifedTime.put(serviceName,lastModifiedTime);
					return true;
				}
			}
		}
		return false;
	}
	private Double roundOffMeasureValue (Double measureValue)
	{
		// Math.round rounds half up, so 2.5 becomes 3.0 and -2.5 becomes -2.0; a null argument
		// throws on unboxing.
		return new Double(Math.round(measureValue));
	}

}
