/*
 * Reports per-key enclosure I/O port figures. Three numeric values become a measure row, and a
 * fourth entry is kept in string form in enclosureIoPortStatusHT as detail data.
 * debugComputeMeasures calls setData, then getStorageCenterEnclosureIOPortData, and walks the
 * returned table. main runs it with debug true, so rows are printed but not added. freeTest swaps
 * in a fresh status table.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplEncPtTest extends DelCmplRESTBase {
    private String logMessage = "";
    /**
     * Maps each key to a one-element list holding the string form of position 3. Entries are
     * overwritten per key but never removed here, so a key that stops appearing keeps its old
     * entry until freeTest replaces the table.
     */
    public Hashtable enclosureIoPortStatusHT = new Hashtable();

    public void freeTest() {
        this.enclosureIoPortStatusHT = new Hashtable();
    }

    /**
     * Fills fieldSep from EgTesterInfo("agent") only while it is empty. The recheck under sync0
     * keeps a waiting thread from loading it a second time.
     */
    public DelCmplEncPtTest(String[] args) {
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
     * Replaces the value after the first "-password" flag with its decrypted text, cut at "~EG~",
     * then runs one debug pass.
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
        DelCmplEncPtTest ct = new DelCmplEncPtTest(args);
        ct.debugComputeMeasures(new Hashtable(), true);
    }

    public void computeMeasures(Hashtable measureTable) {
        debugComputeMeasures(measureTable, false);
    }

    public void debugComputeMeasures(Hashtable measureTable, boolean debug) {

        String methodName = "[debugComputeMeasures] :";

        try {
            // If setData throws, the error is logged and the fetch is still attempted.
            setData();
        } catch (Exception e) {
            e.printStackTrace();
            printOutStackTrace(methodName + " Exception occured in setData()", e);
        }

        try {
            Hashtable volumeHT = getStorageCenterEnclosureIOPortData();
            printOut(methodName + "Measure from Enclosure port info : " + volumeHT);

            // Null or empty data ends the run with a warning naming targetHost and leaves
            // enclosureIoPortStatusHT unchanged.
            if (volumeHT == null || volumeHT.isEmpty() || volumeHT.size() == 0) {
                logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + this.targetHost + ",So returning";
                printOut(logMessage);
                putWarningMessageToLogfile(logMessage);
                logMessage = "";
                return;
            }

            printOut(methodName + "Measure from Enclosure port info size : " + volumeHT.size());
            Enumeration volEnum = volumeHT.keys();

            if (volEnum != null && volEnum.hasMoreElements()) {
                Double bytesTransmittedPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double bytesReceivedPerSecData = DEFAULT_MINUS_FIVE_OBJECT;
                Double xmitUtilizationPercentData = DEFAULT_MINUS_FIVE_OBJECT;


                while (volEnum != null && volEnum.hasMoreElements()) {
                    String volIndex = "" + volEnum.nextElement();
                    ArrayList disksList = (ArrayList) volumeHT.get(volIndex);


                    if (disksList != null && !disksList.isEmpty() && disksList.size() > 0) {

                        // The list needs at least four entries: positions 0 to 2 must be Double,
                        // and position 3 is read below. A shorter list throws into the outer
                        // catch, which stops the loop.
                        bytesTransmittedPerSecData = (Double) disksList.get(0);//bytesTransmittedPerSec

                        bytesReceivedPerSecData = (Double) disksList.get(1);//bytesReceivedPerSec 

                        xmitUtilizationPercentData = (Double) disksList.get(2);//xmitUtilizationPercent 

                        ArrayList measureList = new ArrayList();
                        measureList.add(bytesTransmittedPerSecData);
                        measureList.add(bytesReceivedPerSecData);
                        measureList.add(xmitUtilizationPercentData);


                        if (!debug && !volIndex.trim().equals("")) {
                            volIndex = volIndex.trim();
                            addNewMeasure(volIndex, measureList);
                        }

                        // Port status kept as detailed diagnosis data
                        String volDiskInfo = "" + disksList.get(3);

                        // The status entry is stored even in debug mode and for blank keys.
                        // volIndex is trimmed only when debug is false and the key is not blank,
                        // so a debug run stores the untrimmed key.
                        ArrayList ddTempList = new ArrayList();
                        ddTempList.add(volDiskInfo);
                        this.enclosureIoPortStatusHT.put(volIndex, ddTempList);


                        printOut(methodName + "Key : " + volIndex + " ,Measure list :" + measureList + ", DD ArrayList :" + ddTempList);
                    } else {

                        printOut(methodName + "Key : " + volIndex + " ,Adding default measure list ");
                        // Three defaults match the three-value row. No status entry is stored for
                        // a key without data.
                        ArrayList diListM = new ArrayList();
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
            // A failure inside the loop leaves the rows and status entries from earlier keys in
            // place.
            e.printStackTrace();
            printOutStackTrace(methodName + " Exception occured ", e);
        }
    }
}
