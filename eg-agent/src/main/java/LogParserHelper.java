import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Description: Reads the log files and the format file of the regex log
 * monitor.
 */
public class LogParserHelper extends GenericTest {
	private String currentFile = null;
	private String logFormatFileName = "";
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF;
	Hashtable hshtblClassFormatRow = new Hashtable();
	Hashtable hshLogParserList = new Hashtable();
	Hashtable hshLogNumberSizeList = new Hashtable();
	ArrayList arrLogSourcesList = new ArrayList();
	ArrayList arrReadLogSourcesList = new ArrayList();
	ArrayList arrDupDetectionKeyAttributesList = new ArrayList();
	static {
		// One shared formatter serves every instance. SimpleDateFormat is not thread-safe, so
		// printOut from concurrent threads can produce garbled timestamps.
		mySDF = new SimpleDateFormat(myDatePattern);
	}
	EgUtilities egutil = EgUtilities.createInstance();
	String strFormatFile = "";
	String strEventFloodThreshold = "";
	String strNumEventsToCatchUp = "";
	LogMatchHelper logMatchHelper = new LogMatchHelper();
	double dblRate = 0;
	boolean blnRestartAgent = false;
	String strOSName;

	/**
	 * Method Name: LogParserHelper Description: Constructor
	 * 
	 */
	public LogParserHelper(String[] args) {
		super(args);
		strOSName = egutil.getOSName().toUpperCase();
		long t0 = System.currentTimeMillis();
		hshLogParserList = new Hashtable();
		hshLogNumberSizeList = new Hashtable();

		String strLogFiles = getValueForParam("log_sources");
		if ((strLogFiles != null) && (strLogFiles.length() > 0)) {
			StringTokenizer strToken = new StringTokenizer(strLogFiles, ",");
			while (strToken.hasMoreTokens()) {
				String ipLogFile = strToken.nextToken();
				arrLogSourcesList.add(ipLogFile);
			}
		}

		strFormatFile = getValueForParam("format_file");
		strEventFloodThreshold = getValueForParam("event_flood_threshold");
		strNumEventsToCatchUp = getValueForParam("num_events_to_catch_up");

		String strDupDetectionKeyAttributes = getValueForParam("dup_detection_key_attributes");
		// Parsing stops at a null value or the literal "none", in any case. An empty value passes
		// this test, but the tokenizer then adds nothing.
		if ((strDupDetectionKeyAttributes != null)
				&& (!strDupDetectionKeyAttributes.equalsIgnoreCase("none"))) {
			if ((strDupDetectionKeyAttributes != null)
					&& (strDupDetectionKeyAttributes.length() > 0)) {
				StringTokenizer strToken = new StringTokenizer(
						strDupDetectionKeyAttributes, ",");
				while (strToken.hasMoreTokens()) {
					String ipDataTitle = strToken.nextToken();
					arrDupDetectionKeyAttributesList.add(ipDataTitle);
				}
			}
		} else {
			String ipDataTitle = "";
		}

		if (measurePeriod > 0) {
			// The measure period in minutes, used to turn counts into per-minute rates. With
			// 300000 ms this is 5.0. If the period is 0, this stays 0 and the rates become
			// infinite or NaN.
			dblRate = (double) measurePeriod / (double) (1000 * 60);
		}

		// Set for the first read of each log source after the agent starts: that read only
		// stores its place, and the later reads of the source parse the lines added since.
		blnRestartAgent = true;
		printOut("arrDupDetectionKeyAttributesList: "
				+ arrDupDetectionKeyAttributesList);
		printOut("strNumEventsToCatchUp: " + strNumEventsToCatchUp);
		printOut("strEventFloodThreshold: " + strEventFloodThreshold);
		printOut("blnRestartAgent: " + blnRestartAgent);
		printOut("strFormatFile: " + strFormatFile);
		printOut("arrLogSourcesList: " + arrLogSourcesList);
		long t1 = System.currentTimeMillis();
		printOut("LogParserHelper constructor took " + (t1 - t0) + "ms.");
	}

	/**
	 * Method Name: getCount Description: To count the number of "%s" on printf
	 * method
	 */
	int getCount(String line) {
		String tstr = "";
		int cnt = 0;
		for (int i = 0; i < line.length(); i++) {
			char ccc = line.charAt(i);
			if (ccc == '%')
				tstr = String.valueOf(ccc);
			if (tstr.length() > 0 && ccc == 's') {
				tstr = tstr + String.valueOf(ccc);
				if (tstr.equalsIgnoreCase("%s")) {
					tstr = "";
					cnt++;
				}
			}
		}
		return cnt;
	}

	/**
	 * Method Name: createLogLineFile Description: To create RegLogMonitor_Info
	 * .txt file
	 */
	public void createLogLineFile(String logSource, long countLogLineN,
			int countLogByte, long totLineNumber, int totByte, boolean debug) {

		Object vInputStreamReader = null;
		long t0 = System.currentTimeMillis();
		dateInfo.egetDate();
		String fulPath = "";
		String nameOfFile = "";
		// Only Windows and the listed Unix names get a path. On any other OS fulPath stays empty
		// and nothing is written.
		if (strOSName.startsWith("WINDOWS")) {
			fulPath = EgInstallInfo.getInstallDir()
					+ "\\agent\\logs\\RegLogMonitor_Info_" + reportingName
					+ "_" + portNo + ".txt";
		} else if (strOSName.equalsIgnoreCase("LINUX")
				|| strOSName.equalsIgnoreCase("SUNOS")
				|| strOSName.equalsIgnoreCase("HP-UX")
				|| strOSName.equalsIgnoreCase("AIX")
				|| strOSName.equalsIgnoreCase("OSF1")) {
			fulPath = EgInstallInfo.getInstallDir()
					+ "/agent/logs/RegLogMonitor_Info_" + reportingName + "_"
					+ portNo + ".txt";
		}
		try {
			if ((fulPath != null) && (fulPath.length() > 0)) {
				File f = new File(fulPath);
				// If the info file is missing, it is created with a zero entry first, so the
				// read-and-rewrite below always has something to read.
				if ((!(f.exists())) || (!(f.isFile()))) {
					addDebugsOnFiles(f, fulPath);
					if (debug)
						printOut("createLogLineFile method, RegLogMonitor_Info_"
								+ reportingName + "_" + portNo + ".txt" + " file not exists " + f);
					logToErrorFile("INFO", reportingName + "_" + portNo + "_"
							+ entity, "createLogLineFile method, RegLogMonitor_Info_"
							+ reportingName + "_" + portNo + ".txt" + " file not exists");
					FileOutputStream fos = new FileOutputStream(fulPath, true);
					PrintStream p1 = new PrintStream(fos, true);
					p1.println(logSource + ":LogLineNumber=0,Bytes=0,Time="
							+ System.currentTimeMillis());
					if (fos != null) {
						fos.close();
					}
					if (p1 != null) {
						p1.close();
					}
					f = new File(fulPath);
				}
				if (!f.canRead()) {
					if (debug)
						printOut("" + f
								+ " could not read the file due to permissions issue");
					logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
							+ entity, "" + f
							+ " could not read the file due to permissions issue");
				}
				long modifiedDate = f.lastModified();
				ArrayList txtfilelist = new ArrayList();

				int bytelenth = 0;
				long orignCount = System.currentTimeMillis();
				FileInputStream fipst = null;
				try {
					if (debug)
						printOut("" + f
								+ " CreateTxtFile FileInputStream method started ");
					fipst = new FileInputStream(f);
					if (debug)
						printOut("" + f
								+ " CreateTxtFile FileInputStream method took "
								+ (System.currentTimeMillis() - orignCount)
								+ "ms.");
				} catch (FileNotFoundException e) {
					logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
							+ entity, "CreateTxtFile FileInputStream, Expection :"
							+ e.getMessage());
					if (debug)
						printOut("CreateTxtFile FileInputStream, Expection :"
								+ printStackLine(e));
				}

				long mCount = System.currentTimeMillis();
				if (debug)
					printOut("" + f
							+ " CreateTxtFile BufferedReader method started ");
				InputStreamReader isr = new InputStreamReader(fipst);
				BufferedReader br = new BufferedReader(isr);
				try {
					String record = "";
					while ((record = br.readLine()) != null) {
						txtfilelist.add(record);
						if (debug)
							printOut("" + f
									+ " CreateTxtFile BufferedReader method took "
									+ (System.currentTimeMillis() - mCount)
									+ "ms.");

					}
					if (fipst != null) {
						fipst.close();
					}
					if (isr != null) {
						isr.close();
					}
					if (br != null) {
						br.close();
					}
				} catch (Exception e) {
					if (debug)
						printOut("" + f
								+ " CreateTxtFile BufferedReader method took "
								+ (System.currentTimeMillis() - mCount)
								+ "ms.");
					if (fipst != null) {
						fipst.close();
					}
					if (isr != null) {
						isr.close();
					}
					if (br != null) {
						br.close();
					}
					logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
							+ entity, "createLogLineFile method,Expection :"
							+ e.getMessage());
					if (debug)
						printOut("Expection :" + printStackLine(e));
					long t1 = System.currentTimeMillis();
					if (debug)
						printOut("createLogLineFile method took " + (t1 - t0)
								+ "ms.");

				}

