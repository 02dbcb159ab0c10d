/*
 * Reports per-volume I/O and cache figures. Each key's source list holds fourteen Double values,
 * and thirteen of them, all but position 2, become one measure row. debugComputeMeasures calls
 * setDataForPerformance, then getStorageCenterVolumeIOUsageData, and walks the returned table.
 * computeMeasures runs it in reporting mode and main in debug mode, which only prints rows. Keys
 * with no data get a row of thirteen DEFAULT_MINUS_FIVE_OBJECT values, so every reported row has
 * the same width.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplVolPfTest extends DelCmplRESTBase {
    private String logMessage = "";

    /**
     * Loads fieldSep from EgTesterInfo("agent") only while it is empty. The second check under the
     * sync0 lock keeps a thread that waited on the lock from loading it again after another has
     * set it.
     */
    public DelCmplVolPfTest(String[] args) {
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
     * Finds the first "-password" flag, ignoring case, and replaces the argument after it with its
     * EgCrypt-decrypted text, cut at the first "~EG~". It then runs one debug pass that prints
     * rows without adding them.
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
        DelCmplVolPfTest ct = new DelCmplVolPfTest(args);
        ct.debugComputeMeasures(new Hashtable(), true);
    }

    public void computeMeasures(Hashtable measureTable) {
        debugComputeMeasures(measureTable, false);
    }

    /**
     * With debug true, addNewMeasure is never reached and rows go only to printOut.
     */
    public void debugComputeMeasures(Hashtable measureTable, boolean debug) {

        String methodName = "[debugComputeMeasures] :";

        // Runs before the fetch. A failure is logged and the fetch is still attempted.
        try {
            setDataForPerformance();
        } catch (Exception e) {
            e.printStackTrace();
            printOutStackTrace(methodName + " Exception occured in setData()", e);
        }

        try {
            Hashtable volumeHT = getStorageCenterVolumeIOUsageData();
            printOut(methodName + "Measure from Volume IO info : " + volumeHT);

            // A null or empty table writes a warning naming targetHost and returns before any row
            // is added. logMessage is reset so it does not carry into the next run.
            if (volumeHT == null || volumeHT.isEmpty() || volumeHT.size() == 0) {
                logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + this.targetHost + ",So returning";
                printOut(logMessage);
                putWarningMessageToLogfile(logMessage);
                logMessage = "";
                return;
            }

            printOut(methodName + "Measure from Volume IO usage info size : " + volumeHT.size());
            Enumeration volEnum = volumeHT.keys();

            if (volEnum != null && volEnum.hasMoreElements()) {
                Double totalRequestsPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double readsPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double writesPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double cacheHitPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double readCacheHitPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double writeCacheHitPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double cacheMissPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double readCacheMissPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double writeCacheMissPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double totalReadsPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double readTotalByesPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double totalWritesPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double writeTotalBytesPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double latencyInMsData = DEFAULT_MINUS_FIVE_OBJECT;

                // Keys are looked up by their string form. The fourteen holders are overwritten
                // for each key with data, so no value leaks from one key to the next.
                while (volEnum != null && volEnum.hasMoreElements()) {
                    String volIndex = "" + volEnum.nextElement();
                    ArrayList disksList = (ArrayList) volumeHT.get(volIndex);


                    if (disksList != null && !disksList.isEmpty() && disksList.size() > 0) {

                        // All fourteen positions, 0 to 13, are read. A list with fewer entries, or
                        // any non-Double entry, throws into the outer catch, and the remaining
                        // keys are skipped.
                        totalRequestsPerSecData = (Double) disksList.get(0);//totalRequestsPerSec

                        readsPerSecData = (Double) disksList.get(1);//readsPerSec

                        writesPerSecData = (Double) disksList.get(2);//writesPerSec

                        cacheHitPerSecData = (Double) disksList.get(3);//cacheHitPerSec

                        readCacheHitPerSecData = (Double) disksList.get(4);//readCacheHitPerSec

                        writeCacheHitPerSecData = (Double) disksList.get(5);//writeCacheHitPerSec

                        cacheMissPerSecData = (Double) disksList.get(6);//cacheMissPerSec

                        readCacheMissPerSecData = (Double) disksList.get(7);//readCacheMissPerSec

                        writeCacheMissPerSecData = (Double) disksList.get(8);//writeCacheMissPerSec

                        totalReadsPerSecData = (Double) disksList.get(9);//totalReadsPerSec

                        readTotalByesPerSecData = (Double) disksList.get(10);//readTotalByesPerSec

                        totalWritesPerSecData = (Double) disksList.get(11);//totalWritesPerSec

                        writeTotalBytesPerSecData = (Double) disksList.get(12);//writeTotalBytesPerSec

                        latencyInMsData = (Double) disksList.get(13);//latencyInMs

                        // writesPerSec is read but not reported as a measure
                        ArrayList measureList = new ArrayList();
                        // The row takes source positions 0 and 1, then 3 to 13. Example: a list
                        // [a0..a13] yields [a0, a1, a3, a4, ..., a13], thirteen values, so slot 2
                        // of the row holds position 3.
                        measureList.add(totalRequestsPerSecData);
                        measureList.add(readsPerSecData);
                        measureList.add(cacheHitPerSecData);
                        measureList.add(readCacheHitPerSecData);
                        measureList.add(writeCacheHitPerSecData);
                        measureList.add(cacheMissPerSecData);
                        measureList.add(readCacheMissPerSecData);
                        measureList.add(writeCacheMissPerSecData);
                        measureList.add(totalReadsPerSecData);
                        measureList.add(readTotalByesPerSecData);
                        measureList.add(totalWritesPerSecData);
                        measureList.add(writeTotalBytesPerSecData);
                        measureList.add(latencyInMsData);


                        // Blank keys are never reported. Others are trimmed, so keys differing
                        // only in surrounding spaces report under one name.
                        if (!debug && !volIndex.trim().equals("")) {
                            volIndex = volIndex.trim();
                            addNewMeasure(volIndex, measureList);
                        }
                        printOut(methodName + "Key : " + volIndex + " ,Measure list :" + measureList);
                    } else {

                        printOut(methodName + "Key : " + volIndex + " ,Adding default measure list ");
                        // Thirteen defaults, matching the thirteen-value row rather than the
                        // fourteen-entry source list.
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
            // Any exception ends the run here. Rows already added for earlier keys remain.
            e.printStackTrace();
            printOutStackTrace(methodName + " Exception occured ", e);
        }
    }
}
