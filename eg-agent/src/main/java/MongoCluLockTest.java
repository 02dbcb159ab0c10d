/*
 * Reads the serverStatus snapshot gathered by collectMetrics and getData, walks it server by
 * server and db by db, and turns the cumulative lock counters under "locks" into per-interval
 * values. Each lock key of the form measure:mode:resource is folded into a fixed table from
 * getInfoList, keyed by readable mode name and resource, that holds acquire count, wait count and
 * wait seconds. That table is compared with the one saved on the previous call for the same
 * server/db, and getDiff yields four values per descriptor. The first call for a server/db only
 * reports a placeholder row and saves the table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Turns the per-lock-mode counters under "locks" in serverStatus into per-interval deltas,
 * reported per server/db and per "mode:resource" descriptor. State from the previous run is kept
 * per server/db in prevValueHT_WRAP.
 */
public class MongoCluLockTest extends MongoCluBase {
	/**
	 * Stays true until one full pass over all servers completes; a missing or unparsable version
	 * returns early and leaves it true, so the next call tries again.
	 */
	private boolean isFirstTime = true;
	/**
	 * Major.minor of the server version, e.g. "3.2.10" becomes 3.2; read only on the first pass
	 * and kept for later calls.
	 */
	private double versionNumber = 1.0;
	private String engineType = "";
	/**
	 * Starts true and is only ever cleared, once a 3.2 or later server reports an engine other
	 * than MMAPv1; while it is true, getInfoList also tracks the MMAPV1Journal resource.
	 */
	private boolean isMMAPEngineType = true;
	
	/**
	 * Working references swapped in for each server/db; the lasting state is the map of per-db
	 * maps in prevValueHT_WRAP, keyed by server/db.
	 */
	private Hashtable prevLockHash = new Hashtable();
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();

	public static void main(String args[]){
		// Runs a single cycle, so each server/db with lock data gets only the placeholder row.
		new MongoCluLockTest(args).computeMeasures(new Hashtable());
	}
	
