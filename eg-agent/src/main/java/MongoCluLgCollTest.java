/*
 * Reports, for each descriptor, port and database, how many collection rows reach the size
 * threshold d_collSize and the size of the first such row in sort order. It also builds up to ten
 * detail rows per database in ddHash. computeMeasures walks the serverStatus table, picks the row
 * layout from the version and storage engine on the first complete run, sorts each database's rows
 * with EgSorter and converts byte sizes to GB. Detail rows are joined with fieldSep, a separator
 * that the constructor loads once for the whole class; freeTest empties ddHash.
 */
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class MongoCluLgCollTest extends MongoCluBase {
    
	/**
	 * Detail rows keyed descName/portKey/dbName; computeMeasures starts it empty on each run.
	 */
	Hashtable ddHash 			= new Hashtable ();
	/**
	 * Shared by all instances; an empty value means not yet loaded, and sync0 guards the load.
	 */
	private static String fieldSep		= new String ( "");
	private static String sync0 		= new String( "x");
	private boolean isFirstTime = true;
	private double versionNumber = 1;
	private String engineType = "";
	/**
	 * Starts true and is only ever set to false; true means rows carry a storage size column (8
	 * columns), false means 7.
	 */
	private boolean isMMAPEngineType = true;
	
	//--------------------------------------------------------------------------
	public static void main (String args[]) {
		new MongoCluLgCollTest (args). computeMeasures (new Hashtable ()) ;	
	}

	public MongoCluLgCollTest (String args[]) {
		super (args);
		methodNameTemplate( "MongoCluLgCollTest");
		setMeasureCount (2);		
		isNewDynamicInfoTest = true;
		// The unlocked check skips the lock once the separator is set; the second check inside the
		// lock stops two constructors from both loading it.
		if( fieldSep.length() == 0)
			synchronized( sync0) {
				if( fieldSep.length() == 0) { // double-checking
					fieldSep = new EgTesterInfo( "agent").getDDSeparator1();
				}
			}
	}
    //--------------------------------------------------------------------------
	/*
		Measures per descriptor/port/dbName:
		  1. number of entries whose size reaches d_collSize
		  2. size of the first such entry in sort order, in GB
		*/  
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    public void computeMeasures (Hashtable measureTable) {
            	
    	String methodName = methodNameTemplate( "computeMeasures");
    	
    		try {
								    			
    			ddHash = new Hashtable ();    			

    			collectMetrics(); 

    			Hashtable metricHash = getData (); 
    			printOut(methodName+"After call getData() method ::: " +
    					 "metricHash.size : "+ metricHash.size() + 
    					 " metricHash : " +metricHash); 	         	        	        	    	        	
    			
    	        //get serverStatus
                Hashtable srvStatusWrap = (Hashtable) metricHash.get("serverStatus");
                
                printOut(methodName+" srvStatusWrap :"+srvStatusWrap +
                		" reportingName :" +reportingName + 
                		" targetHost :"+targetHost + " portNo :"+portNo);
                
                if(srvStatusWrap ==null || srvStatusWrap.size() == 0){
                	return;
                }                             
                
                Hashtable srvStatusHT =null;
                Hashtable tmpHT =null;
                for (Iterator iterator = srvStatusWrap.keySet().iterator(); iterator.hasNext();) {
					String descName = (String) iterator.next();
					srvStatusHT = (Hashtable) srvStatusWrap.get(descName); 
					
					for (Iterator it = srvStatusHT.keySet().iterator(); it.hasNext();) {
						String portKey = (String) it.next();
						tmpHT = (Hashtable) srvStatusHT.get(portKey); 
						if(isFirstTime){							
							// Only version is required here; a missing storageEngine leaves
							// engineType null, which keeps the 8-column layout.
							if(tmpHT.containsKey("version")){							
								String version = (String) tmpHT.get("version");
								engineType = (String) tmpHT.get("storageEngine");
								
								if(version!=null && version.length()>0){
									// E.g. 3.6.8 gives 3.6; with a storage engine other than
									// MMAPv1, that selects the 7-column layout.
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
								// Ends the run without logging and leaves isFirstTime true for the
								// next run.
								return;
							}
							
							//For MongoDB version >= 3.0 
							if(versionNumber >= 3 && engineType!=null && 
									!engineType.equalsIgnoreCase("MMAPv1")){
								isMMAPEngineType = false;
							}
						}
						
						
						// get Collections Hashtable of given portKey
						Hashtable collectionHash = (Hashtable) tmpHT.get("Collections");
				    	
				    	printOut(methodName+" collectionHash :"+collectionHash +
						" reportingName :" +reportingName + 
						" targetHost :"+targetHost + " portNo :"+portNo);
                       
                        // A port without collection data adds no measure for any database.
                        if(collectionHash==null || collectionHash.size() <= 0){
                            continue;
				        }    
                       
                        for(Enumeration e1=collectionHash.keys();e1.hasMoreElements();){
			                 String dbName = (String)e1.nextElement();
			                 ArrayList collObjList  = (ArrayList) collectionHash.get(dbName);
			                 // This local hides the field and marks the first row within this
			                 // database that passes the threshold.
			                 int isFirstTime = 1;
			                 double ddMaxValue = 0;
		                     double dd_Count = 0;
		                     ArrayList sortList = null;
		                     
		                     if(collObjList != null && collObjList.size() >0){ 
		                     				                  
				              EgSorter egSort_obj = null;
				              // The number given to EgSorter follows the layout flag, matching the
				              // columns read at indexes 6 and 7 below.
				              if(isMMAPEngineType){				            	  
				            	  egSort_obj = new EgSorter( collObjList, 8);
				              }else{
				            	  egSort_obj = new EgSorter( collObjList, 7);
				              } 				               
				              // sort descending on column 3
				              sortList = (ArrayList) egSort_obj.sort( 3, "Long", "desc") ;
				              
				              if(sortList != null && sortList.size() > 0){		            	  
		                    	  ArrayList tempList = new ArrayList ();		
		                    	  
		                    	  String dbObjName="";
		                    	  String indName="";
		                    	  String indexSize="";
		                    	  String avgObjSize="";
		                    	  String ddCountStr="";
		                    	  String storageSize="";
		                    	  String dataSize="";
		                    	  
		                    	  
		                          for(int i1=0;i1<sortList.size();i1++){
		                        	 ArrayList tempSortList = (ArrayList) sortList.get(i1);
		                        	 
		                        	 dbObjName = tempSortList.get(0).toString();
		                        	 indName = tempSortList.get(1).toString();		                        	 
		                        	 		
		                        	 // Row columns: 0 name, 1 index name, 2 size in bytes, 3
		                        	 // count, 4 average size, 5 storage size text, then storage
		                        	 // size and data size (8-column layout) or data size only.
		                        	 double indexSizeDD = getDoubleValue(tempSortList.get(2).toString());
		                        	 double ddObjCount = getDoubleValue(tempSortList.get(3).toString());							 
		                        	 double avgObjSizeDD = getDoubleValue(tempSortList.get(4).toString());
		                        	 String storageSizeStr = tempSortList.get(5).toString();
                                     
		                        	 double storageSizeDD = 0;
		                        	 double dataSizeDD = 0;
		                        	 
									// Only positive sizes are converted, so a -5 from a failed
									// parse stays -5 when compared with the threshold.
									if(indexSizeDD > 0){
										indexSizeDD = indexSizeDD/BYTES_TO_GB;
									}
									
									// A row below the threshold is not counted, not taken as the
									// maximum and not listed.
									if(indexSizeDD<d_collSize){
										continue;   // below the size threshold: not reported
									}									
									
									//-----------------------------------------------------------------
									if(isFirstTime==1){
										isFirstTime = 0;
										
										ddMaxValue = indexSizeDD;									
									}
									dd_Count++;
									//-----------------------------------------------------------------							                      
									
								 if(i1 < 10){									
									 if(isMMAPEngineType){
										 storageSizeDD = getDoubleValue(tempSortList.get(6).toString());	
										 dataSizeDD = getDoubleValue(tempSortList.get(7).toString());
									 }else{
										 dataSizeDD = getDoubleValue(tempSortList.get(6).toString());
									 }
									if(avgObjSizeDD>0){
										avgObjSizeDD = avgObjSizeDD/BYTES_TO_GB;
									}
									if(storageSizeDD>0){
										storageSizeDD = storageSizeDD/BYTES_TO_GB;
									}
									if(dataSizeDD>0){
										dataSizeDD = dataSizeDD/BYTES_TO_GB;
									}									
									
									// Blank or null text columns become -, so every detail row
									// keeps all eight fields.
									if(indName!=null){									
										if(indName.trim().length()==0){
											indName = "-";
										}													
									}else{
										indName = "-";
									}
									if(storageSizeStr!=null){									
										if(storageSizeStr.trim().length()==0){
											storageSizeStr = "-";
										}													
									}else{
										storageSizeStr = "-";
									}
								
									indexSize=removeExpAndRoundDD(indexSizeDD);
									avgObjSize = removeExpAndRoundDD(avgObjSizeDD);
									ddCountStr = removeExpAndRoundDD(ddObjCount);
									dataSize = removeExpAndRoundDD(dataSizeDD);
									if(isMMAPEngineType){
										storageSize = removeExpAndRoundDD(storageSizeDD);
									}else{
										// The 7-column layout has no numeric storage size, so -
										// fills that field.
										storageSize = "-";
									}
		
									tempList.add (dbObjName+
										   fieldSep+indName+
										   fieldSep+indexSize+
										   fieldSep+ddCountStr+
										   fieldSep+avgObjSize+
									       fieldSep+storageSizeStr+
									       fieldSep+storageSize+
									       fieldSep+dataSize);
								 		}
		                        printOut(methodName+ 	" ddHash :"+ddHash+" dbName :"+dbName+ 
		                        		" reportingName :" +reportingName + 
		                        		" targetHost :"+targetHost + " portNo :"+portNo);
		                        // The same list is stored again after each listed row. A database
		                        // with no row past the threshold gets no ddHash entry but still
		                        // gets measures.
		                        ddHash.put (descName+"/"+portKey+ "/"+dbName, tempList);
		                          }	                      
				              }	                      			                
			                }
		                
			                // Measures are added for every database, giving 0 and 0 when no row
			                // qualifies.
			                ArrayList measureList = new ArrayList ();
			                measureList.add (new Double (dd_Count));
			                measureList.add (new Double (ddMaxValue));			               
			               			                			                		               
			                printOut(methodName+" Descriptor :: "+descName+"/"+portKey+ "/"+dbName+ "/"+
			                		 " , measureList :: "+measureList+
									 " reportingName :" +reportingName + 
									 " targetHost :"+targetHost + " portNo :"+portNo);
			                addNewMeasure (descName+"/"+portKey+ "/"+dbName, measureList);
			             
			            }
                       
                }	
                
                }
                // Reached only when no port forced an early return.
                isFirstTime = false;
    			
    	    } catch (Exception ex) {
				printOutStackTrace ( methodName+" MongoCluLgCollTest Exception while parsing targetDB's collections " +
						"statistics measures. " , ex); 
    	    }    
    }
   
    
    private double getDoubleValue (String valueStr) {

		double valueDouble = -5;
		String methodName = methodNameTemplate( "getDoubleValue");
		try {
			valueDouble = Double.parseDouble( valueStr);
		
		} catch (Exception ex) {
			printOutStackTrace( methodName+" MongoCluLgCollTest Exception while get double value. " , ex ); 
		}

		return valueDouble;
	}
       
    //------------------------------------------------------------------------- 
    public void freeTest () {
    	// Drops the detail rows built by the last run.
    	ddHash 			  = new Hashtable ();  
    }


  //-----------------------------------------------------------------------------
	private static String removeExpAndRoundDD ( double value ) {
		String roundStr = "0.0";
		try {
			// BigDecimal throws for NaN or infinity, which leaves the default 0.0.
			double ddDouble = new BigDecimal(value).doubleValue();
			// The pattern #.#### prints without an exponent and with at most four decimals, e.g.
			// 1.23456 gives 1.2346 and 0.00001 gives 0.
			roundStr = new String (new DecimalFormat("#.####").format(ddDouble));
		}catch( Exception e){		
		}
		return  roundStr;	
	}
	//----------------------------------------------------------------------------------------------------
}
