/*
 * Reports four numeric values per volume key and keeps the entry at position 4, in string form, in
 * the field volumeHT as detail data. debugComputeMeasures calls setData, then
 * getStorageCenterVolumeData, and walks the returned table. main runs one debug pass that prints
 * rows without adding them, and freeTest replaces the detail table.
 */
import com.eg.EgCrypt;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplVolumTest extends DelCmplRESTBase {
 private String logMessage = "";
 /**
  * Detail table holding a one-element list per key, kept across runs until freeTest. Inside
  * debugComputeMeasures a local of the same name hides it, so only this.volumeHT reaches this
  * field.
  */
 public Hashtable volumeHT = new Hashtable();

 public void freeTest() {
  this.volumeHT = new Hashtable();
 }

 public DelCmplVolumTest(String[] args) {
  super(args);
 }

 /**
  * Swaps the value after the first "-password" flag for its decrypted text, cut at "~EG~", then
  * runs a debug pass.
  */
 public static void main(String[] args) {
  for (int i = 0; i < args.length; ++i) {
   if (!args[i].equalsIgnoreCase("-password")) {
    continue;
   }
   String pwd = EgCrypt.decrypt(args[i + 1]);
   if (pwd.indexOf("~EG~") != -1) {
    pwd = pwd.substring(0, pwd.indexOf("~EG~"));
   }
   args[i + 1] = pwd;
   break;
  }
  DelCmplVolumTest ct = new DelCmplVolumTest(args);
  ct.debugComputeMeasures(new Hashtable(), true);
 }

 public void computeMeasures(Hashtable measureTable) {
  debugComputeMeasures(measureTable, false);
 }

 public void debugComputeMeasures(Hashtable measureTable, boolean debug) {

  String methodName = "[debugComputeMeasures] :";

  try {
   // A setData failure is logged and the fetch still runs.
   setData();
  } catch (Exception e) {
   e.printStackTrace();
   printOutStackTrace(methodName + " Exception occured in setData()", e);
  }

  try {
   // This local holds the fetched data and shadows the field of the same name; the detail writes
   // below go through this.volumeHT.
   Hashtable volumeHT = getStorageCenterVolumeData();
   printOut(methodName + "Measure from Volume info : " + volumeHT);

   if (volumeHT == null || volumeHT.isEmpty() || volumeHT.size() == 0) {
    logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + this.targetHost + ",So returning";
    printOut(logMessage);
    putWarningMessageToLogfile(logMessage);
    logMessage = "";
    return;
   }

   printOut(methodName + "Measure from Volume info size : " + volumeHT.size());
   Enumeration volEnum = volumeHT.keys();

   if (volEnum != null && volEnum.hasMoreElements()) {
    Double countData = DEFAULT_MINUS_FIVE_OBJECT;
    Double thinProvisionedData = DEFAULT_MINUS_FIVE_OBJECT;
    Double diskPageSizesData = DEFAULT_MINUS_FIVE_OBJECT;
    Double sizeMBData = DEFAULT_MINUS_FIVE_OBJECT;


    while (volEnum != null && volEnum.hasMoreElements()) {
     String volIndex = "" + volEnum.nextElement();
     ArrayList disksList = (ArrayList) volumeHT.get(volIndex);



     if (disksList != null && !disksList.isEmpty() && disksList.size() > 0) {
      // Positions 0 to 3 must be Double, and position 4 is read below. A shorter list throws into
      // the outer catch, possibly after the row was already added, and the loop stops.
      countData = (Double) disksList.get(0);//Count 

      thinProvisionedData = (Double) disksList.get(1);//thinProvisioned 

      diskPageSizesData = (Double) disksList.get(2);//diskPageSizes

      sizeMBData = (Double) disksList.get(3);//sizeMB 

      ArrayList measureList = new ArrayList();
      measureList.add(countData);
      measureList.add(thinProvisionedData);
      measureList.add(diskPageSizesData);
      measureList.add(sizeMBData);


      if (!debug && !volIndex.trim().equals("")) {
       volIndex = volIndex.trim();
       addNewMeasure(volIndex, measureList);
      }

      // Logic for volume disk data
      String volInfo = "" + disksList.get(4);

      ArrayList volDiskInfoHt = new ArrayList();
      volDiskInfoHt.add(volInfo);
      // Stored even in debug mode and for blank keys, under a key that is trimmed only when not
      // debugging.
      this.volumeHT.put(volIndex, volDiskInfoHt);


      printOut(methodName + "Key : " + volIndex + " ,Measure list :" + measureList + ", DD ArrayList :" + volDiskInfoHt);
     } else {

      printOut(methodName + "Key : " + volIndex + " ,Adding default measure list ");
      // Four defaults match the four-value row; no detail entry is stored for a key without data.
      ArrayList diListM = new ArrayList();
      diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
      diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
      diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
      diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
      if (!debug && !volIndex.trim().equals("")) {
       volIndex = volIndex.trim();
       addNewMeasure(volIndex, diListM);
      }

     }

    }
   } else {
    printOut(methodName + "There is no data to iterate ");
   }

  } catch (Exception e) {
   e.printStackTrace();
   printOutStackTrace(methodName + " Exception occured ", e);
  }
 }
}
