import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SAP ABAP jobs over JCo 3 and JCo 2 against the SAP system stand-in (standin.SapSystem), with the
 * function results and table rows each test writes. System time is 2024-05-01 12:00:00, the
 * measure period 5 minutes; the instance of 127.0.0.1 (localhost) is localhost_PRD_00.
 */
public class SapAbapTests {

	static final String LOGON = "logon.client = 100\nlogon.user = EGUSER\nlogon.passwd = secret\nlogon.sysnr = 00,01\n"
			+ "[MSS_GET_SY_DATE_TIME]\nSAPDATE = 2024-05-01\nSAPTIME = 12:00:00\n"
			+ "[RFC_SYSTEM_INFO]\nRFCSI_EXPORT.RFCSYSID = PRD\n"
			+ "[TH_SERVER_LIST]\nLIST += NAME=localhost_PRD_00 | HOST=127.0.0.1 | SERV=sapdp00 | SERVNO=0C80\n"
			+ "LIST += NAME=otherhost_PRD_01 | HOST=127.0.0.2 | SERV=sapdp01 | SERVNO=0C81\n"
			+ "LIST_IPV6 += NAME=localhost_PRD_00 | HOSTADDR_V4_STR=127.0.0.1 | SERV=sapdp00\n"
			+ "LIST_IPV6 += NAME=otherhost_PRD_01 | HOSTADDR_V4_STR=127.0.0.2 | SERV=sapdp01\n";

	static int runs = 0;
	static File dir;

	@BeforeAll
	static void makeDir() throws Exception {
		dir = java.nio.file.Files.createTempDirectory("sap-abap").toFile();
		com.eg.EgInstallInfo.setInstallDir(new File(dir, "install").getAbsolutePath());
	}

	/** Writes the system's data file; the stand-in reads it on the next call. */
	static void system(String text) throws Exception {
		File f = new File(dir, "system" + (++runs) + ".txt");
		FileWriter w = new FileWriter(f);
		w.write(LOGON + text);
		w.close();
		System.setProperty("sap.standin.data", f.getAbsolutePath());
	}

	/** Arguments of a job; each job gets its own component name, so no caches are shared. */
	static String[] args(String... extra) {
		String[] base = { "-host", "127.0.0.1", "-port", "3300", "-rptName", "sap" + (++runs), "-clientname", "100", "-sapuser",
				"EGUSER", "-password", "secret", "-sysno", "00", "-egMeasPeriod", "300" };
		String[] all = Arrays.copyOf(base, base.length + extra.length);
		System.arraycopy(extra, 0, all, base.length, extra.length);
		return all;
	}

	/** Runs computeMeasures and returns getMeasureHashtable of the job. */
	static Object measure(Object job) throws Exception {
		job.getClass().getMethod("computeMeasures", Hashtable.class).invoke(job, new Hashtable());
		Class c = job.getClass();
		while (true) {
			try {
				Method m = c.getDeclaredMethod("getMeasureHashtable");
				m.setAccessible(true);
				return m.invoke(job);
			} catch (NoSuchMethodException e) {
				c = c.getSuperclass();
			}
		}
	}

	static List d(double... v) {
		ArrayList l = new ArrayList();
		for (double x : v)
			l.add(new Double(x));
		return l;
	}

