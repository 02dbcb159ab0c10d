import java.util.ArrayList;
import java.util.Hashtable;

public class EgHelperProcessTest_DD extends  EgTest_DD {
	 boolean uploadStatus=  false;

	public EgHelperProcessTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Writes the saved command lines for one process as detail rows, then uploads them. A leading
	 * "+" on info is dropped to match the key used in ddInformation.
	 */
	public void process_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		EgHelperProcessTest objTest = (EgHelperProcessTest)(Object)test;
		Hashtable ddinfo = objTest.ddInformation;
		if (ddinfo == null || ddinfo.size() == 0) {
			return;
		}
		String processname=info;
		if(info.startsWith("+")){
			processname=info.substring(1,info.length());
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
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}catch (Exception e) {
			logToErrorFile("Error","Exception while uploading");
			e.printStackTrace();
		}
	}
}
