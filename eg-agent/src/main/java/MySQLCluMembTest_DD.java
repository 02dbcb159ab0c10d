import java.util.ArrayList;
import java.util.Hashtable;

public class MySQLCluMembTest_DD extends EgTest_DD {
	
	boolean uploadStatus=false;
	String className = getClass().getName();

	public MySQLCluMembTest_DD(String name) {
		super(name);
	}
	
	/**
	 * Writes the switch rows that the last run put under the key without its leading "+", then
	 * uploads whether or not any rows were written.
	 */
	public void isSwitched_dd(String metric, String probeName,String portNo, String targetHost, String instance, String hostType, String key, String nDMode, String currentServer, String db, EgTest test) {
             
              
		String strClassName = " >> [ "+targetHost+" ] : [ "+className+" ] : [ "+currentServer+" ] : >> [ "+metric+"_dd ] ";
		
		System.out.println(strClassName+"  called ...");
              
		try {
				
				Hashtable switchInfoHash = ((MySQLCluMembTest) test).switchInfoHash;
				ArrayList valueList = new ArrayList();
				String lookUp = "";

				// A key without a leading "+" looks up the empty string.
				if (key.startsWith("+")) {
					lookUp = key.substring(1, key.length());

				}

				valueList = (ArrayList) switchInfoHash.get(lookUp);

				// Returning here skips the upload below, so nothing is uploaded when no switch was
				// found.
				if (valueList == null || valueList.size() == 0 ) {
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

			try {
				uploadStatus = uploadResults(metric, probeName, targetHost, instance, hostType, key, nDMode, currentServer, db);
			} catch (Exception e) {

				logToErrorFile("Error", "Exception while uploading " + className + "");
				e.printStackTrace();
			}
	}

	/**
	 * Writes the primary detail rows from the last run; an empty list returns before the upload.
	 */
	public void primaryCount_dd(String metric, String probeName,String portNo, String targetHost, String instance, String hostType, String key, String nDMode, String currentServer, String db, EgTest test) {
		
		String strClassName = " >> [ "+targetHost+" ] : [ "+className+" ] : [ "+currentServer+" ] : >> [ "+metric+"_dd ] ";
		
		try {

				// The test passed in must be a MySQLCluMembTest; any other type causes a
				// ClassCastException, which is caught and logged, and the upload still runs.
				ArrayList primaryStatusList = ((MySQLCluMembTest) test).primaryStatusList;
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
				 uploadStatus = uploadResults(metric, probeName,targetHost, instance, hostType, key, nDMode, currentServer, db);
		} catch (Exception e) {
				logToErrorFile("Error", "Exception while uploading " + className + "");
				e.printStackTrace();
		}
	}

	/**
	 * Writes the secondary detail rows in the same way; an empty list skips the upload.
	 */
	public void secondaryCount_dd(String metric, String probeName,String portNo, String targetHost, String instance, String hostType, String key, String nDMode, String currentServer, String db, EgTest test) {
		String strClassName = " >> [ "+targetHost+" ] : [ "+className+" ] : [ "+currentServer+" ] : >> [ "+metric+"_dd ] ";
		try {
			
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
			 uploadStatus = uploadResults(metric, probeName,targetHost, instance, hostType, key, nDMode, currentServer, db);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className + "");
			e.printStackTrace();
		}
	}
	
}