	static final String JOBS = "[table TBTCO]\n"
			+ "JOBNAME=SAP_COLLECTOR_FOR_PERFMONITOR | JOBCOUNT=0001 | SDLSTRTDT=20240501 | SDLSTRTTM=115600 | STRTDATE=20240501 | STRTTIME=115610 | ENDDATE=20240501 | ENDTIME=115700 | STATUS=F | JOBCLASS=A | REAXSERVER=localhost_PRD_00\n"
			+ "JOBNAME=ZREPORT | JOBCOUNT=0002 | SDLSTRTDT=20240501 | SDLSTRTTM=115600 | STRTDATE=20240501 | STRTTIME=115600 | ENDDATE=20240501 | ENDTIME=115800 | STATUS=A | JOBCLASS=C | REAXSERVER=localhost_PRD_00\n"
			+ "JOBNAME=ZOLD | JOBCOUNT=0003 | SDLSTRTDT=20240501 | SDLSTRTTM=100000 | STRTDATE=20240501 | STRTTIME=100000 | ENDDATE=20240501 | ENDTIME=101000 | STATUS=F | JOBCLASS=C | REAXSERVER=localhost_PRD_00\n"
			+ "JOBNAME=ZLONG | JOBCOUNT=0004 | SDLSTRTDT=20240501 | SDLSTRTTM=080000 | STRTDATE=20240501 | STRTTIME=080000 | STATUS=R | JOBCLASS=C | REAXSERVER=localhost_PRD_00\n"
			+ "JOBNAME=ZNEW | JOBCOUNT=0005 | SDLSTRTDT=20240501 | SDLSTRTTM=115700 | STRTDATE=20240501 | STRTTIME=115800 | STATUS=R | JOBCLASS=C | REAXSERVER=localhost_PRD_00\n"
			+ "JOBNAME=ZWAIT | JOBCOUNT=0006 | SDLSTRTDT=20240501 | SDLSTRTTM=120000 | STATUS=Y | JOBCLASS=B | REAXSERVER=localhost_PRD_00\n"
			+ "JOBNAME=ZOTHER | JOBCOUNT=0007 | STATUS=R | JOBCLASS=C | STRTDATE=20240501 | STRTTIME=115900 | REAXSERVER=otherhost_PRD_01\n"
			+ "[BAPI_XBP_JOB_JOBLOG_READ JOBNAME=ZREPORT]\n"
			+ "JOB_PROTOCOL += ENTERDATE=20240501 | ENTERTIME=115800 | TEXT=Job cancelled\n";

	/**
	 * Background jobs by class: finished and aborted in the last period, running (long running
	 * past 2 hours, new and delayed past 30 s), ready; jobs of the other instance are left out.
	 */
	@Test
	void backgroundJobsByClass() throws Exception {
		system(JOBS);
		String[] a = { "-LongRunningCutoff(hrs)", "2", "-HighDelayCutoff(Secs)", "30" };
		Hashtable jco3 = (Hashtable) measure(new AsAbapBGJobJco3Test(args(a)));
		// ACTIVE, READY, LONGRUNNING, NEW, NEWVERYDELAYED, ABORTED, AVGDELAY (ms), FINISHED
		assertEquals(d(2, 0, 1, 1, 1, 1, 60000, 0), jco3.get("Class C"));
		assertEquals(d(0, 1, 0, 0, 0, 0, -5, 0), jco3.get("Class B"));
		assertEquals(d(0, 0, 0, 0, 0, 0, -5, 1), jco3.get("Class A"));
		assertEquals(d(2, 1, 1, 1, 1, 1, 60000, 1), jco3.get("ALL"));
		assertEquals(jco3, measure(new AsAbapBGJobJco2Test(args(a))));
	}

	/** Start delay of the new jobs, 10 s and 50 s: their mean, though only one is very delayed (30 s). */
	@Test
	void averageStartDelay() throws Exception {
		String row = "JOBCOUNT=0001 | SDLSTRTDT=20240501 | SDLSTRTTM=115800 | STRTDATE=20240501 | STATUS=R | JOBCLASS=C | REAXSERVER=localhost_PRD_00";
		system("[table TBTCO]\nJOBNAME=ZA | STRTTIME=115810 | " + row + "\nJOBNAME=ZB | STRTTIME=115850 | " + row + "\n");
		String[] a = { "-LongRunningCutoff(hrs)", "2", "-HighDelayCutoff(Secs)", "30" };
		Hashtable jco3 = (Hashtable) measure(new AsAbapBGJobJco3Test(args(a)));
		assertEquals(d(2, 0, 0, 2, 1, 0, 30000, 0), jco3.get("Class C"));
		assertEquals(jco3, measure(new AsAbapBGJobJco2Test(args(a))));
	}

