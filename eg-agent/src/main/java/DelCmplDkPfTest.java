/*
 * Collects per-key disk I/O figures through DelCmplRESTBase and reports each key's ten values as
 * one measure row. debugComputeMeasures calls setDataForPerformance, then
 * getStorageCenterDiskIOUsageData, and walks the table that comes back. computeMeasures runs it in
 * reporting mode, while main runs it with debug true so rows are only printed. A key whose list is
 * null or empty still gets a row of ten DEFAULT_MINUS_FIVE_OBJECT values, so every reported row
 * has the same width.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplDkPfTest extends DelCmplRESTBase {
    private String logMessage = "";

    /**
     * Builds the base from the argument array, then loads fieldSep from EgTesterInfo("agent") only
     * while it is still empty. The second check inside the sync0 lock stops a thread that waited
     * on the lock from loading it again once another thread has set it.
     */
    public DelCmplDkPfTest(String[] args) {
        super(args);
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
    }

    /**
     * Standalone entry point. It finds the first "-password" flag, ignoring case, and decrypts the
     * argument after it with EgCrypt. It cuts the text at the first "~EG~" marker if there is one
     * and writes the result back into args before the constructor reads them. Because of the
     * break, only the first flag is handled.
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
        DelCmplDkPfTest ct = new DelCmplDkPfTest(args);
        ct.debugComputeMeasures(new Hashtable(), true);
    }

    public void computeMeasures(Hashtable measureTable) {
        debugComputeMeasures(measureTable, false);
    }

    /**
     * When debug is true, no row reaches addNewMeasure and the values are only printed.
     */
    public void debugComputeMeasures(Hashtable measureTable, boolean debug) {

        String methodName = "[debugComputeMeasures] :";

        // A failure here is logged and the fetch below still runs, so a failed setup does not stop
        // the attempt to read data.
        try {
            setDataForPerformance();
        } catch (Exception e) {
            e.printStackTrace();
            printOutStackTrace(methodName + " Exception occured in setData()", e);
        }

        try {
            Hashtable volumeHT = getStorageCenterDiskIOUsageData();
            printOut(methodName + "Measure from Disk IO info : " + volumeHT);

            // A null or empty table ends the run after a warning that names targetHost, and no
            // measure is added for any key. logMessage is cleared afterwards so the next run
            // starts empty.
            if (volumeHT == null || volumeHT.isEmpty() || volumeHT.size() == 0) {
                logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + this.targetHost + ",So returning";
                printOut(logMessage);
                putWarningMessageToLogfile(logMessage);
                logMessage = "";
                return;
            }

            printOut(methodName + "Measure from Disk IO usage info size : " + volumeHT.size());
            Enumeration volEnum = volumeHT.keys();

            if (volEnum != null && volEnum.hasMoreElements()) {
                Double pageInsPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double pageOutsPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double transfersPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double readsPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double writesPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double readsPercentData = DEFAULT_MINUS_FIVE_OBJECT;
                Double writesPercentData = DEFAULT_MINUS_FIVE_OBJECT;
                Double byteswritePerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double bytesreadPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double totalBytesPerSecData = DEFAULT_MINUS_FIVE_OBJECT;

                // Keys are looked up by their string form. The ten holders declared above are
                // overwritten for each key with data, so no value carries over from an earlier
                // key.
                while (volEnum != null && volEnum.hasMoreElements()) {
                    String volIndex = "" + volEnum.nextElement();
                    ArrayList disksList = (ArrayList) volumeHT.get(volIndex);

                    if (disksList != null && !disksList.isEmpty() && disksList.size() > 0) {
                        // Positions 0 to 9 are read as Double. A list with fewer than ten entries,
                        // or one with a non-Double entry, throws; the outer catch logs it and the
                        // remaining keys are not processed.
                        pageInsPerSecData = (Double) disksList.get(0);//pageInsPerSec

                        pageOutsPerSecData = (Double) disksList.get(1);//pageOutsPerSec 

                        transfersPerSecData = (Double) disksList.get(2);//transfersPerSec 

                        readsPerSecData = (Double) disksList.get(3);//readsPerSec

                        writesPerSecData = (Double) disksList.get(4);//writesPerSec 

                        readsPercentData = (Double) disksList.get(5);//readsPercent 

                        writesPercentData = (Double) disksList.get(6);//writesPercent 

                        byteswritePerSecData = (Double) disksList.get(7);//byteswritePerSec 

                        bytesreadPerSecData = (Double) disksList.get(8);//bytesreadPerSec

                        totalBytesPerSecData = (Double) disksList.get(9);//totalBytesPerSec


                        ArrayList measureList = new ArrayList();
                        measureList.add(pageInsPerSecData);
                        measureList.add(pageOutsPerSecData);
                        measureList.add(transfersPerSecData);
                        measureList.add(readsPerSecData);
                        measureList.add(writesPerSecData);
                        measureList.add(readsPercentData);
                        measureList.add(writesPercentData);

                        measureList.add(byteswritePerSecData);
                        measureList.add(bytesreadPerSecData);
                        measureList.add(totalBytesPerSecData);

                        // Blank keys are never reported. Other keys are trimmed first, so " vol1 "
                        // and "vol1" report under the same name.
                        if (!debug && !volIndex.trim().equals("")) {
                            volIndex = volIndex.trim();
                            addNewMeasure(volIndex, measureList);
                        }
                        printOut(methodName + "Key : " + volIndex + " ,Measure list :" + measureList);
                    } else {

                        printOut(methodName + "Key : " + volIndex + " ,Adding default measure list ");
                        // Ten defaults, one per slot of the normal row, so a key without data
                        // still reports a full-width row.
                        ArrayList diListM = new ArrayList();
                        diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
                        diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
                        diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
                        diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
                        diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
                        diListM.add(DEFAULT_MINUS_FIVE_OBJECT);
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
            // Any exception in the fetch or the loop ends the run here. Rows already added for
            // earlier keys stay added.
            e.printStackTrace();
            printOutStackTrace(methodName + " Exception occured ", e);
        }
    }
}
