import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Description -Detailed diagnosis for MySQL Cluster node availability: shows the connection
 * error stack trace recorded by MySQLCluNodAvlTest for a node.
 */

public class MySQLCluNodAvlTest_DD extends EgTest_DD{

	  boolean uploadStatus=false;
	  String className = this.getClass().getName(); // The name of the test of the DD.

	  public MySQLCluNodAvlTest_DD(String testName){
	    super(testName);
	    System.out.println(className + " constructor");
	  }


  /**
   * The argument method for the DD.
   *
   * @param  test           Instance of the MySQLCluNodAvlTest test
   */

    public void connAvailable_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
                                String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test){

    // logMessagePrefix common prefix that is added before each log message from the DD.
    String prefix = " >> [ "+ reportingName +" ] : [ "+ className+" ] : [ "+msmtTime+" ] : >> [ "+methodName+"_dd ] ";
    System.out.println(prefix + "MySQLCluNodava_ex_DD   called ...");
	
	
       try {
		   
		    // Reads the stack traces left by the most recent run of the same test instance.
		    Hashtable nodeHash = ((MySQLCluNodAvlTest)test).nodeHash;
			String key = "";
			// The descriptor arrives with a leading "+"; without one the key stays empty and
			// nothing is found.
			if(info.startsWith("+")) key = info.substring(1, info.length());
			ArrayList stackarray = (ArrayList)nodeHash.get(key);
			// A node that connected without error has no entry, so no lines are added.
			if(stackarray!=null)
			for(int i=0;i<stackarray.size();i++) {
				String out = (String)stackarray.get(i);
				 addLine(out);
			}
		   
		  } catch(Exception e){
		  	System.out.println(prefix + "Exception in " + className +".availability_dd():"+e.toString());
		  	e.printStackTrace();
		  }

	    try {
	      // Runs even when the lookup threw, so results are still uploaded.
	      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	      if (uploadStatus)
	        return;
	    }catch (Exception e){
		  logToErrorFile("Error", "Exception while uploading " + className);
		  e.printStackTrace();
		return;
	    }
      }

}