	/**
	 * A measure period across midnight (system time 2024-05-02 00:02:00, from 23:57:00): a job that
	 * finished before midnight and one aborted after it are both counted (JCo 2).
	 */
	@Test
	void backgroundJobsAcrossMidnight() throws Exception {
		File f = new File(dir, "midnight" + (++runs) + ".txt");
		FileWriter w = new FileWriter(f);
		w.write(LOGON.replace("SAPDATE = 2024-05-01\nSAPTIME = 12:00:00", "SAPDATE = 2024-05-02\nSAPTIME = 00:02:00") + "[table TBTCO]\n"
				+ "JOBNAME=ZLATE | JOBCOUNT=0001 | ENDDATE=20240501 | ENDTIME=235800 | STATUS=F | JOBCLASS=A | REAXSERVER=localhost_PRD_00\n"
				+ "JOBNAME=ZEARLY | JOBCOUNT=0002 | ENDDATE=20240502 | ENDTIME=000100 | STATUS=A | JOBCLASS=C | REAXSERVER=localhost_PRD_00\n");
		w.close();
		System.setProperty("sap.standin.data", f.getAbsolutePath());
		Hashtable m = (Hashtable) measure(new AsAbapBGJobJco2Test(args("-LongRunningCutoff(hrs)", "2", "-HighDelayCutoff(Secs)", "30")));
		// ACTIVE, READY, LONGRUNNING, NEW, NEWVERYDELAYED, ABORTED, AVGDELAY (ms), FINISHED
		assertEquals(d(0, 0, 0, 0, 0, 0, -5, 1), m.get("Class A"));
		assertEquals(d(0, 0, 0, 0, 0, 1, -5, 0), m.get("Class C"));
	}

	/**
	 * Standard and user jobs: status (5 finished, 6 aborted, 4 running), run time and start delay
	 * in minutes; monitored jobs that did not run report -5.
	 */
	@Test
	void standardJobStatus() throws Exception {
		system(JOBS);
		String[] a = { "-standardJobMonitor", "yes", "-userJobs", "ZREPORT:10,ZNEW:10" };
		Hashtable jco3 = (Hashtable) measure(new AsAbapStdJobJco3Test(args(a)));
		assertEquals(d(5, -5, 0.833, 0.17), jco3.get("SAP_COLLECTOR_FOR_PERFMONITOR"));
		assertEquals(d(6, -5, 2, 0), jco3.get("ZREPORT"));
		assertEquals(d(4, -5, -5, -5), jco3.get("ZNEW"));
		assertEquals(d(-5, -5, -5, -5), jco3.get("SAP_REORG_SPOOL"));
		assertEquals(jco3, measure(new AsAbapStdJobJco2Test(args(a))));
	}

	/**
	 * User jobs written with a blank after the comma; the cutoff of 10 hours looks back 25 hours
	 * to 11:00 of the day before, so ZOLD, run today at 10:00, counts.
	 */
	@Test
	void userJobsListedWithBlanks() throws Exception {
		system(JOBS);
		String[] a = { "-standardJobMonitor", "no", "-userJobs", "ZREPORT:10, ZOLD:10" };
		Hashtable jco3 = (Hashtable) measure(new AsAbapStdJobJco3Test(args(a)));
		assertEquals(d(6, -5, 2, 0), jco3.get("ZREPORT"));
		assertEquals(d(5, -5, 10, 0), jco3.get("ZOLD"));
		assertEquals(jco3, measure(new AsAbapStdJobJco2Test(args(a))));
	}

