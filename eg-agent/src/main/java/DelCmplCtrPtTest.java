/*
 * Reports two CPU percentages per controller-port key and keeps a status string for each key.
 * debugComputeMeasures calls setData, then reads getStorageCenterControllerPortData. Elements 0
 * and 1 of each key's list go to addNewMeasure, and element 2 goes, as a one-element string list,
 * into controllerPortStatusHT. freeTest resets that table. computeMeasures runs with debug false,
 * and main with debug true after decrypting "-password".
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCtrPtTest extends DelCmplRESTBase{
	private String logMessage="";
	/**
	 * Keyed like the reported measures and overwritten per key on each run. Only freeTest empties
	 * it.
	 */
	public Hashtable controllerPortStatusHT = new Hashtable();

	public void freeTest() {
			// Assigns a new empty table instead of clearing the old one.
			controllerPortStatusHT = new Hashtable();
	}

	//constructor
	public DelCmplCtrPtTest (String[] args){
		super(args);
		if(fieldSep.length() == 0) {
			// Double-checked under sync0 so that fieldSep is fetched from EgTesterInfo only once.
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
			// Decrypts only the first "-password" value and keeps the text before any "~EG~".
			if(!args[i].equalsIgnoreCase("-password")) continue;
			String decrypted=EgCrypt.decrypt(args[i+1]);
			if(decrypted.indexOf("~EG~")!=-1)
				decrypted=decrypted.substring(0,decrypted.indexOf("~EG~"));
			args[i+1]=decrypted;
			break;
		}
		DelCmplCtrPtTest delCtrPtTest=new DelCmplCtrPtTest(args);
		Hashtable deviceInfo=new Hashtable();
		delCtrPtTest.debugComputeMeasures(deviceInfo,true);
		
	}

	public void computeMeasures(Hashtable measureTable){
		 debugComputeMeasures( measureTable,  false);
	}
	
	public void debugComputeMeasures(Hashtable measureTable,boolean debug){
		String methodName="[debugComputeMeasures] :";
		try{
			// Failure is logged, and processing continues to the data fetch.
			setData();
		}catch(Exception e){
			e.printStackTrace();
			printOutStackTrace(methodName + " Exception occured in setData()",e);
		}
		try{
			Hashtable controllerPortInfo=getStorageCenterControllerPortData();
            printOut(methodName+"Measure from controller port info : "+controllerPortInfo);
            // With no controller-port rows, a warning for targetHost is logged and the method
            // returns.
            if(controllerPortInfo==null || controllerPortInfo.isEmpty() ||controllerPortInfo.size()==0){
                   	logMessage="[debugComputeMeasures] :command output null or size is zero or empty for "+ targetHost +",So returning" ;
                   	printOut(logMessage);
                   	putWarningMessageToLogfile(logMessage);
                   	logMessage="";
                    return;
            }
            printOut(methodName+"Measure from controller port info size : "+controllerPortInfo.size());
            Enumeration enumControllerPortInfoInfo=controllerPortInfo.keys();
            if(enumControllerPortInfoInfo!=null && enumControllerPortInfoInfo.hasMoreElements()){
            	Double cpuBusyPercent=DEFAULT_MINUS_FIVE_OBJECT;
            	Double cpuIoWaitPercent=DEFAULT_MINUS_FIVE_OBJECT;
                while(enumControllerPortInfoInfo!=null && enumControllerPortInfoInfo.hasMoreElements()){
                	String controllerPortIndex="" + enumControllerPortInfoInfo.nextElement();
                	ArrayList measureArrayList=(ArrayList)controllerPortInfo.get(controllerPortIndex);
                	// An empty key is reported with two defaults and is left out of
                	// controllerPortStatusHT.
                	if(measureArrayList==null || measureArrayList.isEmpty() ||measureArrayList.size()<=0){
                		printOut(methodName+"Key : "+controllerPortIndex+" ,Adding default measure list ");
                		measureArrayList=new ArrayList();
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		measureArrayList.add(DEFAULT_MINUS_FIVE_OBJECT);
                		if(!debug && controllerPortIndex.trim().length()>0){
                			controllerPortIndex=controllerPortIndex.trim();
                			addNewMeasure(controllerPortIndex,measureArrayList );
                		}
                		continue;
                	}
                	// Needs at least three elements, with Doubles at 0 and 1. A shorter or
                	// mistyped row throws, and the outer catch stops the rest of the keys.
                	cpuBusyPercent = (Double)measureArrayList.get(0);
                	cpuIoWaitPercent = (Double)measureArrayList.get(1);;

                	ArrayList measureList=new ArrayList();
                	measureList.add(cpuBusyPercent);
                	measureList.add(cpuIoWaitPercent);
            		
            		if(!debug && controllerPortIndex.trim().length()>0){
            			controllerPortIndex=controllerPortIndex.trim();
            			addNewMeasure(controllerPortIndex,measureList );
            		}
            		// A null status becomes "null" through concatenation. The put happens in debug
            		// mode too, with the key untrimmed there.
            		String portStatus=""+measureArrayList.get(2);;
                	ArrayList ddArrayList=new ArrayList();
                	ddArrayList.add(portStatus);
                	controllerPortStatusHT.put(controllerPortIndex,ddArrayList);
                	
            		printOut(methodName+"Key : "+controllerPortIndex+" ,Measure list :"+measureList+", DD ArrayList :"+ddArrayList);	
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
