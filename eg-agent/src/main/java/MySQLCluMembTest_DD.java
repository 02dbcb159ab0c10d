/*
 * Fills the detail tables for MySQLCluMembTest. Each *_dd method casts the given test to
 * MySQLCluMembTest, copies one of the string lists that its latest computeMeasures left in public
 * fields into the output with addLine, then calls uploadResults. isSwitched_dd reads the switch
 * rows, primaryCount_dd the primary rows and secondaryCount_dd the secondary rows. A missing or
 * empty list returns before the upload, while a failure during reading is printed and the upload
 * still runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MySQLCluMembTest_DD extends EgTest_DD {
	
	/**
	 * Holds the result of the most recent upload from any of the three methods.
	 */
	boolean uploadStatus=false;
	/**
	 * Runtime class name, used only in log prefixes.
	 */
	String className = getClass().getName();

	public MySQLCluMembTest_DD(String name) {
		super(name);
	}
	
	/**
	 * Writes the switch rows that the last run put under info without its leading "+", then
	 * uploads whether or not any rows were written.
	 */
	public void isSwitched_dd(String methodName, String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
             
              
		String strClassName = " >> [ "+reportingName+" ] : [ "+className+" ] : [ "+msmtTime+" ] : >> [ "+methodName+"_dd ] ";
		
		System.out.println(strClassName+"  called ...");
              
		try {
				
				// Read straight from the test, so this must run after that test's computeMeasures
				// for the same poll; the next run or freetest replaces the map.
				Hashtable switchInfoHash = ((MySQLCluMembTest) test).switchInfoHash;
				ArrayList valueList = new ArrayList();
				String lookUp = "";

				// An info value without a leading "+" looks up the empty string.
				if (info.startsWith("+")) {
					// "+Summary" becomes "Summary", the only key debugComputeMeasures writes.
					lookUp = info.substring(1, info.length());

				}

				valueList = (ArrayList) switchInfoHash.get(lookUp);

				if (valueList == null || valueList.size() == 0 ) {
					// Returning inside the try skips the upload below, so an empty or missing list
					// uploads nothing.
					return;
				}

				for (int i = 0; i < valueList.size(); i++) {
					String value = (String) valueList.get(i);
					addLine(value);
				}

		} 
		
		
		catch (Exception e) {
			System.out.println(strClassName+"Exception in " + className + ".isSwitched:"+e.toString());
			e.printStackTrace();

		}

			// Reached after the rows are added, or after a read failure such as a failed cast.
			try {
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			} catch (Exception e) {

				logToErrorFile("Error", "Exception while uploading " + className + "");
				e.printStackTrace();
			}
	}

	public void primaryCount_dd(String methodName, String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		
		String strClassName = " >> [ "+reportingName+" ] : [ "+className+" ] : [ "+msmtTime+" ] : >> [ "+methodName+"_dd ] ";
		
		try {

				ArrayList primaryStatusList = ((MySQLCluMembTest) test).primaryStatusList;
				// An empty or missing list returns before the upload below.
				if (primaryStatusList == null || primaryStatusList.size() < 1) {
					return;
				}

				String value;
				for (int i = 0; i < primaryStatusList.size(); i++) {
					value = (String) primaryStatusList.get(i);
					addLine(value);
				}
		}
		
 		catch (Exception e) {

				System.out.println(strClassName+"Exception in " + className + ".primaryCount_dd():"+e.toString());
				e.printStackTrace();

		}
		
		try {
				 uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {
				logToErrorFile("Error", "Exception while uploading " + className + "");
				e.printStackTrace();
		}
	}

	public void secondaryCount_dd(String methodName, String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		String strClassName = " >> [ "+reportingName+" ] : [ "+className+" ] : [ "+msmtTime+" ] : >> [ "+methodName+"_dd ] ";
		try {
			
			// Same flow as primaryCount_dd but over the rows for members whose role is
			// "secondary".
			ArrayList secondaryStatusList = ((MySQLCluMembTest) test).secondaryStatusList;
			if (secondaryStatusList == null || secondaryStatusList.size() < 1) {
				return;
			}

			String value;
			for (int i = 0; i < secondaryStatusList.size(); i++) {
				value = (String) secondaryStatusList.get(i);
				addLine(value);
			}

		} catch (Exception e) {
			System.out.println(strClassName+"Exception in " + className + ".secondaryCount_dd():"+e.toString());
			e.printStackTrace();

		}
		

		try {
			 uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className + "");
			e.printStackTrace();
		}
	}
	
}