	static final String USERS = "[TH_USER_LIST jco.client.ashost=127.0.0.2]\n"
			+ "USRLIST += BNAME=ALICE | TYPE=4 | TID=7 | MANDT=100 | ZEIT=115900 | TERM=pc3\n"
			+ "[TH_USER_LIST]\n"
			+ "USRLIST += BNAME=ALICE | TYPE=4 | TID=1 | MANDT=100 | TCODE=VA01 | ZEIT=115500 | TERM=pc1 | EXTMODI=2 | INTMODI=1 | STAT=2\n"
			+ "USRLIST += BNAME=ALICE | TYPE=4 | TID=2 | MANDT=100 | TCODE=VA03 | ZEIT=100000 | TERM=pc1 | EXTMODI=1 | INTMODI=0 | STAT=2\n"
			+ "USRLIST += BNAME=RFCUSER | TYPE=32 | RFC_TYPE=E | TID=4 | MANDT=100 | ZEIT=115959 | TERM=srv | EXTMODI=1 | STAT=1\n"
			+ "%s"
			+ "[table USR41]\n"
			+ "MANDT=100 | BNAME=ALICE | TERMID=1 | LOGON_DATE=20240501 | LOGON_TIME=110000 | SERVER=localhost_PRD_00\n"
			+ "MANDT=100 | BNAME=BOB | TERMID=3 | LOGON_DATE=20240501 | LOGON_TIME=113000 | SERVER=localhost_PRD_00\n";
	static final String BOB = "USRLIST += BNAME=BOB | TYPE=4 | TID=3 | MANDT=100 | TCODE=SE38 | ZEIT=115800 | TERM=pc2 | EXTMODI=1 | INTMODI=1 | STAT=2\n";

	/**
	 * Session tallies: users logged in and active (idle at most 10 minutes) by type, sessions;
	 * on the next poll a user gone is a logout whose duration counts from its USR41 logon.
	 */
	@Test
	void userSessions() throws Exception {
		Object[] jobs = { new AsAbapUsrLgnJco3Test(args()), new AsAbapUsrLgnJco2Test(args()) };
		for (int i = 0; i < jobs.length; i++) {
			system(String.format(USERS, BOB));
			Hashtable m = (Hashtable) measure(jobs[i]);
			// LOGGED_IN, ACTIVE, ACTIVE_PCT, UNSUCCESSFUL, NEW, LOGOUTS, SESSIONS, INTERNAL, AVG_DURATION
			assertEquals(d(3, 2, 2.0 / 3 * 100, -5, 0, 0, 4, 2, -5), m.get("GUI"));
			assertEquals(d(1, 1, 100, -5, 0, 0, 1, 0, -5), m.get("RFC Client"));
			assertEquals(4.0, ((List) m.get("ALL")).get(0));
			jobs[i].getClass().getMethod("freeTest").invoke(jobs[i]);
			system(String.format(USERS, ""));
			m = (Hashtable) measure(jobs[i]);
			assertEquals(d(2, 1, 50, -5, 0, 1, 3, 1, 30), m.get("GUI"));
		}
	}

	/** A wrong client fails every call, the USR41 read too: the job reports nothing and does not throw. */
	@Test
	void wrongClient() throws Exception {
		system(String.format(USERS, BOB));
		String[] a = args();
		a[7] = "200";
		assertEquals(new Hashtable(), measure(new AsAbapUsrLgnJco3Test(a)));
		assertEquals(new Hashtable(), measure(new AsAbapUsrLgnJco2Test(a)));
	}

	/** Users with more than one session over all instances: users, their sessions, the active ones. */
	@Test
	void multipleLogons() throws Exception {
		system(String.format(USERS, BOB));
		assertEquals(d(1, 3, 2), measure(new AsAbapMultipleUsrLgnJco3Test(args())));
		assertEquals(d(1, 3, 2), measure(new AsAbapMultipleUsrLgnJco2Test(args())));
	}

