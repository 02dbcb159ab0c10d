/*
 * Reads the serverStatus snapshot from collectMetrics and getData and reports eight memory values
 * per server/db. Sizes come from the "mem" list and heap usage from a two-entry "extra_info" list.
 * The storage engine read on the first pass decides whether mapped or virtual size counts as total
 * memory. A page-fault value is carried per db name in prevValueHT_WRAP between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class MongoCluMemTest extends MongoCluBase{
	private boolean isFirstTime = true;
	private double versionNumber = 1.0;
	private String engineType = "";
	/**
	 * Set only on the first pass, when a 3.0 or later server reports MMAPv1, and never cleared.
	 */
	private boolean isMMAPEngineType = false;
	/**
	 * Carried per db name through prevValueHT_WRAP; each pass stores dPageFaults back into it.
	 */
	double prevPageFaults = -5.0;
	
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();
	
	public static void main(String[] args){
		new MongoCluMemTest(args).computeMeasures(new Hashtable());
	}

	public MongoCluMemTest(String args[]){
		super(args);
		// Matches the eight values put into measurelist for each descriptor.
		setMeasureCount(8);
		isNewDynamicInfoTest=true;
	}

	public void computeMeasures(Hashtable measureTable){
		String methodName = methodNameTemplate("computeMeasures");
		// Calling to super class getData collect the MongoDB metric
		
		try{
			collectMetrics();
			Hashtable metricHash = getData();
			printOut(methodName+"After call getData() method ::: metricHash.size : "+metricHash.size()+" metricHash : "+metricHash);
	  		
			Hashtable mainHash = (Hashtable)metricHash.get("serverStatus");
			if( mainHash==null || mainHash.size()==0){
				return;
			}
			String server_Name =null;
			String db_Name=null;
			
			
			Iterator itrs = mainHash.keySet().iterator();
			while(itrs.hasNext()){
				server_Name =  (String)itrs.next();
				Hashtable serverHash = (Hashtable)mainHash.get(server_Name);
				Iterator itr = serverHash.keySet().iterator();
				while(itr.hasNext()){
					db_Name = (String)itr.next();
					Hashtable dbHash = (Hashtable)serverHash.get(db_Name);
					
					// Keyed by db name alone, so the same db name under two servers shares one
					// entry.
					if(!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(db_Name)){
						prevValueHT = (Hashtable)prevValueHT_WRAP.get(db_Name);
						prevPageFaults = (Double)((Double)prevValueHT.get("prevPageFaults"));
					}
					
					if(isFirstTime){
						if(!dbHash.containsKey("version")){
							isFirstTime =true;
							// Returns out of the whole call so nothing is reported until a version
							// appears; isFirstTime stays true for the next call.
							return;
						}
						String versioninfo =(String) dbHash.get("version");
						engineType =(String)dbHash.get("storageEngine");
						if(versioninfo!=null && versioninfo.length() > 0){
							// Keeps major.minor, e.g. "3.0.4" becomes 3.0; a version with no dot
							// makes substring throw, and the outer catch logs it.
							String strFinalversion = versioninfo.substring(0, versioninfo.lastIndexOf("."));
							try{
								versionNumber = Double.parseDouble(strFinalversion);
							}catch(Exception e){
								isFirstTime =true;
								return;
							}
						}
						if(versionNumber >= 3.0){
							if(engineType!=null && engineType.equalsIgnoreCase("MMAPv1")){
								isMMAPEngineType = true;
							}
						}
					}
					ArrayList mem_list = (ArrayList)dbHash.get("mem");
					System.out.println(entity+" memoryList :"+mem_list);
					ArrayList heapUsedList = (ArrayList)dbHash.get("extra_info");
					System.out.println(entity+" heapUsageList :"+heapUsedList);
					
					double dResident =-5.0;
					double dVirtual =-5.0;
					double dMapped =-5.0;
					double dMappedWithJournal =-5.0;
					double dUsedPercent =-5.0;
					double dOverflowPercent =-5.0;
					double dTotalMemory=0.0;
					double dFreeMem=0.0;
					double dUsedMemory=0.0;
					
					if(mem_list!=null && mem_list.size() > 0){
						// Index 1 is resident and index 2 virtual size; indexes 4 and 5, mapped
						// and mapped with journal, are read only for MMAPv1 with a list of exactly
						// six entries.
						dResident = getDoubleValue(String.valueOf(mem_list.get(1)));
						dVirtual = getDoubleValue(String.valueOf(mem_list.get(2)));
						
						if(isMMAPEngineType && mem_list.size() == 6){
							dMapped = getDoubleValue(String.valueOf(mem_list.get(4)));
							dMappedWithJournal = getDoubleValue(String.valueOf(mem_list.get(5)));
						}

						// Each size is divided by 1024 only when positive, so -5.0 stays as the
						// unknown marker.
						if(dResident > 0){
							dResident = dResident/1024;
						}
						if(dVirtual > 0){
							dVirtual = dVirtual/1024;
						}
						if(dMapped > 0){
							dMapped = dMapped/1024;
						}
						if(dMappedWithJournal > 0){
							dMappedWithJournal = dMappedWithJournal/1024;
						}
						
						// Total is mapped size for MMAPv1 and virtual size otherwise, while used
						// is resident size in both cases; other engines report mapped-with-journal
						// as -5.0.
						if(isMMAPEngineType){
							dTotalMemory = dMapped;
							dUsedMemory = dResident;
						}else{
							dTotalMemory = dVirtual;
							dUsedMemory = dResident;
							dMappedWithJournal = -5.0;
						}
							
						// Free memory stays 0.0 when used reaches total. Example: virtual 2048 and
						// resident 512 become 2.0 and 0.5, giving free 1.5, used 25% and free
						// share 75%.
						if(dTotalMemory > dUsedMemory){
							dFreeMem = dTotalMemory - dUsedMemory;
						}
						dUsedPercent = (dUsedMemory/dTotalMemory)*100;
						dOverflowPercent = (dFreeMem/dTotalMemory)*100;
						
						if(dOverflowPercent > 100){
							dOverflowPercent =100;
						}
					}
					
					double dHeapUsagesGigaBytes =-5.0;
					double dPageFaults = -5.0;
					// Heap usage is read from entry 0 only when extra_info has exactly two
					// entries.
					if(heapUsedList!=null && heapUsedList.size() > 0 && heapUsedList.size() == 2){
						dHeapUsagesGigaBytes = getDoubleValue(String.valueOf(heapUsedList.get(0)));
					}
					
					if(dHeapUsagesGigaBytes > 0){
						// Only positive values are scaled by the inherited BYTES_TO_GB.
						dHeapUsagesGigaBytes = dHeapUsagesGigaBytes/BYTES_TO_GB;
					}
					
					prevPageFaults = dPageFaults;
					prevValueHT.put("prevPageFaults",new Double(prevPageFaults));
					prevValueHT_WRAP.put(db_Name,prevValueHT);
					
					// Order of the eight values: total, free, used, used percent, mapped with
					// journal, heap, page faults, free percent.
					ArrayList measurelist =new ArrayList();
					measurelist.add(new Double(dTotalMemory));
					measurelist.add(new Double(dFreeMem));
					measurelist.add(new Double(dUsedMemory));
					measurelist.add(new Double(dUsedPercent));
					measurelist.add(new Double(dMappedWithJournal));
					measurelist.add(new Double(dHeapUsagesGigaBytes));
					measurelist.add(new Double(dPageFaults));
					measurelist.add(new Double(dOverflowPercent));

					printOut(methodName+" Descriptor :: "+server_Name+"/"+db_Name+"/"+dbName +" , measureList :: "+measurelist);
					// One row per server/db; the logged descriptor also shows the inherited
					// dbName, which is not part of the reported key.
					addNewMeasure(server_Name+"/"+db_Name,measurelist);
				}
			}
			isFirstTime=false;		
		}catch(Exception e){
			printOutStackTrace(methodName+" MongoCluMemTest Exception while getting memory measures. ",e);
		}
	}

	private double getDoubleValue(String strvalue){
		String methodName = methodNameTemplate("getDoubleValue");
		double dvalue=-5.0;
		try{
			dvalue = Double.parseDouble(strvalue);
		}catch(Exception e){
			printOutStackTrace(methodName+" MongoCluMemTest Exception while get double value. ",e);
		}
		return dvalue;
	}
	
	
}
