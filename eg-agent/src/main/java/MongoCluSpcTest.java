/*
 * Reads the serverStatus snapshot from collectMetrics and getData and reports space values for
 * each database listed under "DbSpace" of each server/db. Each database's list of raw byte counts
 * is read by engine-specific indexes, converted to gigabytes, and combined into used, unused,
 * usage, fragmentation and storage-saving figures. The index-plus-total size of each database is
 * kept between calls in prevDbSizeHash, under server/db/dbname, to report growth since the
 * previous call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class MongoCluSpcTest extends MongoCluBase{
	private int measureValue;
	/**
	 * 2^30, so 1073741824 bytes make one gigabyte.
	 */
	private double bytesToGb = 1024*1024*1024;
	
	private boolean isFirstTime = true;
	private String engineType = "";
	/**
	 * Set only on the first pass, when a 3.0 or later server reports MMAPv1.
	 */
	private boolean isMMAPEngineType = false;
	private double versionNumber = 1.0;
	/**
	 * Previous index-plus-total size in gigabytes per server/db/dbname.
	 */
	private Hashtable prevDbSizeHash = new Hashtable();
	
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();
	

	public static void main(String args[]){
		new MongoCluSpcTest(args).computeMeasures(new Hashtable());
	}
	
	
	public MongoCluSpcTest(String args[]){
		super(args);
		// Seventeen values; the last three are sent only while measureCount is above 14.
		setMeasureCount(17);
		isNewDynamicInfoTest = true;
	}
	public void computeMeasures(Hashtable measureTable){
		String methodName = methodNameTemplate("computeMeasures");
		try{
			collectMetrics();
			Hashtable metricHash = getData();
			printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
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
					
					// When db_Name has no entry, the maps used for the previous db stay in use, so
					// sizes from several dbs can sit in one map; the full server/db/dbname key
					// keeps them apart.
					if(!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(db_Name)){
						prevValueHT = (Hashtable)prevValueHT_WRAP.get(db_Name);
						prevDbSizeHash = (Hashtable)prevValueHT.get("prevDbSizeHash");
					}
					
					if(isFirstTime){
						if(!dbHash.containsKey("version")){
							isFirstTime =true;
							// Returns out of the whole call; nothing is reported until a version
							// appears, and the next call tries again.
							return;
						}
						String versioninfo =(String) dbHash.get("version");
						engineType =(String)dbHash.get("storageEngine");
						if(versioninfo!=null && versioninfo.length() > 0){
							// Keeps major.minor, e.g. "3.0.4" becomes 3.0; a version with no dot
							// makes substring throw into the outer catch.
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
					
					Hashtable dbSpaceHash = (Hashtable)dbHash.get("DbSpace");
					System.out.println(entity+" dbSpaceHash :"+dbSpaceHash);
					
					if(dbSpaceHash!=null && dbSpaceHash.size() > 0){
						Enumeration<String> keys = dbSpaceHash.keys();
  						while(keys.hasMoreElements()){
  							String dbname = keys.nextElement();
  							ArrayList valueList = (ArrayList)dbSpaceHash.get(dbname);
  							
  							double dddatavalue =0.0;
							double dddataindexvalue =0.0;
							double dddataextentvalue =0.0;
							double dddatafreevalue =0.0;
							double dddatatotalsizevalue =0.0;
							double dddatatotalsizeusedvalue =0.0;
							double dddatatotalsizemappedvalue =-5.0;
							double ddfreeindexspace =0.0;
							double dreuserIndexspace =0.0;
							double ddeltadatavalue =0.0;
							double ddfragmentation =-5.0;

							double dfilesizebytes =0.0;
							double dstorageSiteBytes =0.0;
							
							double dddatacountvalue =0.0;
							double dddatatotalsizemapped2value =-5.0;
							double dnoofobjectvalue =0.0;
							
							// MMAPv1 reads entries 0 to 8; other engines skip 6 and 7, which stay
							// -5.0, and also read 9 and 10, so their list needs at least 11
							// entries.
							if(isMMAPEngineType){
								dddatavalue = (Double)valueList.get(0);
								dddataindexvalue = (Double)valueList.get(1);
								dddataextentvalue = (Double)valueList.get(2);
								dddatafreevalue = (Double)valueList.get(3);
								dddatacountvalue = (Double)valueList.get(4);
								dddatatotalsizevalue =(Double)valueList.get(5);
								dddatatotalsizemappedvalue =(Double)valueList.get(6);
								dddatatotalsizemapped2value =(Double)valueList.get(7);
								dnoofobjectvalue =(Double)valueList.get(8);
							}else{
								dddatavalue = (Double)valueList.get(0);
								dddataindexvalue = (Double)valueList.get(1);
								dddataextentvalue = (Double)valueList.get(2);
								dddatafreevalue = (Double)valueList.get(3);
								dddatacountvalue = (Double)valueList.get(4);
								dddatatotalsizevalue =(Double)valueList.get(5);
								dnoofobjectvalue =(Double)valueList.get(8);
								dfilesizebytes =(Double)valueList.get(9);
								dstorageSiteBytes =(Double)valueList.get(10);
							}
							
							// Converted even when zero; 0 bytes give 0.0.
							double dfileSizeGigaBytes = dfilesizebytes/bytesToGb;
  							// dStorageSavingRate is the percentage below. For example, storage 10
  							// GB and file 4 GB give a 60% saving.
  							double dstorageSiteGigaBytes = dstorageSiteBytes/bytesToGb;

							// Stays -5.0 when storage size is zero.
							double dStorageSavingRate = -5.0;
							if(dstorageSiteGigaBytes > 0){
								dStorageSavingRate = ((dstorageSiteGigaBytes-dfileSizeGigaBytes)/dstorageSiteGigaBytes)*100;
							}
							
							// Sizes are converted only when positive, so -5.0 markers stay
							// unchanged.
							if(dddatavalue > 0){
								dddatavalue = dddatavalue/bytesToGb;
							}

							if(dddataindexvalue > 0){
								dddataindexvalue = dddataindexvalue/bytesToGb;
							}
	
 							if(dddataextentvalue > 0){
								dddataextentvalue = dddataextentvalue/bytesToGb;
							}
							
							if(dddatatotalsizevalue > 0){
								dddatatotalsizevalue = (dddatatotalsizevalue)/bytesToGb;
							}
							
							if(dddatatotalsizemappedvalue > 0){
								dddatatotalsizemappedvalue = (dddatatotalsizemappedvalue)/bytesToGb;
							}
														
							if(dddatatotalsizemapped2value > 0){
								dddatatotalsizemapped2value = (dddatatotalsizemapped2value)/bytesToGb;
							}

							double dmemoryusage1 = -5.0;
							double dUnuseandres = -5.0;
							if(isMMAPEngineType){
								// Example: mapped 4, index 1 and total 2 give used 3, unused 1 and
								// usage 75%.
								dddatatotalsizeusedvalue = dddataindexvalue +dddatatotalsizevalue ;
								if(dddatatotalsizemappedvalue > 0 && dddataextentvalue >= 0){
									dUnuseandres = dddatatotalsizemappedvalue-dddatatotalsizeusedvalue;
								}
								
								if(dddatatotalsizemappedvalue > 0){
									dmemoryusage1 = (dddatatotalsizeusedvalue/dddatatotalsizemappedvalue)*100;
								}
							}else{
								// Mapped size is reported as -5.0 here, so usage below stays -5.0.
								dddatatotalsizemappedvalue = -5.0;
								// Skipped when extent is zero, leaving used at 0.0 and both unused
								// and fragmentation at -5.0.
								if(dddataextentvalue > 0 && dddataindexvalue >= 0){
									dddatatotalsizeusedvalue = dddataindexvalue +dddatatotalsizevalue ;
									// Example: extent 2 and index 1 give unused 1; extent 1 and
									// index 4 give used and unused of -5.0 and fragmentation (1 -
									// 1/4) * 100 = 75%.
									if(dddataextentvalue > dddataindexvalue){
										dUnuseandres = (dddataextentvalue-dddataindexvalue);
									}else{
										dddatatotalsizeusedvalue = -5.0;
										dUnuseandres = -5.0;
										double dResidentSize = (dddataindexvalue-dddataextentvalue);
										ddfragmentation = (1 - (dddataextentvalue/dddataindexvalue))*100;
										
									}
								}	
								if(dddatatotalsizemappedvalue > 0){
									dmemoryusage1 = (dddatatotalsizeusedvalue/dddatatotalsizemappedvalue)*100;
								}
							}
							
							// Growth since the last call: with no earlier entry it stays 0.0, and
							// a shrink is reported as 0. Example: 3.5 after 3.0 gives 0.5.
							if(prevDbSizeHash!=null && prevDbSizeHash.size() > 0 && prevDbSizeHash.containsKey(server_Name+"/"+db_Name+"/"+dbname)){
								double dPrevVal = (Double)prevDbSizeHash.get(server_Name+"/"+db_Name+"/"+dbname);
								if((dddataindexvalue+dddatatotalsizevalue) >= dPrevVal ){
									ddeltadatavalue = ((dddataindexvalue+dddatatotalsizevalue)-dPrevVal);
								}else{
									ddeltadatavalue = 0;
								}
							}
									
							// Saved after the growth is computed, so the next call compares
							// against this value.
							prevDbSizeHash.put(server_Name+"/"+db_Name+"/"+dbname,new Double(dddataindexvalue+dddatatotalsizevalue));
							
							prevValueHT.put("prevDbSizeHash",prevDbSizeHash);
							prevValueHT_WRAP.put(db_Name,prevValueHT);
							
							ArrayList finalValueList = new ArrayList();
							
							finalValueList.add(new Double(dnoofobjectvalue));
							finalValueList.add(new Double(dddatatotalsizemappedvalue));
							finalValueList.add(new Double(dddataextentvalue));
							finalValueList.add(new Double(dddatatotalsizevalue));
							finalValueList.add(new Double(dddatatotalsizeusedvalue));
							finalValueList.add(new Double(dUnuseandres));
							finalValueList.add(new Double(dmemoryusage1));
							finalValueList.add(new Double(dddatavalue));
							finalValueList.add(new Double(dddatatotalsizemapped2value));
							finalValueList.add(new Double(dddatafreevalue));
							finalValueList.add(new Double(dddatacountvalue));
							finalValueList.add(new Double(dddataindexvalue));
							finalValueList.add(new Double(ddeltadatavalue));
							finalValueList.add(new Double(ddfragmentation));
							
							// With the constructor's count of 17, file size, storage size and
							// saving rate are appended after the first fourteen values.
							if(measureCount > 14) {
								finalValueList.add(new Double(dfileSizeGigaBytes));
								finalValueList.add(new Double(dstorageSiteGigaBytes));
								finalValueList.add(new Double(dStorageSavingRate));
							}
							
							printOut(methodName + " Descriptor :: " + server_Name + "/" + db_Name + "/" + dbname + " , measureList :: " + finalValueList);
							// One row per database under server/db/dbname.
							addNewMeasure(server_Name + "/" + db_Name + "/" + dbname, finalValueList);
						} // while(keys.hasMoreElements())
					} // if(dbSpaceHash!=null && dbSpaceHash.size() > 0)
				}
			}
			// while(itrs.hasNext()){
			isFirstTime=false;
		}catch(Exception e){
			// Any exception, such as a short value list or an entry that is not a Double, ends the
			// whole pass here, and isFirstTime keeps its value.
			printOutStackTrace(methodName+" MongoCluSpcTest Exception while getting DB space measures.",e);
		}
	}
	
}
