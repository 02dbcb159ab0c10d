/*
 * Runs one tester entity's tests in a loop on its own thread. startTester builds the test array
 * from command lines, using generateTest and getParameterList to parse each line and create a test
 * class by reflection. It then picks inline or worker-thread execution and calls start(). Each
 * cycle of run refreshes the tests through updateTester and runs the due ones in random order,
 * either inline or as EgThread workers capped at a thread limit. It stops overdue workers and
 * turns results from reporting tests into tab-separated lines. For aggregate instances that
 * vanished it adds placeholder lines, sends everything with outputResults, then sleeps until the
 * next collection. Thread counts and sleep times are published in static hashtables on
 * EgMainAgent, keyed by entity.
 */
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.apm.Container;
import com.eg.apm.ContainerInstanceFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgHelperContext extends EgTester {

    /**
     * Shared across all instances: only the first constructor to run queries the container
     * factory, and every later instance reuses the stored answer.
     */
    public static boolean containerCheck = false;
    /**
     * When true, startTester runs every tester multithreaded, whatever its entity name or
     * arguments.
     */
    public static boolean isContainerizedServer = false;

    /**
     * Supplies thread limits, timeouts and downloadTest; generateTest locks on this object before
     * asking it to download tests again.
     */
    public EgMainAgent parent = null;

    /**
     * Identity passed to every EgTesterInfo lookup made by this class.
     */
    static private String whoami = "agent";
    /**
     * Set by each generateTest call; when non-empty, startTester and initNewTests copy this
     * tester's entity onto the built tests.
     */
    private String smartTest = null;
    
    /**
     * Kept across cycles: key is the tab-joined entity, reportingName, portNo, site,
     * measurementHost and value count of an aggregate result; value is the list of instance names
     * ever reported under it.
     */
    private Hashtable loadInfosHt = new Hashtable();
    /**
     * Same keys as loadInfosHt, mapped to the testDateAndTime last seen, used as the time field of
     * placeholder lines.
     */
    private Hashtable measureTimeHt = new Hashtable();
    /**
     * Decided once in startTester; run uses it, together with agentless and external-agent modes,
     * to choose worker threads over inline execution.
     */
    private boolean runAsMultithreaded = false;

    public EgHelperContext(ThreadGroup tg, String xentity, EgMainAgent parent, String ip, String portNo, Long pid) {
        super(tg, xentity, xentity, parent);
        this.entity = xentity;
        this.mgrIp = ip;
        this.mgrPortNo = portNo;
        this.parent = parent;
        // The check and set are plain static field accesses, so the container query is meant to
        // happen only once per class load.
        if(!containerCheck) {
            containerCheck = true;
            Container container = ContainerInstanceFactory.getInstance().getContainerInstance();
            if(container!=null) {
                isContainerizedServer = container.isContainerZ();
            }
            System.out.println("IS CONTAINER SERVER " +isContainerizedServer);
        }
    }

    /**
     * Entity names compared case-insensitively by isSingleTester; such testers run with one
     * thread, and their executeTest calls are serialized across all instances on
     * singleTestersSynch.
     */
    public static String[] singleTesters = { //alone one test should be allowed
            "CitraTest", "ClientTest", "SyntheticTransTest", "CtxXcXALogonSimTest", "HrznLogonSimTest",
            "XchgLogonSimTest", "HrznWLogonSimTest", "AWSLogonSimTest", "CtxSFSimTest", "GenericLogonSimTest", "WVDLogonSimTest",
            "AwsAppStrmSimTest"
    };

    /**
     * Built with new String so the lock object is distinct from the interned literal, and no other
     * code locking on the same text shares it.
     */
    public static String singleTestersSynch = new String("singleTestersSynch");

    /**
     * Linear case-insensitive scan; a null table yields false.
     */
    private static boolean isSingleTester(String entity) {
        if (singleTesters == null)
            return false;
        for (int i = 0; i < singleTesters.length; i++) {
            if (singleTesters[i].equalsIgnoreCase(entity))
                return true;
        }
        return false;
    }

    /**
     * Scales nextDouble, which lies in [0, 1), into [min, max); for example min 0.1, max 1.0 and a
     * draw of 0.5 give 0.55.
     */
    public static double getRandom(double min, double max, Random rand) {
        double test = -5.0;
        return (max - min) * rand.nextDouble() + min;
    }

    /**
     * Builds a random permutation by repeatedly drawing an index from the shrinking copy arlist2
     * and moving that element to arlist. Null and one-element arrays come back unchanged, and any
     * exception returns the input order.
     */
    private static String[] shuffle(String[] y) {
        if (y == null || y.length == 1)
            return y;
        try {

            ArrayList arlist2 = new ArrayList();
            for (int i = 0; i < y.length; i++)
                arlist2.add(y[i]);
            int x = 0;
            int index = 0;
            ArrayList arlist = new ArrayList();
            for (int i = 0; i < y.length; i++) {
                x = arlist2.size();
                // now genrate random number be
                // tween 0 tp sixe of arraylist - 1
                Random rand = new Random();
                double r2 = 0.1;
                double r1 = 1.0;
                // Index is floor(r * x) with r in [0.1, 1.0), so for 4 remaining items r = 0.1
                // gives 0 and r = 0.99 gives 3.
                index = (int) (EgHelperContext.getRandom(r2, r1, rand) * (x));
                // Guard keeps the index inside the list if the product ever reaches the size.
                if (index >= arlist2.size())
                    index--;
                arlist.add(arlist2.get(index));
                // now remove item from another array

                arlist2.remove(index);
            }
            // now convert arraylist to string array

            String y1[] = new String[arlist.size()];
            for (int index1 = 0; index1 < y1.length; index1++) {
                y1[index1] = (String) arlist.get(index1);
            }
            return y1;
        } catch (Exception e) {
            return y;
        }
    }


    /**
     * Must run before the thread starts, because it fills tests and measurePeriod and then calls
     * start(), which begins run().
     */
    public void startTester(String[] testMessages, Integer period) {
        
        EgTesterInfo testInfo = new EgTesterInfo(whoami);

        //check for  if tester should be stopped
        ArrayList thresholdTests = testInfo.getThresholdTests();
        // An entity listed among threshold tests is not set up at all: no tests are built and the
        // thread is never started.
        if(thresholdTests!=null && thresholdTests.size()>0){
            if(thresholdTests.contains(this.entity)){
                return;
            }
        }

        measurePeriod = period;
        int numtests = testMessages.length;
        tests = new EgTest[numtests];
        // The config-test flag is computed once here and copied onto each built test; run uses it
        // to choose the line format.
        boolean isConfigTest = EgInstallInfo.isConfigTest(this.entity);
        String xentity = this.entity.toLowerCase();
        // Multithreading is decided in three tiers: container or aggregate suffix first, then
        // entity-name patterns, then markers in the first command line, and finally the
        // MULTITHREADED_TESTS_FOR_INTERNAL_AGENT setting.
        if(isContainerizedServer || this.entity.endsWith("_ag")||this.entity.endsWith("_agx")) {
            runAsMultithreaded = true;
        }else if(xentity.indexOf("snmp")>=0 ||xentity.startsWith("o365") ||xentity.startsWith("spo")  ||xentity.startsWith("exo")||xentity.startsWith("mtm") ||xentity.indexOf("trap")>=0|| xentity.startsWith("ymr") ||xentity.indexOf("nettest")>=0||xentity.startsWith("saas")||xentity.indexOf("httptest")>=0||xentity.indexOf("porttest")>=0||xentity.indexOf("networktest")>=0||xentity.indexOf("logonsim")>=0||xentity.indexOf("conn")>=0||xentity.indexOf("port")>=0||xentity.indexOf("mail")>=0||xentity.indexOf("sslcert")>=0||xentity.indexOf("simtest")>=0|| xentity.indexOf("response") >= 0 || xentity.indexOf("synthetic") >= 0||xentity.equals("dnstest")||xentity.equals("clienttest")||xentity.equals("citratest")||xentity.indexOf("ftptest") >= 0) {
            runAsMultithreaded = true;
        }else{
            String firstMessage ="";
            // With no messages the first message stays empty, so no marker matches and the
            // configured setting decides.
            if(numtests>=1){
                firstMessage = testMessages[0].toLowerCase();
            }
            if (firstMessage.indexOf("-snmpversion") >= 0 || firstMessage.indexOf("-inside_view_using") >= 0 || firstMessage.indexOf("-virtual_center") >= 0 || firstMessage.indexOf("-prism_ip") >= 0 || firstMessage.indexOf("-hmc_server_ip") >= 0 || firstMessage.indexOf("-ssh_port") >= 0||firstMessage.indexOf("-sshport") >= 0 || firstMessage.indexOf("-oidvalue") >= 0) {
                runAsMultithreaded = true;
            }else{
                String value = testInfo.getValueFor("MULTITHREADED_TESTS_FOR_INTERNAL_AGENT", this.entity);
                // The setting is compared against the number of test lines; see
                // runAsMultiThreadMode for how the value is read.
                runAsMultithreaded = runAsMultiThreadMode(value, numtests, this.entity);
            }
        }

        for (int i = 0; i < numtests; i++) {
            tests[i] = generateTest(testMessages[i]);
            // generateTest can return null; such a slot is left empty, and the run loop skips it.
            if (tests[i] == null)
                continue;
            if (smartTest != null && smartTest.length() != 0) {
                // Smart test classes are shared implementations, so they are stamped with this
                // tester's entity to report under it.
                tests[i].entity = this.entity;
            }
            tests[i].isConfigTest = isConfigTest;
        }
        // Launches the thread that executes run().
        start();
    }
    
    /**
     * Parses the line into alternating parameter and value strings, then removes a leading quote
     * from the first element that opens one and a trailing quote from the element that closes it.
     * For example "\"a b\"" becomes a b, and a quote split over several elements loses only its
     * outer marks.
     */
    @Override
    public EgTest generateTest(String line) {
        ArrayList list = getParameterList(line);
        int len = list.size();
        String paras[] = new String[len];
        boolean doubleQuotes = false;
        for (int index = 0; index < len; index++) {
            String element = (String) list.get(index);
            if (doubleQuotes == false && element.startsWith("\"")) {
                element = element.substring(1);
                doubleQuotes = true;
            }
            if (doubleQuotes == true && element.endsWith("\"")) {
                element = element.substring(0, element.length() - 1);
                doubleQuotes = false;
            }
            paras[index] = element;
        }

        EgTest test;
        try {

            // instantiate the appropriate class

            EgTesterInfo tInfo = new EgTesterInfo(whoami);

            // The class is chosen by suffix: _ag uses EgAggregateTest, _rx uses EgCompositeTest,
            // and any other entity asks EgTesterInfo for a smart class. When that is empty, the
            // class named like the entity is loaded.
            if (this.entity.endsWith("_ag")||this.entity.endsWith("_agx")) {
                smartTest = "EgAggregateTest";
            }  else if (this.entity.endsWith("_rx")){
                smartTest = "EgCompositeTest";
            } else {
                smartTest = tInfo.getSmartTest(this.entity);
            }
            Class testClass = null;
            boolean smart = false;
            if (smartTest != null && smartTest.length() != 0) {
                testClass = Class.forName(smartTest);
                smart = true;
            } else {
                testClass = Class.forName(this.entity);
            }

            // The descriptor names the String[] type, and the array is wrapped in an Object[] so
            // reflection passes it as the single constructor argument instead of spreading it.
            test = (EgTest) testClass.getConstructor(Class.forName("[Ljava.lang.String;")).newInstance(new Object[]{paras});

            if (smart) {

                test.entity = this.entity;
                // Only smart tests get the entity and setSmartDdForTest, since a class named by
                // the entity already is that entity.
                test.setSmartDdForTest();
            }

            return test;

        } catch (Exception ex) {
            // Any failure to load or construct is logged. The cause's stack trace is preferred
            // because reflective constructors wrap the real exception.
            logToErrorFile("ERROR-generate", this.entity, ex.toString());
            Throwable e = ex.getCause();
            if (e != null) {
                e.printStackTrace();
            } else {
                ex.printStackTrace();
            }
            // Locks on parent so the download of testsToRun does not overlap other users of the
            // same parent; the caller then receives null for this slot.
            synchronized (parent) {
                parent.downloadTest.download(parent.testsToRun);
            }
            return null;
        }
    }
    
    /**
     * Loops forever; each cycle is wrapped in a try so that an exception is logged after a
     * 5-second pause and the loop continues. It returns only when updateTester or shuffle yields
     * null.
     */
    public void run() {
        initializeEgTester();
        Vector vThreads = new Vector();
        boolean isSingleTester = isSingleTester(this.entity);
        while (true) {
        try {
               // Becomes 1 if any due test has a fixed period; the sleep step then uses
               // measurePeriod as is instead of getNextPeriod.
               int alreadyOneExecuted = 0;
               // Reread from parent every cycle; single testers are held to 1, and any agentless
               // test in the cycle replaces the limit with the remote limit.
               int MAX_TEST_THREADS = parent.maxTestThreads;
                if (isSingleTester) {
                    MAX_TEST_THREADS = 1;
                }
                ArrayList arraylist = new ArrayList();
                // Replaces the array each cycle; a null result ends the thread.
                this.tests = updateTester(this.tests);
                if (this.tests == null) {
                    return;
                }
                /* caching the test results */
                long measurePeriod = -1l;
                long timeNow = System.currentTimeMillis();
                boolean IS_AGENTLESS = false;
                // With several tests, each eligible one learns the shared minimum period and takes
                // the agent's caching flag; a lone test always has caching turned off.
                if (this.tests.length > 1) {
                    for (int i = 0; i < this.tests.length; i++) {
                        if (this.tests[i] == null || this.tests[i].isValid == false || this.tests[i].executeNow == false) {
                            continue;
                        }
                        if (measurePeriod < 0) {
                            measurePeriod = this.tests[i].measurePeriod;
                        } else if (measurePeriod > this.tests[i].measurePeriod) {
                            measurePeriod = this.tests[i].measurePeriod;
                        }
                    }
                    if (measurePeriod > 0) {
                        for (int i = 0; i < this.tests.length; i++) {
                            if (this.tests[i] == null || this.tests[i].isValid == false || this.tests[i].executeNow == false) {
                                continue;
                            }
                            this.tests[i].minMeasurePeriod = measurePeriod;
                            this.tests[i].cacheTestResults = EgMainAgent.isCacheResultEnabled;
                        }
                    }
                } else {
                    for (int i = 0; i < this.tests.length; i++) {
                        if (this.tests[i] == null || this.tests[i].isValid == false || this.tests[i].executeNow == false) {
                            continue;
                        }
                        this.tests[i].cacheTestResults = false;
                    }
                }
                // Indices are shuffled as strings and parsed back, so the order in which tests are
                // started changes every cycle.
                String sIndex[] = new String[this.tests.length];
                for (int i = 0; i < sIndex.length; i++) {
                    sIndex[i] = "" + i;
                }
                String sIndex2[] = shuffle(sIndex);
                if (sIndex2 == null) {
                    return;
                }
                int[] rIndex = new int[sIndex2.length];
                for (int i = 0; i < rIndex.length; i++) {
                    try {
                        rIndex[i] = Integer.parseInt(sIndex2[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (int k = 0; k < rIndex.length; k++) {
                    int i = rIndex[k];
                    // Skips empty slots, invalid or not-yet-due tests, and tests still running,
                    // ending or waiting to report, so no test is started twice.
                    if (this.tests[i] == null || this.tests[i].isValid == false || this.tests[i].executeNow == false
                            || this.tests[i].isRunning == true || this.tests[i].toEnd == true
                            || this.tests[i].isReporting == true) {
                        continue;
                    }
                    if (tests[i].fixedTestPeriod) {
                        alreadyOneExecuted = 1;
                    }

                    // Agentless tests take the remote thread limit, remote timeout and disc count;
                    // others take the current limit and the activity timeout.
                    if (this.tests[i].meAgentless) {
                        IS_AGENTLESS = true;
                        this.tests[i].maxThreads = parent.maxRemoteTestThreads;
                        MAX_TEST_THREADS = parent.maxRemoteTestThreads;
                        // A defaultTimeout of zero or less means the test has none of its own, so
                        // the agent-wide value is used.
                        if (this.tests[i].defaultTimeout <= 0) {
                            this.tests[i].timeout = parent.remoteTimeout;
                        }
                        this.tests[i].maxDiscCount = parent.maxDiscCount;
                    } else {
                        this.tests[i].maxThreads = MAX_TEST_THREADS;
                        if (this.tests[i].defaultTimeout <= 0) {
                            this.tests[i].timeout = parent.activityTimeout;
                        }
                    }
                    // The ht_TesterDetailHash entry is a two-element list of Doubles, thread limit
                    // then active count, kept only for entities in runningTest. A malformed entry
                    // is reset with count 1, a valid one only gets its limit updated, and a new
                    // entry starts at count 0.
                    if (EgMainAgent.runningTest.contains(this.entity)) {
                        if (EgMainAgent.ht_TesterDetailHash.containsKey(this.entity)) {
                            ArrayList workingTimes = (ArrayList) EgMainAgent.ht_TesterDetailHash
                                    .get(this.entity);
                            if (workingTimes == null || workingTimes.size() != 2) {
                                workingTimes = new ArrayList();
                                workingTimes.add(new Double(MAX_TEST_THREADS));
                                workingTimes.add(new Double(1));
                            } else {
                                workingTimes.set(0, new Double(MAX_TEST_THREADS));
                            }
                            EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                        } else {
                            ArrayList workingTimes = new ArrayList();
                            workingTimes.add(new Double(MAX_TEST_THREADS));
                            workingTimes.add(new Double(0));
                            EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                        }
                    }
                    // Worker threads are used only with more than one test, a limit above one, and
                    // at least one of agentless mode, external-agent mode or runAsMultithreaded;
                    // otherwise the test runs inline on this thread.
                    if (this.tests.length > 1 && MAX_TEST_THREADS > 1 && (IS_AGENTLESS
                            || EgMainAgent.isExternalAgent || this.runAsMultithreaded)) {
                        // Blocks until a slot frees: each pass evicts overdue workers, then sleeps
                        // 100 ms if the pool is still full.
                        while (vThreads.size() >= MAX_TEST_THREADS) {
                            if (vThreads.size() > 0) {
                                for (int v = 0; v < vThreads.size(); v++) {
                                    long timeNow2 = System.currentTimeMillis();
                                    EgThread ithread = null;
                                    try {
                                        ithread = (EgThread) vThreads.get(v);
                                    } catch (Exception e1) {
                                        continue;
                                    }
                                    if (ithread == null) {
                                        // Null entries are dropped; decrementing v keeps the scan
                                        // from skipping the element that shifts into this slot.
                                        vThreads.remove(v);
                                        v--;
                                        ArrayList workingTimes = new ArrayList();
                                        workingTimes.add(new Double(MAX_TEST_THREADS));
                                        workingTimes.add(new Double(vThreads.size()));
                                        if (EgMainAgent.runningTest.contains(this.entity)) {
                                            EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                                        }
                                        continue;
                                    }
                                    // Deadline is the larger of 80% of the period and twice the
                                    // timeout; for a period of 300000 ms and a timeout of 60000
                                    // ms, that is max(240000, 120000) = 240000 ms.
                                    long mColTime = (long) (0.8 * ithread.test.measurePeriod);
                                    long timeout = ithread.test.timeout * 2;
                                    if (mColTime < timeout) {
                                        mColTime = timeout;
                                    }
                                    if (timeNow2 - ithread.startTime >= mColTime) {
                                        String errorMssg = "Test for " + this.entity + " timed out - current "
                                                + timeNow2 + " startTime " + this.startTime + "newmax timeout "
                                                + mColTime + " timeout " + ithread.test.timeout * 2;
                                        try {
                                            System.err.println(errorMssg);
                                            ithread.interrupt();
                                        } catch (Exception ex1) {
                                        }
                                        // Marking the test as reporting lets the collection step
                                        // below send whatever results it holds.
                                        ithread.test.isRunning = false;
                                        ithread.test.toEnd = false;
                                        ithread.test.isReporting = true;
                                        ithread.test.killProcess();
                                        // Reschedules for the larger of 120% of the period and the
                                        // time already spent, with 5 minutes when that is not
                                        // positive. A 300000 ms period gives 360000 ms, but a run
                                        // that has lasted 400000 ms gives 400000 ms.
                                        long nextPeriod = (long) (1.2 * ithread.test.measurePeriod);
                                        long executionTime = dateInfo.egetUTCDate(false) - ithread.test.realStartTime;
                                        if (nextPeriod < executionTime) {
                                            nextPeriod = executionTime;
                                        }
                                        if (nextPeriod <= 0) {
                                            nextPeriod = EgConfigInfo.msecPerMin * 5;
                                        }
                                        ithread.test.nextExecutionTime = dateInfo.egetUTCDate(false) + nextPeriod;
                                        try {
                                            // List removal and the published count happen under
                                            // this instance's lock, like the additions further
                                            // down.
                                            synchronized (this) {
                                                vThreads.remove(v);
                                                v--;
                                                ArrayList workingTimes = new ArrayList();
                                                workingTimes.add(new Double(MAX_TEST_THREADS));
                                                workingTimes.add(new Double(vThreads.size()));
                                                if (EgMainAgent.runningTest.contains(this.entity)) {
                                                    EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                                                }
                                            }
                                        } catch (Exception ex1) {
                                        }
                                    }
                                }
                            }
                            if (vThreads.size() > 0) {
                                if (vThreads.size() >= MAX_TEST_THREADS) {
                                    suspendTesterForPeriod(100);
                                }
                            }
                        }
                        // The worker receives the shared list; the next run time is set before it
                        // is queued, so later cycles treat the test as not due.
                        EgThread egt = new EgThread(this, this.tests[i], vThreads);
                        try {
                            this.tests[i].setNextExecutionTime(true);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        // Addition and the updated active count are published together under the
                        // same lock used for removals.
                        synchronized (this) {
                            vThreads.add(egt);
                            ArrayList workingTimes = new ArrayList();
                            workingTimes.add(new Double(MAX_TEST_THREADS));
                            workingTimes.add(new Double(vThreads.size()));
                            if (EgMainAgent.runningTest.contains(this.entity)) {
                                EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                            }
                        }

                        // Staggers launches, pausing longer after agentless tests than after local
                        // ones.
                        if (this.tests[i].meAgentless) {
                            suspendTesterForPeriod(300);
                        } else {
                            suspendTesterForPeriod(100);
                        }
                    } else {
                        boolean executed = false;
                        try {
                            // Inline path: the isRunning flags bracket executeTest on this thread,
                            // and single testers also hold the lock shared by all instances so
                            // only one such test runs at a time.
                            this.tests[i].toEnd = false;
                            this.tests[i].isRunning = true;
                            if (isSingleTester) {
                                synchronized (singleTestersSynch) {
                                    executed = this.tests[i].executeTest();
                                }
                            } else {
                                executed = this.tests[i].executeTest();
                            }
                            this.tests[i].toEnd = false;
                            this.tests[i].isRunning = false;
                            // A successful inline run publishes an active count of 1.
                            if (executed) {
                                ArrayList workingTimes = new ArrayList();
                                workingTimes.add(new Double(MAX_TEST_THREADS));
                                workingTimes.add(new Double(1));
                                if (EgMainAgent.runningTest.contains(this.entity)) {
                                    EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.tests[i].isRunning = false;
                        }
                        // Only a failed run with an error message is logged; a failure with no
                        // message leaves no entry.
                        if (executed == false && this.tests[i].errorMsg != null) {
                            logToErrorFile("ERROR", this.entity, this.tests[i].errorMsg);
                        }
                    }
                }
                // After dispatch, every worker is checked again. Here the base is twice the test
                // timeout, or twice the remote or activity timeout when that is zero, still raised
                // to 80% of the period.
                if (vThreads.size() > 0) {
                    for (int v = 0; v < vThreads.size(); v++) {
                        long timeNow2 = System.currentTimeMillis();
                        EgThread ithread = null;
                        try {
                            ithread = (EgThread) vThreads.get(v);
                        } catch (Exception e) {
                            continue;
                        }
                        if (ithread == null) {
                            vThreads.remove(v);
                            v--;
                            ArrayList workingTimes = new ArrayList();
                            workingTimes.add(new Double(MAX_TEST_THREADS));
                            workingTimes.add(new Double(vThreads.size()));
                            if (EgMainAgent.runningTest.contains(this.entity)) {
                                EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                            }
                            continue;
                        }
                        // For example a timeout of 0 with an activityTimeout of 30000 gives 60000
                        // ms, and a 300000 ms period lifts the deadline to 240000 ms.
                        long mColTime = ithread.test.timeout * 2;
                        if (mColTime == 0) {
                            if (ithread.test.meAgentless) {
                                mColTime = parent.remoteTimeout * 2;
                            } else {
                                mColTime = parent.activityTimeout * 2;
                            }
                        }
                        long duration = (long) (0.8 * ithread.test.measurePeriod);
                        if (duration < mColTime) {
                            duration = mColTime;
                        }
                        if (timeNow2 - ithread.startTime >= duration) {
                            String errorMssg = "Test for " + this.entity + " timed out - current " + timeNow2
                                    + " startTime " + this.startTime + "maxtimeout " + duration + " timeout "
                                    + ithread.test.timeout * 2;
                            System.err.println(errorMssg);
                            ithread.test.isRunning = false;
                            ithread.test.toEnd = false;
                            ithread.test.isReporting = true;
                            try {
                                ithread.interrupt();
                            } catch (Exception ex1) {
                            }
                            ithread.test.killProcess();
                            long nextPeriod = (long) (1.2 * ithread.test.measurePeriod);
                            long executionTime = dateInfo.egetUTCDate(false) - ithread.test.realStartTime;
                            if (nextPeriod < executionTime) {
                                nextPeriod = executionTime;
                            }
                            if (nextPeriod <= 0) {
                                nextPeriod = EgConfigInfo.msecPerMin * 5;
                            }
                            ithread.test.nextExecutionTime = dateInfo.egetUTCDate(false) + nextPeriod;
                            synchronized (this) {
                                vThreads.remove(v);
                                v--;
                                ArrayList workingTimes = new ArrayList();
                                workingTimes.add(new Double(MAX_TEST_THREADS));
                                workingTimes.add(new Double(vThreads.size()));
                                if (EgMainAgent.runningTest.contains(this.entity)) {
                                    EgMainAgent.ht_TesterDetailHash.put(this.entity, workingTimes);
                                }
                            }
                        }
                    }
                }
                // Next wakeup starts at 5 seconds from now while workers are in flight, otherwise
                // undefined. Idle valid tests with results then pull it down to the earliest
                // positive nextExecutionTime.
                long timeOfNextCollection = -1;
                if (vThreads.size() > 0) {
                    timeOfNextCollection = dateInfo.egetUTCDate(false) + (5 * 1000); // 5 sec
                }
                int loadTestExecutions = 0;
                Hashtable loadHt = new Hashtable();
                for (int i = 0; i < this.tests.length; i++) {
                    if (this.tests[i] == null || this.tests[i].results == null
                            || this.tests[i].isValid == false || this.tests[i].isRunning == true) {
                        continue;
                    }
                    if (timeOfNextCollection < 0) {
                        if (this.tests[i].nextExecutionTime > 0) {
                            timeOfNextCollection = this.tests[i].nextExecutionTime;
                        }
                    } else if (this.tests[i].nextExecutionTime > 0
                            && timeOfNextCollection > this.tests[i].nextExecutionTime) {
                        timeOfNextCollection = this.tests[i].nextExecutionTime;
                    }
                    // Only tests flagged as reporting are collected, and the flag is cleared
                    // afterwards so the same results are not sent twice.
                    if (this.tests[i].isReporting) {
                        try {
                            // Gather all results in a String list
                            if (this.tests[i].measurementHost == null) {
                                logToErrorFile("ERROR", this.entity, "Measurement Host is Null!");
                                continue;
                            }
                            ArrayList errList = new ArrayList();
                            boolean configTest = this.tests[i].isConfigTest;
                            Enumeration keys = this.tests[i].results.keys();
                            // Each line reads reportingName, portNo, site, instance,
                            // measurementHost, testDateAndTime, then one or two tab fields per
                            // measure.
                            String prefix = this.tests[i].reportingName + "\t"
                                    + this.tests[i].portNo + "\t";
                            String postfix = "\t" + this.tests[i].measurementHost + "\t"
                                    + this.tests[i].testDateAndTime;
                            // Result keys ending in "+" followed by resetInfo are moved ahead of
                            // all other keys, so their lines are emitted first.
                            String resetStr = "+" + EgTest.resetInfo;
                            ArrayList vReset = new ArrayList();
                            ArrayList vOther = new ArrayList();
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.endsWith(resetStr)) {
                                    vReset.add(key);
                                } else {
                                    vOther.add(key);
                                }
                            }
                            if (vReset.size() > 0) {
                                int vOtherSize = vOther.size();
                                for (int iosz = 0; iosz < vOtherSize; iosz++) {
                                    vReset.add(
                                            (String) vOther.get(iosz));
                                }
                                vOther = vReset;
                            }
                            int size = vOther.size();
                            for (int k = 0; k < size; k++) {
                                String key = (String) vOther.get(k);
                                EgResultSet set = (EgResultSet) this.tests[i].results.get(key);
                                // The result index gives a two-element array of site and instance;
                                // a null answer drops that record.
                                String info[] = getSiteAndInfo(set.index);
                                if (info == null) {
                                    continue;
                                }
                                // For aggregate tests each instance is recorded both in the
                                // persistent map and in this cycle's map, keyed by the fields plus
                                // value count, so instances that disappear can be found after the
                                // loop.
                                if (this.tests[i].isAggregateTest) {
                                    loadTestExecutions = 1;
                                    String loadInfo = this.tests[i].entity + "\t" + this.tests[i].reportingName
                                            + "\t" + this.tests[i].portNo + "\t" + info[0] + "\t"
                                            + this.tests[i].measurementHost + "\t" + set.values.length;
                                    this.measureTimeHt.put(loadInfo, this.tests[i].testDateAndTime);
                                    if (this.loadInfosHt.containsKey(loadInfo)) {
                                        ArrayList loadInstances = (ArrayList) this.loadInfosHt.get(loadInfo);
                                        if (loadInstances != null && !loadInstances.contains(info[1])) {
                                            loadInstances.add(info[1]);
                                        }
                                    } else {
                                        ArrayList loadInstances = new ArrayList();
                                        loadInstances.add(info[1]);
                                        this.loadInfosHt.put(loadInfo, loadInstances);
                                    }
                                    if (loadHt.containsKey(loadInfo)) {
                                        ArrayList execInstances = (ArrayList) loadHt.get(loadInfo);
                                        if (execInstances != null && !execInstances.contains(info[1])) {
                                            execInstances.add(info[1]);
                                        }
                                    } else {
                                        ArrayList execInstances = new ArrayList();
                                        execInstances.add(info[1]);
                                        loadHt.put(loadInfo, execInstances);
                                    }
                                }
                                String errS = prefix + info[0] + "\t" + info[1] + postfix;
                                boolean isEmpty = true;
                                boolean allowUpdation = false;
                                // Normal tests fill empty values with -5 and a missing threshold
                                // with a default, and emit value and state pairs. Config tests
                                // fill empties with - and emit values only, and count as non-empty
                                // only if some value is not -. Each value is blanked after use.
                                for (int j = 0; j < set.values.length; j++) {
                                    if (configTest == false) {
                                        if (set.values[j] == null || set.values[j].length() == 0) {
                                            set.values[j] = "-5";
                                        }
                                        if (set.thresholds[j] == null) {
                                            set.thresholds[j] = new Threshold("-1", "-1",
                                                    1, 1, false);
                                        }
                                        errS = errS + "\t" + set.values[j] + "\t" + set.thresholds[j].state;
                                        isEmpty = false;
                                    } else {
                                        if (set.values[j] == null || set.values[j].length() == 0) {
                                            set.values[j] = "-";
                                        }
                                        errS = errS + "\t" + set.values[j];
                                        if (!set.values[j].equals("-")) {
                                            isEmpty = false;
                                        }
                                    }
                                    set.values[j] = "";
                                }
                                if (!isEmpty && !allowUpdation) {
                                    // Config lines containing ##R## are held back and appended
                                    // after the other lines of the same test.
                                    if (configTest) {
                                        if (errS.indexOf("##R##") != -1) {
                                            errList.add(errS);
                                        } else {
                                            arraylist.add(errS);
                                        }
                                    } else {
                                        arraylist.add(errS);

                                    }
                                }
                            } // for each record for the test
                            if (configTest) {
                                if (!errList.isEmpty()) {
                                    arraylist.addAll(errList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.tests[i].isReporting = false;
                    }
                }
                // Reports aggregate instances that went missing. A copy of the persistent map is
                // taken, keys fully covered this cycle are dropped, and for partly covered keys
                // the reported instances are removed. putAll copies list references, so that
                // removal also changes the lists in loadInfosHt.
                if (loadTestExecutions == 1) {
                    try {
                        Hashtable loadInfosHt1 = new Hashtable();
                        loadInfosHt1.putAll(this.loadInfosHt);
                        Set keys = loadHt.keySet();
                        Iterator iter = keys.iterator();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            ArrayList temp1 = (ArrayList) loadInfosHt1.get(key);
                            ArrayList temp2 = (ArrayList) loadHt.get(key);
                            if (temp1 == null || temp2 == null) {
                                continue;
                            }
                            if (temp2.containsAll(temp1)) {
                                loadInfosHt1.remove(key);
                                continue;
                            }
                            temp1.removeAll(temp2);
                        }
                        // Keys not seen this cycle keep their whole instance list, so every
                        // remembered instance of them gets a placeholder.
                        keys = loadInfosHt1.keySet();
                        iter = keys.iterator();

                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            ArrayList temp1 = (ArrayList) loadInfosHt1.get(key);
                            if (temp1 == null) {
                                continue;
                            }
                            int tem1sz = temp1.size();
                            for (int l = 0; l < tem1sz; l++) {
                                String loadInfo = key;
                                String loadInstance = (String) temp1.get(l);
                                // An instance named + is skipped and gets no placeholder line.
                                if (loadInstance != null && loadInstance.equals("+")) {
                                    continue;
                                }
                                // The last key field is the value count. For a key E, R, 80, S, H,
                                // 3, the code drops E, writes R, 80, S, the instance, H and the
                                // stored time, then three pairs of -5.0 and AG_GOOD_STATE.
                                int index2 = Integer.parseInt(loadInfo.substring(loadInfo.lastIndexOf("\t") + 1));
                                String value = loadInfo.substring(0, loadInfo.lastIndexOf("\t"));
                                StringTokenizer st = new StringTokenizer(value, "\t");
                                String eString = "";
                                // skip the entity name
                                st.nextToken();
                                eString += st.nextToken() + "\t";
                                eString += st.nextToken() + "\t";
                                eString += st.nextToken() + "\t";
                                eString += (loadInstance) + "\t";
                                eString += st.nextToken() + "\t";
                                String execTime = (String) this.measureTimeHt.get(key);
                                eString += execTime;
                                for (int m = 0; m < index2; m++) {
                                    eString += "\t-5.0\t" + EgConfigInfo.AG_GOOD_STATE;
                                }
                                arraylist.add(eString);
                            }
                            // After placeholders are written the key is forgotten, so each missing
                            // instance is reported once and then no longer tracked.
                            this.loadInfosHt.remove(key);
                            this.measureTimeHt.remove(key);
                        }
                        loadInfosHt1.clear();
                        loadInfosHt1 = null;
                        loadHt.clear();
                        loadHt = null;
                    } catch (Exception e) {
                        System.out.println("error block 2");
                        e.printStackTrace();
                    }
                }
                String results[] = new String[arraylist.size()];
                for (int k = 0; k < results.length; k++) {
                    results[k] = (String) arraylist.get(k);
                }
                // Sent every cycle, even when no lines were produced.
                outputResults(results, this.mgrIp, this.mgrPortNo);
                long timeNow1 = System.currentTimeMillis();
                long time2sleep;
                // Without a scheduled time, the sleep is measurePeriod, or getNextPeriod when no
                // fixed-period test ran. External and agentless modes also subtract the time this
                // cycle took. With a scheduled time, the sleep is the time remaining, capped at
                // one hour.
                if (timeOfNextCollection < 0) {
                    time2sleep = this.measurePeriod;
                    if (alreadyOneExecuted == 0) {
                        time2sleep = getNextPeriod(this.measurePeriod);
                    }
                   
                    if (EgMainAgent.isExternalAgent || IS_AGENTLESS) {
                        time2sleep += (timeNow - timeNow1);
                    }
                } else {
                    time2sleep = timeOfNextCollection - dateInfo.egetUTCDate(false);
                    if (time2sleep > EgConfigInfo.msecPerHour) {
                        time2sleep = EgConfigInfo.msecPerHour;
                    }
                }
                // Negative sleeps are clamped to zero, and while workers are active the sleep is
                // capped at 2000 ms so they are checked again soon.
                if (time2sleep < 0) {
                    time2sleep = 0;
                }
                ArrayList threadNames = new ArrayList();
                if (vThreads.size() > 0) {
                    if(time2sleep > 2000)
                        time2sleep = 2000;
                }
                long temptime = System.currentTimeMillis();
                if (time2sleep > 0) {
                    // The start time is stored before sleeping so setTestSleepTimeInHash can add
                    // the actual pause to the total; a computed zero still sleeps 1000 ms.
                    EgMainAgent.ht_SleepStartTimeHash.put(this.entity, new Long(temptime));
                    suspendTesterForPeriod(time2sleep);
                    setTestSleepTimeInHash(this.entity, IS_AGENTLESS);

                } else {
                    EgMainAgent.ht_SleepStartTimeHash.put(this.entity, new Long(temptime));
                    suspendTesterForPeriod(1000);
                    setTestSleepTimeInHash(this.entity, IS_AGENTLESS);
                }
                }catch(Exception e) {
                    e.printStackTrace();
                    try{
                        Thread.sleep(5000);
                    }catch(Exception ex){
                    }
                    // The full stack trace goes to the error file only after the 5-second
                    // back-off.
                    logToErrorFile("ERROR", this.entity, "Tester had an exception - " +com.eg.EgInstallInfo.getStackTraceAsString(e));
                }
        }
    }

    /**
     * Builds test objects only for slots from newTestIndex to the end, from the stored argument
     * lines, then applies thresholds to the whole array. A null or empty array, or an index
     * already at the end, returns with nothing done.
     */
    @Override
    public void initNewTests(EgTest[] tests){
        if(tests == null || tests.length == 0) return;
        if(this.newTestIndex == tests.length) return;
        for(int i = this.newTestIndex; i < tests.length; i++){
            tests[i] = generateTest(argsStore[i]);
            if(tests[i] != null && smartTest != null && smartTest.length() != 0) tests[i].entity = this.entity;
        }
        updateThresholds(tests);
        return;
    }

    /**
     * Polls the connection thread, sleeping 250 ms at a time and shortening the last wait to what
     * remains. For a 600 ms limit the waits are 250, 250, then 100. It returns true as soon as
     * done is seen. On timeout, or if the clock appears to go backwards, it interrupts, yields and
     * stops the thread, then returns false.
     */
    private boolean checkForTimeout(ConnectionThread t1) {
        EgConfigInfo configData = configInfo;
        long totalTime = configData.getResponseCodeTimeout;
        long timeTaken = 0;
        long interval = 250;
        for (;;) {
            long startTime = System.currentTimeMillis();
            suspendTesterForPeriod(interval);
            if (t1.done) {
                return true;
            }
            long currentTime = System.currentTimeMillis();
            long timeWaited = currentTime - startTime;
            timeTaken += timeWaited;
            if (timeTaken >= totalTime || timeWaited < 0) {
                t1.interrupt();
                Thread.yield();
                t1.stop();
                break;
            }
            long timeLeft = totalTime - timeTaken;
            interval = (timeLeft < interval) ? timeLeft : interval;
            if (interval <= 0) {
                t1.interrupt();
                Thread.yield();
                t1.stop();
                break;
            }
        }
        return false;
    }

    /**
     * Splits a command line on " -" into alternating parameter and value entries, starting at the
     * first dash; the line must contain one. For example "x -host h1 -port 80" yields -host, h1,
     * -port, 80, with the last pair taken from the tail after the loop.
     */
    private ArrayList getParameterList(String testLine) {

        String parseString = " -";
        ArrayList arlist = new ArrayList();
        String tempstr = "";
        testLine = testLine.substring(testLine.indexOf("-"));
        int index = testLine.indexOf(parseString);
        while (index != -1) {
            String str = testLine.substring(0, index);
            // A piece with no space has no value yet, so text up to the next " -" is added to it,
            // or an empty value when no further " -" follows.
            if (str.trim().indexOf(" ") == -1) {
                String next = testLine.substring(str.length() + 1);
                if (next.indexOf(parseString) == -1) {
                    str += " ";
                } else {
                    str += " " + next.substring(0, next.indexOf(parseString));
                    // Moves the split point to the end of the extended piece, so the branches
                    // below step past the borrowed value.
                    index = str.length();
                }
            }
            // A piece with one unmatched quote takes its value up to the next quote, which may
            // contain " -". Parsing then resumes after that quote.
            if (str.indexOf("\"") != -1 && str.indexOf("\"") == str.lastIndexOf("\"")) {
                String rest = testLine.substring(index);
                String str2 = str + rest.substring(0, rest.indexOf("\"") + 1);
                int spaceInd = str2.indexOf(" ");
                String param = str2.substring(0, spaceInd);
                String val = str2.substring(spaceInd + 1);
                arlist.add(param.trim());
                arlist.add(val.trim());
                rest = rest.substring(rest.indexOf("\"") + 1);
                testLine = rest.trim();
                if (testLine.length() == 0) {
                    index = -1;
                } else {
                    index = testLine.indexOf(parseString);
                }
            } else if (str.startsWith("- ")) {
                int v = arlist.indexOf(tempstr);
                String vs = (String) arlist.get(v + 1);
                vs = vs + " " + str;
                arlist.remove(v + 1);
                arlist.add(vs);
                testLine = testLine.substring(str.length() + 1);
                index = testLine.indexOf(parseString);
            } else {
                int spaceInd = str.indexOf(" ");
                String param = str.substring(0, spaceInd);
                String val = str.substring(spaceInd + 1);
                arlist.add(param.trim());
                arlist.add(val.trim());
                tempstr = param.trim();
                testLine = testLine.substring(index + 1);
                index = testLine.indexOf(parseString);
            }
        }
        // The tail is handled like one more piece: a "- " continuation joins the last value, and a
        // bare parameter with no space gets an empty value.
        if (testLine.length() > 0) {
            if (testLine.startsWith("- ")) {
                int v = arlist.indexOf(tempstr);
                String vs = (String) arlist.get(v + 1);
                vs = vs + " " + testLine;
                arlist.remove(v + 1);
                arlist.add(vs);
            } else {
                int spaceInd = testLine.indexOf(" ");
                if (spaceInd == -1) {
                    testLine += " ";
                    spaceInd = testLine.length() - 1;
                }
                String param = testLine.substring(0, spaceInd);
                String val = testLine.substring(spaceInd + 1);
                arlist.add(param.trim());
                arlist.add(val.trim());
            }
        }

        return arlist;
    }

    /**
     * Finds matches right to left in the unchanged line and edits the buffer at the same
     * positions. Because later text is replaced first, earlier indices stay valid; for example
     * "a.b.c" with "." and "::" becomes a::b::c.
     */
    private String replace(String line, String parseString, String stringToReplace) {
        StringBuffer buffer = new StringBuffer(line);
        int parseStringLen = parseString.length();
        int index = line.length();
        while ((index = line.lastIndexOf(parseString, index - 1)) > -1) {
            buffer.replace(index, index + parseStringLen, stringToReplace);
        }
        line = buffer.toString();
        return line;
    }

    /**
     * Reads the sleep start stored before the pause, resets it to 0, and adds the elapsed time to
     * the entity's running total. The total is published only while the entity is in runningTest.
     */
    private void setTestSleepTimeInHash(String taskName, boolean agentless) {
        long resumeTime = System.currentTimeMillis();
        long startTime = 0;
        if (EgMainAgent.ht_SleepStartTimeHash.containsKey(taskName)) {
            Long start = (Long) EgMainAgent.ht_SleepStartTimeHash.get(taskName);
            if (start != null) {
                startTime = start.longValue();
            }
        }
        EgMainAgent.ht_SleepStartTimeHash.put(taskName, new Long(0));
        long diff = 0;
        if (startTime >= 0) {
            diff = resumeTime - startTime;
            Long totalSleep = null;
            if (EgMainAgent.ht_TotalSleepTimeHash.containsKey(taskName)) {
                totalSleep = (Long) EgMainAgent.ht_TotalSleepTimeHash.get(taskName);
            }
            if (totalSleep != null) {
                long l = totalSleep.longValue();
                l = l + diff;
                totalSleep = new Long(l);
            } else {
                totalSleep = new Long(diff);
            }
            if (EgMainAgent.runningTest.contains(taskName)) {
                EgMainAgent.ht_TotalSleepTimeHash.put(taskName, totalSleep);
            }
        }
    }

    /**
     * Reads the setting as an integer: 0 means inline and -1 means multithreaded. Any other number
     * means multithreaded when there are more test lines than it. For example "3" with 5 tests
     * gives true and with 3 gives false. A non-number prints a message and gives false.
     */
    private boolean runAsMultiThreadMode(String value, int length, String entity) {
        boolean isMultiThreaded = false;
        if(value != null && value.length()>0){
            try{

                int mtvalue = Integer.parseInt(value);
                if(mtvalue == 0){
                    isMultiThreaded = false;
                }else if(mtvalue == -1 || length >mtvalue ){
                    isMultiThreaded = true;
                }
            }catch(Exception ex){
                System.err.println(value+"is not Valid. Please specify -1 or (+)ve value for the "+entity+" under the section [MULTITHREADED_TESTS_FOR_INTERNAL_AGENT]");
            }


        }
        return isMultiThreaded;
    }

}
