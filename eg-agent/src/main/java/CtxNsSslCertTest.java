/*
 * Reports three numbers for each SSL certificate listed under the current reportingName: days to
 * expiry, validity and enabled state. Each certificate's raw value list is kept in ddHash.
 * computeMeasures calls collectMetrics(), reads the inherited sslCertificatesHash entry for
 * reportingName, and maps each certificate's values on its own; apart from ddHash, no state
 * carries between calls. The expiry_monitor_based parameter, read once in the constructor,
 * suppresses the validity measure for disabled certificates.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Monitors the SSL certificates.
 */
public class CtxNsSslCertTest extends CtxNsSSLTestBase 
{ 	
	/**
	 * Raw value list per certificate name from the latest run. It is rebuilt on each call and
	 * emptied by freeTest.
	 */
	public Hashtable ddHash = new Hashtable();
	private boolean isExpiryMonitorBased = false;

	public CtxNsSslCertTest(String[] args) 
	{
		super(args);
		
		// Internal: Set number of measures
        setMeasureCount(measureCount);

        isNewDynamicInfoTest = true;
        
        // Only a trimmed, case-insensitive "Yes" or "True" enables the mode. Blank, missing or
        // other text leaves it off.
        String strExpiryMonitorBased = getValueForParam("expiry_monitor_based");
        
        if(strExpiryMonitorBased != null && strExpiryMonitorBased.trim().length() > 0) 
        {
        	if((strExpiryMonitorBased.trim().equalsIgnoreCase("Yes")) || (strExpiryMonitorBased.trim().equalsIgnoreCase("True"))) 
        	{
        		this.isExpiryMonitorBased = true;
        	}
        	else
        	{
        		this.isExpiryMonitorBased = false;
        	}
        }
        else
        {
        	this.isExpiryMonitorBased = false;
        }
	}   

	public void freeTest() {
		ddHash = new Hashtable();
    }

    public void computeMeasures(Hashtable measureTable) {
    	try
    	{
    		// Refresh the Hashtable contents
			collectMetrics();

			// Re-initialize the details hash
			ddHash = new Hashtable();
    		
			// Check wether the sslCertHash is null or not
			Hashtable sslCertRecHash = null;
    		
			if((sslCertificatesHash != null) && sslCertificatesHash.containsKey(reportingName))
			{
				sslCertRecHash = (Hashtable) sslCertificatesHash.get(reportingName);
			}
						
    		// ddHash was already cleared above, so when there is no data for this reporting name
    		// it stays empty and nothing is reported.
    		if((sslCertRecHash == null) || (sslCertRecHash.size() == 0))
    		{
    			System.out.println("[" + entity + "] sslCertHash is NULL or length is Zero. So return!");
        		return;
        	}
    		
    		Enumeration enumSSLCerts = sslCertRecHash.keys();
    		String certName = "";
    		while (enumSSLCerts.hasMoreElements()) 
    		{
    			certName = (String)enumSSLCerts.nextElement();
    			ArrayList sslCertValues = (ArrayList)sslCertRecHash.get(certName);
				// At least seven elements are required, though only indices 0 to 2 are read: days
				// to expiry (Integer), validity text and enabled-state text.
				if(sslCertValues == null || sslCertValues.size() < 7)
				{
					continue;
				}
					    	
		    	Integer daysToExpirationInt = (Integer)sslCertValues.get(0);
		    	String validity  =(String)sslCertValues.get(1);
		    	String enableState  =(String)sslCertValues.get(2);
		    	
		    	double daysToExpirationDouble = -5.0;
		    	double validityDouble = -5.0;
		    	
		    	double enableStateDouble = -5.0;
		   
		    	if(daysToExpirationInt != null)
				{
		    		daysToExpirationDouble = daysToExpirationInt.doubleValue();
		    	
		    		// Zero or negative days, as for a certificate already past expiry, become
		    		// -5.0.
		    		if(daysToExpirationDouble <= 0)
		    			daysToExpirationDouble = -5.0;
			    }
		    	
		    	// Validity maps Valid to 1 and Expired to 0, and other or empty text stays -5.0.
		    	// Enabled state maps Enabled to 1 and Disabled to 0 in the same way.
		    	if((validity != null) && (validity.length() > 0))
		    	{
		    		if(validity.equalsIgnoreCase("Valid")) 
		    			validityDouble = 1;
		    		else if(validity.equalsIgnoreCase("Expired")) 
		    			validityDouble = 0;
		    	}
		    	
		    	if((enableState != null) && (enableState.length() > 0))
		    	{
		    		if(enableState.equalsIgnoreCase("Enabled")) 
		    			enableStateDouble = 1;
		    		else if(enableState.equalsIgnoreCase("Disabled")) 
		    			enableStateDouble = 0;
		    	}
				
		    	// In expiry-monitor mode a disabled certificate reports no validity, while its
		    	// days to expiry and enabled state are still reported.
		    	if(this.isExpiryMonitorBased && enableStateDouble == 0)
				{
					validityDouble = -5.0;
				}
				
		    	ddHash.put(certName,sslCertValues);
		    	
		    	ArrayList measures1 = new ArrayList();
			    measures1.add(new Double(daysToExpirationDouble));
			    measures1.add(new Double(validityDouble));
			    measures1.add(new Double(enableStateDouble));
			
			    addNewMeasure(certName,measures1);
    			
    		}
		} 
    	catch (Exception e) 
		{
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorMsg);
			e.printStackTrace();
		}
    }
   
}
