/*
 * Reports three controller percentages per key and keeps a status string for each key.
 * debugComputeMeasures calls setData, then getStorageCenterControllerData. Elements 0 to 2 of each
 * key's list (power supply, CPU busy, CPU IO-wait) go to addNewMeasure, and element 3 is stored as
 * a one-element string list in controllerStatusHT. freeTest empties that table. computeMeasures
 * reports with debug false, and main prints with debug true after decrypting "-password".
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCtrlrTest extends DelCmplRESTBase{
	private String logMessage="";
	/**
	 * Filled per key on each run, with repeat keys overwritten. Only freeTest replaces it.
	 */
	public Hashtable controllerStatusHT = new Hashtable();

	public void freeTest() {
			// A new table is assigned, so earlier references still see the old contents.
			controllerStatusHT = new Hashtable();
	}

	//constructor
	public DelCmplCtrlrTest (String[] args){
		super(args);
		if(fieldSep.length() == 0) {
			// Checks fieldSep again under sync0 so that EgTesterInfo is consulted once even with
			// concurrent constructors.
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
			// Only the first "-password" value is decrypted, and anything from "~EG~" on is
			// dropped.
			if(!args[i].equalsIgnoreCase("-password")) continue;
			String decrypted=EgCrypt.decrypt(args[i+1]);
			if(decrypted.indexOf("~EG~")!=-1)
				decrypted=decrypted.substring(0,decrypted.indexOf("~EG~"));
			args[i+1]=decrypted;
			break;
		}
		DelCmplCtrlrTest delCtrlrTest=new DelCmplCtrlrTest(args);
		Hashtable deviceInfo=new Hashtable();
		delCtrlrTest.debugComputeMeasures(deviceInfo,true);
		
	}

	public void computeMeasures(Hashtable measureTable){
		 debugComputeMeasures( measureTable,  false);
	}
	
	public void debugComputeMeasures(Hashtable measureTable,boolean debug){
		String methodName="[debugComputeMeasures] :";
		try{
			// Any setData exception is logged, and the fetch still proceeds.
			setData();
		}catch(Exception e){
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured in setData()",e);
		}
		try{
			Hashtable controllerInfo=getStorageCenterControllerData();

            printOut(methodName+"Measure from controller info : "+controllerInfo);
            // An empty controller table logs a warning naming targetHost and ends the method with
            // nothing reported.
            if(controllerInfo==null || controllerInfo.isEmpty() ||controllerInfo.size()==0){
                   	logMessage="[debugComputeMeasures] :command output null or size is zero or empty for "+ targetHost +",So returning" ;
                   	printOut(logMessage);
                   	putWarningMessageToLogfile(logMessage);
                   	logMessage="";
                    return;
            }
            printOut(methodName+"Measure from controller info size : "+controllerInfo.size());
            Enumeration enumControllerInfo=controllerInfo.keys();
            if(enumControllerInfo!=null && enumControllerInfo.hasMoreElements()){
            	Double powerSupplyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double cpuBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double cpuIoWaitPercent=DEFAULT_MINUS_FIVE_OBJECT;
                while(enumControllerInfo!=null && enumControllerInfo.hasMoreElements()){
                	String controllerIndex="" + enumControllerInfo.nextElement();
                	ArrayList measureArrayList=(ArrayList)controllerInfo.get(controllerIndex);
                	// Empty keys are reported with three defaults and get no status entry.
                	if(measureArrayList==null || measureArrayList.isEmpty() ||measureArrayList.size()<=0){
                		printOut(methodName+"Key : "+controllerIndex+" ,Adding default measure list ");
                		measureArrayList=new ArrayList();
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		// Only non-debug runs with a non-blank key report, using the trimmed key.
                		if(!debug && controllerIndex.trim().length()>0){
                			controllerIndex=controllerIndex.trim();
                			addNewMeasure(controllerIndex,measureArrayList );
                		}
                		continue;
                	}
                	// Rows need four or more elements, with Doubles first. If not, the exception
                	// reaches the outer catch and no later keys are handled.
                	powerSupplyPercent = (Double)measureArrayList.get(0);
                	cpuBusyPercent = (Double)measureArrayList.get(1);;
            		cpuIoWaitPercent = (Double)measureArrayList.get(2);;

            		ArrayList measureList=new ArrayList();
            		measureList.add(powerSupplyPercent);
            		measureList.add(cpuBusyPercent);
            		measureList.add(cpuIoWaitPercent);
            		
            		if(!debug && controllerIndex.trim().length()>0){
            			controllerIndex=controllerIndex.trim();
            			addNewMeasure(controllerIndex,measureList );
            		}
            		// Concatenation turns a null status into "null". The status is stored even in
            		// debug mode, under the untrimmed key.
            		String controllerStatus=""+measureArrayList.get(3);;
                	ArrayList ddArrayList=new ArrayList();
                	ddArrayList.add(controllerStatus);
                	controllerStatusHT.put(controllerIndex,ddArrayList);
                	
            		printOut(methodName+"Key : "+controllerIndex+" ,Measure list :"+measureList+", DD ArrayList :"+ddArrayList);	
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
