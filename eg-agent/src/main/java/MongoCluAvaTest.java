/*
 * Turns a cluster status object into eight numeric measures. main replaces the value after
 * -password with its decrypted form and runs the collection in test mode, where the values are
 * only printed. computeMeasures runs the same path and adds the values as measures.
 * debugComputeMeasures calls collectMetrics and then getData, copies an optional side table into
 * commonMetricHash_DD, and reads the eight keys from the clusterStatus JSON object in a fixed
 * order.
 */
import com.eg.EgCrypt;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.simple.JSONObject;

public class MongoCluAvaTest extends MongoCluBase {
			
	/**
	 * Holds the table found under MongoCluAvaTest_DD; a run that carries no such table leaves the
	 * previous one in place.
	 */
	public Hashtable commonMetricHash_DD =  new Hashtable();
			
		
	//---------------------------------------------------------------------------
	public static void main( String args[]) {		
		        for(int i=0;i<args.length;i++){
                    if (args[i].equalsIgnoreCase("-password")){
                            String decPassword = args[i+1];
                            decPassword = EgCrypt.decrypt(decPassword);

                            // The decrypted text is cut at the first ~EG~ marker, so only the part
                            // before it is passed on as the password.
                            if(decPassword.indexOf("~EG~") != -1){
                                    decPassword = decPassword.substring(0,decPassword.indexOf("~EG~"));
                            }
                            args[i+1]= decPassword;
                            // Only the first -password option is rewritten.
                            break;
                    }
            }

        MongoCluAvaTest tester = new MongoCluAvaTest (args);

        
        String methodName = tester.methodNameTemplate( "main");
        try {
            tester.debugComputeMeasures (  new Hashtable(), true );
        }
        catch (Exception ex) { 
        	tester.printOutStackTrace(methodName+ " Ocurred Error while parsing metrics in debugComputeMeasures() ", ex); 
        }
    }
	//----------------------------------------------------------------------------

	public MongoCluAvaTest (String args[]) {		
		super (args );
		// Eight matches the eight keys in attribKey, one measure per key.
		setMeasureCount (8);
    }
	
	/*
	 * Measures, in order:
	 * isCluster
	 * clusterType
	 * isBalancerEnabled
	 * isBalancerRunning
	 * failBalancerCount
	 * succMigrationCount
	 * failedMigrationCount
	 * shardsCount 
	*/  
    public void computeMeasures ( Hashtable measureTable) {	    	
    	debugComputeMeasures(measureTable, false);
    }
    
	
    
    /**
     * With isTest true the list is printed but addNewMeasure is never called.
     */
    public void debugComputeMeasures ( Hashtable measureTable, boolean isTest) {
    	String methodName = "[debugComputeMeasures] :";    
    	JSONObject clusterJSON		   = null;
    	ArrayList metricARR 		= new ArrayList();

		String attribKey[] =
				{	"isCluster",				// 01.
					"clusterType",				// 02.
					"isBalancerEnabled",		// 03.
					"isBalancerRunning",		// 04.
					"failBalancerCount",		// 05.
					"succMigrationCount",		// 06.
					"failedMigrationCount",		// 07.
					"shardsCount" 				// 08.
			};

    
    	Object obj_hash = null;
    	double k=0.0;

    	try {
			collectMetrics();
			Hashtable metricHash = getData ();

			printOut(methodName + "After call getData() method ::: metricHash.size : "+ metricHash.size() + " metricHash : " +metricHash);
	    	
			// DD data
			if(metricHash.containsKey("MongoCluAvaTest_DD")){
				printOut(methodName + " metricHash has MongoCluAvaTest_DD data that " +
						"Hashtable. DD class will parsing this Hashtable" );

				commonMetricHash_DD = (Hashtable) metricHash.get("MongoCluAvaTest_DD");

				printOut(methodName + " commonMetricHash_DD : "+commonMetricHash_DD );
			}


			// get cluster status
			clusterJSON = (JSONObject) metricHash.get("clusterStatus");

			if(clusterJSON == null || clusterJSON.size() == 0 || clusterJSON.isEmpty()){
				// With no status object, the run ends and adds no measure.
				return;
			}

			for (int i=0; i<attribKey.length; i++){
					obj_hash = (Object) clusterJSON.get(attribKey[i]);
					// String.valueOf turns a missing key into "null", which parseDouble rejects;
					// the catch then ends the run before addNewMeasure, so a run adds all eight
					// values or none.
					k = Double.parseDouble(String.valueOf(obj_hash));

				    metricARR.add (new Double (k));
			}

		    printOut(methodName + " final metricARR : "+metricARR);

		    if(!isTest){
		    	addNewMeasure (metricARR);	
		    }
			
			
    	}
    	catch ( Exception e) { 
    		printOutStackTrace(methodName + " Exception occured in setData()"  , e );
    	}			
    }
    
}