	public MongoCluLockTest(String args[]){
		super(args);
		// Four values per descriptor: acquire delta, wait delta, wait-seconds delta and average
		// seconds per wait.
		setMeasureCount(4);
		isNewDynamicInfoTest = true;
	}
	public void computeMeasures(Hashtable measureTable){
		String methodName = methodNameTemplate("computeMeasures");

		Hashtable infoList = new Hashtable();
		
		try{
			collectMetrics();
			Hashtable metricHash = getData();
			printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
			// Layout is server name, then db name, then a map of that db's fields such as version,
			// storageEngine and locks.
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
					
					
					// Restores the previous snapshot for this db. When db_Name has no entry yet,
					// prevValueHT and prevLockHash start empty for this db.
					if(!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(server_Name+"/"+db_Name)){
						prevValueHT = (Hashtable)prevValueHT_WRAP.get(server_Name+"/"+db_Name);
						prevLockHash = (Hashtable)prevValueHT.get("prevLockHash");
					}else{
						prevValueHT = new Hashtable();
						prevLockHash = new Hashtable();
					}
					
					if(isFirstTime){
						if(!dbHash.containsKey("version")){
							isFirstTime =true;
							// Returns out of the whole call, not just this db, so nothing is
							// measured until a version appears.
							return;
						}
						String versioninfo =(String) dbHash.get("version");
						engineType =(String)dbHash.get("storageEngine");
						if(versioninfo!=null && versioninfo.length() > 0){
							// Cuts at the last dot; a version with no dot makes substring throw,
							// the outer catch logs it, and isFirstTime stays true. A null or empty
							// version leaves versionNumber at 1.0.
							String strFinalversion = versioninfo.substring(0, versioninfo.lastIndexOf("."));
							try{
								versionNumber = Double.parseDouble(strFinalversion);
							}catch(Exception e){
								isFirstTime =true;
								return;
							}
						}
					}
										
					if(versionNumber >= 3.2){
						if(engineType!=null && !engineType.equalsIgnoreCase("MMAPv1")){
							isMMAPEngineType = false;
						}
					}
					
					Hashtable lockHash = (Hashtable)dbHash.get("locks");
					
					if(lockHash!=null && lockHash.size() > 0){
						// A fresh template per db, so the lists saved in the previous snapshot are
						// not overwritten here.
						infoList = getInfoList();
						Enumeration<String> ht_keys_enum	=  lockHash.keys();
					
						while(ht_keys_enum.hasMoreElements()){
							String keyString 				= ht_keys_enum.nextElement();
							StringTokenizer keystokenizer	= new StringTokenizer(keyString,":");
							while(keystokenizer.hasMoreTokens()){
								String lock_measure = keystokenizer.nextToken();
								// Each key is read as measure:mode:resource, e.g.
								// "acquireWaitCount:W:Database" gives mode "EXCLUSIVE LOCK" and
								// relKey "EXCLUSIVE LOCK:Database".
								String raw_mode = keystokenizer.nextToken();
								String resource_name = keystokenizer.nextToken();
									
								String mode = getMode(raw_mode);
								// Mode letters other than R, W, r and w map to an empty string,
								// and the key is dropped.
								if(mode == null || mode.length()==0) continue;
								
								String relKey = mode + ":" + resource_name;
								//Setting Values
								String strvalue = (String)lockHash.get(keyString);
								// An unparsable value is stored as -5.0, which getDiff treats as
								// unknown on the next call.
								double dvalue=-5.0;
								try{
									dvalue =  Double.parseDouble(strvalue);
								}catch(Exception e){
									printOutStackTrace(methodName+" MongoCluLockTest Exception while get double value. ",e);
								}
									
								ArrayList list = null;
								// Resources outside the template, such as MMAPV1Journal once
								// isMMAPEngineType is false, are ignored.
								if(infoList!=null && infoList.size() > 0 && infoList.containsKey(relKey)){
									list =(ArrayList)infoList.get(relKey);
									if(lock_measure.equalsIgnoreCase("acquireCount")){
										list.set(0,new Double(dvalue));
									}else if(lock_measure.equalsIgnoreCase("acquireWaitCount")){
										list.set(1,new Double(dvalue));
									}else if(lock_measure.equalsIgnoreCase("timeAcquiringMicros")){
										if(dvalue > 0){
											// Microseconds to seconds, e.g. 2500000 becomes 2.5;
											// zero and negative values are kept as they are.
											dvalue = dvalue/1000000;
										}
										list.set(2,new Double(dvalue));
									}
									infoList.put(relKey,list);
								}
							}
						}//End of while(ht_keys_enum.hasMoreElements())
						
							printOut(methodName+" measureHash :" + infoList + " targetHost :"+ this.targetHost+ " reportingName :"+this.reportingName + " portNo :"+this.portNo);
						
							if(infoList!=null && infoList.size() > 0){
								Enumeration<String> lk=infoList.keys();
								ArrayList prevMeasureList = null;

								// With no saved snapshot for this server/db, one row of four -5.0
								// values is reported under server/db, and the snapshot below is
								// still saved.
								if(prevLockHash ==null || prevLockHash.size()<=0){
									ArrayList defaultMeasureList = new ArrayList();
									defaultMeasureList.add(new Double(-5.0));
									defaultMeasureList.add(new Double(-5.0));
									defaultMeasureList.add(new Double(-5.0));
									defaultMeasureList.add(new Double(-5.0));
									printOut(methodName+"DESCRIPTOR : "+server_Name+"/"+db_Name+" , defMeasList :: "+defaultMeasureList);
									addNewMeasure(server_Name+"/"+db_Name,defaultMeasureList);
								}else{
									while(lk.hasMoreElements()){
										String sub_Des=lk.nextElement();
										ArrayList measureList = (ArrayList)infoList.get(sub_Des);
										prevMeasureList= (ArrayList)prevLockHash.get(sub_Des);
										// A relKey missing from the previous snapshot gets no row
										// on this call.
										if(prevMeasureList==null||prevMeasureList.size()==0)
										continue;
										
										double acquireCount_Cur = (Double)measureList.get(0);
										double acquireWaitCount_Cur = (Double)measureList.get(1);
										double timeAcquiringSeconds_Cur = (Double)measureList.get(2);
										double acquireCount_Prev = (Double)prevMeasureList.get(0);
										double acquireWaitCount_Prev = (Double)prevMeasureList.get(1);
										double timeAcquiringSeconds_Prev = (Double)prevMeasureList.get(2);
										
										double dAcquoreCountDiff=0.0;
										double dWaitCountDiff=0.0;
										double dWaitSecondsDiff=0.0;
										double dAvgDurationPerWaitTimeSec=0.0;
										
										dAcquoreCountDiff = getDiff(acquireCount_Cur,acquireCount_Prev);
										dWaitCountDiff = getDiff(acquireWaitCount_Cur,acquireWaitCount_Prev);
										dWaitSecondsDiff = getDiff(timeAcquiringSeconds_Cur,timeAcquiringSeconds_Prev);
										// Example: waits 10 to 14 and wait seconds 1.0 to 3.0 give
										// 4 waits, 2.0 seconds and 0.5 seconds per wait; with no
										// added wait time the average stays 0.0.
										if(dWaitSecondsDiff > 0){
											dAvgDurationPerWaitTimeSec=dWaitSecondsDiff/dWaitCountDiff;
										}
										ArrayList lockMeasureList = new ArrayList();
										lockMeasureList.add(new Double(dAcquoreCountDiff));
										lockMeasureList.add(new Double(dWaitCountDiff));
										lockMeasureList.add(new Double(dWaitSecondsDiff));
										lockMeasureList.add(new Double(dAvgDurationPerWaitTimeSec));
										printOut(methodName+"DESCRIPTOR : "+server_Name+"/"+db_Name+"/"+sub_Des+" , lockMeasureList :: "+lockMeasureList);
										addNewMeasure(server_Name+"/"+db_Name+"/"+sub_Des,lockMeasureList);
									}
								}
								// Hashtable.clone is shallow, but infoList is rebuilt per db by
								// getInfoList, so the saved lists are not touched again.
								prevLockHash = (Hashtable)infoList.clone();
								
								prevValueHT.put("prevLockHash",prevLockHash);
								// Saved only when lock data was present, so a db without locks
								// keeps its older snapshot.
								prevValueHT_WRAP.put(server_Name+"/"+db_Name,prevValueHT);
							}//End of if(infoList!=null && infoList.size() > 0){
						}//if(lockHash!=null && lockHash.size() > 0){
					}// while(itr.hasNext()){
				}
			// Set only after every server and db was walked without an early return.
			isFirstTime=false;	
		}
		catch(Exception e){
			printOutStackTrace(methodName+ " MongoCluLockTest Exception while getting Lock measures. ",e);
		}
	}//end of computeMeasures(Hashtable measureParams)


	/**
	 * Case matters: R and W are shared and exclusive, r and w their intent forms; any other token
	 * returns an empty string.
	 */
	private String getMode(String token){
		String mode="";
		if(token.equals("R")){
			mode="SHARED LOCK";
		}else if(token.equals("W")){
	      	mode="EXCLUSIVE LOCK";
	    }else if(token.equals("r")){
	 		mode="INTENT SHARED LOCK";
	    }else if(token.equals("w")){
	  		mode="INTENT EXCLUSIVE LOCK";
	   	}
	   	return mode;
	}

	/**
	 * Builds every mode:resource pair with three zero counters: 4 modes times 5 resources, or 6
	 * with MMAPV1Journal, so 20 or 24 keys. This also decides which lock keys computeMeasures
	 * keeps.
	 */
	private Hashtable getInfoList(){
		Hashtable list = new Hashtable();
		ArrayList modelist = new ArrayList();
		ArrayList reslist = new ArrayList();
		
		String[] mode_list ={"SHARED LOCK","EXCLUSIVE LOCK","INTENT SHARED LOCK","INTENT EXCLUSIVE LOCK"};
		String[] resound_list = {"Global","Database","Collection","Metadata","oplog"};
		
		String[] mmapres_list = {"MMAPV1Journal"}; 
		
		for(int ii=0;ii < mode_list.length;ii++){
			modelist.add(mode_list[ii]);
		}
		for(int jj=0;jj < resound_list.length;jj++){
			reslist.add(resound_list[jj]);
		}
		
		if(isMMAPEngineType){
			for(int kj=0;kj < mmapres_list.length;kj++){
				reslist.add(mmapres_list[kj]);
			}
		}
		
		for(int k=0;k < modelist.size();k++){
			String mode_name = (String)modelist.get(k);
			
			for(int ij=0;ij < reslist.size();ij++){	
				String resound_name = (String)reslist.get(ij);
				
				ArrayList reslist_values = new ArrayList();
				reslist_values.add(new Double(0));
				reslist_values.add(new Double(0));
				reslist_values.add(new Double(0.0));
				
				list.put(mode_name+":"+resound_name,reslist_values);
			}
		}	
		return list;
	}
	/**
	 * Returns -5.0 and logs the exception when the string does not parse.
	 */
	private double getDoubleValue(String strvalue){
		String methodName = methodNameTemplate("getDoubleValue");
		double dvalue=-5.0;
		try{
			dvalue = Double.parseDouble(strvalue);
		}catch(Exception e){
			printOutStackTrace(methodName+" MongoCluLockTest Exception while get double value. ",e);
		}
		return dvalue;
	}
	
	/**
	 * Returns curval minus prevval, or -5.0 when the previous value is negative or the counter
	 * went down; e.g. 120 after 100 gives 20, and 50 after 100 gives -5.0.
	 */
	private double getDiff(double curval,double prevval){
		String methodName = methodNameTemplate("getDiff");
		
		double dValue = -5.0;
		if(prevval >= 0 && curval >= prevval){
			dValue = curval - prevval;
		}
		return dValue;
	}
}