	static final String WORK = "[TH_WPINFO]\n"
			+ "WPLIST += WP_NO=0 | WP_TYP=DIA | WP_PID=101 | WP_STATUS=Running | WP_CPU=0:05 | WP_BNAME=ALICE | WP_ELTIME=30\n"
			+ "WPLIST += WP_NO=1 | WP_TYP=DIA | WP_PID=102 | WP_STATUS=Waiting | WP_DUMPS=1\n"
			+ "WPLIST += WP_NO=2 | WP_TYP=DIA | WP_PID=103 | WP_STATUS=On Hold | WP_BNAME=BOB | WP_WAITING=PRIV\n"
			+ "WPLIST += WP_NO=3 | WP_TYP=BGD | WP_PID=104 | WP_STATUS=Running | WP_BNAME=BATCH | WP_ELTIME=7200\n"
			+ "WPLIST += WP_NO=4 | WP_TYP=UPD | WP_PID=105 | WP_STATUS=Waiting\n"
			+ "[TH_REQUEST_QUEUE]\nREQUEST_QUEUES += THLINE=DIA 2 5 2000 0 0\n"
			+ "[STUM_WP_SERVER_ACTIVITY]\n"
			+ "WP_INFO += WP_NO=0 | WP_TYP=DIA | WP_STATUS=Running | WP_ELTIME=30\n"
			+ "WP_INFO += WP_NO=1 | WP_TYP=DIA | WP_STATUS=Waiting\n"
			+ "WP_INFO += WP_NO=2 | WP_TYP=DIA | WP_STATUS=On Hold | WP_WAITING=PRIV\n"
			+ "WP_INFO += WP_NO=3 | WP_TYP=BTC | WP_STATUS=Stopped\n"
			+ "[SPFL_PARAMETER_GET_VALUE PARAMETER_NAME=rdisp/wp_no_dia]\nVALUE = 3\n"
			+ "[table BTCOMSET]\nSTARTTIME=000000 | ENDTIME=235959 | MODENAME=Normal | SETTYPE=N\n"
			+ "[table TPFID]\n"
			+ "BANAME=Normal | SYSNR=00 | WPNODIA=4 | WPNOVB=1 | WPNOBTC=2 | WPNOENQ=1 | WPNOSPO=1 | WPNO=9 | WPNOV2=1 | WPNORES=1 | WPMAXNO=20\n"
			+ "BANAME=Night | SYSNR=00 | WPNODIA=1 | WPNOVB=1 | WPNOBTC=5 | WPNOENQ=1 | WPNOSPO=1 | WPNO=9 | WPNOV2=1 | WPNORES=1 | WPMAXNO=20\n";

	/**
	 * Work process tallies by type: running, waiting, on hold (PRIV among them), stopped, the
	 * request queue and the configured numbers of the operation mode in force (TPFID).
	 */
	@Test
	void workProcesses() throws Exception {
		system(WORK);
		AsAbapWPCnfJco3Test_cf cf = new AsAbapWPCnfJco3Test_cf(args());
		// total, Background, Dialog, Enqueue, Spool, Update 2, Update
		assertEquals(Arrays.asList("5", "1", "3", "0", "0", "0", "1"), cf.collectMeasures());

		Hashtable jco3 = (Hashtable) measure(new AsAbapWorkJco3Test(args("-mCount", "24")));
		List dia = (List) jco3.get("Dialog");
		// WAIT (1 waiting + 9 dynamic free), HOLD 1, PRIV 1, RUN 1, TOTAL 3, DUMPS 1, requests waiting 2, configured 4
		assertEquals(d(10, 1, 1, 1, 3, 1, 2, 4), d((Double) dia.get(0), (Double) dia.get(2), (Double) dia.get(4),
				(Double) dia.get(6), (Double) dia.get(8), (Double) dia.get(9), (Double) dia.get(11), (Double) dia.get(15)));
		assertEquals(2.0, ((List) jco3.get("Background")).get(15));
		assertEquals(jco3, measure(new AsAbapWorkJco2Test(args("-mCount", "24"))));

		// system wide, over both instances: CREATE, RUN, WAIT, HOLD, OTHER, PRIV, RUN%, ...
		Hashtable sys = (Hashtable) measure(new AsSysWorkJco3Test(args("-mCount", "12")));
		assertEquals(d(6, 2, 2, 2, 0, 2), ((List) sys.get("Dialog")).subList(0, 6));
		assertEquals(d(2, 0, 0, 0, 2, 0), ((List) sys.get("Background")).subList(0, 6));
	}

