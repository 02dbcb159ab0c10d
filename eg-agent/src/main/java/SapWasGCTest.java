/*
 * Collects garbage-collection history for each process through a SOAP call and turns it into
 * per-process, per-GC-type averages plus a Summary measure. debugComputeMeasures builds and sends
 * the request, splits the reply into delimited records, and keeps only events whose start time
 * falls inside the last test interval. Those events are summed through updateMeasTbl and
 * updateTypeTbl into a table keyed by process and GC type. finalizeAndAdd then divides each total
 * by the event count, folds the per-type values into the Summary, and registers the measures when
 * asked. infoList outlives a single run, so types seen earlier but absent now still get a
 * placeholder measure.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapWasGCTest extends SapControlBase {

    /**
     * Element names read from each history record; their order fixes the token order expected in
     * each parsed line, and their count of twelve is the exact token count a line must have.
     */
    private static ArrayList elemList = new ArrayList();
    
    static {
        elemList.add("processname");
        elemList.add("type");
        elemList.add("reason");
        elemList.add("startTime");
        elemList.add("duration");
        elemList.add("cpuTime");
        elemList.add("objBytesAfter");
        elemList.add("objBytesFreed");
        elemList.add("clsBytesAfter");
        elemList.add("clsBytesFreed");
        elemList.add("heapSize");
        elemList.add("unloadedClasses");
    }
    
    private static String operation = "J2EEGetVMGCHistory";
    private static Double zeroDbl = new Double(0.0);
    /**
     * Start times are read as year, month and day separated by spaces, then 24-hour time, in the
     * JVM's default time zone.
     */
    private SimpleDateFormat mySDF = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
      /**
       * Measure names in the same order that finalizeAndAdd fills each measure list: index 0 is
       * NUM_GC, 1 GC_RATE, and so on through 9 CLASS_UNLOAD.
       */
      private static final ArrayList measNamesList = new ArrayList();
      private static final ArrayList dummyMeasList=new ArrayList();

    private static final String NUM_GC = "NUM_GC";
    private static final String GC_RATE = "GC_RATE";
    private static final String DURN = "DURN";
    private static final String CPU = "CPU";
    private static final String OBJ_MEM_FREED = "OBJ_MEM_FREED";
    private static final String OBJ_MEM = "OBJ_MEM";
    private static final String CLASS_MEM_FREED = "CLASS_MEM_FREED";
    private static final String CLASS_MEM = "CLASS_MEM";
    private static final String HEAP_SIZE = "HEAP_SIZE";
    private static final String CLASS_UNLOAD = "CLASS_UNLOAD";
    
    static {
        measNamesList.add(NUM_GC);
        measNamesList.add(GC_RATE);
        measNamesList.add(DURN);
        measNamesList.add(CPU);
        measNamesList.add(OBJ_MEM_FREED);
        measNamesList.add(OBJ_MEM);
        measNamesList.add(CLASS_MEM_FREED);
        measNamesList.add(CLASS_MEM);
        measNamesList.add(HEAP_SIZE);
        measNamesList.add(CLASS_UNLOAD);
     
        // 10 stats to init a dummy array of measures for non-existent partial gc types
        dummyMeasList.add(zeroDbl);
        // The count slot is a real zero, while the other nine slots use NaDbl.
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
    }

    /**
     * Maps a process\type key to one delimited line per new Concurrent or Full GC event; rebuilt
     * on every run.
     */
    protected Hashtable ddTbl = new Hashtable();
    protected Hashtable measTbl = new Hashtable();
    /**
     * Every GC type key seen by this instance; it is not cleared here, so finalizeAndAdd can emit
     * placeholders for keys missing from the current run.
     */
    protected ArrayList infoList = new ArrayList();
    
    public SapWasGCTest(String[] args) 
    {
        super(args);
        setMeasureCount(measureCount);
    }
    /**
     * The passed table is not read; measures are computed and registered through
     * debugComputeMeasures(true).
     */
    public void computeMeasures(Hashtable measureTable){
    	debugComputeMeasures(true);
    }

    /**
     * Runs one collection cycle; with addMeasures false the whole pipeline runs and prints its
     * trace, but no measure is registered. Each early error path logs and returns before anything
     * is added, and any exception is logged here rather than thrown.
     */
    public void debugComputeMeasures(boolean addMeasures) { 
        measTbl = new Hashtable();
        String output = "";
        ArrayList parsedList = new ArrayList();
        SapWasGCTest sapTest = this;
        String processName = "";
        String gcType = "";
        String reason = "";
        String startTimeStr = "";
        String durationStr = "";
        String cpuTimeStr = "";
        String objBytesAfterStr = "";
        String objBytesFreedStr = "";
        String clsBytesAfterStr = "";
        String clsBytesFreedStr = "";
        String heapSizeStr = "";
        String unloadedClassStr = "";
        Hashtable macTbl = new Hashtable();
        // Reset so the drill-down table holds only this cycle's events.
        ddTbl = new Hashtable();
        double duration = 0.0;
        double cpuTimeUtil = 0.0;
        double objBytesAfter = 0.0;
        double objBytesFreed = 0.0;
        double clsBytesAfter = 0.0;
        double clsBytesFreed = 0.0;
        double heapSize = 0.0;
        double classesUnloaded = 0.0;
        boolean newGC = false;

        try {
            String soapRequest = sapTest.getSoapRequest(operation);
            output = invokeOperation(soapRequest, operation, wsdlUrl, os_user, os_pass);
		   
		    // Without a response there is nothing to parse, so the cycle ends with no measures.
		    if (output == null || output.trim().length() == 0) {
                printOut("Error : could not get soap response from invokeOperation()");                                
                logToErrorFile("Error", entity+":"+reportingName, " : could not get soap response from invokeOperation()");
                return;
            }
		    // Faults are found by a plain substring search of the raw response, before any
		    // parsing.
		    if (output.indexOf("faultcode") > -1 || output.indexOf("faultstring") > -1) {
                errMsg = getFaultMessage(output);
                printOut("Error : Got fault code " + errMsg); 
                logToErrorFile("Error", entity+":"+reportingName, " : Error : Got fault code " + errMsg);
                return;
            } 
		    // Each element of the result is handled below as one record whose fields are joined by
		    // delimiter in elemList order.
		    parsedList = parseXML(elemList, output ,delimiter);
            if (parsedList.size() == 0) {
                printOut("Error : parsedList size is zero");
                logToErrorFile("Error", entity+":"+reportingName, " : Error : parsedList size is zero");
                return;
            }
            
            printOut("Output is " + parsedList.toString());

            double cpuTotTime = 0.0;
            
            // check validity of time since last test reported by the primary meas helper/collector
            if (timeSinceLastTest <= 0) {
                // Falls back to 300 seconds; with 4 processors the CPU denominator then becomes 4
                // × 300 × 1000 = 1,200,000 ms.
                timeSinceLastTest = 300;
            }
            // work out the denominator used for computing average process cpu utilization
            cpuTotTime = (numberOfProcessors * timeSinceLastTest * 1000);

            MsgDataLoop : for (int j = 0; j < parsedList.size(); j++) { // MsgDataLoop
            
                String oneLine = (String) parsedList.get(j);
                printOut("Oneline is " + oneLine);
                
                // StringTokenizer merges adjacent delimiters, so an empty field lowers the count
                // and the whole line is skipped by the check below.
                StringTokenizer tokenizer = new StringTokenizer(oneLine, delimiter);
                // Each line must carry exactly one token per element
                if (tokenizer.countTokens() != elemList.size()) {
                    logToErrorFile("Error : ", reportingName +":"+ entity, "No of tokens are less than elements required at : " + oneLine);
                    printOut("Error : No of tokens are less than elements required at : "+ oneLine);
                    continue MsgDataLoop;
                }
                
                processName = tokenizer.nextToken().trim();
                // The type is normalised to a full name, so abbreviated forms such as "ful" and
                // "Full" land under the same key.
                gcType = checkAndGetFullType(tokenizer.nextToken().trim());
                reason = tokenizer.nextToken();
                startTimeStr = tokenizer.nextToken().trim();
                durationStr = tokenizer.nextToken();
                cpuTimeStr = tokenizer.nextToken();
                objBytesAfterStr = tokenizer.nextToken();
                objBytesFreedStr = tokenizer.nextToken();
                clsBytesAfterStr = tokenizer.nextToken();
                clsBytesFreedStr = tokenizer.nextToken();
                heapSizeStr = tokenizer.nextToken();
                unloadedClassStr = tokenizer.nextToken();
                
                // A value that cannot be parsed becomes 0.0, which updateTypeTbl then leaves out
                // of the totals.
                duration = sapTest.parseDbl(durationStr);
                
                // CPU time becomes a percentage of all processor time in the interval, using the
                // denominator computed above.
                cpuTimeUtil = sapTest.getCpuUtil(cpuTimeStr, cpuTotTime);
                                
                // Sizes become decimal megabytes; a value that cannot be parsed becomes -5.0 and
                // is later dropped by updateTypeTbl because it is not positive.
                objBytesAfter = sapTest.convToMB(objBytesAfterStr);
                objBytesFreed = sapTest.convToMB(objBytesFreedStr);
                clsBytesAfter = sapTest.convToMB(clsBytesAfterStr);
                clsBytesFreed = sapTest.convToMB(clsBytesFreedStr);
                heapSize = sapTest.convToMB(heapSizeStr);
                classesUnloaded = sapTest.parseDbl(unloadedClassStr);
                
                String server="";
                // Only the last character of the process name is taken; names of length 0 or 1
                // leave server empty and are kept.
                if((processName!=null)&&(processName.length()>1)){
                        server= processName.substring(processName.length()-1);
                }
                // A record is kept only when that final character is a digit: a name ending in "0"
                // passes, one ending in "x" is skipped.
                if((server!=null)&&(server.length()>0)&&!server.matches("\\d+")){   
                        printOut("Skipping unknown server :"+processName);
                        logToErrorFile("WARN", reportingName +":"+ entity, "Skipping unknown server :"+processName);
                        continue; //skip the unknown servers
                }
                
                // The Java literal "\\" is a single backslash, so a key looks like server0\Full
                // GC.
                String measKey = processName + "\\" + gcType;
                // check if this gc event happened during the last
                // elapsedTime msecs between now and the last PMon ds test
                // only then is it considered a new gc event (incremental)
                newGC = isNewGC(startTimeStr);
                // Events whose start time lies outside the window are ignored, so an event is
                // counted only in the cycle whose window covers its start.
                printOut("is new GC ? : " + newGC);
                if(newGC) {
                    updateMeasTbl(macTbl, measKey, duration, cpuTimeUtil, objBytesAfter, objBytesFreed,
                        clsBytesAfter, clsBytesFreed, heapSize, classesUnloaded);

                    // Drill-down lines are kept only for the Concurrent and Full types produced by
                    // checkAndGetFullType.
                    if (gcType.indexOf("Concurrent") >= 0 || gcType.indexOf("Full") >= 0) {
                        // Field order is reason, start time, raw duration text, computed CPU %,
                        // then MB values with freed before after; this differs from the order of
                        // elemList.
                        String DDLine = reason + fieldSep + startTimeStr + fieldSep + durationStr + fieldSep
                            + cpuTimeUtil + fieldSep + objBytesFreed + fieldSep + objBytesAfter
                            + fieldSep + clsBytesFreed + fieldSep + clsBytesAfter + fieldSep + heapSize
                            + fieldSep + classesUnloaded;

                        ArrayList ddEvtsList = (ArrayList) ddTbl.get(measKey);
                        if (ddEvtsList == null) {
                            ddEvtsList = new ArrayList();
                            ddTbl.put(measKey, ddEvtsList);
                        }
                        ddEvtsList.add(DDLine);
                    }
                }

            } 
            
            // Averages and the Summary are built once, after every record has been summed.
            sapTest.finalizeAndAdd(macTbl, addMeasures);
            
            printOut("DD : " + ddTbl);

        } catch (Exception e) {
            printOut("ERROR : Exception in computeMeasures " + e.toString());
            logToErrorFile("ERROR", reportingName+":"+entity, ": Exception in computeMeasures " + e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Returns 0.0 after logging on bad input, so callers cannot tell a failed parse from a real
     * zero.
     */
    double parseDbl(String s) {
        double d = 0.0;
        try {
            d = Double.parseDouble(s);
        } catch (Exception e) {
            printOut("ERROR : Exception parsing double value " + s + " : " + e.toString());
            logToErrorFile("ERROR", reportingName +":"+ entity, "ERROR : Exception parsing double value " + s + " : " + e.toString());
        }
        return d;
    }
    
    /**
     * Tests run in a fixed order (sma, con, ful, ski) on the lowercased text, and the first match
     * wins. Input with no match is returned lowercased and trimmed, so "Partial" becomes the key
     * part "partial".
     */
    String checkAndGetFullType(String gcTypeAbbrev) {
        String strKey = gcTypeAbbrev.toLowerCase().trim();
        String fullType = "";
        if (strKey.indexOf("sma") > -1) {
                fullType = "Small GC";
        } else if (strKey.indexOf("con") > -1) {
                fullType = "Concurrent GC";
        } else if (strKey.indexOf("ful") > -1) {
                fullType = "Full GC";
        } else if (strKey.indexOf("ski") > -1) {
                fullType = "Skipped GC";
        } else {
            printOut("Found possible unknown partial GC type " + strKey);
            logToErrorFile("ERROR", entity+":"+reportingName, "Found possible unknown partial GC type " + strKey);
            fullType = strKey;
        }
        return fullType;
    }
    
    /**
     * Creates the per-key table on the key's first event. NUM_GC grows by 1 on every event, and
     * every other stat is touched too, so each table always holds all nine keys that
     * finalizeAndAdd unboxes.
     */
    void updateMeasTbl(Hashtable macTbl, String measKey, double durn, double cpu, double objMem,
        double objMemFreed, double clsMem, double clsMemFreed, double heapSize, double clsUnloads) {

        Hashtable typeTbl = (Hashtable) macTbl.get(measKey);
        if (typeTbl == null) {
            typeTbl = new Hashtable();
            macTbl.put(measKey, typeTbl);
        }
        updateTypeTbl(typeTbl, NUM_GC, 1.0);
        updateTypeTbl(typeTbl, DURN, durn);
        updateTypeTbl(typeTbl, CPU, cpu);
        updateTypeTbl(typeTbl, OBJ_MEM_FREED, objMemFreed);
        updateTypeTbl(typeTbl, OBJ_MEM, objMem);
        updateTypeTbl(typeTbl, CLASS_MEM_FREED, clsMemFreed);
        updateTypeTbl(typeTbl, CLASS_MEM, clsMem);
        updateTypeTbl(typeTbl, HEAP_SIZE, heapSize);
        updateTypeTbl(typeTbl, CLASS_UNLOAD, clsUnloads);

    }
    
    void updateTypeTbl(Hashtable typeTbl, String stat, double value) {
            // non-positive values are not accumulated, but the stat is still initialised to zero
            Double dVal = (Double) typeTbl.get(stat);
            if (value <= 0.0) {
                printOut("Warning : Not updating double value " + value + " for key " + stat);
                if (dVal == null) {
                    typeTbl.put(stat, zeroDbl);
                }
                return;
            }
            if (dVal != null) {
              value = value + dVal.doubleValue();
            }
            typeTbl.put(stat, new Double(value));

    }
    
    /**
     * Turns the summed tables into one measure per key, placeholders for keys seen only in earlier
     * runs, and a Summary. Summary slots add up the per-type averages, not raw events, except for
     * CPU, which is averaged over the types.
     */
    void finalizeAndAdd(Hashtable macTbl, boolean addMeasures) {
        Enumeration eNum = macTbl.keys();
        String measType = null;
        Double dObj = null;
        Hashtable typeTbl = null;
        // This is computed before the fallback below; debugComputeMeasures has already defaulted a
        // non-positive interval, so 300 s gives 5 minutes.
        double minutesSinceLastTest = timeSinceLastTest / 60.0;
        if (timeSinceLastTest <= 0.0) {
            timeSinceLastTest = 300.0;
        }
        // running totals across all GC types, reported as the Summary measure
        ArrayList measList = new ArrayList();
        // Counts the keys processed; it is the divisor for the Summary CPU value.
        int measTypeCount = 0;
        while (eNum.hasMoreElements()) {
            ArrayList typeMeasList = new ArrayList();
            measType = (String) eNum.nextElement();
            typeTbl = (Hashtable) macTbl.get(measType);
            // Remembered so later runs can emit a placeholder if this key has no new events.
            if (!infoList.contains(measType))
            	infoList.add(measType);
            // Summary slots are zero-filled only when the first key arrives, so the list stays
            // empty when there are no keys, which picks the placeholder branch at the end.
            if(measList.size() == 0){
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            	measList.add(zeroDbl);
            }
            measTypeCount++;
            // get the total number of gc events since the last test
            Double numGCs = (Double) typeTbl.get(NUM_GC);
            typeMeasList.add(numGCs);
            // NUM_GC is at least 1 for any stored key, so the divisions below are by a positive
            // count.
            double gcCnt = numGCs.doubleValue();
            double gcCount = numGCs.doubleValue();
            if (gcCount > 0) {
            	double numGcSum = ((Double)measList.get(0)).doubleValue() + gcCount;
            	measList.set(0, new Double(numGcSum));
            }
            // compute the number of gc's per minute
            double gcCntRound = roundDouble(gcCnt / minutesSinceLastTest);
            typeMeasList.add(new Double(gcCntRound));
            if (gcCntRound > 0) {
            	double gcRate = ((Double)measList.get(1)).doubleValue() + gcCntRound;
            	measList.set(1, new Double(gcRate));
            }
            

            // compute average length of each GC duration
            double dVal = ((Double)typeTbl.get(DURN)).doubleValue();
                // Average duration per event: a DURN of 200 over 3 events is about 66.67 before
                // roundDouble.
                dVal = dVal / gcCnt;
                dVal = roundDouble(dVal);
                typeMeasList.add(new Double(dVal));
            // Only positive averages are added, so a type averaging zero leaves its Summary slot
            // unchanged.
            if (dVal > 0) {
            	double DurnSum = ((Double)measList.get(2)).doubleValue() + dVal;
            	measList.set(2, new Double(DurnSum));
            }
            
            // compute average CPU Time consumed per GC event
            dVal = ((Double) typeTbl.get(CPU)).doubleValue();
                dVal = dVal / gcCnt;
                dVal = roundDouble(dVal);
                typeMeasList.add(new Double(dVal));
            if (dVal > 0) {
            	double CpuSum = ((Double)measList.get(3)).doubleValue() + dVal;
            	measList.set(3, new Double(CpuSum));
            }

            //Avg obj freed per GC event
            dObj = (Double) typeTbl.get(OBJ_MEM_FREED);
            dVal = dObj.doubleValue();
            dVal = dVal / gcCnt;
            dVal = roundDouble(dVal);
            typeMeasList.add(new Double(dVal));
            if (dVal > 0) {
            	double objMemFreedSum = ((Double)measList.get(4)).doubleValue() + dVal;
            	measList.set(4, new Double(objMemFreedSum));
            }

            // compute Avg Obj Mem used after each GC event
            dObj = (Double) typeTbl.get(OBJ_MEM);
            dVal = dObj.doubleValue();
            dVal = dVal / gcCnt;
            dVal = roundDouble(dVal);
            typeMeasList.add(new Double(dVal));
            if (dVal > 0) {
            	double objMemSum = ((Double)measList.get(5)).doubleValue() + dVal;
            	measList.set(5, new Double(objMemSum));
            }

            // compute Avg Class Mem freed per GC event
            dObj = (Double) typeTbl.get(CLASS_MEM_FREED);
            dVal = dObj.doubleValue();
            dVal = dVal / gcCnt;
            dVal = roundDouble(dVal);
            typeMeasList.add(new Double(dVal));
            if (dVal > 0) {
            	double classMemFreedSum = ((Double)measList.get(6)).doubleValue() + dVal;
            	measList.set(6, new Double(classMemFreedSum));
            }
            
            // compute Avg Class Mem used per GC event
            dObj = (Double) typeTbl.get(CLASS_MEM);
            dVal = dObj.doubleValue();
            dVal = dVal / gcCnt;
            dVal = roundDouble(dVal);
            typeMeasList.add(new Double(dVal));
            if (dVal > 0) {
            	double classMemSum = ((Double)measList.get(7)).doubleValue() + dVal;
            	measList.set(7, new Double(classMemSum));
            }

            // compute Avg HEAP SIZE after each GC event
            dObj = (Double) typeTbl.get(HEAP_SIZE);
            dVal = dObj.doubleValue();
            dVal = dVal / gcCnt;
            dVal = roundDouble(dVal);
            typeMeasList.add(new Double(dVal));
            if (dVal > 0) {
            	double heapSizeSum = ((Double)measList.get(8)).doubleValue() + dVal;
            	measList.set(8, new Double(heapSizeSum));
            }
            
            // Class unloads are averaged per event in the same way as the other stats.
            dObj = (Double) typeTbl.get(CLASS_UNLOAD);
            dVal = dObj.doubleValue();
            dVal = dVal / gcCnt;
            dVal = roundDouble(dVal);
            typeMeasList.add(new Double(dVal));
            if (dVal > 0) {
            	double classUnloadSum = ((Double)measList.get(9)).doubleValue() + dVal;
            	measList.set(9, new Double(classUnloadSum));
            }
            printOut("Adding GC measure for type " + measType + " : " + typeMeasList.toString());
            
            // typeMeasList is filled in measNamesList order, ten values in all.
            if (addMeasures) {
            	this.addNewMeasure(measType, typeMeasList);
            }
        }
            
        printOut("infoList: "+measType);
        printOut("measTbl: "+macTbl);
        //if we didn't get stats about a type in this test, add in a measure for that type with some dummy values
        
        for(int i = 0 ;i<infoList.size();i++){
        	String macKey = (String)infoList.get(i);
        	// Only keys recorded in an earlier run and absent now get the placeholder; the same
        	// dummyMeasList instance is passed for each of them.
        	if(!macTbl.containsKey(macKey)){
        		 printOut("Adding GC measure for type " + macKey + ",dummyMeasList: "+dummyMeasList);
        		 if(addMeasures) this.addNewMeasure(macKey, dummyMeasList);
        	}
        }
        
        
        //Add a summary measure across all GC types
    
        double avgCpu;
        // measList is never null here; it is non-empty only when at least one key was processed.
        if(measList != null && measList.size() > 0 ){
        	// CPU is the only Summary stat averaged across types: types at 2.0 and 4.0 give 6.0 /
        	// 2 = 3.0. Types whose CPU was not positive add nothing but still count in the
        	// divisor.
        	avgCpu  = ((Double)measList.get(3)).doubleValue()/measTypeCount;
        	measList.set(3, new Double(avgCpu));
        	printOut("Adding GC measure for type Summary : " + measList.toString());

        	if (addMeasures) {
        		this.addNewMeasure("Summary", measList);
        	}
        }else{
        	// No new events this cycle, so the Summary gets the same shape as dummyMeasList.
        	measList = new ArrayList();
        	measList.add(zeroDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	measList.add(NaDbl);
        	printOut("Adding dummy GC measure for Summary type : " + measList);

        	if (addMeasures) {
        		this.addNewMeasure("Summary", measList);
        	}
        }
    }

    
    /**
     * Example: 600 ms against a denominator of 1,200,000 gives 0.05 %. Input that cannot be parsed
     * gives 0.0 from parseDbl, and a negative value is returned unchanged.
     */
    double getCpuUtil(String tStr, double denominator) {
        // exception handled in parseDbl
        double d = parseDbl(tStr);
        if (d < 0) return d;
        // d contains milliseconds
        double dRatio = (d / denominator) * 100.0;
        printOut("cpu time is " + tStr + ", parsed cpu utilization pct = " + dRatio);
        return dRatio;
    }
    
    /**
     * Example: "5000000" gives 5.0 MB before rounding. Only NumberFormatException is caught here.
     */
    double convToMB(String siStr) {
        double mbytes = 0.0;
        try {
            double dVal = Double.parseDouble(siStr);
            dVal = dVal / (1000.0 * 1000.0);
            mbytes = roundDouble(dVal);
        } catch (NumberFormatException nfe) {
            printOut("Exception while parsing size value " + siStr + " : " + nfe.toString());
            logToErrorFile("ERROR", reportingName+":"+entity, "Exception while parsing size value " + siStr + " : " + nfe.toString());
            mbytes = -5.0;
        }
        return mbytes;
    }
    

    /**
     * An event is new when 0 < now − start ≤ interval in ms; a start equal to now or in the future
     * is excluded. A start time that cannot be parsed returns false, so that record is ignored.
     */
    private boolean isNewGC(String gcStartDTStr) {
        boolean inLast5Mins = false;
        long gcStartMillis = 0L;
        long nowMillis = 0L;
        long timeDiff = 0L;
        long headroom = 0L;
        try {
            Date gcStartDate = mySDF.parse(gcStartDTStr);
            printOut("startTime = " + gcStartDTStr + " => Parsed GC date = " + gcStartDate.toString());
            gcStartMillis = gcStartDate.getTime();
            nowMillis = System.currentTimeMillis();
            timeDiff = nowMillis - gcStartMillis;
            // Only an exact zero is defaulted here; the caller has already replaced non-positive
            // values.
            if (timeSinceLastTest == 0) {
                timeSinceLastTest = 300.0;
            }
            // The cast drops fractional seconds before scaling: 300.9 s gives 300,000 ms.
            headroom = (long) (timeSinceLastTest) * 1000;
            printOut("GC millis = " + gcStartMillis + ", current Millis = " + nowMillis + ", diffMillis = " + timeDiff
                + ", timeSinceLastTestMillis = " + headroom);
            if (timeDiff > 0L && timeDiff <= headroom) {
                inLast5Mins = true;
                printOut("Found new GC");
            }
        } catch (Exception e) {
            printOut("Exception while parsing GC start date " + gcStartDTStr + " : " + e.toString());
        }
        return inLast5Mins;
    }
    

    /**
     * Runs a single cycle without registering measures, printing each step, then sleeps for 60
     * seconds.
     */
    public static void main(String args[]) {
    	 SapWasGCTest gcTest = new SapWasGCTest(args);
		 gcTest.decryptPassword();
		 for(int i=0; i<1; i++) {
			  gcTest.debugComputeMeasures(false);
			 try {
				 Thread.sleep(60000);
			 } catch(InterruptedException ie) {
				 ie.printStackTrace(); 
			 }
		 }
     }
    
    
}
