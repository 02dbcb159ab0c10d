/*
 * Turns per-record DNS counter lists for one reporting name into measure rows, one row per record.
 * computeMeasures calls collectMetrics, then looks up reportingName in dnsRecordsHash to get a
 * table that maps each record name to a list of at least ten Long values. For each record, eight
 * values are reported as differences from the last run and two are reported as they are, through
 * addNewMeasure. Values kept for the next run live in prevValueHash, keyed by record name, and the
 * whole table is replaced only after every record has been processed.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsDnsRecordsTest extends CtxNsTestBase
{
 /**
  * Maps a record name to an ArrayList of exactly eight Doubles, cur1 to cur8 in order; -5 in a
  * slot means that value was unavailable.
  */
 private Hashtable prevValueHash=new Hashtable(); // Values from the previous run, per record

 public CtxNsDnsRecordsTest(String[] argv)
 {
  super(argv);
  setMeasureCount(measureCount);
  isNewDynamicInfoTest = true;
 }

 public void computeMeasures(Hashtable measureTable)
 {
  try
  {
   // Called first; dnsRecordsHash and reportingName are read only after it returns.
   collectMetrics();

   Hashtable dnsRecordsForName=null;
   if (dnsRecordsHash!=null && dnsRecordsHash.containsKey(reportingName)) {
     dnsRecordsForName = (Hashtable) dnsRecordsHash.get(reportingName);
   }

   // With no data for this name the stored values are cleared, so the next run that gets data
   // leaves every prev at -5 and reports -5 for every delta.
   if (dnsRecordsForName==null || dnsRecordsForName.size()==0)
   {
    prevValueHash=new Hashtable();
    return;
   }
   // Built fresh on each run, so records that vanish or are skipped drop out of the stored state
   // instead of lingering.
   Hashtable newPrevValueHash = new Hashtable();
   Enumeration recordNames = dnsRecordsForName.keys();
   while (recordNames.hasMoreElements())
   {
   String recordName = (String)recordNames.nextElement();
   ArrayList dnsQueries = (ArrayList) dnsRecordsForName.get(recordName);
   // A list with fewer than ten entries gets no measure row, and because it is never put into
   // newPrevValueHash, its stored values are lost.
   if (dnsQueries == null || dnsQueries.size()<10) continue;

    // List positions 0, 1 and 4 to 9 become cur1 to cur8, which are differenced; positions 2 and 3
    // become cur9 and cur10, which are reported raw.
    Long valueLong1 =  (Long)dnsQueries.get(0);
    Long valueLong2 =  (Long)dnsQueries.get(1);
    Long valueLong3 =  (Long)dnsQueries.get(4);
    Long valueLong4 =  (Long)dnsQueries.get(5);
    Long valueLong5 =  (Long)dnsQueries.get(6);
    Long valueLong6 =  (Long)dnsQueries.get(7);
    Long valueLong7 =  (Long)dnsQueries.get(8);
    Long valueLong8 =  (Long)dnsQueries.get(9);
    Long valueLong9 =  (Long)dnsQueries.get(2);
    Long valueLong10 =  (Long)dnsQueries.get(3);

    // -5 marks a value that is not available
    double cur1 = (valueLong1!=null)?valueLong1.doubleValue():-5;
    double cur2 = (valueLong2!=null)?valueLong2.doubleValue():-5;
    double cur3 = (valueLong3!=null)?valueLong3.doubleValue():-5;
    double cur4 = (valueLong4!=null)?valueLong4.doubleValue():-5;
    double cur5 = (valueLong5!=null)?valueLong5.doubleValue():-5;
    double cur6 = (valueLong6!=null)?valueLong6.doubleValue():-5;
    double cur7 = (valueLong7!=null)?valueLong7.doubleValue():-5;
    double cur8 = (valueLong8!=null)?valueLong8.doubleValue():-5;
    double cur9 = (valueLong9!=null)?valueLong9.doubleValue():-5;
    double cur10 = (valueLong10!=null)?valueLong10.doubleValue():-5;

    double prev1=-5, prev2=-5, prev3=-5, prev4=-5, prev5=-5, prev6=-5, prev7=-5, prev8=-5;

    // A missing stored entry leaves all eight prev values at -5, which forces every delta for this
    // record to -5; stored entries written by this class always hold exactly eight values.
    if (prevValueHash != null && prevValueHash.containsKey(recordName))
    {
      ArrayList prevDnsMeasures = (ArrayList) prevValueHash.get(recordName);
      if (prevDnsMeasures != null && prevDnsMeasures.size()>=8)
      {
       prev1 = ((Double)prevDnsMeasures.get(0)).doubleValue();
       prev2 = ((Double)prevDnsMeasures.get(1)).doubleValue();
       prev3 = ((Double)prevDnsMeasures.get(2)).doubleValue();
       prev4 = ((Double)prevDnsMeasures.get(3)).doubleValue();
       prev5 = ((Double)prevDnsMeasures.get(4)).doubleValue();
       prev6 = ((Double)prevDnsMeasures.get(5)).doubleValue();
       prev7 = ((Double)prevDnsMeasures.get(6)).doubleValue();
       prev8 = ((Double)prevDnsMeasures.get(7)).doubleValue();
      }
    }

    // A delta is only reported when a previous run exists (timeSinceLastTest is not negative) and
    // the previous and current values were available. For example, prev 120 and cur 150 give 30,
    // while prev -5 or cur -5 gives -5.
    double delta1 = ((timeSinceLastTest<0 || prev1<0 || cur1<0)) ? -5 : cur1-prev1;
    double delta2 = ((timeSinceLastTest<0 || prev2<0 || cur2<0)) ? -5 : cur2-prev2;
    double delta3 = ((timeSinceLastTest<0 || prev3<0 || cur3<0)) ? -5 : cur3-prev3;
    double delta4 = ((timeSinceLastTest<0 || prev4<0 || cur4<0)) ? -5 : cur4-prev4;
    double delta5 = ((timeSinceLastTest<0 || prev5<0 || cur5<0)) ? -5 : cur5-prev5;
    double delta6 = ((timeSinceLastTest<0 || prev6<0 || cur6<0)) ? -5 : cur6-prev6;
    double delta7 = ((timeSinceLastTest<0 || prev7<0 || cur7<0)) ? -5 : cur7-prev7;
    double delta8 = ((timeSinceLastTest<0 || prev8<0 || cur8<0)) ? -5 : cur8-prev8;

    // Only cur1 to cur8 are kept, since cur9 and cur10 are never differenced.
    ArrayList dnsValues = new ArrayList();
    dnsValues.add(new Double(cur1));
    dnsValues.add(new Double(cur2));
    dnsValues.add(new Double(cur3));
    dnsValues.add(new Double(cur4));
    dnsValues.add(new Double(cur5));
    dnsValues.add(new Double(cur6));
    dnsValues.add(new Double(cur7));
    dnsValues.add(new Double(cur8));
    newPrevValueHash.put(recordName, dnsValues);

    // The row puts each value back at its source list position: positions 0 and 1 give delta1 and
    // delta2, 2 and 3 give raw cur9 and cur10, and 4 to 9 give delta3 to delta8.
    ArrayList measures = new ArrayList();
    measures.add(new Double(delta1));
    measures.add(new Double(delta2));
    measures.add(new Double(cur9));
    measures.add(new Double(cur10));
    measures.add(new Double(delta3));
    measures.add(new Double(delta4));
    measures.add(new Double(delta5));
    measures.add(new Double(delta6));
    measures.add(new Double(delta7));
    measures.add(new Double(delta8));

    addNewMeasure(recordName, measures);
   }
   // The table is swapped in only after the loop, so an exception part way through leaves the
   // previous run's values in place for the next call.
   prevValueHash = newPrevValueHash;

  } catch (Exception e) {
   // Any failure, such as a list entry that is not a Long, ends the run here and is swallowed;
   // rows already passed to addNewMeasure for earlier records stay added.
   System.out.println("[" + entity
                      + "] Exception occured while calling the computeMeasures method " + e);
   String stackTraceString = EgInstallInfo.getStackTraceAsString(e);
   logToErrorFile("ERROR", entity, stackTraceString);
   e.printStackTrace();
  }
 }
 
}
