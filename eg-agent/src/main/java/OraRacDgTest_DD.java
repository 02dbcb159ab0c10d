import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacDgTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	String className = getClass().getName();
	
    public OraRacDgTest_DD (String testName) {
        super (testName);
    }
    public void Status_dd (String methodName , String measureName ,String targetHost,String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) {
    	try {
		
    		// If test is not an OraRacDgTest, the cast fails and the error is logged, but the
    		// upload below still runs.
    		OraRacDgTest test2 =(OraRacDgTest)test;
    		Hashtable ddStatus = null;	
    		ddStatus = test2.ddDataGuardHT;	
			if (ddStatus!=null && !ddStatus.isEmpty() && ddStatus.size()>0){
				
				// Only "+"-prefixed instance keys carry detailed data
				String localKey = "";
				// An info value without a leading "+" leaves the key empty, so no detail lines
				// are added for it.
				if(info.startsWith("+")) localKey = info.substring(1,info.length()); 
				
				ArrayList keyData =(ArrayList)ddStatus.get(localKey); 
				if (keyData!=null && !keyData.isEmpty() && keyData.size()>0){
					int dataCount 	  = keyData.size();
					
					for (int k=0; k < dataCount; k++) {
						
						String currLine = (String)keyData.get(k);
						if(currLine!=null && currLine.length()>0){
							addLine(currLine);
						}
						System.out.println ("OraRacDgTest_DD : Status_dd  :addLine  :" + currLine);					
				    }			
				}
				else{
					System.out.println ("OraRacDgTest_DD : Status_dd  :DD ArrayList empty or null");
					}
			}
			else{
				System.out.println ("OraRacDgTest_DD : Status_dd  :DD Hashtable  empty or null ");
			}
    	}catch (Exception e) { 
     		logToErrorFile("Error ","Status_dd "+e.toString()); 
     		e.printStackTrace();
    	}	
    	
    	// The upload runs even when gathering the detail lines failed or found nothing.
    	try {
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			
			if(uploadStatus) {
			}
		}catch(Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}	
    }    
}
