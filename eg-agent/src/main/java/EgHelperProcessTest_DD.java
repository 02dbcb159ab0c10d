import java.util.ArrayList;
import java.util.Hashtable;

public class EgHelperProcessTest_DD extends  EgTest_DD {
	 boolean uploadStatus=  false;

	public EgHelperProcessTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Writes the saved command lines for one process as detail rows, then uploads them. A leading
	 * "+" on deviceKey is dropped to match the key used in ddInformation.
	 */
	public void process_count_dd(String reportTime, String testPeriod, String entityId, String nodeId, String moduleName, String testName, String deviceKey, String patternKey, String counterKey, String thData, EgTest currTestObject) {
		EgHelperProcessTest objTest = (EgHelperProcessTest)(Object)currTestObject;
		Hashtable ddinfo = objTest.ddInformation;
		if (ddinfo == null || ddinfo.size() == 0) {
			return;
		}
		String processname=deviceKey;
		if(deviceKey.startsWith("+")){
			processname=deviceKey.substring(1,deviceKey.length());
		}
		ArrayList pslineData=(ArrayList)ddinfo.get(processname);
		if(pslineData==null || pslineData.isEmpty()) {
			return;
		}
		int size=pslineData.size();
		for(int i=0;i<size;i++) {
			addLine((String)pslineData.get(i));
		}
		try {	
				uploadStatus = uploadResults(reportTime, testPeriod, nodeId, moduleName, testName, deviceKey, patternKey, counterKey, thData);
		}catch (Exception e) {
			logToErrorFile("Error","Exception while uploading");
			e.printStackTrace();
		}
	}
}
