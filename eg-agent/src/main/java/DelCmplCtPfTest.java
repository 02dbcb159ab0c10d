/*
 * Collects per-key controller I/O usage and reports eleven values for each key.
 * debugComputeMeasures calls setDataForPerformance, then getStorageCenterControllerIOUsageData,
 * which yields a table from keys to lists of Doubles. Each key's first eleven elements are copied
 * in order into a new list and passed to addNewMeasure. A key with a null or empty list gets
 * eleven DEFAULT_MINUS_FIVE_OBJECT values instead. computeMeasures uses debug false; main uses
 * debug true, so only printing happens.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCtPfTest extends DelCmplRESTBase{
	/**
	 * Used only to build, print and log the empty-data warning, and reset to "" afterwards.
	 */
	private String logMessage="";

	//constructor
	public   DelCmplCtPfTest (String[] args){
		super(args);
		// Loads fieldSep once via EgTesterInfo("agent"). The second check under sync0 stops a
		// concurrent constructor from loading it again.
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
			// Rewrites the value after the first "-password" with its decrypted form, truncated at
			// any "~EG~", before the test object is built.
			if(!args[i].equalsIgnoreCase("-password")) continue;
			String decrypted=EgCrypt.decrypt(args[i+1]);
			if(decrypted.indexOf("~EG~")!=-1)
				decrypted=decrypted.substring(0,decrypted.indexOf("~EG~"));
			args[i+1]=decrypted;
			break;
		}
		DelCmplCtPfTest delCtPfTest=new DelCmplCtPfTest(args);
		Hashtable deviceInfo=new Hashtable();
		// Debug run: the lists are printed, and addNewMeasure is never reached.
		delCtPfTest.debugComputeMeasures(deviceInfo,true);
		
	}

	public void computeMeasures(Hashtable measureTable){
		 // Entry point for normal runs, which report through addNewMeasure.
		 debugComputeMeasures( measureTable,  false);
	}
	
	public void debugComputeMeasures(Hashtable measureTable,boolean debug){
		String methodName="[debugComputeMeasures] :";
		try{
			// Errors while loading data are logged and do not stop the fetch that follows.
			setDataForPerformance();
		}catch(Exception e){
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured in setData()",e);
		}
		try{
            Hashtable ctrlrIOUsage=getStorageCenterControllerIOUsageData();
            printOut(methodName+"Measure from controller info : "+ctrlrIOUsage);
            // An empty or null table logs a warning with targetHost and returns before any key is
            // reported.
            if(ctrlrIOUsage==null || ctrlrIOUsage.isEmpty() ||ctrlrIOUsage.size()==0){
                   	logMessage="[debugComputeMeasures] :command output null or size is zero or empty for "+ targetHost +",So returning" ;
                   	printOut(logMessage);
                   	putWarningMessageToLogfile(logMessage);
                   	logMessage="";
                    return;
            }
            printOut(methodName+"Measure from controller IO usage info size : "+ctrlrIOUsage.size());
            Enumeration enumctrlrIOUsage=ctrlrIOUsage.keys();
            if(enumctrlrIOUsage!=null && enumctrlrIOUsage.hasMoreElements()){
            	// Declared outside the loop but reassigned on every pass that reaches the reads
            	// below, so these initial defaults are never output.
            	Double currReadAvgKBps=DEFAULT_MINUS_FIVE_OBJECT;
                Double currWriteAvgKBps=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOReadBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOWriteBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double curAvgWritePendingUs=DEFAULT_MINUS_FIVE_OBJECT;
            	Double maxAvgWritePendingUs=DEFAULT_MINUS_FIVE_OBJECT;
            	Double curAvgReadPendingUs=DEFAULT_MINUS_FIVE_OBJECT;
            	Double maxAvgReadPendingUs=DEFAULT_MINUS_FIVE_OBJECT;
            	Double maxCoreIOWaitPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double minFreeMemoryPercent=DEFAULT_MINUS_FIVE_OBJECT;
                while(enumctrlrIOUsage!=null && enumctrlrIOUsage.hasMoreElements()){
                	String ctrlrIndex="" + enumctrlrIOUsage.nextElement();
                	ArrayList ctrlMeasuresAl=(ArrayList)ctrlrIOUsage.get(ctrlrIndex);
                	// Eleven defaults keep an empty key's reported list the same length as a
                	// populated one.
                	if(ctrlMeasuresAl==null || ctrlMeasuresAl.isEmpty() ||ctrlMeasuresAl.size()<=0){
                		printOut(methodName+"Key : "+ctrlrIndex+" ,Adding default measure list ");
                		ctrlMeasuresAl=new ArrayList();
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		ctrlMeasuresAl.add(DEFAULT_MINUS_FIVE_OBJECT);
                		// A key is reported only outside debug mode and only when it is non-blank
                		// after trimming, and the trimmed form is used.
                		if(!debug && ctrlrIndex.trim().length()>0){
                			ctrlrIndex=ctrlrIndex.trim();
                			addNewMeasure(ctrlrIndex,ctrlMeasuresAl);
                		}
                		continue;
                	}
                	// Positions 0 to 10 are fixed: both KBps rates, three busy percentages, four
                	// pending times, then IO-wait and free-memory percentages. A short row or a
                	// non-Double throws, and the outer catch ends the loop.
                	currReadAvgKBps=(Double)ctrlMeasuresAl.get(0);
                	currWriteAvgKBps=(Double)ctrlMeasuresAl.get(1);
                	concDiskIOBusyPercent=(Double)ctrlMeasuresAl.get(2);
                	concDiskIOReadBusyPercent=(Double)ctrlMeasuresAl.get(3);
                	concDiskIOWriteBusyPercent=(Double)ctrlMeasuresAl.get(4);
                	curAvgWritePendingUs=(Double)ctrlMeasuresAl.get(5);
                	maxAvgWritePendingUs=(Double)ctrlMeasuresAl.get(6);
                	curAvgReadPendingUs=(Double)ctrlMeasuresAl.get(7);
                	maxAvgReadPendingUs=(Double)ctrlMeasuresAl.get(8);
                	maxCoreIOWaitPercent=(Double)ctrlMeasuresAl.get(9);
                	minFreeMemoryPercent=(Double)ctrlMeasuresAl.get(10);
                	
                	// The new list holds exactly eleven entries, so any trailing elements in the
                	// source row are not reported.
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
                	measureArrayList.add(maxCoreIOWaitPercent);
                	measureArrayList.add(minFreeMemoryPercent);
                	if(!debug && ctrlrIndex.trim().length()>0){
                		ctrlrIndex=ctrlrIndex.trim();
	        			addNewMeasure(ctrlrIndex,measureArrayList );
	        		}
                	printOut(methodName+"Key : "+ctrlrIndex+" ,Measure list :"+measureArrayList);	
                }
            }else{
            	printOut(methodName +"There is no data to iterate ");
            }
		}catch(Exception e){
			// Exceptions are logged rather than thrown. Measures already added for earlier keys
			// remain.
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured ",e);
		}
	}
	
}
