/*
 * Reports one count per volume-folder key and keeps the entry at position 1, in string form, in
 * volumeFolderHT as detail data. debugComputeMeasures calls setData, then
 * getStorageCenterVolumeFolderData, and walks the returned table. main runs a debug pass that
 * prints but adds nothing, and freeTest replaces volumeFolderHT with an empty table.
 */
import com.eg.EgCrypt;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplVolFoTest extends DelCmplRESTBase {
    private String logMessage = "";
    /**
     * Holds a one-element list per key. Entries persist across runs until freeTest replaces the
     * table.
     */
    public Hashtable volumeFolderHT = new Hashtable();

    public void freeTest() {
        this.volumeFolderHT = new Hashtable();
    }

    /**
     * Only passes the arguments to the base; fieldSep is not loaded here.
     */
    public DelCmplVolFoTest(String[] args) {
        super(args);
    }

    /**
     * Replaces the value after the first "-password" flag with its decrypted text, cut at "~EG~",
     * before building the test.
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
        DelCmplVolFoTest ct = new DelCmplVolFoTest(args);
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
            Hashtable volumeHT = getStorageCenterVolumeFolderData();
            printOut(methodName + "Measure from Volume folder info : " + volumeHT);

            // Null or empty data ends the run with a warning; nothing is added or stored.
            if (volumeHT == null || volumeHT.isEmpty() || volumeHT.size() == 0) {
                logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + this.targetHost + ",So returning";
                printOut(logMessage);
                putWarningMessageToLogfile(logMessage);
                logMessage = "";
                return;
            }

            printOut(methodName + "Measure from Volume folder info size : " + volumeHT.size());
            Enumeration volEnum = volumeHT.keys();

            if (volEnum != null && volEnum.hasMoreElements()) {
                Double countData = DEFAULT_MINUS_FIVE_OBJECT;

                while (volEnum != null && volEnum.hasMoreElements()) {
                    String volIndex = "" + volEnum.nextElement();
                    ArrayList disksList = (ArrayList) volumeHT.get(volIndex);


                    if (disksList != null && !disksList.isEmpty() && disksList.size() > 0) {
                        // The list needs a Double at position 0 and a second entry. With only one
                        // entry, the read at position 1 throws after the count has already been
                        // added, and the outer catch stops the loop.
                        countData = (Double) disksList.get(0);//Count

                        ArrayList measureList = new ArrayList();
                        measureList.add(countData);


                        if (!debug && !volIndex.trim().equals("")) {
                            volIndex = volIndex.trim();
                            addNewMeasure(volIndex, measureList);
                        }

                        String volFolderInfo = "" + disksList.get(1);

                        ArrayList ddTempList = new ArrayList();
                        ddTempList.add(volFolderInfo);
                        // Stored under volIndex, which is trimmed only when not debugging and the
                        // key is not blank.
                        this.volumeFolderHT.put(volIndex, ddTempList);


                        printOut(methodName + "Key : " + volIndex + " ,Measure list :" + measureList + ", DD ArrayList :" + ddTempList);
                    } else {

                        printOut(methodName + "Key : " + volIndex + " ,Adding default measure list ");
                        // One default matches the one-value row; no detail entry is stored.
                        ArrayList diListM = new ArrayList();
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
