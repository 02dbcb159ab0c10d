/*
 * Reports SNMP trap counts per priority for each key in the inherited priorityHash, after
 * storeOutputFromFile. It also splits the inherited ddHash into separate critical, major, minor
 * and informational detail tables. prevInfoHash remembers every key ever reported. When continuous
 * display is on, those keys are reported with zeros before current values, so they keep appearing
 * after their traps stop.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NetTrapPriorityTest extends EgSnmpTrapPriorityBase {
/**
 * Keys reported in any earlier run, mapped to true; entries are only ever added.
 */
private Hashtable prevInfoHash = new Hashtable();
private boolean isFirstTime = true;
public Hashtable criticalDDHash=new Hashtable();
public Hashtable majorDDHash=new Hashtable();
public Hashtable minorDDHash=new Hashtable();
public Hashtable infoDDHash=new Hashtable();
/**
 * Set from continuous_info_display; only "yes" or "true" enable it.
 */
private boolean isDiscContinuousDisply=true;	

public NetTrapPriorityTest(String [] args) {		
	super(args);
	setMeasureCount(4);
	isNewDynamicInfoTest = true;
	String isTemp = getValueForParam("continuous_info_display");
	if(isTemp!=null && (isTemp.equalsIgnoreCase("yes") || isTemp.equalsIgnoreCase("true"))) {
		isDiscContinuousDisply=true;	
	} else {
		isDiscContinuousDisply=false;
	}
}// Constructor
public void freeTest() {
	criticalDDHash=new Hashtable();
	majorDDHash=new Hashtable();
	minorDDHash=new Hashtable();
	infoDDHash=new Hashtable();
}// freeTest 
public void computeMeasures(Hashtable measureTable) {	
	try {
		storeOutputFromFile();
		// The four detail tables are rebuilt from scratch on every run before anything can return
		// early.
		criticalDDHash=new Hashtable();
		majorDDHash=new Hashtable();
		minorDDHash=new Hashtable();
		infoDDHash=new Hashtable();
		System.out.println(entity+" priorityHash ==>"+priorityHash);
		System.out.println(entity+" prevInfoHash ==>"+prevInfoHash);
		// With no current priorities and no key ever reported, the run logs an info message and
		// reports nothing.
		if(priorityHash==null || priorityHash.size()==0)
		{
			if(prevInfoHash==null || prevInfoHash.size()==0) {
				logToErrorFile("Info", "Priority alerts are not configured for", targetHost);
				return;
			} else {
				System.out.println(entity+" priority hash empty and previous hash not empty -- isDiscContinuousDisply ==> "+isDiscContinuousDisply);
				if(isDiscContinuousDisply) {
					Enumeration enuTmp=prevInfoHash.keys();
					while(enuTmp.hasMoreElements()) {
						String info=(String)enuTmp.nextElement();
						ArrayList list = new ArrayList();
						for(int i=0;i<4;i++) {
							list.add(new Double(0));
						}
						addNewMeasure(info,list);
					}
				} else {
					return;
				}
			}
		} else {		
			System.out.println(entity+" priority hash not empty and previous hash ==>"+prevInfoHash+" -- isDiscContinuousDisply ==> "+isDiscContinuousDisply);
			// Every remembered key first gets four zeros; keys present in priorityHash are then
			// reported again with their current values.
			if(isDiscContinuousDisply && prevInfoHash!=null) {
				Enumeration enuTmp=prevInfoHash.keys();
				while(enuTmp.hasMoreElements()) {
					String key=(String)enuTmp.nextElement();
					ArrayList list = new ArrayList();
					for(int i=0;i<4;i++) {
						list.add(new Double(0));
					}
					addNewMeasure(key,list);
				}
			}
			Enumeration enu=priorityHash.keys();
			while(enu.hasMoreElements()) {			
				String info=(String)enu.nextElement();	
				// Only the first four entries of each priority list are reported, matching the
				// measure count of four.
				ArrayList list = (ArrayList)priorityHash.get(info);
				ArrayList measureList2 = new ArrayList();
				measureList2.add(list.get(0));
				measureList2.add(list.get(1));
				measureList2.add(list.get(2));
				measureList2.add(list.get(3));
				System.out.println("["+entity+"] Info ==>"+info+" MeasureList2 ==>"+measureList2);
				addNewMeasure(info,measureList2);
				if(!prevInfoHash.containsKey(info)) prevInfoHash.put(info,new Boolean(true));
			}
		}
		// Works on a copy of ddHash so its entries are read from a snapshot rather than the
		// inherited table itself.
		Hashtable currentHash=(Hashtable)ddHash.clone();		
		if(currentHash!=null && currentHash.size()>0) {
			Enumeration ddKeys=currentHash.keys();
			while(ddKeys.hasMoreElements()) {				
				String info=(String)ddKeys.nextElement();	
				ArrayList tempList = (ArrayList)currentHash.get(info);
				// Positions 0 to 3 of each entry hold the critical, major, minor and informational
				// lists; empty lists add no entry.
				if(tempList!=null && tempList.size()>0) {
					//Critical Keys
					ArrayList cList = (ArrayList)tempList.get(0);
					if(cList!=null && cList.size()>0 ) {					
						criticalDDHash.put(info,cList);
					} //if
					//Major Keys
					ArrayList mList = (ArrayList)tempList.get(1);
					if(mList!=null && mList.size()>0 ) {					
						majorDDHash.put(info,mList);
					} //if
					//Minor Keys
					ArrayList miList = (ArrayList)tempList.get(2);
					if(miList!=null && miList.size()>0 ) {					
						minorDDHash.put(info,miList);
					} //if
					//Info Keys
					if(ddForInformTrap) {
						ArrayList iList = (ArrayList)tempList.get(3);
						if(iList!=null && iList.size()>0 ) {					
							infoDDHash.put(info,iList);					
						} //if
					} //if
				}
			}//while
		} //if
	} catch (Exception e) {e.printStackTrace();}
} //computeMeasures

public static void main(String[] args){
	new NetTrapPriorityTest(args).computeMeasures(new Hashtable());
}
}
