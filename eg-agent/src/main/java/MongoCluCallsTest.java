/*
 * Derives per-port call measures from session counters by taking the difference between each run
 * and the previous one. computeMeasures walks the serverStatus table by descriptor and port. On
 * the first complete run it parses the server version, it stops for versions below 4, and it reads
 * 17 counters from each port's session list. Each port's last list is kept in prevValueHT_WRAP
 * under descriptor/port, so a port's first sample yields all -5 and later samples yield
 * differences through getDiff. Values are parsed by getDoubleValue, which gives -5 for anything
 * that is not a number.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class MongoCluCallsTest extends MongoCluBase {
	/**
	 * Stays true until a run gets through every port; each early return leaves it true, so the
	 * version is parsed again on the next run.
	 */
	private boolean isFirstTime = true;
	private String engineType = "";
	/**
	 * Parsed from the text before the last dot of the version, e.g. 4.2.1 gives 4.2; it is checked
	 * against 4 before any counter is read.
	 */
	private double versionNumber = 1;
	/**
	 * Counts runs stopped by the version check, so the notice is logged on the first such run and
	 * then on every fourth.
	 */
	private int msgLogCounter = 0;
	
	/**
	 * Previous session list of the port being handled; index i must hold the same counter as index
	 * i of the current list.
	 */
	private ArrayList prevMetricsList   = new ArrayList();
	/**
	 * Maps each server/port key to a table holding that port's previous session list, so deltas are taken
	 * per port across runs.
	 */
	private Hashtable prevValueHT_WRAP  = new Hashtable();
	/**
	 * Working table for the port being handled; for each port it is taken from prevValueHT_WRAP or
	 * created fresh.
	 */
	private Hashtable prevValueHT       = new Hashtable();
	
	//--------------------------------------------------------------------------
	public static void main (String args[]) {
		new MongoCluCallsTest (args). computeMeasures (new Hashtable ()) ;
	}

	//-------------------------------------------------------------------------- 
	public MongoCluCallsTest (String args[]) {
		super (args);
		// 21 is four totals (all calls, reads, writes, writes percent) plus the 17 counter
		// differences, which is the length of both lists built below.
		setMeasureCount (21);		
		isNewDynamicInfoTest = true;
	}
	
	/*
	 Measures: total calls, reads, writes, writes percent, followed by the
	 differences of the 17 session counters since the previous run.
     */
    
    public void computeMeasures (Hashtable measureTable) {
    		String methodName = methodNameTemplate( "computeMeasures");
    		try {    			
    			collectMetrics(); 
    			Hashtable metricHash = getData (); 
    	        
    			printOut(methodName+"After call getData() method ::: " +
    					 "metricHash.size : "+ metricHash.size() + 
    					 " metricHash : " +metricHash);  			
    			
                Hashtable srvStatusWrap = (Hashtable) metricHash.get("serverStatus");
                if(srvStatusWrap == null || srvStatusWrap.size() == 0){
                	return;
                }
                
                Hashtable srvStatusHT = null;
                Hashtable tempHT = null;
                for (Iterator iterator = srvStatusWrap.keySet().iterator(); iterator.hasNext();) {
					String descName = (String) iterator.next();
					srvStatusHT = (Hashtable) srvStatusWrap.get(descName); 
					
					for (Iterator it = srvStatusHT.keySet().iterator(); it.hasNext();) {
						String portKey = (String) it.next();
						tempHT = (Hashtable) srvStatusHT.get(portKey); 
						
						// The key descName/portKey is the same one used to store the list at the
						// end of this block, so each port's history is kept apart.
						if(!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(descName+"/"+portKey)){
							prevValueHT =(Hashtable) prevValueHT_WRAP.get(descName+"/"+portKey);
							prevMetricsList =(ArrayList) prevValueHT.get("prevMetricsList");
						}else{
							// no previous values stored for this port yet
							prevValueHT = new Hashtable();
							prevMetricsList = new ArrayList();
						}
						
						if(isFirstTime){							
							// Both version and storageEngine are needed; a port missing either one
							// ends the whole run, not just that port.
							if(tempHT.containsKey("version") && tempHT.containsKey("storageEngine")){							
								String version = (String) tempHT.get("version");
								engineType = (String) tempHT.get("storageEngine");
								
								if(version!=null && version.length()>0){
									// A version without a dot makes lastIndexOf return -1, and
									// substring then throws outside the inner try; the outer catch
									// logs it and the run ends.
									String verNumStr = version.substring(0, version.lastIndexOf("."));
									try {							
										versionNumber = Double.parseDouble(verNumStr);
									} catch (Exception e) {
										isFirstTime = true;
										return;
									}								
								}								
								
							}else{
								isFirstTime = true;
								
								logToErrorFile( "INFO :", entity +" Not able to find StorageEngine ",
										"targetHost:"+targetHost+" reportingName :"+reportingName);
								return;
							}
						}
						
						
						if(versionNumber < 4){
							// Tracing msgLogCounter: it logs at 0 and is reset, then bumped to 1;
							// it skips logging at 1, 2 and 3; it logs again at 4. That gives one
							// notice per four blocked runs.
							if(msgLogCounter >3 || msgLogCounter==0){
								logToErrorFile( "INFO :", entity +
										" support from Mongo Database version 4.0 onwards ",
										"targetHost:"+targetHost+" reportingName :"+reportingName);								
								msgLogCounter = 0;
							}
							msgLogCounter++;
							// The return leaves later ports unprocessed and isFirstTime unchanged.
							return;
						}
												
						ArrayList sessionAns = (ArrayList) tempHT.get("session");
						
						// A port with no session list records nothing and keeps its older history.
						if(sessionAns !=null && sessionAns.size() >0){
							// Differences are computed only when a previous list exists for this
							// port.
							if(prevMetricsList !=null && prevMetricsList.size()>0) {
								
								double writesPerSec =-5;	    	
						    	double readsPerSec = -5;
						    	double cmdsPerSec = -5;
						    	double totalCallsPerSec = -5;
						    	double writesPercent = -5;
						    	double writesOnTot = -5;
						    	double readsOnTot = -5;
						    	double cmdsOnTot = -5;
						    	double insertsOnWrites = -5;
						    	double updatesOnWrites = -5;
						    	double deletesOnWrites = -5;
						    	double insertsOnTot = -5;
						    	double updatesOnTot = -5;
						    	double deletesOnTot = -5;
						    	double queriesOnReads = -5;
						    	double getmoresOnReads = -5;
				                double commandsOnCmds = -5;
				                double queriesOnTot = -5;
				                double getmoresOnTot = -5;
				                double commandsOnTot = -5;
				                double connections = -5;
				                
				                double c_insert = 0;
				            	double c_query = 0;
				            	double c_update = 0;
				            	double c_delete = 0;
				            	double c_getmore = 0;
				                double c_command = 0;
				                
				                double pre_insert = 0;
				            	double pre_query = 0;
				            	double pre_update = 0;
				            	double pre_delete = 0;
				            	double pre_getmore = 0;
				                double pre_command = 0;
				                
				                double diff_insert = 0;
				            	double diff_update = 0;
				            	double diff_delete = 0;
				            	double diff_query = 0;
				            	double diff_getmore = 0;
				                double diff_command = 0;
				               
				            	//current 
				            	c_insert = getDoubleValue(String.valueOf(sessionAns.get(0)));
				            	c_query = getDoubleValue(String.valueOf(sessionAns.get(1)));
				            	c_getmore = getDoubleValue(String.valueOf(sessionAns.get(2)));
				            	c_command = getDoubleValue(String.valueOf(sessionAns.get(3)));
				            	c_update = getDoubleValue(String.valueOf(sessionAns.get(4)));
				            	double query_time_sec = getDoubleValue(String.valueOf(sessionAns.get(5)));
				            	c_delete = getDoubleValue(String.valueOf(sessionAns.get(6)));
				            	double insert_time_sec = getDoubleValue(String.valueOf(sessionAns.get(7)));
				            	double query_time_micro = getDoubleValue(String.valueOf(sessionAns.get(8)));
				            	double update_time_sec = getDoubleValue(String.valueOf(sessionAns.get(9)));
				            	double insert_time_micro = getDoubleValue(String.valueOf(sessionAns.get(10)));
				            	double getmore_time_sec = getDoubleValue(String.valueOf(sessionAns.get(11)));
				            	double update_time_micro = getDoubleValue(String.valueOf(sessionAns.get(12)));
				            	double delete_time_sec = getDoubleValue(String.valueOf(sessionAns.get(13)));
				            	double getmore_time_micro = getDoubleValue(String.valueOf(sessionAns.get(14)));
				            	double command_time_sec = getDoubleValue(String.valueOf(sessionAns.get(15)));
				            	double delete_time_micro = getDoubleValue(String.valueOf(sessionAns.get(16)));
				                
				            	//previous
				            	pre_insert = getDoubleValue(String.valueOf(prevMetricsList.get(0)));
				            	pre_query = getDoubleValue(String.valueOf(prevMetricsList.get(1)));
				            	pre_getmore = getDoubleValue(String.valueOf(prevMetricsList.get(2)));
				            	pre_command = getDoubleValue(String.valueOf(prevMetricsList.get(3)));
				            	pre_update = getDoubleValue(String.valueOf(prevMetricsList.get(4)));
				            	double pre_query_time_sec = getDoubleValue(String.valueOf(prevMetricsList.get(5)));
				            	pre_delete = getDoubleValue(String.valueOf(prevMetricsList.get(6)));
				            	double pre_insert_time_sec = getDoubleValue(String.valueOf(prevMetricsList.get(7)));
				            	double pre_query_time_micro = getDoubleValue(String.valueOf(prevMetricsList.get(8)));
				            	double pre_update_time_sec = getDoubleValue(String.valueOf(prevMetricsList.get(9)));
				            	double pre_insert_time_micro = getDoubleValue(String.valueOf(prevMetricsList.get(10)));
				            	double pre_getmore_time_sec = getDoubleValue(String.valueOf(prevMetricsList.get(11)));
				            	double pre_update_time_micro = getDoubleValue(String.valueOf(prevMetricsList.get(12)));
				            	double pre_delete_time_sec = getDoubleValue(String.valueOf(prevMetricsList.get(13)));
				            	double pre_getmore_time_micro = getDoubleValue(String.valueOf(prevMetricsList.get(14)));
				            	double pre_command_time_sec = getDoubleValue(String.valueOf(prevMetricsList.get(15)));
				            	double pre_delete_time_micro = getDoubleValue(String.valueOf(prevMetricsList.get(16)));
				            	
				            	// getDiff gives -5 when the previous value is negative or the
				            	// counter went down, e.g. 150 after 100 gives 50, while 90 after
				            	// 100 gives -5.
				            	diff_insert = getDiff(c_insert, pre_insert);
				            	diff_query = getDiff(c_query, pre_query);
				            	diff_getmore = getDiff(c_getmore, pre_getmore);
				            	diff_command = getDiff(c_command, pre_command);
				            	diff_update = getDiff(c_update, pre_update);
				            	double diff_query_time_sec = getDiff(query_time_sec, pre_query_time_sec);
				            	diff_delete = getDiff(c_delete, pre_delete);
				            	double diff_insert_time_sec = getDiff(insert_time_sec, pre_insert_time_sec);
				            	double diff_query_time_micro = getDiff(query_time_micro, pre_query_time_micro);
				            	double diff_update_time_sec = getDiff(update_time_sec, pre_update_time_sec);
				            	double diff_insert_time_micro = getDiff(insert_time_micro, pre_insert_time_micro);
				            	double diff_getmore_time_sec = getDiff(getmore_time_sec, pre_getmore_time_sec);
				            	double diff_update_time_micro = getDiff(update_time_micro, pre_update_time_micro);
				            	double diff_delete_time_sec = getDiff(delete_time_sec, pre_delete_time_sec);
				            	double diff_getmore_time_micro = getDiff(getmore_time_micro, pre_getmore_time_micro);
				            	double diff_command_time_sec = getDiff(command_time_sec, pre_command_time_sec);
				            	double diff_delete_time_micro = getDiff(delete_time_micro, pre_delete_time_micro);
		           
				            	
				            	// writes adds the insert, update and delete differences to their
				            	// time-counter differences; each term enters the sum exactly as
				            	// getDiff returned it, -5 included.
				            	double writes = diff_insert + diff_update + diff_delete +
				            					 diff_insert_time_sec + diff_update_time_sec +
				            					 diff_delete_time_sec + diff_insert_time_micro +
				            					 diff_update_time_micro + diff_delete_time_micro;
				            	
				            	
								// reads adds the query and command differences to the query,
								// getmore and command time differences; the getmore count itself
								// is added only in allCalls.
								double reads = diff_query + diff_command + diff_query_time_sec +
											   diff_query_time_micro + diff_getmore_time_sec +
											   diff_getmore_time_micro + diff_command_time_sec;
								
								double allCalls = writes + reads + diff_getmore;
								
								
								// writesPercent stays -5 unless allCalls is positive; e.g. writes
								// of 30 out of allCalls of 120 gives 25.
								if(allCalls>0){
									writesPercent = (writes / allCalls)*100;
								}
								
				            	ArrayList metricARR = new ArrayList();
				            	
				            	// The order of these adds sets the measure order: the four totals,
				            	// then the counts, then the time counters per operation.
				            	metricARR.add(new Double(allCalls));
				            	metricARR.add(new Double(reads));
				            	metricARR.add(new Double(writes));
				            	metricARR.add(new Double(writesPercent));
				            	metricARR.add(new Double(diff_query));
				            	metricARR.add(new Double(diff_insert));
				            	metricARR.add(new Double(diff_getmore));
				            	metricARR.add(new Double(diff_update));
				            	metricARR.add(new Double(diff_command));
				            	metricARR.add(new Double(diff_delete));
				            	metricARR.add(new Double(diff_query_time_sec));
				            	metricARR.add(new Double(diff_query_time_micro));
				            	metricARR.add(new Double(diff_insert_time_sec));
				            	metricARR.add(new Double(diff_insert_time_micro));
				            	metricARR.add(new Double(diff_update_time_sec));
				            	metricARR.add(new Double(diff_update_time_micro));
				            	metricARR.add(new Double(diff_getmore_time_sec));
				            	metricARR.add(new Double(diff_getmore_time_micro));
				            	metricARR.add(new Double(diff_delete_time_sec));
				            	metricARR.add(new Double(diff_delete_time_micro));
				            	metricARR.add(new Double(diff_command_time_sec));
										                                                                             
								printOut(methodName+"DESCRIPTOR : "+descName+"/"+portKey+" , measureList :: "+metricARR);
								
								addNewMeasure (descName+"/"+portKey, metricARR);
								
							}else{
								// For a port's first sample, measureCount entries of -5 keep the
								// descriptor reported with the full measure count.
								ArrayList mList = new ArrayList();
								for (int i = 0; i < measureCount; i++) {
									mList.add (new Double (-5));
								}
								
								printOut(methodName+"DESCRIPTOR : "+descName+"/"+portKey+" , measureList :: "+mList);
								addNewMeasure (descName+"/"+portKey, mList);
							}
							
							// The current list becomes this port's history and is stored in the
							// wrapper for the next run.
							prevMetricsList = sessionAns;
							
							prevValueHT.put("prevMetricsList", prevMetricsList);
							prevValueHT_WRAP.put(descName+"/"+portKey, prevValueHT);
							
						}						
					}
										
				}          
                
                // Reached only when no port caused an early return.
                isFirstTime = false;
    			
    	    } catch (Exception ex) {
				printOutStackTrace ( methodName +" MongoCluConnTest Exception while getting Calls measures. " , ex); 
    	    }    
    }
    
    
    /**
     * Unboxes the value, giving 0 for null.
     */
    public double getDoubleVal(Double i){
    	double num = 0;
    	if(i !=null){
    		num = (double) i;
    	}    	
    	return num;
    }
    
    /**
     * Parses the given value; -5 when it is not a number.
     */
    private double getDoubleValue (String valueStr) {

		// -5 marks a value that did not parse; String.valueOf on a null entry yields "null", which
		// also ends up as -5.
		double valueDouble = -5;
		String methodName = methodNameTemplate( "getDoubleValue");
		try {
			valueDouble = Double.parseDouble( valueStr);
		
		} catch (Exception ex) {
			printOutStackTrace( methodName +" MongoCluConnTest Exception while get double value. " , ex); 
		}

		return valueDouble;
	}
	
	
	public double getDiff(double curV, double preV){
		// preV must be non-negative, so a -5 from parsing never produces a difference.
		double diffValue = -5;		
		if(preV >= 0 && curV >= preV){
			diffValue = curV - preV;
		}		
		return diffValue;
	}
}