	/**
	 * CPU busy of a work process over the 5-minute period: its first sample is the baseline, and
	 * the next one, three minutes of CPU more, is 180 s of the period's 300 s on each processor.
	 */
	@Test
	void workProcessCpuBusy() throws Exception {
		for (Class<?> c : new Class<?>[] { AsAbapWorkJco3Test.class, AsAbapWorkJco2Test.class }) {
			system(WORK);
			Object job = c.getConstructor(String[].class).newInstance((Object) args("-mCount", "24"));
			measure(job);
			system(WORK.replace("WP_CPU=0:05", "WP_CPU=3:05"));
			Hashtable m = (Hashtable) measure(job);
			java.lang.reflect.Field cpus = c.getDeclaredField("numberOfProcessors");
			cpus.setAccessible(true);
			assertEquals(180.0 / (300 * cpus.getInt(job)) * 100, (Double) ((List) m.get("Dialog")).get(10), 0.01, c.getName());
		}
	}

	static String syslogLine(String area, String subid, String time, String user, String program, String detail) {
		String cent = String.format("L001%-16s%-12s%-8s%-12s%-20s%-40s%-3s %s", "20240501" + time + "00", "", "term1", user, "",
				program, "100", detail);
		return "SYSLOG_IN_TABLE += AREA=" + area + " | SUBID=" + subid + " | CENTDATA=" + cent + "\n";
	}

	/**
	 * System log lines by category: message classes K (AS problem) and W (warning), run-time
	 * errors (dumps) and memory problems found in the message text built from TSL1T and the
	 * line's parameters; alerts only keeps red and yellow alert lines.
	 */
	@Test
	void systemLog() throws Exception {
		system("[RSLG_READ_FILE_ALV]\n" + syslogLine("AB", "1", "115800", "ALICE", "ZPROG", "CONVT_NO_NUMBER")
				+ syslogLine("AB", "2", "115900", "BOB", "SAPMSSY1", "roll") + syslogLine("BY", "3", "115900", "DDIC", "RSDB", "ORA-01034")
				+ "[table TSL4T]\nRSLGNKKY=K1 | RSLGSPRA=E | RSLGNKVA=Basis\nRSLGNKKY=K2 | RSLGSPRA=E | RSLGNKVA=Database\n"
				+ "[table TSL1D]\n"
				+ "AREA=AB | SUBID=1 | CLASID=K | SUBCLASID=1 | SEVERITY=9 | MONBEW=RA | MONKAT=K1\n"
				+ "AREA=AB | SUBID=2 | CLASID=W | SUBCLASID=1 | SEVERITY=5 | MONBEW=YE | MONKAT=K1\n"
				+ "AREA=BY | SUBID=3 | CLASID=K | SUBCLASID=1 | SEVERITY=9 | MONBEW=RA | MONKAT=K2\n"
				+ "[table TSL1T]\n"
				+ "SPRAS=E | AREA=AB | SUBID=1 | TXT=Run-time error \"&\" occurred\n"
				+ "SPRAS=E | AREA=AB | SUBID=2 | TXT=Memory low in & area\n"
				+ "SPRAS=E | AREA=BY | SUBID=3 | TXT=Database error &\n");
		Hashtable jco3 = (Hashtable) measure(new AsAbapSyslgJco3Test(args("-showAlertsOnly", "no")));
		// TRANSACTIONS, WARNINGS, DUMPS, ASPROBLEMS, MEMORY, ERRORS, ALL, DBCRITICAL
		assertEquals(d(0, 1, 1, 1, 1, 0, 2, -5), jco3.get("Basis"));
		assertEquals(d(0, 0, 0, 1, 0, 1, 1, 0), jco3.get("Database"));
		assertEquals(jco3, measure(new AsAbapSyslgJco2Test(args("-showAlertsOnly", "no"))));
		Hashtable alerts = (Hashtable) measure(new AsAbapSyslgJco3Test(args("-showAlertsOnly", "yes")));
		assertEquals(0.0, ((List) alerts.get("Basis")).get(1));
		assertEquals(1.0, ((List) alerts.get("Basis")).get(2));
	}

