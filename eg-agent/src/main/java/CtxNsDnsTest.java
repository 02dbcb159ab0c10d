/*
 * Turns one list of 35 Long DNS counters for reportingName into a single measure row that is
 * mostly per-interval differences. computeMeasures calls collectMetrics, reads the list from
 * dnsHash, converts entries to doubles with -5 for null, and compares 33 of them with
 * prevValueList from the previous call. Positions 21 and 22 (cur22 and cur23) are never
 * differenced; they are reported raw, and only when measureCount is above 21. prevValueList is
 * replaced on each call that gets past the reads, and cleared when the data is missing or short.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsDnsTest extends CtxNsTestBase
{
 /**
  * Holds 33 Doubles, cur1 to cur21 then cur24 to cur35, so index i feeds prev(i+1) and delta(i+1)
  * on the next call; -5 marks an unavailable value.
  */
 private ArrayList prevValueList = new ArrayList(); // Values from the previous run

 public CtxNsDnsTest(String[] argv)
 {
  super(argv);
  setMeasureCount(measureCount);
  isNewDynamicInfoTest = true;
 }

 public void computeMeasures(Hashtable measureTable)
 {
  try
  {
   // Called first; dnsHash and reportingName are read only after it returns.
   collectMetrics();

   ArrayList dnsValues = null;
   if (dnsHash!=null && dnsHash.containsKey(reportingName)) {
     dnsValues = (ArrayList) dnsHash.get(reportingName);
   }

   // A missing entry or fewer than 35 values gives no row and clears prevValueList, so the next
   // call with data keeps every prev at -5 and reports -5 for every delta. A longer list is
   // accepted, and entries past index 34 are ignored.
   if (dnsValues==null || dnsValues.size()<35)
   {
    prevValueList=new ArrayList();
    return;
   }

   // Each entry is cast to Long. An entry of another type throws ClassCastException, which the
   // catch handles before prevValueList is touched, so the values stored by the last good call
   // survive.
   Long valueLong1 =  (Long)dnsValues.get(0);
   Long valueLong2 =  (Long)dnsValues.get(1);
   Long valueLong3 =  (Long)dnsValues.get(2);
   Long valueLong4 =  (Long)dnsValues.get(3);
   Long valueLong5 =  (Long)dnsValues.get(4);
   Long valueLong6 =  (Long)dnsValues.get(5);
   Long valueLong7 =  (Long)dnsValues.get(6);
   Long valueLong8 =  (Long)dnsValues.get(7);
   Long valueLong9 =  (Long)dnsValues.get(8);
   Long valueLong10 =  (Long)dnsValues.get(9);
   Long valueLong11 =  (Long)dnsValues.get(10);
   Long valueLong12 =  (Long)dnsValues.get(11);
   Long valueLong13 =  (Long)dnsValues.get(12);
   Long valueLong14 =  (Long)dnsValues.get(13);
   Long valueLong15 =  (Long)dnsValues.get(14);
   Long valueLong16 =  (Long)dnsValues.get(15);
   Long valueLong17 =  (Long)dnsValues.get(16);
   Long valueLong18 =  (Long)dnsValues.get(17);
   Long valueLong19 =  (Long)dnsValues.get(18);
   Long valueLong20 =  (Long)dnsValues.get(19);
   Long valueLong21 =  (Long)dnsValues.get(20);
   // Positions 21 and 22, read into valueLong22 and valueLong23 here, are only ever reported raw;
   // every other position is differenced against the previous call.
   Long valueLong22 =  (Long)dnsValues.get(21);
   Long valueLong23 =  (Long)dnsValues.get(22);
   Long valueLong24 =  (Long)dnsValues.get(23);
   Long valueLong25 =  (Long)dnsValues.get(24);
   Long valueLong26 =  (Long)dnsValues.get(25);
   Long valueLong27 =  (Long)dnsValues.get(26);
   Long valueLong28 =  (Long)dnsValues.get(27);
   Long valueLong29 =  (Long)dnsValues.get(28);
   Long valueLong30 =  (Long)dnsValues.get(29);
   Long valueLong31 =  (Long)dnsValues.get(30);
   Long valueLong32 =  (Long)dnsValues.get(31);
   Long valueLong33 =  (Long)dnsValues.get(32);
   Long valueLong34 =  (Long)dnsValues.get(33);
   Long valueLong35 =  (Long)dnsValues.get(34);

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
   double cur11 = (valueLong11!=null)?valueLong11.doubleValue():-5;
   double cur12 = (valueLong12!=null)?valueLong12.doubleValue():-5;
   double cur13 = (valueLong13!=null)?valueLong13.doubleValue():-5;
   double cur14 = (valueLong14!=null)?valueLong14.doubleValue():-5;
   double cur15 = (valueLong15!=null)?valueLong15.doubleValue():-5;
   double cur16 = (valueLong16!=null)?valueLong16.doubleValue():-5;
   double cur17 = (valueLong17!=null)?valueLong17.doubleValue():-5;
   double cur18 = (valueLong18!=null)?valueLong18.doubleValue():-5;
   double cur19 = (valueLong19!=null)?valueLong19.doubleValue():-5;
   double cur20 = (valueLong20!=null)?valueLong20.doubleValue():-5;
   double cur21 = (valueLong21!=null)?valueLong21.doubleValue():-5;
   double cur22 = (valueLong22!=null)?valueLong22.doubleValue():-5;
   double cur23 = (valueLong23!=null)?valueLong23.doubleValue():-5;
   double cur24 = (valueLong24!=null)?valueLong24.doubleValue():-5;
   double cur25 = (valueLong25!=null)?valueLong25.doubleValue():-5;
   double cur26 = (valueLong26!=null)?valueLong26.doubleValue():-5;
   double cur27 = (valueLong27!=null)?valueLong27.doubleValue():-5;
   double cur28 = (valueLong28!=null)?valueLong28.doubleValue():-5;
   double cur29 = (valueLong29!=null)?valueLong29.doubleValue():-5;
   double cur30 = (valueLong30!=null)?valueLong30.doubleValue():-5;
   double cur31 = (valueLong31!=null)?valueLong31.doubleValue():-5;
   double cur32 = (valueLong32!=null)?valueLong32.doubleValue():-5;
   double cur33 = (valueLong33!=null)?valueLong33.doubleValue():-5;
   double cur34 = (valueLong34!=null)?valueLong34.doubleValue():-5;
   double cur35 = (valueLong35!=null)?valueLong35.doubleValue():-5;
   // All 33 prev values default to -5, which makes every delta -5 when there is no usable stored
   // list.
   double prev1=-5, prev2=-5, prev3=-5, prev4=-5, prev5=-5, prev6=-5, prev7=-5, prev8=-5, prev9=-5, prev10=-5, prev11=-5, prev12=-5, prev13=-5, prev14=-5, prev15=-5, prev16=-5, prev17=-5, prev18=-5, prev19=-5, prev20=-5, prev21=-5, prev22=-5, prev23=-5, prev24=-5, prev25=-5, prev26=-5, prev27=-5, prev28=-5, prev29=-5, prev30=-5, prev31=-5, prev32=-5, prev33=-5;
   // A stored list shorter than 33 is ignored rather than read in part; in this class the list is
   // only ever empty or exactly 33 long.
   if (prevValueList!= null && prevValueList.size()>=33)
   {
    // Indices 0 to 20 came from cur1 to cur21, and indices 21 to 32 came from cur24 to cur35.
    prev1 = ((Double)prevValueList.get(0)).doubleValue();
    prev2 = ((Double)prevValueList.get(1)).doubleValue();
    prev3 = ((Double)prevValueList.get(2)).doubleValue();
    prev4 = ((Double)prevValueList.get(3)).doubleValue();
    prev5 = ((Double)prevValueList.get(4)).doubleValue();
    prev6 = ((Double)prevValueList.get(5)).doubleValue();
    prev7 = ((Double)prevValueList.get(6)).doubleValue();
    prev8 = ((Double)prevValueList.get(7)).doubleValue();
    prev9 = ((Double)prevValueList.get(8)).doubleValue();
    prev10 = ((Double)prevValueList.get(9)).doubleValue();
    prev11 = ((Double)prevValueList.get(10)).doubleValue();
    prev12 = ((Double)prevValueList.get(11)).doubleValue();
    prev13 = ((Double)prevValueList.get(12)).doubleValue();
    prev14 = ((Double)prevValueList.get(13)).doubleValue();
    prev15 = ((Double)prevValueList.get(14)).doubleValue();
    prev16 = ((Double)prevValueList.get(15)).doubleValue();
    prev17 = ((Double)prevValueList.get(16)).doubleValue();
    prev18 = ((Double)prevValueList.get(17)).doubleValue();
    prev19 = ((Double)prevValueList.get(18)).doubleValue();
    prev20 = ((Double)prevValueList.get(19)).doubleValue();
    prev21 = ((Double)prevValueList.get(20)).doubleValue();
    prev22 = ((Double)prevValueList.get(21)).doubleValue();
    prev23 = ((Double)prevValueList.get(22)).doubleValue();
    prev24 = ((Double)prevValueList.get(23)).doubleValue();
    prev25 = ((Double)prevValueList.get(24)).doubleValue();
    prev26 = ((Double)prevValueList.get(25)).doubleValue();
    prev27 = ((Double)prevValueList.get(26)).doubleValue();
    prev28 = ((Double)prevValueList.get(27)).doubleValue();
    prev29 = ((Double)prevValueList.get(28)).doubleValue();
    prev30 = ((Double)prevValueList.get(29)).doubleValue();
    prev31 = ((Double)prevValueList.get(30)).doubleValue();
    prev32 = ((Double)prevValueList.get(31)).doubleValue();
    prev33 = ((Double)prevValueList.get(32)).doubleValue();
   }

   // A delta is -5 when there was no previous run or the previous or current value was unavailable. Otherwise
   // it is cur minus prev. For example, prev 400 and cur 460 give 60.
   double delta1 = ((timeSinceLastTest<0 || prev1<0 || cur1<0)) ? -5 : cur1-prev1;
   double delta2 = ((timeSinceLastTest<0 || prev2<0 || cur2<0)) ? -5 : cur2-prev2;
   double delta3 = ((timeSinceLastTest<0 || prev3<0 || cur3<0)) ? -5 : cur3-prev3;
   double delta4 = ((timeSinceLastTest<0 || prev4<0 || cur4<0)) ? -5 : cur4-prev4;
   double delta5 = ((timeSinceLastTest<0 || prev5<0 || cur5<0)) ? -5 : cur5-prev5;
   double delta6 = ((timeSinceLastTest<0 || prev6<0 || cur6<0)) ? -5 : cur6-prev6;
   double delta7 = ((timeSinceLastTest<0 || prev7<0 || cur7<0)) ? -5 : cur7-prev7;
   double delta8 = ((timeSinceLastTest<0 || prev8<0 || cur8<0)) ? -5 : cur8-prev8;
   double delta9 = ((timeSinceLastTest<0 || prev9<0 || cur9<0)) ? -5 : cur9-prev9;
   double delta10 = ((timeSinceLastTest<0 || prev10<0 || cur10<0)) ? -5 : cur10-prev10;
   double delta11 = ((timeSinceLastTest<0 || prev11<0 || cur11<0)) ? -5 : cur11-prev11;
   double delta12 = ((timeSinceLastTest<0 || prev12<0 || cur12<0)) ? -5 : cur12-prev12;
   double delta13 = ((timeSinceLastTest<0 || prev13<0 || cur13<0)) ? -5 : cur13-prev13;
   double delta14 = ((timeSinceLastTest<0 || prev14<0 || cur14<0)) ? -5 : cur14-prev14;
   double delta15 = ((timeSinceLastTest<0 || prev15<0 || cur15<0)) ? -5 : cur15-prev15;
   double delta16 = ((timeSinceLastTest<0 || prev16<0 || cur16<0)) ? -5 : cur16-prev16;
   double delta17 = ((timeSinceLastTest<0 || prev17<0 || cur17<0)) ? -5 : cur17-prev17;
   double delta18 = ((timeSinceLastTest<0 || prev18<0 || cur18<0)) ? -5 : cur18-prev18;
   double delta19 = ((timeSinceLastTest<0 || prev19<0 || cur19<0)) ? -5 : cur19-prev19;
   double delta20 = ((timeSinceLastTest<0 || prev20<0 || cur20<0)) ? -5 : cur20-prev20;
   double delta21 = ((timeSinceLastTest<0 || prev21<0 || cur21<0)) ? -5 : cur21-prev21;
   // From here on, each delta pairs prev22 and later with cur24 and later, passing over cur22 and
   // cur23, because prev22 holds the stored cur24. For example, a stored cur24 of 80 and a current
   // cur24 of 95 give delta22 = 15.
   double delta22 = ((timeSinceLastTest<0 || prev22<0 || cur24<0)) ? -5 : cur24-prev22;
   double delta23 = ((timeSinceLastTest<0 || prev23<0 || cur25<0)) ? -5 : cur25-prev23;
   double delta24 = ((timeSinceLastTest<0 || prev24<0 || cur26<0)) ? -5 : cur26-prev24;
   double delta25 = ((timeSinceLastTest<0 || prev25<0 || cur27<0)) ? -5 : cur27-prev25;
   double delta26 = ((timeSinceLastTest<0 || prev26<0 || cur28<0)) ? -5 : cur28-prev26;
   double delta27 = ((timeSinceLastTest<0 || prev27<0 || cur29<0)) ? -5 : cur29-prev27;
   double delta28 = ((timeSinceLastTest<0 || prev28<0 || cur30<0)) ? -5 : cur30-prev28;
   double delta29 = ((timeSinceLastTest<0 || prev29<0 || cur31<0)) ? -5 : cur31-prev29;
   double delta30 = ((timeSinceLastTest<0 || prev30<0 || cur32<0)) ? -5 : cur32-prev30;
   double delta31 = ((timeSinceLastTest<0 || prev31<0 || cur33<0)) ? -5 : cur33-prev31;
   double delta32 = ((timeSinceLastTest<0 || prev32<0 || cur34<0)) ? -5 : cur34-prev32;
   double delta33 = ((timeSinceLastTest<0 || prev33<0 || cur35<0)) ? -5 : cur35-prev33;

   // The new list is built from the current values after all deltas are taken, so the next call
   // differences against this one. cur22 and cur23 are left out, which keeps the list at the 33
   // entries the size check above expects.
   prevValueList = new ArrayList();
   prevValueList.add(new Double(cur1));
   prevValueList.add(new Double(cur2));
   prevValueList.add(new Double(cur3));
   prevValueList.add(new Double(cur4));
   prevValueList.add(new Double(cur5));
   prevValueList.add(new Double(cur6));
   prevValueList.add(new Double(cur7));
   prevValueList.add(new Double(cur8));
   prevValueList.add(new Double(cur9));
   prevValueList.add(new Double(cur10));
   prevValueList.add(new Double(cur11));
   prevValueList.add(new Double(cur12));
   prevValueList.add(new Double(cur13));
   prevValueList.add(new Double(cur14));
   prevValueList.add(new Double(cur15));
   prevValueList.add(new Double(cur16));
   prevValueList.add(new Double(cur17));
   prevValueList.add(new Double(cur18));
   prevValueList.add(new Double(cur19));
   prevValueList.add(new Double(cur20));
   prevValueList.add(new Double(cur21));
   // Index 21 of the stored list is cur24, not cur22; prev22 reads this value on the next call.
   prevValueList.add(new Double(cur24));
   prevValueList.add(new Double(cur25));
   prevValueList.add(new Double(cur26));
   prevValueList.add(new Double(cur27));
   prevValueList.add(new Double(cur28));
   prevValueList.add(new Double(cur29));
   prevValueList.add(new Double(cur30));
   prevValueList.add(new Double(cur31));
   prevValueList.add(new Double(cur32));
   prevValueList.add(new Double(cur33));
   prevValueList.add(new Double(cur34));
   prevValueList.add(new Double(cur35));

   ArrayList measures = new ArrayList();
   // The first 21 entries are delta1 to delta21, one for each source position from 0 to 20.
   measures.add(new Double(delta1));
   measures.add(new Double(delta2));
   measures.add(new Double(delta3));
   measures.add(new Double(delta4));
   measures.add(new Double(delta5));
   measures.add(new Double(delta6));
   measures.add(new Double(delta7));
   measures.add(new Double(delta8));
   measures.add(new Double(delta9));
   measures.add(new Double(delta10));
   measures.add(new Double(delta11));
   measures.add(new Double(delta12));
   measures.add(new Double(delta13));
   measures.add(new Double(delta14));
   measures.add(new Double(delta15));
   measures.add(new Double(delta16));
   measures.add(new Double(delta17));
   measures.add(new Double(delta18));
   measures.add(new Double(delta19));
   measures.add(new Double(delta20));
   measures.add(new Double(delta21));
   // With measureCount above 21, the row grows to 35 entries: raw cur22 and cur23, then delta22 to
   // delta33. Each row entry then follows source positions 0 to 34 in order. With measureCount of
   // 21 or less, the row holds only the 21 deltas.
   if (measureCount>21) {
     measures.add(new Double(cur22));
     measures.add(new Double(cur23));
     measures.add(new Double(delta22));
     measures.add(new Double(delta23));
     measures.add(new Double(delta24));
     measures.add(new Double(delta25));
     measures.add(new Double(delta26));
     measures.add(new Double(delta27));
     measures.add(new Double(delta28));
     measures.add(new Double(delta29));
     measures.add(new Double(delta30));
     measures.add(new Double(delta31));
     measures.add(new Double(delta32));
     measures.add(new Double(delta33));
   }

   // The one-argument addNewMeasure overload is used, so each call yields at most one row, whereas
   // CtxNsDnsRecordsTest passes a record name for each row.
   addNewMeasure(measures);

  } catch (Exception e) {
   // The error is printed, logged under the fixed name CtxNsDnsTest rather than entity, and
   // swallowed, so the caller sees a normal return.
   System.out.println("[CtxNsDnsTest] Exception occured while calling the computeMeasures method " + e);
   logToErrorFile("ERROR", "CtxNsDnsTest", EgInstallInfo.getStackTraceAsString(e));
   e.printStackTrace();
  }
 }
 
}