				// The file is rewritten in full. Other sources' lines are copied unchanged, and
				// only this source's line is replaced.
				PrintStream p1 = new PrintStream(new FileOutputStream(fulPath,
						false), false);
				boolean blnCheck = false;
				for (int i = 0; i < txtfilelist.size(); i++) {
					String txtLine = (String) txtfilelist.get(i);
					// The first test lets null through, and a null line would throw at length().
					// The readLine results stored here are never null.
					if ((txtLine == null)
							|| (!txtLine.trim().equalsIgnoreCase(""))
							|| (txtLine.length() != 0)) {
						if (txtLine.length() > 0) {
							if (txtLine.contains(logSource + ":LogLineNumber=")) {
								blnCheck = true;
								p1.println(logSource + ":LogLineNumber="
										+ totLineNumber + ",Bytes=" + totByte
										+ ",Time=" + System.currentTimeMillis());
							} else {
								p1.println(txtLine);
							}
						}
					}
				}
				// A source with no line in the file gets a zero entry, not the totals passed in.
				if (!blnCheck) {
					p1.println(logSource + ":LogLineNumber=0,Bytes=0,Time="
							+ System.currentTimeMillis());
				}
				if (p1 != null) {
					p1.close();
				}

			}

			vInputStreamReader = null;

			long t1 = System.currentTimeMillis();
			if (debug)
				printOut("createLogLineFile method took " + (t1 - t0) + "ms.");
		} catch (Exception e) {
			vInputStreamReader = null;
			logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
					+ entity, "createLogLineFile Expection :" + e.getMessage());
			if (debug) {
				printOut("createLogLineFile Expection :" + printStackLine(e));
				long t1 = System.currentTimeMillis();
				printOut("createLogLineFile method took " + (t1 - t0) + "ms.");
			}
		}
	}

	/**
	 * Method Name: getLogLinesAndBytes Description: To read the
	 * RegLogMonitor_Info_ .txt file
	 */
	void getLogLinesAndBytes(String logSource, long lastModDate, boolean debug) {

		Object vInputStreamReader = null;
		long t0 = System.currentTimeMillis();
		try {
			String fulPath = "";
			String nameOfFile = "";
			ArrayList lineList = new ArrayList();
			ArrayList logfileList = new ArrayList();
			ArrayList txtfilelist = new ArrayList();
			ArrayList orgLineList = new ArrayList();
			ArrayList arrLogfileList = new ArrayList();
			ArrayList arrTxtfileList = new ArrayList();
			ArrayList linenumbersplitList = new ArrayList();
			Hashtable hshtblRegLogInfo = new Hashtable();

			String osName = egutil.getOSName().toUpperCase();

			if (osName.startsWith("WINDOWS")) {
				fulPath = EgInstallInfo.getInstallDir()
						+ "\\agent\\logs\\RegLogMonitor_Info_" + reportingName
						+ "_" + portNo + ".txt";
			} else if (osName.equalsIgnoreCase("LINUX")
					|| osName.equalsIgnoreCase("SUNOS")
					|| osName.equalsIgnoreCase("HP-UX")
					|| osName.equalsIgnoreCase("AIX")
					|| osName.equalsIgnoreCase("OSF1")) {
				fulPath = EgInstallInfo.getInstallDir()
						+ "/agent/logs/RegLogMonitor_Info_" + reportingName
						+ "_" + portNo + ".txt";
			}

			File f = new File(fulPath);

			if ((!(f.exists())) || (!(f.isFile()))) {
				if (debug)
					printOut("getLogLinesAndBytes method, RegLogMonitor_Info_"
							+ reportingName + "_" + portNo + ".txt" + " file not exists");
				logToErrorFile("INFO", reportingName + "_" + portNo + "_"
						+ entity, "getLogLinesAndBytes method, RegLogMonitor_Info_"
						+ reportingName + "_" + portNo + ".txt" + " file not exists");
				createLogLineFile(logSource, 0, 0, 0, 0, debug);
				f = new File(fulPath);
			}
			if (!f.canRead()) {
				if (debug)
					printOut("" + f
							+ " could not read the file due to permissions issue");
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "" + f
						+ " could not read the file due to permissions issue");
			}
			long modDate = f.lastModified();
			// The info file's own last-modified time is cached per log source. An unchanged time
			// is only logged; the file is still read every call.
			if (hshLogParserList.get(logSource + "#" + fulPath
					+ "#lastmodifieddate") != null) {
				lastModDate = (Long) hshLogParserList.get(logSource + "#"
						+ fulPath + "#lastmodifieddate");
			}

			if ((lastModDate > 0) && (modDate == lastModDate)) {
				if (debug) {
					printOut("RegLogMonitor_Info_"
							+ reportingName
							+ "_"
							+ portNo
							+ ".txt"
							+ " file, Current file date and Last modified date are same, so return null");
					printOut("hshLogNumberSizeList: " + hshLogNumberSizeList);
				}

			} else if ((lastModDate > 0) && (modDate != lastModDate)) {
				if (debug)
					printOut("RegLogMonitor_Info_" + reportingName + "_"
							+ portNo + ".txt"
							+ " file, Current file date and Last modified date are different");
			}
			lastModDate = modDate;
			hshLogParserList.put(logSource + "#" + fulPath
					+ "#lastmodifieddate", new Long(lastModDate));

			ArrayList txtfileList = new ArrayList();

			if (debug)
				printOut(fulPath + " Txtfile FileInputStream method started ");
			FileInputStream fipst = null;
			int bytelenth = 0;

			long mCount = 0;
			try {
				File fielfileOutputRegLogMon = new File(fulPath);
				mCount = System.currentTimeMillis();
				fipst = new FileInputStream(fielfileOutputRegLogMon);
				if (debug)
					printOut(fulPath + " Txtfile FileInputStream method took "
							+ (System.currentTimeMillis() - mCount) + "ms.");
			} catch (FileNotFoundException e) {
				if (debug)
					printOut(fulPath + " Txtfile FileInputStream method took "
							+ (System.currentTimeMillis() - mCount) + "ms.");
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "FileInputStream method,Expection :"
						+ e.getMessage());
				if (debug)
					printOut("Expection :" + printStackLine(e));
			}

			if (debug)
				printOut(fulPath + " Txtfile BufferedReader method started ");
			mCount = System.currentTimeMillis();
			InputStreamReader isr = new InputStreamReader(fipst);
			BufferedReader br = new BufferedReader(isr);
			try {
				String record = "";
				while ((record = br.readLine()) != null) {
					txtfileList.add(record);

				}
				if (debug)
					printOut(fulPath + " Txtfile BufferedReader method took "
							+ (System.currentTimeMillis() - mCount) + "ms.");
				if (fipst != null) {
					fipst.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				if (debug)
					printOut(fulPath + " Txtfile BufferedReader method took "
							+ (System.currentTimeMillis() - mCount) + "ms.");
				if (fipst != null) {
					fipst.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (br != null) {
					br.close();
				}
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "getLogLinesAndBytes method,Expection :"
						+ e.getMessage());
				if (debug)
					printOut("Expection :" + printStackLine(e));
			}

			if (debug) {
				printOut("logline file list:" + txtfileList);

			}
			String linenumberrow = "";
			String logSources = "";
			String linenumbers = "";
			String byteValue = "";
			String timeValue = "";
			// Only lines beginning with "<logSource>:LogLineNumber=" are used. Their three
			// comma-separated fields are taken by position: line count, "Bytes=" and "Time=".
			for (int l = 0; l < txtfileList.size(); l++) {
				linenumberrow = (String) txtfileList.get(l);
				if ((linenumberrow == null)
						|| (!linenumberrow.trim().equalsIgnoreCase(""))
						|| (linenumberrow.length() != 0)) {
					if (linenumberrow.length() > 0
							&& linenumberrow.startsWith(logSource
									+ ":LogLineNumber=")) {
						StringTokenizer git = new StringTokenizer(
								linenumberrow, ",");
						int linecountno = 0;
						while (git.hasMoreElements()) {
							linenumbers = git.nextToken();
							String strLogSource = logSource + ":LogLineNumber=";
							linecountno++;

							if (linecountno == 1
									&& linenumbers.contains(strLogSource)) {
								String lineNum = linenumbers
										.substring(linenumbers
												.indexOf(strLogSource)
												+ strLogSource.length());
								hshLogNumberSizeList.put(logSource
										+ ":LogLineNumber=", lineNum);

							}
							if (linecountno == 2
									&& linenumbers.contains("Bytes=")) {
								byteValue = linenumbers.substring(linenumbers
										.indexOf("Bytes=") + 6);
								hshLogNumberSizeList.put(logSource + ":Bytes=",
										byteValue);
							}
							if (linecountno == 3
									&& linenumbers.contains("Time=")) {
								timeValue = linenumbers.substring(linenumbers
										.indexOf("Time=") + 5);
								hshLogNumberSizeList.put(logSource + ":Time=",
										timeValue);
							}

						}

					}

				}

			}
			// If no entry exists for this source, the source is started at zero, both in the info
			// file and in memory.
			if ((hshLogNumberSizeList.get(logSource + ":Bytes=") == null)
					&& (hshLogNumberSizeList.get(logSource
							+ ":LogLineNumber=") == null)) {
				createLogLineFile(logSource, 0, 0, 0, 0, debug);
				hshLogNumberSizeList.put(logSource + ":Bytes=", String
						.valueOf(0));
				hshLogNumberSizeList.put(logSource + ":LogLineNumber=", String
						.valueOf(0));
				hshLogNumberSizeList.put(logSource + ":Time=", String
						.valueOf(System.currentTimeMillis()));
			}


			long t1 = System.currentTimeMillis();
			if (debug) {
				printOut("getLogLinesAndBytes method took " + (t1 - t0) + "ms.");
				printOut("hshLogNumberSizeList: " + hshLogNumberSizeList);
			}
		} catch (Exception e) {
			if (debug)
				printOut("getLogLinesAndBytes Expection :" + printStackLine(e));
			logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
					+ entity, "getLogLinesAndBytes Expection :" + e.getMessage());
			if (debug) {
				long t1 = System.currentTimeMillis();
				printOut("getLogLinesAndBytes method took " + (t1 - t0) + "ms.");
			}
		}
	}

	/**
	 * Method Name: getLogReader Description: To read the log file
	 */
	Hashtable getLogReader(String logSource, long lastModDate, boolean debug) {
		Object vInputStreamReader = null;
		long t0 = System.currentTimeMillis();
		blnRestartAgent = !arrReadLogSourcesList.contains(logSource);
		try {
			hshLogParserList.remove(reportingName + "_" + portNo + "_" + "MaxTimeTaken");
			ArrayList arrClssNames = (ArrayList) hshLogParserList
					.get("SeverityUniqueList");

			Hashtable hshtblNonSummaryMeasValList = new Hashtable();
			ArrayList pushSummArrList = new ArrayList();

			// The summary list is seeded with seven zeros once the last severity is reached. This
			// gives the SummaryMeasure entry a fixed seven-slot shape even when no rows are read.
			for (int x = 0; (arrClssNames != null) && (x < arrClssNames.size()); x++) {
				String NameOfslot = (String) arrClssNames.get(x);

				if (((NameOfslot != null) && (NameOfslot.length() > 0))
						&& (!(NameOfslot.contains("$")))) {
					hshtblNonSummaryMeasValList.put(NameOfslot, new Double(0));
					if (((arrClssNames.size() > 1)
							&& (arrClssNames.size() - 1 == x))
							|| (arrClssNames.size() == 1)) {
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));

						hshLogParserList.put(logSource + "SummaryMeasure",
								pushSummArrList);
						hshLogParserList.put(logSource + "NonSummaryMeasure",
								hshtblNonSummaryMeasValList);
					}
				} else if (((NameOfslot != null) && (NameOfslot.length() > 0))
						&& (NameOfslot.contains("$"))) {
					if (((arrClssNames.size() > 1)
							&& (arrClssNames.size() - 1 == x))
							|| (arrClssNames.size() == 1)) {
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						pushSummArrList.add(new Double(0));
						hshLogParserList.put(logSource + "SummaryMeasure",
								pushSummArrList);
					}
				}
			}

			ArrayList lineList = new ArrayList();
			ArrayList logfileList = new ArrayList();
			ArrayList txtfilelist = new ArrayList();
			ArrayList orgLineList = new ArrayList();
			ArrayList arrLogfileList = new ArrayList();
			ArrayList arrTxtfileList = new ArrayList();
			ArrayList linenumbersplitList = new ArrayList();
			Hashtable hshtblRegLogInfo = new Hashtable();

			File logfile = new File(logSource);
			if ((!(logfile.exists())) || (!(logfile.isFile()))) {
				addDebugsOnFiles(logfile, logSource);
				if (debug)
					printOut("" + logSource + " file does not exists ");
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "" + logSource + " file does not exists");
				long t1 = System.currentTimeMillis();
				if (debug)
					printOut("getLogReader method took " + (t1 - t0) + "ms.");
			}
			if (!logfile.canRead()) {
				if (debug)
					printOut("" + logSource
							+ " could not read the file due to permissions issue");
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "" + logSource
						+ " could not read the file due to permissions issue!");
			}
			if (hshLogParserList != null
					&& hshLogParserList.get(logSource + "#lastmodifieddate") != null) {
				getLogLinesAndBytes(
						logSource,
						(Long) hshLogParserList.get(logSource
								+ "#lastmodifieddate"), debug);
			} else if (hshLogParserList != null
					&& hshLogParserList.get(logSource + "#lastmodifieddate") == null) {
				getLogLinesAndBytes(logSource, 0, debug);

			}

			int countByte = 0;
			int intCount = 0;
			long lastLogLength = logfile.length();
			int oldLogLength = 0;
			if (hshLogNumberSizeList != null
					&& hshLogNumberSizeList.get(logSource + ":Bytes=") != null) {
				// The stored byte offset is parsed as an int, so a log file beyond
				// Integer.MAX_VALUE bytes makes this throw. The outer catch then returns the
				// cached table.
				oldLogLength = Integer
						.parseInt(((String) hshLogNumberSizeList.get(logSource
								+ ":Bytes=")));
			} else {
				oldLogLength = 0;
			}
			long modDate = logfile.lastModified();
			if (hshLogParserList != null
					&& hshLogParserList.get(logSource + "#lastmodifieddate") != null) {
				lastModDate = (Long) hshLogParserList.get(logSource
						+ "#lastmodifieddate");
			}

			// The file's date and size are both unchanged and no restart is pending, so the cached
			// results are returned without reading the file again.
			if ((lastModDate > 0) && (modDate == lastModDate)
					&& (oldLogLength == lastLogLength)
					&& hshLogParserList != null
					&& hshLogParserList.get(logSource + "Restart") == null) {
				if (debug)
					printOut(""
							+ logSource
							+ ": Current file date and Last modified date are same, so return null");
				long t1 = System.currentTimeMillis();
				if (debug)
					printOut("getLogReader method took " + (t1 - t0) + "ms.");
				return hshLogParserList;
			} else if (((lastModDate > 0) || (oldLogLength > lastLogLength))
					&& (modDate != lastModDate)) {
				if (debug)
					printOut(""
							+ logSource
							+ ": Current file date and Last modified date are different");
				hshLogParserList.put(logSource + "#lastmodifieddate",
						new Long(modDate));
				// Rollover case: the position is reset to zero so the new file is read from the
				// start.
				if (oldLogLength > lastLogLength) {
					if (debug)
						printOut(""
								+ logSource
								+ ": oldLogLength:"
								+ oldLogLength
								+ " is higher than the lastLogLength:"
								+ lastLogLength + " . so its rollover log file");
					createLogLineFile(logSource, 0, 0, 0, 0, debug);
					hshLogNumberSizeList.put(logSource + ":Bytes=", String
							.valueOf(0));
					hshLogNumberSizeList.put(logSource + ":LogLineNumber=",
							String.valueOf(0));
					hshLogNumberSizeList.put(logSource + ":Time=", String
							.valueOf(System.currentTimeMillis()));
					if (blnRestartAgent) {
						return hshLogParserList;
					}

				}
			}

			hshLogParserList.put(logSource + "#lastmodifieddate", new Long(
					modDate));

			ArrayList aList = new ArrayList();

			String stringValue = null;
			BufferedReader bufferedReaderEventLog = null;
			InputStreamReader inputStreamReaderEventLog = null;
			int countByteOld = 0;
			long countLogLineNoOld = 0;
			long countLogLineNo = 0;
			boolean restartEngine = false;
			File fileEventLog = new File(logSource);
			if (debug)
				printOut("" + logSource
						+ " logFileName FileInputStream method started ");
			long cntOrign = System.currentTimeMillis();
			FileInputStream fisEventLog = new FileInputStream(fileEventLog);
			byte[] bufEventLog = new byte[0];
			if (debug)
				printOut("" + logSource
						+ " logFileName FileInputStream method took "
						+ (System.currentTimeMillis() - cntOrign) + "ms.");

			try {
				if (hshLogParserList != null
						&& hshLogParserList.get(logSource + "Restart") != null) {
					hshLogParserList.remove(logSource + "Restart");
				}
				if (blnRestartAgent) {
					String strTime = (String) hshLogNumberSizeList
							.get(logSource + ":Time=");
					if ((strTime != null) && (strTime.length() > 0)) {

						long oldTime = Long.valueOf(strTime);
						// A restart is assumed when the last saved time is at least three measure
						// periods old. With a 300000 ms period, a gap of 900000 ms or more counts
						// as a restart.
						if ((System.currentTimeMillis() - (measurePeriod * 3)) >= oldTime) {
							logToErrorFile("REGEX_LOG_MON_INFO", reportingName
									+ "_" + portNo + "_" + entity, "log FileName:"
									+ logSource + ",Agent Restarted");
							if (debug)
								printOut("logFileName:" + logSource
										+ ",Agent Restarted");
							restartEngine = true;
							hshLogParserList.put(logSource + "Restart",
									restartEngine);
						}
					}
				}

				if (((strNumEventsToCatchUp.equalsIgnoreCase("new_row")) || (strNumEventsToCatchUp
						.equalsIgnoreCase("last_proc_row")))
						&& (hshLogNumberSizeList != null && hshLogNumberSizeList
								.get(logSource + ":Bytes=") != null)) {
					intCount = Integer
							.parseInt(((String) hshLogNumberSizeList
									.get(logSource + ":Bytes=")));
					countByteOld = intCount;
					if (debug)
						printOut("" + logSource
								+ " logFileName,old countByte: " + countByteOld);
					if (debug)
						printOut("" + logSource
								+ " logFileName skip method started ");
					cntOrign = System.currentTimeMillis();
					// Moves past the bytes already processed, so only data added since the last
					// run is read. This relies on ":Bytes=" holding a byte offset into the current
					// file. After a rollover it was reset to 0 above.
					fisEventLog.skip(countByteOld);
					if (debug)
						printOut("" + logSource
								+ " logFileName skip method took "
								+ (System.currentTimeMillis() - cntOrign) + "ms.");

				}
				if (debug)
					printOut("" + logSource
							+ " logFileName available method started ");
				cntOrign = System.currentTimeMillis();
				// available() is taken after skip, so it counts only the unread bytes. Adding it
				// to countByteOld below gives the new end offset. For example, 500 old bytes plus
				// 120 available gives 620.
				countByte = fisEventLog.available();
				bufEventLog = new byte[countByte];
				int readEventLog = 0;
				while (readEventLog < countByte) {
					int n = fisEventLog.read(bufEventLog, readEventLog, countByte - readEventLog);
					if (n < 0)
						break;
					readEventLog = readEventLog + n;
				}
				countByte = readEventLog;
				while (countByte > 0 && bufEventLog[countByte - 1] != '\n')
					countByte--;
				if (debug)
					printOut("" + logSource
							+ " logFileName,new countByte: " + countByte);

				if (debug)
					printOut("" + logSource
							+ " logFileName available method took "
							+ (System.currentTimeMillis() - cntOrign) + "ms.");
			} catch (Exception e) {
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "logFileName:" + logSource
						+ ",logFileName method ,Expection :" + e.getMessage());
				if (debug)
					printOut("logFileName:" + logSource
							+ ",logFileName method Expection :"
							+ printStackLine(e));
			}

			inputStreamReaderEventLog = new InputStreamReader(
					new ByteArrayInputStream(bufEventLog, 0, countByte));
			bufferedReaderEventLog = new BufferedReader(
					inputStreamReaderEventLog);
			if (debug)
				printOut("" + logSource
						+ " logFileName BufferedReader method started ");
			cntOrign = System.currentTimeMillis();
			try {
				String matchString = null;
				countLogLineNo = 0;
				while ((matchString = bufferedReaderEventLog.readLine()) != null) {
					countLogLineNo = countLogLineNo + 1;
					// A blank first line is not counted. This keeps the line numbering aligned
					// when the previous read ended just before a trailing newline.
					if (matchString.trim().length() == 0
							&& countLogLineNo == 1) {
						countLogLineNo = 0;
						continue;
					}
					// On the first read of the source after the agent starts, lines are counted
					// but not kept, so no rows are matched.
					if (!(blnRestartAgent)) {
						aList.add(matchString);
					}
				}
				if (debug)
					printOut("" + logSource
							+ " logFileName BufferedReader method took "
							+ (System.currentTimeMillis() - cntOrign) + "ms.");
				if (fisEventLog != null) {
					fisEventLog.close();
				}
				if (inputStreamReaderEventLog != null) {
					inputStreamReaderEventLog.close();
				}
				if (bufferedReaderEventLog != null) {
					bufferedReaderEventLog.close();
				}

			} catch (IOException ie) {
				if (debug)
					printOut("" + logSource
							+ " logFileName BufferedReader method took "
							+ (System.currentTimeMillis() - cntOrign) + "ms.");
				if (fisEventLog != null) {
					fisEventLog.close();
				}
				if (inputStreamReaderEventLog != null) {
					inputStreamReaderEventLog.close();
				}
				if (bufferedReaderEventLog != null) {
					bufferedReaderEventLog.close();
				}
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "logFileName:" + logSource
						+ ",getLogReader method ,Expection :" + ie.getMessage());
				if (debug) {
					printOut("Expection :" + printStackLine(ie));
				}
			}

			double totLineNumber = new Double(countLogLineNo);
			if (debug)
				printOut("totLineNumber_1:" + totLineNumber);

			if (blnRestartAgent)
				arrReadLogSourcesList.add(logSource);
			// On the first read of the source, this branch only advances the stored offsets and
			// returns before any rows are parsed or summaries are built.
			if (blnRestartAgent
					&& (strNumEventsToCatchUp.equalsIgnoreCase("new_row") || (strNumEventsToCatchUp
							.equalsIgnoreCase("last_proc_row")
							&& !(restartEngine) || (strNumEventsToCatchUp
							.equalsIgnoreCase("last_proc_row")
							&& restartEngine && countLogLineNo > 0)))) {

				// "new_row", or "last_proc_row" without a detected restart: the new lines and
				// bytes are added to the stored totals.
				if (strNumEventsToCatchUp.equalsIgnoreCase("new_row")
						|| (strNumEventsToCatchUp
								.equalsIgnoreCase("last_proc_row") && !(restartEngine))) {

					countByteOld = Integer
							.parseInt(((String) hshLogNumberSizeList
									.get(logSource + ":Bytes=")));
					countLogLineNoOld = Long
							.parseLong(((String) hshLogNumberSizeList
									.get(logSource + ":LogLineNumber=")));
					countLogLineNo = countLogLineNo + countLogLineNoOld;
					countByte = countByte + countByteOld;
					hshLogNumberSizeList.put(logSource + ":Bytes=", String
							.valueOf(countByte));
					hshLogNumberSizeList.put(logSource + ":LogLineNumber=",
							String.valueOf(countLogLineNo));
					hshLogNumberSizeList.put(logSource + ":Time=", String
							.valueOf(System.currentTimeMillis()));
					hshLogNumberSizeList.put(logSource + ":OldBytes=", String
							.valueOf(countByteOld));
					hshLogNumberSizeList.put(logSource + ":OldLogLineNumber=",
							String.valueOf(countLogLineNoOld));
					createLogLineFile(logSource, countLogLineNoOld, countByteOld,
							countLogLineNo, countByte, debug);

				} else if (strNumEventsToCatchUp
						.equalsIgnoreCase("last_proc_row") && restartEngine) {
					countByteOld = Integer
							.parseInt(((String) hshLogNumberSizeList
									.get(logSource + ":Bytes=")));
					countLogLineNo = Long
							.parseLong(((String) hshLogNumberSizeList
									.get(logSource + ":LogLineNumber=")));
					long lineIndex = countLogLineNo;
					int byteIndex = countByteOld;
					hshLogNumberSizeList.put(logSource + ":Bytes=", String
							.valueOf(byteIndex));
					hshLogNumberSizeList.put(logSource + ":LogLineNumber=",
							String.valueOf(lineIndex));
					hshLogNumberSizeList.put(logSource + ":Time=", String
							.valueOf(System.currentTimeMillis()));
					hshLogNumberSizeList.put(logSource + ":OldBytes=", String
							.valueOf(countByteOld));
					hshLogNumberSizeList.put(logSource + ":OldLogLineNumber=",
							String.valueOf(countLogLineNo));
					createLogLineFile(logSource, countLogLineNo, countByteOld,
							lineIndex, byteIndex, debug);
				}
				long t1 = System.currentTimeMillis();
				if (debug)
					printOut("getLogReader method took " + (t1 - t0) + "ms.");
				return hshLogParserList;
			} else {

				if ((hshLogNumberSizeList.get(logSource + ":Bytes=") == null)
						&& (hshLogNumberSizeList.get(logSource
								+ ":LogLineNumber=") == null)) {
					createLogLineFile(logSource, 0, 0, countLogLineNo,
							countByte, debug);
				} else if ((hshLogNumberSizeList.get(logSource + ":Bytes=") != null)
						&& (hshLogNumberSizeList.get(logSource
								+ ":LogLineNumber=") != null)) {
					countByteOld = Integer
							.parseInt(((String) hshLogNumberSizeList
									.get(logSource + ":Bytes=")));
					countLogLineNoOld = Long
							.parseLong(((String) hshLogNumberSizeList
									.get(logSource + ":LogLineNumber=")));

					if (strNumEventsToCatchUp.equalsIgnoreCase("new_row")
							|| (strNumEventsToCatchUp
									.equalsIgnoreCase("last_proc_row") && !(restartEngine))) {
						countLogLineNo = countLogLineNo + countLogLineNoOld;
						countByte = countByte + countByteOld;
					} else if (strNumEventsToCatchUp
							.equalsIgnoreCase("last_proc_row") && restartEngine) {
						countLogLineNo = countLogLineNoOld;
						countByte = countByteOld;
					}
					hshLogNumberSizeList.put(logSource + ":Bytes=", String
							.valueOf(countByte));
					hshLogNumberSizeList.put(logSource + ":LogLineNumber=",
							String.valueOf(countLogLineNo));
					hshLogNumberSizeList.put(logSource + ":Time=", String
							.valueOf(System.currentTimeMillis()));
					hshLogNumberSizeList.put(logSource + ":OldBytes=", String
							.valueOf(countByteOld));
					hshLogNumberSizeList.put(logSource + ":OldLogLineNumber=",
							String.valueOf(countLogLineNoOld));
					createLogLineFile(logSource, countLogLineNoOld, countByteOld,
							countLogLineNo, countByte, debug);
				}

			}

			if (debug)
				printOut("logFileName:" + logSource + ",Total Row:"
						+ aList.size());

			String provCurrentLine = "";
			String rowLine = "";
			String currentProvnumber = "";
			String str1 = "";
			String REGEXRULE = "";
			ArrayList arrAfterSubsPrintfLineList = new ArrayList();

			Hashtable hshtblDDList = new Hashtable();
			ArrayList arrDupKeyValList = new ArrayList();
			double noBWFlag = 0;
			double noDupFlag = 0;
			double noMatchFlag = 0;
			double discardFormatFlag = 0;
			String rowLineStr = "";
			long totByte = 0;
			long totRowByte = 0;

			for (int j = 0; j < aList.size(); j++) {

				String beforeEvalLineNum = "";
				String afterEvalLineNum = "";
				final double y = (j + 1);
				double evalLineNum = 0;
				double evalTotLineNum = 0;
				// Line number in the whole file for row j: 1-based index plus the persisted line
				// count, minus the lines read this run. With saved count 100, 10 lines read and
				// j=0, this gives 1 + 100 - 10 = 91.
				if ((hshLogNumberSizeList.get(logSource + ":Bytes=") != null)
						&& (hshLogNumberSizeList.get(logSource
								+ ":LogLineNumber=") != null)) {
					double lineCount = Long
							.parseLong(((String) hshLogNumberSizeList
									.get(logSource + ":LogLineNumber=")));
					beforeEvalLineNum = new Double(lineCount).toString();
					evalLineNum = (y + new Double(beforeEvalLineNum).doubleValue())
							- totLineNumber;
					evalTotLineNum = Double.parseDouble(beforeEvalLineNum);
					afterEvalLineNum = new Double(evalLineNum).toString();
				} else if ((hshLogNumberSizeList.get(logSource + ":Bytes=") == null)
						&& (hshLogNumberSizeList.get(logSource
								+ ":LogLineNumber=") == null)) {
					evalLineNum = y;
				}
				rowLine = (String) aList.get(j);

				Hashtable hshtblLogParserList = null;

				String severityValue = "";
				if (rowLine != null) {
					// Checked before each row. Once this returns true the row loop breaks, and the
					// position reached so far is written to the info file. The next run then
					// resumes from that byte offset and does not skip the rest.
					if (checkMeasurePeriod(hshLogParserList)) {
						// rowLineStr holds every row handled so far, each ending in "\n". Its byte
						// length is the number of bytes consumed since the old offset.
						int strTotRowByteLen = rowLineStr.getBytes().length;
						Double totByteD = new Double(strTotRowByteLen);
						int totByteInt = totByteD.intValue();
						double prevLineNo = evalLineNum;
						Double prevLineNoD = prevLineNo - 1;
						long curProcLineNo = prevLineNoD.longValue();
						if (debug)
							printOut("Overall CurrentLineNo:" + curProcLineNo);
						long curTotalByte = totByteInt;
						if (debug)
							printOut("totalRowByte:" + curTotalByte);
						if (debug)
							printOut("log FileName:" + logSource
									+ ", Delayed processing occurred. Processed up to log lines "
									+ curProcLineNo + " out of " + evalTotLineNum);
						logToErrorFile("REGEX_LOG_MON_WARNING", reportingName
								+ "_" + portNo + "_" + entity, "log FileName:"
								+ logSource
								+ ", Delayed processing occurred. Processed up to log lines "
								+ curProcLineNo + " out of " + evalTotLineNum);

						long oldByteVal = 0;
						if (hshLogNumberSizeList.get(logSource + ":OldBytes=") != null) {
							oldByteVal = Long
									.parseLong((String) hshLogNumberSizeList
											.get(logSource + ":OldBytes="));
						}
						hshLogNumberSizeList.remove(logSource + ":OldBytes=");
						if (debug)
							printOut("oldBytes:" + oldByteVal);
						// From here on, totLineNumber holds the count of rows handled before the
						// break. The summary rates below therefore cover only the rows handled in
						// this run.
						totLineNumber = totRowByte;
						if (debug)
							printOut("totLineNumber:" + totLineNumber);
						long currTotalByteVal = oldByteVal + curTotalByte;
						hshLogNumberSizeList.put(logSource + ":Bytes=",
								String.valueOf(currTotalByteVal));
						if (evalLineNum > 0) {
							hshLogNumberSizeList.put(logSource
									+ ":LogLineNumber=", String
									.valueOf(evalLineNum - 1));
						} else {
							hshLogNumberSizeList.put(logSource
									+ ":LogLineNumber=", String.valueOf(0));
						}
						hshLogNumberSizeList.put(logSource + ":Time=", String
								.valueOf(System.currentTimeMillis()));
						// The info file is first rewritten with zeros and then rewritten with the
						// partial position. In both calls the stored entry line is replaced, so
						// the second call's values are the ones kept.
						createLogLineFile(logSource, 0, 0, 0, 0, debug);
						int currTotalByteInt = Integer.parseInt(String
								.valueOf(currTotalByteVal));
						if (debug)
							printOut("Overall TotalByte:" + currTotalByteInt);
						createLogLineFile(logSource, 0, 0, prevLineNoD.longValue(), currTotalByteInt, debug);
						// Leaves the loop for good. The remaining lines of aList are neither
						// counted nor matched in this run.
						break;
					}
					// number of lines processed in this run
					totRowByte = totRowByte + 1;
					if (rowLineStr != null
							&& !rowLineStr.equalsIgnoreCase("")) {
						rowLineStr = rowLineStr + rowLine + "\n";
					} else if ((rowLineStr == null)
							|| (rowLineStr.equalsIgnoreCase(""))) {
						rowLineStr = rowLine + "\n";
					}
					long oldBytes = 0;
					if (hshLogNumberSizeList.get(logSource + ":OldBytes=") != null) {
						oldBytes = Long
								.parseLong((String) hshLogNumberSizeList
										.get(logSource + ":OldBytes="));
					}
					if (debug)
						printOut("oldBytes:" + oldBytes);

					double currProLineNo = evalLineNum;
					if (debug)
						printOut("Overall LineNo:" + currProLineNo);
					// getBytes uses the platform default charset. The byte totals here and the
					// skip offset below are only consistent while that charset stays the same.
					long tempTotByte = rowLineStr.getBytes().length;
					long totByteS = oldBytes + tempTotByte;
					if (debug)
						printOut("Overall CurrenttotalByte:" + totByteS);

					hshtblLogParserList = logMatchHelper.getLogPrintfLine(rowLine,
							hshLogParserList, debug);
					if (hshtblLogParserList != null) {
						hshLogParserList = hshtblLogParserList;
					}
					// getLogPrintfLine reports its result through marker keys in the shared table.
					// Each marker is removed after it is read, so it does not carry over to the
					// next row.
					if (hshLogParserList != null
							&& hshLogParserList.get("DiscardInvalidLogLine") != null) {
						if (debug)
							printOut("Base and Discard format are not matched,Invalid log line format.line number:"
									+ evalLineNum + ",Row line:" + rowLine);
						hshLogParserList
								.remove("DiscardInvalidLogLine");

					} else if (hshLogParserList != null
							&& hshLogParserList.get("LogParsePrintfLine") == null) {
						if (debug)
							printOut("Discard format matched. line number:"
									+ evalLineNum + ",Row line:" + rowLine);
						discardFormatFlag = discardFormatFlag + 1;

					} else {
						String afterEvalPrintfLine = "";
						if (hshLogParserList != null
								&& hshLogParserList
								.get("LogParsePrintfLine") != null) {
							if (debug)
								printOut("Matched Line. line number:"
										+ evalLineNum + ",Row line:" + rowLine);
							afterEvalPrintfLine = (String) hshLogParserList
									.get("LogParsePrintfLine");
							arrAfterSubsPrintfLineList
									.add(afterEvalPrintfLine);
							hshLogParserList.remove("LogParsePrintfLine");
						}
						String logParserDupKeyVal = "";
						if (hshLogParserList != null
								&& hshLogParserList.get("DupKeyVal") != null) {
							logParserDupKeyVal = (String) hshLogParserList
									.get("DupKeyVal");
							if ((logParserDupKeyVal != null)
									&& (logParserDupKeyVal.length() > 0)) {
								if ((strEventFloodThreshold != null)
										&& (strEventFloodThreshold.length() > 0)) {
									// Under "send_first", only the first row with a given
									// duplicate key is kept. Later rows with the same key are
									// counted in noDupFlag and skipped before their severity is
									// tallied.
									if (strEventFloodThreshold
											.equalsIgnoreCase("send_first")) {
										if ((arrDupKeyValList != null)
												&& (arrDupKeyValList.size() > 0)
												&& !(arrDupKeyValList
														.contains(logParserDupKeyVal))) {
											arrDupKeyValList
													.add(logParserDupKeyVal);

										} else if ((arrDupKeyValList != null)
												&& (arrDupKeyValList.size() > 0)
												&& (arrDupKeyValList
														.contains(logParserDupKeyVal))) {
											noDupFlag = noDupFlag + 1;
											if (debug)
												printOut("Adding Duplicate key :"
														+ logParserDupKeyVal
														+ ",Duplicate List:"
														+ arrDupKeyValList
														+ ",Row line:"
														+ rowLine);
											continue;
										} else if ((arrDupKeyValList != null)
												&& (arrDupKeyValList.size() == 0)) {
											arrDupKeyValList
													.add(logParserDupKeyVal);
										}

										// The key is removed only on the paths that do not
										// continue. A skipped duplicate leaves "DupKeyVal" in the
										// shared table until the next match overwrites it.
										hshLogParserList.remove("DupKeyVal");

									}
								}
							}

						}
						if (hshLogParserList != null
								&& hshLogParserList.get("Severity") != null) {
							severityValue = (String) hshLogParserList
									.get("Severity");

						}

						ArrayList rowFinalList = new ArrayList();
						ArrayList logParserCustSlotList = (ArrayList) hshLogParserList
								.get("CustomSlotArrayList");
						String LChangeCount = "";
						String LChangeTime = "";
						String CustomSlotDataTitle = "";
						LChangeCount = (String) hshLogParserList.get("Date");
						LChangeTime = (String) hshLogParserList.get("Time");
						String fAfterSubsPrintfLine = afterEvalPrintfLine;
						String CustomSlotValue = "";
						rowFinalList.add(evalLineNum);
						rowFinalList.add(fAfterSubsPrintfLine);
						// CustomSlotArrayList must be present whenever a printf line matched. If
						// it is absent this throws, and the outer catch returns the table without
						// the per-row lists.
						for (int m = 0; logParserCustSlotList.size() > m; m++) {
							CustomSlotValue = (String) logParserCustSlotList
									.get(m);

							if (CustomSlotValue == null
									|| (CustomSlotValue.length() == 0)) {
								CustomSlotValue = "-";
							}
							rowFinalList.add(CustomSlotValue);

						}
						rowFinalList.add(rowLine);
						rowFinalList.add(LChangeCount);
						rowFinalList.add(LChangeTime);

						// Every row that reaches here is counted as matched, whether or not its
						// severity was configured. An unknown severity gets its own counter
						// starting at 1.
						if ((hshtblNonSummaryMeasValList != null)
								&& (hshtblNonSummaryMeasValList
										.get(severityValue) != null)) {

							noMatchFlag = noMatchFlag + 1;
							if ((hshtblDDList != null)
									&& (hshtblDDList.get(severityValue) != null)) {
								ArrayList previousArrayListDD = (ArrayList) hshtblDDList
										.get(severityValue);
								previousArrayListDD.add(rowFinalList);
								hshtblDDList.put(severityValue,
										previousArrayListDD);
							} else {
								ArrayList severityList2 = new ArrayList();
								severityList2.add(rowFinalList);
								hshtblDDList.put(severityValue, severityList2);

							}
							double nsmV = (Double) hshtblNonSummaryMeasValList
									.get(severityValue) + 1;
							hshtblNonSummaryMeasValList.put(severityValue,
									new Double(nsmV));
						} else if ((hshtblNonSummaryMeasValList != null)
								&& (hshtblNonSummaryMeasValList
										.get(severityValue) == null)) {
							noMatchFlag = noMatchFlag + 1;
							hshtblNonSummaryMeasValList.put(severityValue,
									new Double(1.0));
							ArrayList severityList1 = new ArrayList();
							severityList1.add(rowFinalList);
							hshtblDDList.put(severityValue, severityList1);
						}
					}
				}

			}

			// The discard count stored by the matcher is added to the count from this loop and
			// then cleared, so the next call starts from zero.
			if (hshLogParserList != null
					&& hshLogParserList.get("DiscardFormatFlagCount") != null) {
				noBWFlag = discardFormatFlag
						+ (Double) hshLogParserList
								.get("DiscardFormatFlagCount");
				hshLogParserList.remove("DiscardFormatFlagCount");

			} else {
				if (discardFormatFlag > 0) {
					noBWFlag = discardFormatFlag;
				}
			}

			double tMaSum = 0;
			double temSum = 0;
			double tvT = 0;
			// Slots in order: matched, discarded, duplicates, lines, then matched, duplicates and
			// lines per minute, each rounded to 2 places. dblRate is the period in minutes. With
			// 300000 ms, 10 matched lines give 10 / 5 = 2.0.
			if (totLineNumber > 0) {
				pushSummArrList = new ArrayList();

				pushSummArrList.add(new Double(noMatchFlag));
				pushSummArrList.add(new Double(noBWFlag));
				pushSummArrList.add(new Double(noDupFlag));
				pushSummArrList.add(new Double(totLineNumber));

				tMaSum = (noMatchFlag / dblRate);
				tvT = (noDupFlag / dblRate);
				temSum = (totLineNumber / dblRate);
				pushSummArrList.add(new Double(round(tMaSum, 2)));
				pushSummArrList.add(new Double(round(tvT, 2)));
				pushSummArrList.add(new Double(round(temSum, 2)));

			}

			hshLogParserList.put(logSource + "FinalPrintfList",
					arrAfterSubsPrintfLineList);
			hshLogParserList.put(logSource + "DupKeyValList", arrDupKeyValList);
			// The summaries are overwritten only when lines were read or when no entry exists yet.
			// A run with no new lines keeps the previous values.
			if ((hshLogParserList.get(logSource + "SummaryMeasure") == null)
					|| (totLineNumber > 0)) {
				hshLogParserList.put(logSource + "SummaryMeasure",
						pushSummArrList);
			}
			if ((hshLogParserList.get(logSource + "NonSummaryMeasure") == null)
					|| (totLineNumber > 0)) {
				hshLogParserList.put(logSource + "NonSummaryMeasure",
						hshtblNonSummaryMeasValList);
			}
			hshLogParserList.put(logSource + "NonSummMeasDDList", hshtblDDList);

			if (debug) {
				printOut("logFileName:" + logSource + ",SummaryMeasure: "
						+ pushSummArrList);
				printOut("arrAfterSubsPrintfLineList: "
						+ arrAfterSubsPrintfLineList);
				printOut("arrDupKeyValList: " + arrDupKeyValList);
				printOut("hshtblNonSummaryMeasValList: "
						+ hshtblNonSummaryMeasValList);
				printOut("hshtblDDList: " + hshtblDDList);
				long t1 = System.currentTimeMillis();
				printOut("getLogReader method took " + (t1 - t0) + "ms.");
			}

			return hshLogParserList;

		} catch (java.io.IOException ie) {

			if (debug)
				printOut("getLogReader IOException: " + printStackLine(ie));
			logToErrorFile("REGEX_LOG_MON_ERROR", reportingName + "_"
					+ portNo + "_" + entity, " IOException : " + ie.getMessage());
			if (debug) {
				long t1 = System.currentTimeMillis();
				printOut("getLogReader method took " + (t1 - t0) + "ms.");
			}
			return hshLogParserList;
		} catch (java.lang.Exception e) {
			if (debug)
				printOut("getLogReader Exception: " + printStackLine(e));
			logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
					+ entity, "getLogReader Expection :" + e.getMessage());
			if (debug) {
				long t1 = System.currentTimeMillis();
				printOut("getLogReader method took " + (t1 - t0) + "ms.");
			}
			return hshLogParserList;
		}
	}

	/**
	 * Method Name: getLogParser Description: To read the format file
	 */
	Hashtable getLogParser(String logFormatFileName, long lastModDate,
			boolean debug) {
		Object vInputStreamReader = null;
		long t0 = System.currentTimeMillis();
		try {

			ArrayList arrListBse = new ArrayList();
			ArrayList arrListDiscard = new ArrayList();
			ArrayList arrListFormatClass = new ArrayList();
			ArrayList arrListPrintf = new ArrayList();
			ArrayList arrListSeverity = new ArrayList();

			ArrayList arrListClassName = new ArrayList();

			ArrayList arrLogParseContent = new ArrayList();

			Hashtable hshtblVar = new Hashtable();
			Hashtable hshtblFormatFile = new Hashtable();
			Hashtable hshtblCustomSlotList = new Hashtable();
			Hashtable hshtblKeyAttributeList = new Hashtable();

			File logFormatFile = new File(logFormatFileName);



			if ((!(logFormatFile.exists())) || (!(logFormatFile.isFile()))) {
				addDebugsOnFiles(logFormatFile, logFormatFileName);
				if (debug)
					printOut("logFormatFileName:" + logFormatFileName
							+ ",File does not exists");
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "log Format FileName:" + logFormatFileName
						+ ",File does not exists");
				long t1 = System.currentTimeMillis();
				if (debug)
					printOut("getLogParser method took " + (t1 - t0) + "ms.");
			}
			if (!logFormatFile.canRead()) {
				if (debug)
					printOut("" + logFormatFileName
							+ " could not read the file due to permissions issue");
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "" + logFormatFileName
						+ " could not read the file due to permissions issue");
			}
			long modDate = logFormatFile.lastModified();
			// An unchanged format file returns the cached table. A changed one first clears the
			// old parse results.
			if ((lastModDate > 0) && (modDate == lastModDate)) {
				if (debug) {
					printOut("logFormatFileName:"
							+ logFormatFileName
							+ ",Current logformat file date and Last modified date are same, so we return cache data");
					long t1 = System.currentTimeMillis();
					printOut("getLogParser method took " + (t1 - t0) + "ms.");
				}
				// Returns without reading the file. A first call passes lastModDate 0, so it
				// always parses.
				return hshLogParserList;
			} else if ((lastModDate > 0) && (modDate != lastModDate)) {
				if (debug)
					printOut("logFormatFileName:"
							+ logFormatFileName
							+ ",Current logformat file date and Last modified date are different, so we return empty hashtable");
				hshLogParserList.remove("BaseClassList");
				hshLogParserList.remove("PatternAPISubClassList");
				hshLogParserList.remove("PatternAPIBaseClassList");
				hshLogParserList.remove("PatternAPIDiscardClassList");
				hshLogParserList.remove("ClassNameList");
				hshLogParserList.remove("FormatClassList");
				hshLogParserList.remove("SeverityList");
				hshLogParserList.remove("PrintfList");
				hshLogParserList.remove("VariableList");
				hshLogParserList.remove("DiscardList");
				hshLogParserList.remove("CustomSlotList");
				hshLogParserList.remove("KeyAttributesList");
				hshLogParserList.remove("DuplicateKey");
				hshLogParserList.remove("reportingName");

			}
			lastModDate = modDate;
			hshLogParserList.put(logFormatFileName + "#lastmodifieddate",
					new Long(lastModDate));

			ArrayList fileLogFormat = new ArrayList();
			InputStreamReader inputStreamReaderEventLog = null;
			BufferedReader bufferedReaderEventLog = null;
			FileInputStream fisEventLog = null;
			long cntOrign = System.currentTimeMillis();
			if (debug)
				printOut(logFormatFile + " fileLogFormat FileInputStream method started ");
			fisEventLog = new FileInputStream(logFormatFile);
			if (debug)
				printOut(logFormatFile + " fileLogFormat FileInputStream method took "
						+ (System.currentTimeMillis() - cntOrign) + "ms.");
			if (debug)
				printOut(logFormatFile + " fileLogFormat BufferedReader method started ");
			cntOrign = System.currentTimeMillis();
			boolean blnSubClass = false;
			inputStreamReaderEventLog = new InputStreamReader(fisEventLog);
			bufferedReaderEventLog = new BufferedReader(inputStreamReaderEventLog);
			try {
				String matchString = "";

				String matchStringUpper = "";
				String followsTxt = "";
				String str2 = "";
				String str3 = "";

				String classnamePre = "";
				String REGEXRULEPre = "";
				String endPre = "";
				String printPre = "";
				String startCS = "";
				String rowLine = null;

				while ((rowLine = bufferedReaderEventLog.readLine()) != null) {
					matchStringUpper = rowLine.toUpperCase();

					// Uses the block gathered before this line. REGEXRULEPre and endPre stay empty
					// until a block has shown "REGEX" and "END". With empty markers, startsWith
					// and endsWith are always true.
					if (str2.contains("REGEX")) {
						if (str2.contains("REGEX")) {
							REGEXRULEPre = "REGEX";
						}
					}
					if (str2.contains("END")) {
						if (str2.contains("END")) {
							endPre = "END";
						}
					}

					// A blank line ends a block. The block counts as malformed unless it both
					// starts with REGEX and ends with END. Its collected lines are then blanked in
					// fileLogFormat, so the second pass ignores them.
					if ((rowLine != null) && ((rowLine.trim().length() == 0))
							&& (str2.length() > 0) && !(rowLine.startsWith("//"))
							&& !(str2.startsWith("//"))
							&& ((!(str2.startsWith(REGEXRULEPre))) && (str2
									.endsWith(endPre))
									|| ((str2.startsWith(REGEXRULEPre)) && !(str2
											.endsWith(endPre))) || (!(str2
									.startsWith(REGEXRULEPre)) && !(str2
									.endsWith(endPre))))) {
						logToErrorFile("REGEX_LOG_MON_ERROR", reportingName
								+ "_" + portNo + "_" + entity, "log Format FileName:"
								+ logFormatFileName
								+ ",Typo error, so we skip this format class:"
								+ str3);
						if (debug)
							printOut("logFormatFileName:"
									+ logFormatFileName
									+ ",Typo error, so we skip this format class:"
									+ str3);
						StringTokenizer str = new StringTokenizer(str2, "\n");
						int totalCount = str.countTokens();
						// blank out the lines of the broken block already collected
						while ((str.hasMoreTokens()) && (totalCount > 0)) {
							fileLogFormat
									.set(fileLogFormat.size() - totalCount,
											"");
							totalCount = totalCount - 1;
						}
					}

					if ((rowLine != null)
							&& ((rowLine.trim().length() == 0) || (rowLine
									.startsWith("//")))) {
						str2 = "";
					}
					if (str2.length() == 0) {
						if ((matchStringUpper != null)
								&& (matchStringUpper.trim().length() > 0)) {
							str2 = matchStringUpper;
							str3 = rowLine;
						}
					} else if (str2.length() > 0) {
						str2 = str2 + "\n" + matchStringUpper;
						str3 = str3 + "\n" + rowLine;
					}

					if (followsTxt.equals("")) {
						followsTxt = matchStringUpper;
					} else {
						followsTxt = followsTxt + "~!~" + matchStringUpper;
					}
					fileLogFormat.add(rowLine);
				}
				if (debug)
					printOut(logFormatFile + " fileLogFormat BufferedReader method took "
							+ (System.currentTimeMillis() - cntOrign) + "ms.");
				// With no "FOLLOWS" anywhere in the file, every REGEX class is treated as a
				// standalone subclass under the shared base name "BaseName".
				if (followsTxt.contains("FOLLOWS")) {
					blnSubClass = false;
				} else if (!(followsTxt.contains("FOLLOWS"))) {
					blnSubClass = true;
				}
				if (fisEventLog != null) {
					fisEventLog.close();
				}
				if (inputStreamReaderEventLog != null) {
					inputStreamReaderEventLog.close();
				}
				if (bufferedReaderEventLog != null) {
					bufferedReaderEventLog.close();
				}

			} catch (Exception e) {
				if (debug)
					printOut(logFormatFile + " fileLogFormat BufferedReader method took "
							+ (System.currentTimeMillis() - cntOrign) + "ms.");
				if (fisEventLog != null) {
					fisEventLog.close();
				}
				if (inputStreamReaderEventLog != null) {
					inputStreamReaderEventLog.close();
				}
				if (bufferedReaderEventLog != null) {
					bufferedReaderEventLog.close();
				}
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "getLogParser method, Expection :" + e.getMessage());
				if (debug)
					printOut("Expection :" + printStackLine(e));
			}

			if (debug)
				printOut("logFormatFileName:" + logFormatFileName + ",file row list:"
						+ fileLogFormat);
			String blsName = "";
			String cname = "";
			String provCurrentLine = "";
			String rowLine = "";
			String curdd = "";
			String pvCName = "";
			String REGEXRULE = "";
			String DiscrardName = "";
			String END = "";
			String PRINT = "";
			String CUSTOMSLOT = "";
			String VAR = "";

			for (int i = 0; i < fileLogFormat.size(); i++) {
				rowLine = (String) fileLogFormat.get(i);
				if ((rowLine == null)
						|| ((!rowLine.trim().equalsIgnoreCase(""))
								&& (rowLine.length() != 0) && !rowLine.startsWith("//"))) {
					if ((rowLine != null) && rowLine.length() > 0) {
						rowLine = rowLine.trim();
					}
					String str2 = rowLine.toUpperCase();

					if (str2.contains("REGEX ")) {
						if (str2.contains("REGEX ")) {
							REGEXRULE = rowLine.substring(0, rowLine
									.indexOf(" "));
						}
					}
					if (str2.contains("END")) {
						if (str2.contains("END")) {
							END = rowLine.substring(0).replaceAll(" ", "");

						}
					}
					if (str2.contains("PRINTF (\"")) {
						if (str2.contains("PRINTF (\"")) {
							PRINT = rowLine.substring(str2.indexOf("PRINTF"),
									str2.indexOf("PRINTF") + 7);

						}
					}
					if (str2.contains(" CUSTOMSLOT")) {
						if (str2.contains(" CUSTOMSLOT")) {
							CUSTOMSLOT = rowLine.substring(str2
									.indexOf(" CUSTOMSLOT"), str2
									.indexOf(" CUSTOMSLOT") + 11);

						}
					}

					if ((REGEXRULE.length() > 0) && (rowLine.contains(REGEXRULE))
							&& (str2.contains("DISCARD"))) {
						DiscrardName = "discard";
					} else if (((REGEXRULE.length() > 0)
							&& (rowLine.contains(REGEXRULE))
							&& (str2.contains("FOLLOWS ")) && (hshtblFormatFile
							.get("baseclass#" + blsName) != null))
							|| (blnSubClass && (REGEXRULE.length() > 0) && (rowLine
									.contains(REGEXRULE)))) {
						if (blnSubClass == true) {
							blsName = "BaseName";
							// The offset 6 assumes the keyword is "REGEX" followed by one space,
							// so the class name starts six characters in.
							cname = rowLine.substring(rowLine
									.indexOf(REGEXRULE)
									+ 6, rowLine.length())
									.trim();
							curdd = blsName + "#" + cname;
							arrListClassName.add(curdd);
						} else {
							if (str2.contains("FOLLOWS ")) {
								blsName = rowLine.substring(
										str2.indexOf("FOLLOWS ")
												+ "FOLLOWS ".length()).trim();
								cname = rowLine.substring(rowLine
										.indexOf(REGEXRULE)
										+ 6, str2
										.indexOf("FOLLOWS"));
							}
							cname = cname.trim();
							curdd = blsName + "#" + cname;
							arrListClassName.add(curdd);
						}

					} else if ((REGEXRULE.length() > 0)
							&& (rowLine.contains(REGEXRULE))
							&& !(str2.contains("DISCARD"))) {
						blsName = rowLine.substring(rowLine.indexOf(REGEXRULE)
								+ 6);
					} else {
						if ((PRINT.length() > 0) && (rowLine.contains(PRINT))
								&& (rowLine.contains(")"))) {

							if ((rowLine.contains(PRINT)) && (rowLine.contains(")"))
									&& !(rowLine.contains(","))) {
								// Single-argument printf with no comma. The text starts 9
								// characters after "printf" and drops the last character before
								// ")".
								String inValString = rowLine.substring(rowLine
										.indexOf(PRINT)
										+ 9, rowLine
										.lastIndexOf(")") - 1);
								arrListPrintf.add(provCurrentLine + inValString);
							} else {
								provCurrentLine = rowLine.substring(rowLine
										.indexOf(PRINT)
										+ 8, rowLine.indexOf("\",")
										+ 2);
								String printValue = rowLine.substring(rowLine
										.indexOf("\",") + 2, rowLine
										.lastIndexOf(")"));
								StringTokenizer git = new StringTokenizer(
										printValue, ",");
								int printValCount = git.countTokens();
								int prefixCount = getCount(provCurrentLine);
								// Adjusts for a mismatch between "%s" markers and arguments. Extra
								// trailing "%s" markers are removed, or extra trailing arguments
								// are dropped, until the counts agree. A warning is logged either
								// way.
								if (prefixCount != printValCount) {
									if (prefixCount > printValCount) {
										String oldPrefix = provCurrentLine
												+ printValue;

										while (prefixCount != printValCount) {
											int lastSIndex = provCurrentLine
													.lastIndexOf("%s");

											String subprintString = provCurrentLine
													.substring(lastSIndex + 2,
															provCurrentLine
																	.length());
											provCurrentLine = provCurrentLine
													.substring(0, lastSIndex);
											provCurrentLine = provCurrentLine
													+ subprintString;
											prefixCount = getCount(provCurrentLine);
										}
										String printfValueS = provCurrentLine
												.substring(provCurrentLine.length() - 1);
										if (!printfValueS.equalsIgnoreCase(",")) {
											provCurrentLine = provCurrentLine + ",";
										}
										logToErrorFile(
												"REGEX_LOG_MON_WARNING", reportingName
														+ "_" + portNo + "_"
														+ entity,
												"log Format FileName:"
														+ logFormatFileName
														+ ",printf values have more %s,current value:"
														+ oldPrefix
														+ ",modified value:"
														+ provCurrentLine
														+ printValue);
										if (debug)
											printOut("logFormatFileName:"
													+ logFormatFileName
													+ ",printf values have more %s,current value:"
													+ oldPrefix
													+ ",modified value:"
													+ provCurrentLine
													+ printValue);

									} else if (prefixCount < printValCount) {
										String oldPostFix = provCurrentLine
												+ printValue;
										// Stops only when the token count equals prefixCount. If a
										// lone remaining token has no comma, lastIndexOf returns
										// -1 and substring throws.
										while (true) {
											printValue = printValue.substring(0,
													printValue.lastIndexOf(","));
											StringTokenizer tokens = new StringTokenizer(
													printValue, ",");
											if (prefixCount == tokens
													.countTokens()) {

												break;
											}
										}
										logToErrorFile(
												"REGEX_LOG_MON_WARNING", reportingName
														+ "_" + portNo + "_"
														+ entity,
												"log Format FileName:"
														+ logFormatFileName
														+ ",printf values have more argument variable,current value:"
														+ oldPostFix
														+ ",modified value:"
														+ provCurrentLine
														+ printValue);
										if (debug)
											printOut("logFormatFileName:"
													+ logFormatFileName
													+ ",printf values have more argument variable,current value:"
													+ oldPostFix
													+ ",modified value:"
													+ provCurrentLine
													+ printValue);

									}

								}
								arrListPrintf.add(provCurrentLine + printValue);
							}
						} else if (str2.contains("SEVERITY")) {
							StringTokenizer git = new StringTokenizer(rowLine, " ");
							int savecount = 0;
							while (git.hasMoreTokens()) {
								final String mCTName = git.nextToken();
								if (savecount == 1) {
									arrListSeverity.add(mCTName.toUpperCase());
								}
								savecount = savecount + 1;
							}
						} else if ((END.length() > 0)
								&& (rowLine.contains(END))) {
							cname = "";
							pvCName = "";
							provCurrentLine = "";
						}
						// Duplicate key attributes are recorded only for lines inside a class that
						// has already been registered. A line matches when it starts or ends with
						// the attribute name and does not contain the name followed by a comma.
						if ((cname != null) && (cname.length() > 0)
								&& (hshtblFormatFile
										.get("classformat#" + cname) != null)) {
							for (int c = 0; c < arrDupDetectionKeyAttributesList
									.size(); c++) {
								String strDupDetectionKeyAttr = (String) arrDupDetectionKeyAttributesList
										.get(c);
								String strAttrValue = "";
								String strAttrValue_forwardSlash = strDupDetectionKeyAttr
										+ ",";
								String strDupDetectionKeyAttrUpper = strDupDetectionKeyAttr
										.toUpperCase();
								if (((str2.startsWith(strDupDetectionKeyAttrUpper)) || (str2
										.endsWith(strDupDetectionKeyAttrUpper)))
										&& !(str2
												.contains(strAttrValue_forwardSlash
														.toUpperCase()))) {
									hshtblKeyAttributeList.put(blsName + "#"
											+ cname + "#" + strDupDetectionKeyAttr,
											rowLine);
								}
							}
						}
						if ((CUSTOMSLOT.length() > 0)
								&& (rowLine.contains(CUSTOMSLOT))) {

							String csnoRow = rowLine.substring(rowLine
									.indexOf(CUSTOMSLOT)
									+ CUSTOMSLOT.length(), rowLine.length());
							String csValueTitle = rowLine.substring(rowLine
									.indexOf(CUSTOMSLOT) + 1, rowLine.length() - csnoRow.length())
									+ csnoRow;
							String csValue = rowLine.substring(0, rowLine
									.indexOf(CUSTOMSLOT));
							// A custom slot is accepted only when the text after the marker is all
							// digits.
							if ((csnoRow != null) && (csnoRow.length() > 0)
									&& csnoRow.matches("[0-9]+")
									&& Integer.parseInt(csnoRow) >= 0) {
								if (hshtblFormatFile.get("classformat#" + cname) != null) {
									hshtblCustomSlotList.put(blsName + "#" + cname
											+ "#" + csValueTitle, csValue);
								} else if (hshtblFormatFile.get("classformat#"
										+ cname) == null) {
									hshtblCustomSlotList.put(blsName + "#"
											+ csValueTitle, csValue);
								}
							}

						}
						if (DiscrardName.equalsIgnoreCase("discard")) {
							DiscrardName = "";
							// A discard line is kept unless it is the same text as its base
							// class's pattern.
							Object objValidate = hshtblFormatFile.get("baseclass#"
									+ blsName);
							if (objValidate == null
									|| ((objValidate != null) && !(((String) objValidate)
											.equalsIgnoreCase(rowLine)))) {
								arrListDiscard.add(rowLine);
							}

						} else if ((cname != null) && (cname.length() > 0)
								&& (hshtblFormatFile
										.get("classformat#" + cname) == null)) {
							// The first line after a class header becomes that class's pattern.
							// One entry per class name; later lines do not replace it.
							hshtblFormatFile.put("classformat#" + cname, rowLine);
							arrListFormatClass.add(rowLine);
						} else if ((blsName.length() > 0)
								&& (hshtblFormatFile.get("baseclass#" + blsName) == null)
								&& (blnSubClass == false)) {
							arrListBse.add(blsName + "#" + rowLine);
							hshtblFormatFile.put("baseclass#" + blsName, rowLine);
						} else if (rowLine.contains("$")) {
							String VARName = "";
							String VARValue = "";
							String vCtitle = "";

							StringTokenizer git = new StringTokenizer(rowLine, " ");
							int savecount = 0;
							while (git.hasMoreTokens()) {
								String mCName = git.nextToken();
								if (mCName.contains("$")) {
									mCName = mCName.replace("$", "");

								}
								if (savecount > 1) {
									continue;
								} else if (savecount == 1) {
									VARValue = mCName;
									if (debug)
										printOut(logFormatFile
												+ ", placeholder variable,Key:"
												+ VARName + ",Value:" + VARValue);
								} else if (savecount == 0) {
									vCtitle = mCName;
									VARName = mCName.toUpperCase();

								}
								savecount = savecount + 1;
							}
							for (int c = 0; c < arrDupDetectionKeyAttributesList
									.size(); c++) {
								String strDupDetectionKeyAttr = (String) arrDupDetectionKeyAttributesList
										.get(c);
								String strAttrValue = "";
								String strAttrValue_forwardSlash = strDupDetectionKeyAttr
										+ ",";
								String strDupDetectionKeyAttrUpper = strDupDetectionKeyAttr
										.toUpperCase();
								if (((str2.startsWith(strDupDetectionKeyAttrUpper)) || (str2
										.endsWith(strDupDetectionKeyAttrUpper)))
										&& !(str2
												.contains(strAttrValue_forwardSlash
														.toUpperCase()))) {
									if (hshtblFormatFile.get("classformat#" + cname) != null) {
										hshtblKeyAttributeList
												.put(
														blsName + "#" + cname + "#"
																+ strDupDetectionKeyAttr,
														rowLine);
									} else {
										hshtblKeyAttributeList.put(blsName + "#"
												+ strDupDetectionKeyAttr, rowLine);
									}
								}
							}

							if (hshtblFormatFile.get("classformat#" + cname) != null) {

								hshtblVar.put(blsName + "#" + cname + "#" + VARName,
										VARValue);
							} else {
								hshtblVar.put(blsName + "#" + VARName, VARValue);
							}

						}
					}
				}

			}


			ArrayList dataTitleArrayListFormatClass = (ArrayList) arrListFormatClass
					.clone();
			ArrayList dataTitleArrayListPatternSubClass = new ArrayList();
			ArrayList dataTitleArrayListPatternBaseClass = new ArrayList();
			ArrayList dataTitleArrayListPatternDiscard = new ArrayList();

			ArrayList rmListFormatClass = new ArrayList();


			for (int i = 0; i < arrListFormatClass.size(); i++) {
				String tStr = (String) arrListFormatClass.get(i);
				Object PatternDicObj = null;
				// arrListClassName, arrListSeverity and arrListPrintf are assumed to run parallel
				// to arrListFormatClass, index by index. A class without a severity or printf
				// shifts every later pairing.
				String tCname = (String) arrListClassName.get(i);
				long bTimeSubClass = 0;
				if (debug)
					printOut(logFormatFile
							+ " fileLogFormat BufferedReader method started ");
				try {
					if ((tCname != null) && (tCname.contains("#"))) {
						tCname = tCname.substring(tCname.indexOf("#") + 1);
					}

					bTimeSubClass = System.currentTimeMillis();

					Pattern PatternDic = Pattern.compile(tStr);

					if (debug)
						printOut(logFormatFile
								+ " fileLogFormat Compile subclass took "
								+ (System.currentTimeMillis() - bTimeSubClass)
								+ "ms.");
					dataTitleArrayListPatternSubClass.add(PatternDic);
				} catch (Exception e) {

					if (debug)
						printOut(logFormatFile
								+ " fileLogFormat Compile subclass took "
								+ (System.currentTimeMillis() - bTimeSubClass)
								+ "ms.");
					logToErrorFile("REGEX_LOG_MON_ERROR", reportingName + "_"
							+ portNo + "_" + entity, "log Format FileName:"
							+ logFormatFile + ",SubClassName:" + tCname
							+ ",Invalid Format pattern, current format:" + tStr);
					printOut("log Format FileName:" + logFormatFile
							+ ",SubClassName:" + tCname
							+ ",Invalid Format pattern, current format:" + tStr);
					Pattern PatternDicClassCls = null;
					rmListFormatClass.add(String.valueOf(i));
				}
			}
			// remove from the highest index down so earlier removals do not shift later ones
			for (int i = rmListFormatClass.size() - 1; i >= 0; i--) {
				String rIndexVal = (String) rmListFormatClass.get(i);
				if ((rIndexVal != null) && (rIndexVal.length() > 0)) {
					int rIndex = Integer.parseInt(rIndexVal);
					dataTitleArrayListFormatClass.remove(rIndex);
					arrListClassName.remove(rIndex);
					arrListSeverity.remove(rIndex);
					arrListPrintf.remove(rIndex);
				}
			}

			ArrayList arrListFormatClassFinal = (ArrayList) dataTitleArrayListFormatClass
					.clone();

			ArrayList dataTitleArrayListBase = (ArrayList) arrListBse.clone();

			for (int i = 0; i < arrListBse.size(); i++) {
				String tStr = (String) arrListBse.get(i);
				String RealValue = "";
				if ((tStr != null) && (tStr.length() > 0) && (tStr.contains("#"))) {
					RealValue = tStr.substring(0, tStr.indexOf("#"));
					tStr = tStr.substring(tStr.indexOf("#") + 1);
				}
				long bTimeBase = 0;
				if (debug)
					printOut(logFormatFile
							+ " fileLogFormat BufferedReader method started ");
				try {
					bTimeBase = System.currentTimeMillis();
					Pattern PatternBase = Pattern.compile(tStr);

					if (debug)
						printOut(logFormatFile
								+ " fileLogFormat Compile baseclass took "
								+ (System.currentTimeMillis() - bTimeBase)
								+ "ms.");
					dataTitleArrayListPatternBaseClass.add(PatternBase);
				} catch (Exception e) {

					if (debug)
						printOut(logFormatFile
								+ " fileLogFormat Compile baseclass took "
								+ (System.currentTimeMillis() - bTimeBase)
								+ "ms.");
					logToErrorFile("REGEX_LOG_MON_ERROR", reportingName + "_"
							+ portNo + "_" + entity, "log Format FileName:"
							+ logFormatFile + ",BaseClassName:" + RealValue
							+ ",Invalid Format pattern, current format:" + tStr);
					printOut("log Format FileName:" + logFormatFile
							+ ",BaseClassName:" + RealValue
							+ ",Invalid Format pattern, current format:" + tStr);
					Pattern PatternBaseClassCls = null;
					// Maps index i in the original list to its current position in the clone,
					// accounting for entries already removed.
					dataTitleArrayListBase.remove(i
							- (arrListBse.size() - dataTitleArrayListBase.size()));
				}

			}
			ArrayList arrListBaseFinal = (ArrayList) dataTitleArrayListBase
					.clone();

			ArrayList dataTitleArrayListDiscard = (ArrayList) arrListDiscard
					.clone();
			for (int i = 0; i < arrListDiscard.size(); i++) {
				String tStr1 = (String) arrListDiscard.get(i);
				String RealValue = "";

				if ((tStr1 != null) && (tStr1.length() > 0) && (tStr1.contains("#"))) {
					RealValue = tStr1.substring(0, tStr1.indexOf("#"));
					tStr1 = tStr1.substring(tStr1.indexOf("#") + 1);
				}
				long btimeDiscard = 0;
				if (debug)
					printOut(logFormatFile
							+ " fileLogFormat BufferedReader method started ");
				Pattern PatternDisc = null;
				try {
					btimeDiscard = System.currentTimeMillis();
					PatternDisc = Pattern.compile(tStr1);

					if (debug)
						printOut(logFormatFile
								+ " fileLogFormat Compile discard took "
								+ (System.currentTimeMillis() - btimeDiscard)
								+ "ms.");
					dataTitleArrayListPatternDiscard.add(PatternDisc);
				} catch (Exception e) {

					if (debug)
						printOut(logFormatFile
								+ " fileLogFormat Compile discard took "
								+ (System.currentTimeMillis() - btimeDiscard)
								+ "ms.");
					logToErrorFile("REGEX_LOG_MON_WARNING", reportingName
							+ "_" + portNo + "_" + entity, "log Format FileName:"
							+ logFormatFile + ",DiscardName:" + RealValue
							+ ",Invalid Format pattern, current format:" + tStr1);
					printOut("log Format FileName:" + logFormatFile
							+ ",DiscardName:" + RealValue
							+ ",Invalid Format pattern, current format:" + tStr1);
					PatternDisc = null;
					dataTitleArrayListDiscard.remove(i
							- (arrListDiscard.size() - dataTitleArrayListDiscard.size()));
				}
			}
			ArrayList arrListSeverityFinal = new ArrayList();



			// Keeps each severity name once, in first-seen order. Names containing "$" are
			// skipped.
			for (int x = 0; (arrListSeverity != null)
					&& (x < arrListSeverity.size()); x++) {

				String strSev = (String) arrListSeverity.get(x);
				if (((strSev != null) && (strSev.length() > 0))
						&& !(strSev.contains("$"))) {

					if ((arrListSeverityFinal.size() == 0)) {
						arrListSeverityFinal.add(strSev);
					} else if (!(arrListSeverityFinal.contains(strSev))) {
						arrListSeverityFinal.add(strSev);
					}

				}
			}
			if (debug)
				printOut(logFormatFile + " fileLogFormat, arrSeverityList:"
						+ arrListSeverityFinal);

			ArrayList arrListDiscardFinal = (ArrayList) dataTitleArrayListDiscard
					.clone();
			if (debug) {
				printOut("arrListBse: " + arrListBaseFinal);

				printOut("arrListPatternAPISubClass: "
						+ dataTitleArrayListPatternSubClass);
				printOut("arrListPatternAPIBaseClass: "
						+ dataTitleArrayListPatternBaseClass);
				printOut("arrListPatternDiscardList: "
						+ dataTitleArrayListPatternDiscard);

				printOut("arrListDiscard: " + arrListDiscardFinal);
				printOut("arrListClassName: " + arrListClassName);
				printOut("arrListFormatClass: " + arrListFormatClassFinal);
				printOut("arrListSeverity: " + arrListSeverity);
				printOut("arrListPrintf: " + arrListPrintf);
				printOut("hshtblFormatFile: " + hshtblFormatFile);
				printOut("hshtblVar: " + hshtblVar);
				printOut("hshtblCustomSlotList: " + hshtblCustomSlotList);
				printOut("hshtblKeyAttributeList: " + hshtblKeyAttributeList);
				printOut("DuplicateKey: " + arrDupDetectionKeyAttributesList);
				printOut("blnSubClass: " + blnSubClass);

			}
			hshLogParserList.put("BaseClassList", arrListBaseFinal);

			hshLogParserList.put("PatternAPISubClassList",
					dataTitleArrayListPatternSubClass);
			hshLogParserList.put("PatternAPIBaseClassList",
					dataTitleArrayListPatternBaseClass);
			hshLogParserList.put("PatternAPIDiscardClassList",
					dataTitleArrayListPatternDiscard);
			hshLogParserList.put("ClassNameList", arrListClassName);
			hshLogParserList.put("FormatClassList", arrListFormatClassFinal);
			// The full list, not the unique one, is stored here. It must keep its positions to
			// line up with ClassNameList and PrintfList.
			hshLogParserList.put("SeverityList", arrListSeverity);
			hshLogParserList.put("PrintfList", arrListPrintf);
			hshLogParserList.put("VariableList", hshtblVar);
			hshLogParserList.put("SeverityUniqueList", arrListSeverityFinal);
			hshLogParserList.put("DiscardList", arrListDiscardFinal);
			hshLogParserList.put("CustomSlotList", hshtblCustomSlotList);
			hshLogParserList.put("KeyAttributesList", hshtblKeyAttributeList);
			hshLogParserList.put("DuplicateKey",
					arrDupDetectionKeyAttributesList);
			hshLogParserList.put("reportingName", reportingName);
			hshLogParserList.put("SubClassFlag", new Boolean(blnSubClass));
			if (debug) {
				printOut("hshLogParserList: " + hshLogParserList);
				long t1 = System.currentTimeMillis();
				printOut("getLogParser method took " + (t1 - t0) + "ms.");
			}
			return hshLogParserList;

		} catch (java.io.IOException ie) {
			if (debug)
				printOut("getLogParser IOException: " + printStackLine(ie));
			logToErrorFile("REGEX_LOG_MON_ERROR", reportingName + "_"
					+ portNo + "_" + entity, " IOException : " + ie.getMessage());
			if (debug) {
				long t1 = System.currentTimeMillis();
				printOut("getLogParser method took " + (t1 - t0) + "ms.");
			}
			// Parse failures return null, not the cached table. Callers must handle null.
			return null;
		} catch (java.lang.Exception e) {
			if (debug)
				printOut("getLogParser Expection : " + printStackLine(e));
			logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
					+ entity, "getLogParser Expection :" + e.getMessage());
			if (debug) {
				long t1 = System.currentTimeMillis();
				printOut("getLogParser method took " + (t1 - t0) + "ms.");
			}
			return null;
		}
	}
	
	/*
	 * Method Name: addDebugsOnFiles Description: Log the file state (is file,
	 * exists, readable) on the debug log
	 */
	public void addDebugsOnFiles(File f, String fileName) {
		try {
			try {
				if (debug) {
					printOut(fileName + ", fileLog.isFile():" + f.isFile()
							+ ",fileLog.exists():" + f.exists()
							+ ",fileLog.canRead():" + f.canRead());

				}
				logToErrorFile("INFO", reportingName + "_" + portNo + "_"
						+ entity, fileName + ", fileLog.isFile():" + f.isFile()
						+ ",fileLog.exists():" + f.exists()
						+ ",fileLog.canRead():" + f.canRead());
			} catch (Exception e) {
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "logFileName:" + fileName
						+ ",addDebugsOnFiles fileLog.isFile method ,Expection "
						+ e.getMessage());
				if (debug)
					printOut("logFileName:" + fileName
							+ ",addDebugsOnFiles fileLog.isFile method ,Expection :"
							+ printStackLine(e));
			}
		} catch (Exception e) {
			if (debug)
				printOut("addDebugsOnFiles Expection : " + printStackLine(e));
			logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
					+ entity, "addDebugsOnFiles Expection :" + e.getMessage());
		}
	}

	/*
	 * Method Name: printOut Description: Print the statement prefixed with the
	 * reporting name, entity and current time
	 */

	public void printOut(String printVal) {
		System.out.println(" >> " + reportingName + "." + entity + "  : [ "
				+ mySDF.format(new Date()) + " ] : >> " + printVal);
	}

	/*
	 * Method Name: printStackLine Description: Return the stack trace of the
	 * exception as a string
	 */
	public String printStackLine(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));

			return sw.toString();
		} catch (Exception e1) {
			printOut("printStackLine Exception: " + e1.getMessage());
			logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
					+ entity, "printStackLine Exception:" + e1.getMessage());
			return null;

		}

	}

	/**
	 * 
	 * checkMeasurePeriod method Description: To keep check how much time we are
	 * taking for data collection.
	 * 
	 */

	boolean checkMeasurePeriod(Hashtable hshtblLogParserReg) {
		int curSeq = 0;
		if (debug)
			printOut("Coming in to setData " + entity);
		long ctime = System.currentTimeMillis();
		Long hLong = null;
		try {
			hLong = (Long) hshtblLogParserReg
					.get(reportingName + "_" + portNo + "_" + "MaxTimeTaken");
		} catch (Exception hException) {
			printOut("checkMeasurePeriod Exception: "
					+ printStackLine(hException));
			logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
					+ entity, "checkMeasurePeriod Exception:"
					+ hException.getMessage());
		}

		long oldtime = 0;

		if (hLong != null) {
			Long rtime = hLong;
			oldtime = rtime.longValue();
		} else if (hLong == null) {
			if (debug)
				printOut("setKey start time as " + ctime);
			// On the first call the start time is stored and the difference is 0. When the limit
			// is reached, the stored time is reset to now, so the next cut-off is measured from
			// there.
			oldtime = ctime;
			try {
				hshtblLogParserReg.put(reportingName + "_" + portNo + "_"
						+ "MaxTimeTaken", new Long(ctime));
			} catch (Exception hException) {
				printOut("checkMeasurePeriod ht_lastTime Exception: "
						+ printStackLine(hException));
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "checkMeasurePeriod ht_lastTime Exception:"
						+ hException.getMessage());
				return false;
			}
		}

		long diff = ctime - oldtime;
		// Processing is cut off at 85% of the measure period. With 300000 ms this is 255000 ms,
		// counted from the time stored under the MaxTimeTaken key.
		long mp = (long) (measurePeriod * 0.85);

		if (debug)
			printOut(entity + " diff: " + diff + " ,mp: " + mp);

		boolean blnStoppedProcess = false;
		if (diff >= mp) {
			blnStoppedProcess = true;

			Long rhLong = new Long(ctime);
			long rtime = ctime;
			try {
				hshtblLogParserReg.put(reportingName + "_" + portNo + "_"
						+ "MaxTimeTaken", rhLong);
			} catch (Exception hException) {
				printOut("checkMeasurePeriod ht_lastTime diff Exception: "
						+ printStackLine(hException));
				logToErrorFile("ERROR", reportingName + "_" + portNo + "_"
						+ entity, "checkMeasurePeriod ht_lastTime diff Exception:"
						+ hException.getMessage());
				return false;
			}

		}
		printOut("blnStoppedProcess ? :" + blnStoppedProcess);
		return blnStoppedProcess;

	}

}
