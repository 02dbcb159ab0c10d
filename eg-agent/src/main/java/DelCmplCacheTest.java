/*
 * Reports three cache busy-percentage figures per key and records a status string for each key.
 * debugComputeMeasures calls setData, then reads getStorageCenterCacheCardData, a table mapping
 * keys to lists. Elements 0 to 2 are sent to addNewMeasure, and element 3 is kept as a one-element
 * string list in cacheBatteryStatusHT under the same key. freeTest swaps in an empty status table.
 * computeMeasures runs with debug false, while main decrypts the -password argument and runs with
 * debug true.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCacheTest extends DelCmplRESTBase {
	private String logMessage="";
	/**
	 * Filled on every run and emptied only by freeTest. A key seen again overwrites its earlier
	 * entry.
	 */
	public Hashtable cacheBatteryStatusHT = new Hashtable();

	public void freeTest() {
			// Replaces the table rather than clearing it, so any code holding the old reference
			// keeps the old entries.
			cacheBatteryStatusHT = new Hashtable();
	}

	//constructor
	public DelCmplCacheTest (String[] args){
		super(args);
		if(fieldSep.length() == 0) {
			// Repeats the emptiness check under sync0 so that fieldSep is fetched from
			// EgTesterInfo only once when constructors race.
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
			// Only the first "-password" value is decrypted in place, and its text is cut at the
			// first "~EG~" found.
			if(!args[i].equalsIgnoreCase("-password")) continue;
			String decrypted=EgCrypt.decrypt(args[i+1]);
			if(decrypted.indexOf("~EG~")!=-1)
				decrypted=decrypted.substring(0,decrypted.indexOf("~EG~"));
			args[i+1]=decrypted;
			break;
		}
		DelCmplCacheTest delCacheTest=new DelCmplCacheTest(args);
		Hashtable deviceInfo=new Hashtable();
		delCacheTest.debugComputeMeasures(deviceInfo,true);
		
	}

	public void computeMeasures(Hashtable measureTable){
		 debugComputeMeasures( measureTable,  false);
	}
	
	public void debugComputeMeasures(Hashtable measureTable,boolean debug){
		String methodName="[debugComputeMeasures] :";
		try{
			// A setData failure is logged, and the fetch below still runs.
			setData();
		}catch(Exception e){
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured in setData()",e);
		}
		try{
            Hashtable cacheCardInfo=getStorageCenterCacheCardData();
            printOut(methodName+"Measure from cache card info : "+cacheCardInfo);

            // No rows means a warning for targetHost in the log file and an early return with
            // nothing reported.
            if(cacheCardInfo==null || cacheCardInfo.isEmpty() ||cacheCardInfo.size()==0){
                   	logMessage="[debugComputeMeasures] :command output null or size is zero or empty for "+ targetHost +",So returning" ;
                   	printOut(logMessage);
                   	putWarningMessageToLogfile(logMessage);
                   	logMessage="";
                    return;
            }
            printOut(methodName+"Measure from cache card info size : "+cacheCardInfo.size());
            Enumeration enumcacheCardInfo=cacheCardInfo.keys();
            if(enumcacheCardInfo!=null && enumcacheCardInfo.hasMoreElements()){
            	Double concDiskIOBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOReadBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double concDiskIOWriteBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
                while(enumcacheCardInfo!=null && enumcacheCardInfo.hasMoreElements()){
                	String cacheMemberIndex="" + enumcacheCardInfo.nextElement();
                	ArrayList measureArrayList=(ArrayList)cacheCardInfo.get(cacheMemberIndex);
                	// Keys without values are reported with three defaults but get no entry in
                	// cacheBatteryStatusHT.
                	if(measureArrayList==null || measureArrayList.isEmpty() ||measureArrayList.size()<=0){
	            		measureArrayList=new ArrayList();
                		printOut(methodName+"Key : "+cacheMemberIndex+" ,Adding default measure list ");
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		// Reporting is skipped in debug mode or for a key that is blank once
                		// trimmed.
                		if(!debug && cacheMemberIndex.trim().length()>0){
                			cacheMemberIndex=cacheMemberIndex.trim();
                			addNewMeasure(cacheMemberIndex,measureArrayList );
                		}
                		continue;
                	}
                	// Rows need at least four elements, with the first three being Doubles.
                	// Otherwise the outer catch ends the loop for all remaining keys.
                	concDiskIOBusyPercent = (Double)measureArrayList.get(0);
            		concDiskIOReadBusyPercent = (Double)measureArrayList.get(1);;
            		concDiskIOWriteBusyPercent = (Double)measureArrayList.get(2);;

            		ArrayList measureList=new ArrayList();
            		measureList.add(concDiskIOBusyPercent);
            		measureList.add(concDiskIOReadBusyPercent);
            		measureList.add(concDiskIOWriteBusyPercent);
            		
            		if(!debug && cacheMemberIndex.trim().length()>0){
                		cacheMemberIndex=cacheMemberIndex.trim();
            			addNewMeasure(cacheMemberIndex,measureList );
            		}
            		// String concatenation turns a null element into "null". This put runs even in
            		// debug mode, where the key was never trimmed.
            		String batteryStatus=""+measureArrayList.get(3);;
                	ArrayList ddArrayList=new ArrayList();
                	ddArrayList.add(batteryStatus);
                	cacheBatteryStatusHT.put(cacheMemberIndex,ddArrayList);
                	
	        		printOut(methodName+"Key : "+cacheMemberIndex+" ,Measure list :"+measureList+", DD ArrayList :"+ddArrayList);	
                }
            }else{
            	printOut(methodName +"There is no data to iterate ");
            }
		}catch(Exception e){
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured ",e);
		}
	}
}
