/*
 * Counts the work processes of one SAP instance by type and returns the counts as strings.
 * collectMeasures runs TH_WPINFO through the inherited destination for the instance name from
 * getInstanceName. It maps each WPLIST row's WP_TYP code through WPTypExpansionTbl and tallies six
 * types. Any failure before the table is read returns an empty list instead of counts.
 */
import com.eg.EgTesterInfo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapWPCnfJco3Test_cf extends AsAbapJco3Base
{
	private static String sync0 = new String("x");		
	String strInstName = "";
	
 /**
  * Static code-to-name map shared by all instances. NOWP maps to Dispatcher, but the counting loop
  * has no bucket for it, so dispatcher rows are counted nowhere.
  */
 public static final Hashtable WPTypExpansionTbl = new Hashtable();
 static
 {
  WPTypExpansionTbl.put("BGD", "Background");  
  WPTypExpansionTbl.put("DIA", "Dialog"); 
  WPTypExpansionTbl.put("ENQ","Enqueue");
  WPTypExpansionTbl.put("NOWP","Dispatcher");
  WPTypExpansionTbl.put("SPO","Spool");
  WPTypExpansionTbl.put("UP2","Update 2");
  WPTypExpansionTbl.put("UPD","Update");
 }
 
 public AsAbapWPCnfJco3Test_cf(String args[])
 {
  super(args); 
  strInstName = getInstanceName();
  // Double-checked load of the separator, guarded by sync0, so it is fetched only once.
  if(fieldSep.length() == 0)
   {
    synchronized(sync0)
    {
   if(fieldSep.length() == 0)
    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
    }
   }
 }
 
 /**
  * Returns seven strings on success: the total, then the Background, Dialog, Enqueue, Spool,
  * Update 2 and Update counts. Returns an empty list on failure.
  */
 public ArrayList collectMeasures()
 { 
  // Reads the instance name again on every call, not just in the constructor.
  strInstName = getInstanceName();
  JCoDestination destination = null;
  try
  {
   destination = JCoDestinationManager.getDestination(destName);  
  }
  catch(Exception e)
  {
   printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
   logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
   return new ArrayList();
  }
  printOut("DEBUG : Got destination " + destName);
  
  JCoFunction function = null;
  
  try
     {
   
   function = destination.getRepository().getFunction("TH_WPINFO");
   
     }
     catch(Exception e)
     {
      printOut("ERROR : Exception while getting TH_WPINFO function for destination name " + destName + " : " + e.toString());
      return new ArrayList();
     }
  
    if(function == null)
     return new ArrayList();
  
   long tStartTime = System.currentTimeMillis();
   try
   {
     setSessID();
   JCoParameterList imp = function.getImportParameterList();
   printOut("Getting work process measures for instance " + strInstName);
   
   // SRVNAME limits the result to this instance's work processes.
   imp.setValue("SRVNAME",strInstName);
   imp.setValue("WITH_CPU","01"); 
   executeFunction(function,false); 
   }
   catch(Exception e)
   {
    printOut("Error : Exception while executing TH_WPINFO : " + e.toString());
    logToErrorFile("ERROR", entity, "Error : Exception while executing TH_WPINFO : " + e.toString());
    e.printStackTrace();
    endSession();
    return new ArrayList();
   }
   endSession();
   printOut("DEBUG : TH_WPINFO successfully executed in " + (System.currentTimeMillis() - tStartTime) + " ms.");

   JCoTable table = null;
   
   String wpType;
   
   table = function.getTableParameterList().getTable("WPLIST");
   
   int nRows = table.getNumRows();
   int bgd,dia,upd,up2,spo,enq;
   bgd=dia=upd=up2=spo=enq=0;
   
   printOut("DEBUG   :  number of work processes is " + nRows);
   ArrayList retVal = new ArrayList();
   
   for(int i = 0; i < nRows; i++)
    {
     table.setRow(i);
     wpType = table.getString("WP_TYP");
     // Rows whose type is blank or not in the map are logged and left out of every count.
     if(wpType == null || wpType.trim().length() == 0)
     {
     printOut("Error : work process type is null or empty!");
     logToErrorFile("Error", entity, "work process type is null or empty!");
     }
     else
     {
      String expandedWpType = (String)WPTypExpansionTbl.get(wpType);
   
     if(expandedWpType == null || expandedWpType.trim().length() == 0)
     {
      printOut("Error : work process type not mapped, type name is :"+wpType);
      logToErrorFile("Error", entity, "work process type not mapped, type name is :"+wpType);
     }
     else
     {
      if(expandedWpType.equals("Background"))
       bgd++;
      else if(expandedWpType.equals("Dialog"))
       dia++;
      else if(expandedWpType.equals("Enqueue"))
       enq++;
      else if(expandedWpType.equals("Spool"))
           spo++;
      else if(expandedWpType.equals("Update 2"))
       up2++;
      else if(expandedWpType.equals("Update"))
       upd++;      
     }
     }
    }
     // The total is the sum of the six buckets. For example, 2 background, 5 dialog and 1 update
     // give "8","2","5","0","0","0","1".
     retVal.add(Integer.toString(bgd +  dia + enq + spo + up2 + upd));
     retVal.add(Integer.toString(bgd));
     retVal.add(Integer.toString(dia));
     retVal.add(Integer.toString(enq));
     retVal.add(Integer.toString(spo));
     retVal.add(Integer.toString(up2));
     retVal.add(Integer.toString(upd));
     
     return retVal;
 }  
}
