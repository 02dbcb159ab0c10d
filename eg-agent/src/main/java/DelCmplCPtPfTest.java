/*
 * Collects per-key controller-port I/O figures and reports them as measures. debugComputeMeasures
 * first loads data with setDataForPerformance, then reads a table from
 * getStorageCenterControllerPortIOUsageData that maps each key to a list of nine Doubles. For each
 * key it passes a nine-value list to addNewMeasure. A key with a null or empty list gets nine
 * DEFAULT_MINUS_FIVE_OBJECT values instead. computeMeasures runs this path with debug false; main
 * runs it with debug true, which prints the lists and reports nothing.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCPtPfTest extends DelCmplRESTBase{
	/**
	 * Holds the warning text only while the empty-data warning is printed and logged, and is reset
	 * to "" straight after.
	 */
	private String logMessage="";

	//constructor
	public DelCmplCPtPfTest (String[] args){
		super(args);
		// fieldSep is loaded from EgTesterInfo("agent") only while it is still empty. The check is
		// repeated inside the sync0 lock so that constructors racing past the first check load it
		// only once.
		if(fieldSep.length() == 0) {
			synchronized(sync0) {
				if(fieldSep.length() == 0){
					EgTesterInfo ti = new EgTesterInfo("agent");
					fieldSep = ti.getDDSeparator1();
				}
			}
		}	
	}
	
	//main
	public static void main (String[] args){
		// decrypt password
		for (int i=0;i<args.length;i++){
			// Only the first "-password" is handled. The argument after it is replaced by its
			// decrypted text, cut at the first "~EG~" if one is present, so "abc~EG~xyz" becomes
			// "abc".
			if(!args[i].equalsIgnoreCase("-password")) continue;
			String decrypted=EgCrypt.decrypt(args[i+1]);
			if(decrypted.indexOf("~EG~")!=-1)
				decrypted=decrypted.substring(0,decrypted.indexOf("~EG~"));
			args[i+1]=decrypted;
			break;
		}
		DelCmplCPtPfTest delCPfTest=new DelCmplCPtPfTest(args);
		Hashtable deviceInfo=new Hashtable();
		// With debug true, each key's list is printed but addNewMeasure is never called.
		delCPfTest.debugComputeMeasures(deviceInfo,true);
		
	}

	public void computeMeasures(Hashtable measureTable){
		 // Non-debug entry point: the same collection path, but results are reported through
		 // addNewMeasure.
		 debugComputeMeasures( measureTable,  false);
	}
	
	public void debugComputeMeasures(Hashtable measureTable,boolean debug){
		String methodName="[debugComputeMeasures] :";
		try{
			// A failure here is printed and logged, and the fetch below still runs.
			setDataForPerformance();
		}catch(Exception e){
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured in setData()",e);
		}
		try{
            Hashtable ctrlrPortIOUsage=getStorageCenterControllerPortIOUsageData();

            printOut(methodName+"Measure from controller port info : "+ctrlrPortIOUsage);
            // With no rows, a warning naming targetHost goes to the log file and nothing is
            // reported for any key.
            if(ctrlrPortIOUsage==null || ctrlrPortIOUsage.isEmpty() ||ctrlrPortIOUsage.size()==0){
                   	logMessage="[debugComputeMeasures] :command output null or size is zero or empty for "+ targetHost +",So returning" ;
                   	printOut(logMessage);
                   	putWarningMessageToLogfile(logMessage);
                   	logMessage="";
                    return;
            }
            printOut(methodName+"Measure from controller Port IO usage info size : "+ctrlrPortIOUsage.size());
            Enumeration enumCtrlrPortInfo=ctrlrPortIOUsage.keys();
            if(enumCtrlrPortInfo!=null && enumCtrlrPortInfo.hasMoreElements()){
            	// These defaults never reach the output: each loop pass either continues early or
            	// reassigns all nine from the row.
            	Double currReadAvgKBps=DEFAULT_MINUS_FIVE_OBJECT;
                Double currWriteAvgKBps=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOReadBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOWriteBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double curAvgWritePendingUs=DEFAULT_MINUS_FIVE_OBJECT;
            	Double maxAvgWritePendingUs=DEFAULT_MINUS_FIVE_OBJECT;
            	Double curAvgReadPendingUs=DEFAULT_MINUS_FIVE_OBJECT;
            	Double maxAvgReadPendingUs=DEFAULT_MINUS_FIVE_OBJECT;
                while(enumCtrlrPortInfo!=null && enumCtrlrPortInfo.hasMoreElements()){
                	String ctrlrPortIndex="" + enumCtrlrPortInfo.nextElement();
                	ArrayList ctrlPortMeasuresAl=(ArrayList)ctrlrPortIOUsage.get(ctrlrPortIndex);
                	// A key with no values still gets a full nine-entry list, so the reported
                	// shape matches a key that has data.
                	if(ctrlPortMeasuresAl==null || ctrlPortMeasuresAl.isEmpty() ||ctrlPortMeasuresAl.size()<=0){
                		printOut(methodName+"Key : "+ctrlrPortIndex+" ,Adding default measure list ");
                		ctrlPortMeasuresAl=new ArrayList();
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlPortMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		// Reporting is skipped in debug mode and for keys that are blank after
                		// trimming. The key is trimmed first, so " 3 " is reported as "3".
                		if(!debug && ctrlrPortIndex.trim().length()>0){
                			ctrlrPortIndex=ctrlrPortIndex.trim();
                			addNewMeasure(ctrlrPortIndex,ctrlPortMeasuresAl);
                		}
                		continue;
                	}
                	// Values are taken by position 0 to 8. A non-Double element or a list shorter
                	// than nine throws, and the outer catch then ends the loop, so no later keys
                	// are reported.
                	currReadAvgKBps=(Double)ctrlPortMeasuresAl.get(0);
                	currWriteAvgKBps=(Double)ctrlPortMeasuresAl.get(1);
                	concDiskIOBusyPercent=(Double)ctrlPortMeasuresAl.get(2);
                	concDiskIOReadBusyPercent=(Double)ctrlPortMeasuresAl.get(3);
                	concDiskIOWriteBusyPercent=(Double)ctrlPortMeasuresAl.get(4);
                	curAvgWritePendingUs=(Double)ctrlPortMeasuresAl.get(5);
                	maxAvgWritePendingUs=(Double)ctrlPortMeasuresAl.get(6);
                	curAvgReadPendingUs=(Double)ctrlPortMeasuresAl.get(7);
                	maxAvgReadPendingUs=(Double)ctrlPortMeasuresAl.get(8);
                	
                	// Building a new list from indexes 0 to 8 drops any elements past index 8 in
                	// the source row.
                	ArrayList measureArrayList=new ArrayList();
                	measureArrayList.add(currReadAvgKBps);
                	measureArrayList.add(currWriteAvgKBps);
                	measureArrayList.add(concDiskIOBusyPercent);
                	measureArrayList.add(concDiskIOReadBusyPercent);
                	measureArrayList.add(concDiskIOWriteBusyPercent);
                	measureArrayList.add(curAvgWritePendingUs);
                	measureArrayList.add(maxAvgWritePendingUs);
                	measureArrayList.add(curAvgReadPendingUs);
                	measureArrayList.add(maxAvgReadPendingUs);
                	if(!debug && ctrlrPortIndex.trim().length()>0){
                		ctrlrPortIndex=ctrlrPortIndex.trim();
	        			addNewMeasure(ctrlrPortIndex,measureArrayList );
	        		}
                	// Printed in both modes; in debug mode the key shown is untrimmed.
                	printOut(methodName+"Key : "+ctrlrPortIndex+" ,Measure list :"+measureArrayList);	
                }
            }else{
            	printOut(methodName +"There is no data to iterate ");
            }
            
         	
		}catch(Exception e){
			// A failure anywhere in the fetch or loop is printed and logged, not rethrown. Keys
			// already reported stay reported.
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured ",e);
		}
	}
}