	/** A failed read of the system log is read again, from the same start, on the next run. */
	@Test
	void systemLogReadAgainAfterAFailedRead() throws Exception {
		String tables = "[table TSL4T]\nRSLGNKKY=K1 | RSLGSPRA=E | RSLGNKVA=Basis\n"
				+ "[table TSL1D]\nAREA=AB | SUBID=2 | CLASID=W | SUBCLASID=1 | SEVERITY=5 | MONBEW=YE | MONKAT=K1\n"
				+ "[table TSL1T]\nSPRAS=E | AREA=AB | SUBID=2 | TXT=Memory low in & area\n";
		for (Object job : new Object[] { new AsAbapSyslgJco3Test(args("-showAlertsOnly", "no")),
				new AsAbapSyslgJco2Test(args("-showAlertsOnly", "no")) }) {
			system("[RSLG_READ_FILE_ALV]\nRAISE = LOG_NOT_READ\n" + tables);
			measure(job);
			String line = syslogLine("AB", "2", "115900", "BOB", "SAPMSSY1", "roll");
			system("[RSLG_READ_FILE_ALV SELECTION.STARTDATE=2024050111550000]\n" + syslogLine("AB", "2", "115700", "BOB", "SAPMSSY1", "roll")
					+ line + "[RSLG_READ_FILE_ALV]\n" + line + tables);
			assertEquals(2.0, ((List) ((Hashtable) measure(job)).get("Basis")).get(1), job.getClass().getName());
		}
	}

	/** The parameters of a log line fill the "&" of its message text, or follow a text without "&". */
	@Test
	void systemLogMessageText() {
		assertEquals("Run-time error \"CONVT_NO_NUMBER\" occurred",
				AsAbapSysLogTestHelper.checkWhichRulesToApply("CONVT_NO_NUMBER", "Run-time error \"&\" occurred", null));
		assertEquals("Database error ORA-01034 x", AsAbapSysLogTestHelper.checkWhichRulesToApply("  ", "Database error & &", "ORA-01034 x"));
		assertEquals("Logon failed DDIC", AsAbapSysLogTestHelper.checkWhichRulesToApply("DDIC", "Logon failed", null));
	}

	/** Database backup age from the CCMS Database monitor tree, read through the XMI interface. */
	@Test
	void databaseBackup() throws Exception {
		system("[BAPI_SYSTEM_MON_GETTREE MONITOR_NAME.MONI_NAME=Database]\n"
				+ "TREE_NODES += MSEGNAME=SAP_CCMS_localhost_PRD_00 | OBJECTNAME=Last Backup | MTCLASS=100 | MTNAMESHRT=Days since last backup of R/3 db | MTSYSID=PRD | MTMCNAME=localhost_PRD_00 | MTNUMRANGE=010 | MTUID=55 | MTINDEX=1 | EXTINDEX=1\n"
				+ "[BAPI_SYSTEM_MTE_GETPERFCURVAL TID.MTUID=55]\nCURRENT_VALUE.ALRELEVVAL = 3\n"
				+ "CURRENT_VALUE.ALRELVALDT = 2024-05-01\nCURRENT_VALUE.ALRELVALTI = 11:59:00\n"
				+ "[BAPI_SYSTEM_MTE_GETPERFPROP TID.MTUID=55]\nPROPERTIES.DECIMALS = 0\n");
		AsSysDBBkUpTest job = new AsSysDBBkUpTest(args("-mCount", "1"));
		job.computeMeasures(new Hashtable());
		assertEquals(3.0, Double.parseDouble(((EgResultSet) job.results.values().iterator().next()).values[0]));
	}
}
