/*
 * Collects lines of test output, either from scripts run under the install's bin/dd directory or
 * from static records, and appends them to a per-test file in the agent data directory as one
 * delimited record per recipient. Lines are buffered by addLine; uploadResults joins them under a
 * length cap, clears the buffer and writes under a lock shared by every instance that uses the
 * same file, renaming the file once it grows past a size limit. The separators, OS name, install
 * directory and Windows environment variables are static, filled once by the first constructor,
 * and shared by all instances. The remaining methods are helpers for string replacement,
 * descriptor cleanup, rounding, DNS names, error logging and thread timeouts.
 */
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDateInfo;
import com.eg.EgDbInfo;
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.eg.EgTesterInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EgTest_DD
{
	/**
	 * uploadResults replaces this separator in the payload with spaces, so each record stays on
	 * one printed line of the file.
	 */
	public static String linesep = System.getProperty("line.separator");
	// uploadResults checks the size of a test's DD file at most once
	// per checkTimeMax milliseconds.
	public static long checkTimeMax = EgConfigInfo.msecPerMin;
	/**
	 * Maps a test name to the Long time in milliseconds of its file's last size check; shared by
	 * all instances.
	 */
	public static ConcurrentHashMap fileCheckTime = new ConcurrentHashMap();
	/**
	 * Maps a file path to one String used as its lock, so writers that build equal but distinct
	 * fileName strings still lock the same object.
	 */
	public static Hashtable usedToSyncFileAccess = new Hashtable();

	String scriptPath = "";
	String scriptFile = "";
	String testName = "";
	String errorMsg = null;
	Process process = null;
	ArrayList output = null;
	public static EgDateInfo dateInfo = new EgDateInfo();
	public static EgConfigInfo configInfo = new EgConfigInfo("agent");
	/**
	 * Total budget in milliseconds that checkForTimeout waits for a worker thread: twice the
	 * configured value.
	 */
	public static long timeout =  configInfo.getResponseCodeTimeout * 2L;

	public static String installDir = null;
	public static String OS = null;
	/**
	 * Name to value pairs parsed from the Windows SET output; loadVBScript reads SystemRoot from
	 * it.
	 */
	static Hashtable envHash = new Hashtable();

	/**
	 * fieldSep joins the fields inside one static record; resultSep ends every buffered line.
	 */
	public static String fieldSep = null;
	public static String resultSep = null;
	private String fileName = null;

	public EgTest_DD(String testName) {
		this.testName = testName;
		// For example, a data dir of "C:\agent\data\" and test "Disk" give
		// "C:/agent/data/Disk_DD".
		fileName = configInfo.egAgentDataDir + testName + "_DD";
		fileName = findAndReplace(fileName, "\\", "/");
		output = new ArrayList();

		// For thread safety Set the variable in a synchronized block.
		if (fieldSep == null || OS == null || installDir == null) {
			// The outer check skips the lock once setup is done; the inner check stops a second
			// waiting thread from repeating it.
			synchronized (configInfo) {
				if (fieldSep == null || OS == null || installDir == null) {
					installDir = EgInstallInfo.getInstallDir();
					OS = System.getProperty("os.name").toLowerCase();
                                        // Windows only, so that loadVBScript can later find
                                        // SystemRoot.
                                        if (OS.indexOf("win") > -1) 
						                                                                      {
						findWindowsEnvironmentVariable();
					          }
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
					resultSep = testerInfo.getDDSeparator2();

					testerInfo = null;
				}
			}
		}
	}

	// Clear all information
	public void clear()
	{
		// Drops buffered lines without writing them.
		output.clear();
	}
	
	// Replaces every occurrence of subStr; a null or empty subStr leaves the word unchanged.
	public static String findAndReplaceInfoString(String newWord, String subStr, String targetStr ) {
		if ( ( null == newWord )  || ( null == subStr )  || ( subStr.length() == 0 )  || ( null == targetStr ) )  {
			return ( newWord );
		}

		String finalWord = newWord;
		int startIndex = 0;
		int index = finalWord.indexOf(subStr, startIndex);
		if (index < 0) {
			return (newWord);
		}

		int splen = subStr.length();
		int tagValLen = targetStr.length();
		int increase = tagValLen - splen;
		if (increase < 0) {
			increase = 0;
		}
		// Reserves room for 16 replacements at the extra length; more matches just grow the
		// builder. Replacing "'" with "&#39;" reserves 4 * 16 = 64 extra chars.
		increase *= 16;

		StringBuilder builder = new StringBuilder(newWord.length()+increase);

		while (index >= 0) {
			// Copies the text between the previous match end and this match, then the replacement.
			builder.append(newWord, startIndex, index).append(targetStr);
			startIndex = index + splen;
			index = finalWord.indexOf(subStr, startIndex);
		}

		// Copies whatever follows the last match.
		builder.append(newWord, startIndex, newWord.length());
		finalWord = builder.toString();
		builder = null;
		return (finalWord);
	}

	// Add a Line
	public void addLine(String aa) {
		addLine(aa, true);
	}
	/**
	 * Null or blank lines are dropped. Every stored line ends with resultSep so uploadResults can
	 * concatenate them directly.
	 */
	public void addLine(String aa, boolean isModify)
	{
		if ((aa != null) && (aa.trim().length() != 0)) {
			if (isModify) {
				// Single quotes are escaped as &#39; unless isModify is false.
				aa = findAndReplace(aa, "\'", "&#39;");
			}
			output.add(aa + resultSep);
		}		
	}

	/**
	 * index must be non-null. With default settings, " web|app #1#2 " becomes "web:app_#1:2":
	 * trimmed, space to '_', '|' to ':', and the second '#' to ':'.
	 */
	public String getValidIndex(String index) {
		String ii = index.trim();

		// Replace spaces with underscores unless spaces are allowed in descriptors
		if (!EgMainAgent.useSpaceInDescriptor && !EgTest.isIgnoreSpaceToUnderScoreConversion(testName)) {
			ii = ii.replace(' ', '_');
		}

		ii = findAndReplaceInfoString(ii, ",", "") ;
		ii = findAndReplaceInfoString(ii, "\"", "");
	
		ii = ii.replace('|', ':');
		if (!EgMainAgent.allowHashInDesc) {	
			// Keep the first '#', turn the following ones into ':'
			int lastIndex = ii.indexOf("#");
			if (lastIndex != ii.lastIndexOf("#")) {
				String newIndex = ii.substring(0, lastIndex+1);
				String leftPart = ii.substring(lastIndex + 1);
				leftPart = leftPart.replace('#', ':');
				newIndex += leftPart; 
				ii = newIndex;
			}
		}
		ii = findAndReplaceInfoString(ii, "\'", "&#39;");	
		// A string over 128 chars is cut to its first 127.
		if (ii.length() > 128) {
			ii = ii.substring(0, 127);
		}
		return (ii);
	}

	/**
	 * Returns false only when the file cannot be opened; every other path, including skipped or
	 * empty uploads, returns true.
	 */
	public boolean uploadResults(String aggregatorURL, String userId, 
			String testDescrAsked, String testDescrMonitored, String testDescrObjectName, 
			String maxIndex, 
			String field1, String field2, String field3)
	{
		if (output == null) {
			return (true);
		}

		int index = 0;
		int indexMax = 0;
		int outputSize = 0;
		int fieldsize = 0;
		String measureStr = "";

		maxIndex = getValidIndex(maxIndex);

		// Skip non numeric index.
		if ((maxIndex != null) && (maxIndex.equals("++") || maxIndex.equals("++*"))) {
			return (true);
		}

		StringBuilder stringBuilder = new StringBuilder();
		EgTesterInfo testerInfo = new EgTesterInfo("agent");
		// A cap of 0 or less lets no non-blank line fit, so nothing is written.
		long maxStingLength = testerInfo.getMaxDDUploadLength(testName);
		if (maxStingLength < 0) {
			maxStingLength = 0;
		}
		String filterData = "";
		outputSize = output.size();
		if ((outputSize == 0)) {
			return (true);
		}

		// A line longer than the cap on its own is skipped quietly. The first line that would push
		// the total over the cap stops the loop and drops it and all later lines: with a cap of
		// 100 and lines of 40, 50 and 30 chars, only the first two are kept.
		for (index = 0; index < outputSize; index++) {
			measureStr = (String) output.get(index);
			int measureStrLen = measureStr.length();
			if (measureStrLen <= maxStingLength) {
				if ((stringBuilder.length() + measureStrLen) <= maxStingLength) {
					stringBuilder.append(measureStr);
					// Lines from addLine already end in resultSep; any other line gets one added.
					if (measureStr.endsWith(resultSep)) {
					} else {
						stringBuilder.append(resultSep);
					}
				}
				else {

					logToErrorFile("WARN ", "Skipping DD content for test " + testName + " which is more than " + maxStingLength + " characters ...");
					break;
				}
			}
		}
		int resultSepLength = resultSep.length();
		int stringLength = stringBuilder.length();
		// The buffer is emptied here, so the lines are consumed even if the write below fails.
		output.clear();
		// Strips the trailing separator from the payload.
		if (stringBuilder.lastIndexOf(resultSep) > 0) {
			filterData = stringBuilder.substring(0, stringLength-resultSepLength);
		}
		else {
			filterData = stringBuilder.toString();
		}

		// userId must be non-null. "u1,u2" with aggregator "agg" gives [u1, u2, agg]; repeats
		// inside the comma list are kept.
		Vector egtestUserIds = new Vector();
		if (userId.indexOf(",") > -1) {
			StringTokenizer usersTokenizer = new StringTokenizer(userId, ",");
			while (usersTokenizer.hasMoreTokens()) {
				egtestUserIds.add(usersTokenizer.nextToken());
			}
		}
		else {
			if (!egtestUserIds.contains(userId)) {
				egtestUserIds.add(userId);
			}
		}
		if (!egtestUserIds.contains(aggregatorURL)) {
			egtestUserIds.add(aggregatorURL);
		}
		int idSize = egtestUserIds.size();
		// The aggregator is always in the list, so idSize is at least 1 and the write depends on
		// whether any content survived.
		if (idSize > 0 && stringLength > 0) {

			// Sync.
			String syncObj = (String)usedToSyncFileAccess.get(fileName);
			if (syncObj == null) {
				synchronized (usedToSyncFileAccess) {
					syncObj = (String)usedToSyncFileAccess.get(fileName);
					if (syncObj == null) {
						syncObj = new String(fileName);
						usedToSyncFileAccess.put(fileName, syncObj);
					}
				}
			}

			EgTesterInfo testerInfo1 = null;
			boolean isEncrypted = false;
			String finalValue = "";
			ArrayList userDetails = new ArrayList();
			// Each record holds the test name, recipient, three descriptors, maxIndex, three
			// fields and the payload, joined by "$&$". With encryption required, every part is
			// encrypted; otherwise the parts are plain, and only maxIndex is encrypted when the
			// test's descriptor is configured as encrypted.
			for (int ii = 0; ii < idSize; ii++) {
				StringBuffer sb = new StringBuffer();
				if (EgMainAgent.isEncryptionRequired) {
					sb.append(EgCrypt.encrypt(testName));
					sb.append("$&$");

					finalValue = (String)egtestUserIds.get(ii);
					sb.append(EgCrypt.encrypt(finalValue));
					sb.append("$&$");

					sb.append(EgCrypt.encrypt(testDescrAsked));
					sb.append("$&$"); 

					sb.append(EgCrypt.encrypt(testDescrMonitored));
					sb.append("$&$");
					sb.append(EgCrypt.encrypt(testDescrObjectName));
					sb.append("$&$");

					sb.append(EgCrypt.encrypt(maxIndex));
					sb.append("$&$");

					sb.append(EgCrypt.encrypt(field1));
					sb.append("$&$");

					sb.append(EgCrypt.encrypt(field2));
					sb.append("$&$");

					sb.append(EgCrypt.encrypt(field3));
					sb.append("$&$");
					// The first pass replaces line separators in the payload with spaces; later
					// passes find none and leave it as it is.
					if ((filterData != null) && (filterData.length() > 0)) {
						filterData = findAndReplaceInfoString(filterData, linesep, " ");
						sb.append(EgCrypt.encrypt(filterData));
					}
					else {
						sb.append(EgCrypt.encrypt(filterData));
					}
				} else {
					sb.append(testName);
					sb.append("$&$");

					finalValue = (String)egtestUserIds.get(ii);
					sb.append(finalValue);
					sb.append("$&$");

					sb.append(testDescrAsked);
					sb.append("$&$"); 

					sb.append(testDescrMonitored);
					sb.append("$&$");
					sb.append(testDescrObjectName);
					sb.append("$&$");

					// Loaded at most once per call, and only on the plain path.
					if (testerInfo1 == null) {
						testerInfo1 = new EgTesterInfo("agent");
						isEncrypted = testerInfo1.isEncryptedDescriptor(testName);
					}
					if (isEncrypted) {
						sb.append(EgCrypt.encrypt(maxIndex));
					} else {
						sb.append(maxIndex);
					}
					sb.append("$&$");

					sb.append(field1);
					sb.append("$&$");

					sb.append(field2);
					sb.append("$&$");

					sb.append(field3);
					sb.append("$&$");
					if ((filterData != null) && (filterData.length() > 0)) {
						filterData = findAndReplaceInfoString(filterData, linesep, " ");
						sb.append(filterData);
					}
					else {
						sb.append(filterData);
					}
				}

				finalValue = null;
				String entry = sb.toString();
				sb = null;
				if ((entry != null) && (entry.trim().length() > 0)) {
					userDetails.add(entry);
				}
			}
			// Do not continue to write to file if there are no users.
			idSize = userDetails.size();
			if (idSize > 0) {
				// The lock covers the append, close, size check and rename, so no writer appends
				// to the file while it is being renamed.
				synchronized (syncObj) {
					PrintWriter out = null;
					try {
						// Appends in UTF-8. Returning false here loses the lines, because the
						// buffer was already cleared.
						out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName, true), "UTF-8"));
					} catch (IOException e) {
						System.err.println("Cannot open output file " + fileName);
						return (false);
					}

					for (index = 0; index < idSize; index++) {
						out.println((String)userDetails.get(index));
					}

					if (out != null) {
						out.close();
						out = null;
					}

					// Check the file size only if it was not checked within the last checkTimeMax milliseconds.
					Long lastCheckTime = (Long)fileCheckTime.get(testName);
					long currTime = System.currentTimeMillis();
					// Runs on a test's first write and then at most once per checkTimeMax. An
					// oversized file is renamed to "<test>#<millis>_DD", so the next write starts
					// a new file. Exceptions are ignored, but the check time is still recorded.
					if (lastCheckTime == null || (currTime - lastCheckTime) > checkTimeMax) {
						try {
							File f = new File(fileName);
							long fileSize = 0;
							if (f.exists()) {
								fileSize = f.length(); 
							}
							if (fileSize > EgMainAgent.ddMaxSizePerFile ) {
								System.out.println(testName + "_DDD exceeds maximum file size.." + "(" + EgMainAgent.ddMaxSizePerFile + ")");
								String newFileName = configInfo.egAgentDataDir + testName + "#" + System.currentTimeMillis() + "_DD";
								EgInstallInfo.fileRename(fileName, newFileName);
								currTime = System.currentTimeMillis();
							}
						}
						catch (Exception ex) {}
						fileCheckTime.put(testName, new Long(currTime));
					}

					out = null;
				}
			}
		}

		// Clear the original data.
		output.clear();
		egtestUserIds.removeAllElements();

		stringBuilder = null;
		testerInfo = null;
		filterData = null;

		return (true);
	}

	/**
	 * Sleeps until a deadline measured by egetUTCDate, sleeping again for the remaining time after
	 * an early wake. Sleeps shorter than minimumSleep are raised to it, so the wait can overshoot.
	 * Interrupts are swallowed, and a zero or negative period returns at once.
	 */
	private void suspendForPeriod(long timeToSuspend) 
	{
		long startTime = dateInfo.egetUTCDate() + timeToSuspend;
		while (timeToSuspend > 0) {
			if (timeToSuspend < EgAgentCommon.minimumSleep) {
				timeToSuspend = EgAgentCommon.minimumSleep;
			}
			try {
				Thread.sleep(timeToSuspend);
			}
			catch (Exception ex) {}  
			timeToSuspend = startTime - dateInfo.egetUTCDate();
		}
	}

        /**
         * Polls the thread's done flag every 250 ms. Returns true once done, or false after
         * interrupting and stopping the thread when the budget is used up. With a timeout of 600,
         * it sleeps 250, then 250, then only the remaining 100. A negative step from a wall clock
         * moving backwards also counts as a timeout.
         */
        private boolean checkForTimeout(DDThread dDThreadInstance)
	{
		long currentTimeout = 0;
		long testExecutionTime = 250;
		while (true) {
			long startTime = System.currentTimeMillis();
			suspendForPeriod(testExecutionTime);
			if (dDThreadInstance.done == true) {
				return (true);
			}

			// Calculate time taken
			long timeTaken = System.currentTimeMillis() - startTime;
			currentTimeout += timeTaken;
			// Handle timer wrap around
			if ((currentTimeout >= timeout) || (timeTaken < 0)) {
                                dDThreadInstance.interrupt();
				Thread.currentThread();
				Thread.yield();
				dDThreadInstance.stop();
				dDThreadInstance = null;
				return (false);
			}
			else if ((timeout - currentTimeout) < testExecutionTime) {
				testExecutionTime = timeout - currentTimeout;
			}

			// No time left: treat the run as timed out.
			if (testExecutionTime <= 0) {
                                dDThreadInstance.interrupt();
				Thread.currentThread();
				Thread.yield();
				dDThreadInstance.stop();
				dDThreadInstance = null;
				return (false);
			}
		}
	}

	/**
	 * On Windows, runs through "cmd /c" with a backslash path; elsewhere, runs the path directly.
	 * Output lines reach the buffer through callExecuteProgram.
	 */
	public void loadScript(String fileTOLoad)
	{
		if (OS.indexOf("win") > -1) {
			scriptFile = fileTOLoad;
			scriptPath = "cmd /c " + installDir + "\\bin\\dd\\" + fileTOLoad;
		}
		else {
			scriptPath = installDir + "/bin/dd/" + fileTOLoad;
		}
		callExecuteProgram();
	}

	/**
	 * Windows only: runs the script through cscript.exe under SystemRoot. If SystemRoot is absent,
	 * or on another OS, nothing runs and no lines are added.
	 */
	public void loadVBScript(String fileTOLoad)
	{
		if (OS.indexOf("win") > -1) {
			scriptFile = fileTOLoad;
			String value = (String)envHash.get("SystemRoot");
			if ((value != null) && (value.length() > 0)) {
				scriptPath = "cmd /c " + value + "\\system32\\cscript.exe " + installDir +
				                     "/bin/dd/" + fileTOLoad;
				callExecuteProgram();
			}
		}
	}

	/**
	 * Builds the same command as loadScript.
	 */
	public void loadCommand(String fileTOLoad)
	{
		if (OS.indexOf("win") > -1) {
			scriptFile = fileTOLoad;
			scriptPath = "cmd /c " + installDir + "\\bin\\dd\\" + scriptFile;
		}
		else {
			scriptPath = installDir + "/bin/dd/" + fileTOLoad;
		}
		callExecuteProgram();
	}

	/**
	 * Takes the first element of the exec result as the list of output lines and passes each to
	 * addLine, which escapes single quotes and drops blank lines.
	 */
	public void callExecuteProgram() 
	{
		EgUtilities eu = EgUtilities.createInstance();
		int index = 0;
		int size = 0;
		String line = null;
		System.out.println("PATH = " + scriptPath);
		ArrayList allOutput = eu.getExecOutputLines(scriptPath);
		if ((allOutput != null) && (allOutput.size() > 0)) {
			ArrayList outputs = (ArrayList)allOutput.get(0);
			if ((outputs != null) && (outputs.size() > 0)) {
				size = outputs.size();
				for (index = 0; index < size; index++) {
					line = (String)outputs.get(index);
					addLine(line);
				}
			}
		}
		allOutput = null;
	}

	/**
	 * Appends "time type: message" to the agent error file. The lock is per instance, not per
	 * file.
	 */
	public synchronized void logToErrorFile(String type, String message)
	{
		String time = dateInfo.egetDate();
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(configInfo.egAgentErrorFile, true));
		}
		catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}

		StringBuffer sb = new StringBuffer().append(time).append(" ").append(type).append(": ").append(message);
		out.println(sb.toString());
		out.close();
		out = null;
		sb = null;
		time = null;
	}

	/**
	 * Writes the form "time type message: valid".
	 */
	public synchronized void logToErrorFile(String type, String message, String valid)
	{
		String time = dateInfo.egetDate();
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(configInfo.egAgentErrorFile, true));
		}
		catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}

		StringBuffer sb = new StringBuffer().append(time).append(" ");
		sb.append(type).append(" ").append(message).append(": ").append(valid);
		out.println(sb.toString());
		out.close();
		out = null;
		sb = null;
		time = null;
	}

	/**
	 * Each SET line is split on '=' with StringTokenizer. A value that holds '=' keeps only its
	 * part before the next '=', so "A=b=c" stores A as "b". Lines with an empty value are skipped.
	 */
	private void findWindowsEnvironmentVariable()
	{
		EgUtilities eu = EgUtilities.createInstance();
		Object line = null;
		String name = null;
		String value = null;
		StringTokenizer nvpair = null;

		ArrayList allOutput = eu.getExecOutputLines("SET");
		if ((allOutput != null) && (allOutput.size() > 0)) {
			ArrayList outputs = (ArrayList)allOutput.get(0);
			if ((outputs != null) && (outputs.size() > 0)) {
				int size = outputs.size();
				for (int index = 0; index < size; index++) {
					line = outputs.get(index);
					if ((line == null) || ((String)line).indexOf("=") < 0) {
						continue;
					}
					nvpair = new StringTokenizer((String)line, "=");
					if (nvpair.countTokens() >= 2) {
						name = nvpair.nextToken();
						value = (nvpair.nextToken()).trim();
						envHash.put(name, value);
					}
					nvpair = null;
					line = null;
					name = null;
					value = null;
				}
			}
		}
	}

	/**
	 * For dec_places of 0 or less, rounds half away from zero to an int, so -2.5 gives -3.
	 * Otherwise it adds half a unit, then splits off the integer part. Adding 1 before scaling
	 * keeps the fraction's leading zeros: 3.14159 at 2 places gives d2 = 3.14659, fraction 1.14659
	 * * 100 = 114, so "3.14".
	 */
	public String round(double d, int dec_places)
	{
		String returnValue = "";

		// No decimal places: round to the nearest integer
		if (dec_places <= 0) {
			returnValue += (int)(d + (d > 0 ? +0.5 : -0.5));
			return returnValue;
		}
		if (d < 0) {
			returnValue += "-";
			d *= -1;
		} 

		double d2 = (d + (0.5 * Math.pow(10, -dec_places)));

		// A value below 1 after rounding takes the else branch, so its integer part becomes
		// "0".
		if (d2 >= 1) {
			long l2 = (long)d2;
			returnValue += l2;
			d2 -= l2;
		}
		else {
			returnValue += "0";
		}

		// For example, 2.0 at 2 places gives a fraction of 0.005, then 1.005 * 100 = 100, so
		// "2.00".
		if (d2 > 0) {
			String s2 = (long)((d2 + 1) * Math.pow(10, dec_places)) + "";
			returnValue += ("." + (s2.substring(1)));
		}

	        // The formatted text is used unless it comes back null or blank.
	        String formatted = EgDbInfo.formatValue(returnValue);
		if ((formatted != null) && (formatted.trim().length() != 0)) {
			return (formatted);
		}
		return (returnValue);
	}

	/**
	 * Works like findAndReplaceInfoString; a null argument returns newWord unchanged.
	 */
	public String findAndReplace(String newWord, String subStr, String targetStr)
	{
		if ((newWord == null) || (subStr == null) || (targetStr == null)) {
			return (newWord);
		}

		String finalWord = newWord;
		int startIndex = 0;
		int index = finalWord.indexOf(subStr, startIndex);
		if (index < 0) {
			return (newWord);
		}

		StringBuilder aa = null;
		int splen = subStr.length();
		int tagValLen = targetStr.length();
		int increase = tagValLen - splen;
		if (increase < 0) {
			// Reduces the time to resize.
			increase = 0;
		}
		increase *= 16;

		aa = new StringBuilder(newWord.length()+increase);
		while (index >= 0) {
			aa.append(newWord, startIndex, index).append(targetStr);
			startIndex = index + splen;
			index = finalWord.indexOf(subStr, startIndex);
		}

		aa.append(newWord, startIndex, newWord.length());
		finalWord = aa.toString();
		aa = null;
		return (finalWord);
	}

	/**
	 * Parsing is delegated to EgLangInfo.
	 */
	public static double getDoubleValue(String aa)
	{
		return (EgLangInfo.getDoubleValue(aa));
	}

	/**
	 * Resolves each comma-separated entry except "-" and "N/A" (any case) and joins the distinct
	 * non-empty names in order of first appearance. "ip1,-,ip2", both resolving to "hostA", gives
	 * "hostA"; no names gives "".
	 */
	public String getDNSHostName(String hostIPs)
	{
		String hostName = "";
		if ((hostIPs != null) && (hostIPs.length() > 0)) {
			String ip = null;
			String dnsName = null;
			EgDnsManager egDns = EgDnsManager.getInstance();
			Vector allHostNames = new Vector();
			StringTokenizer st = new StringTokenizer(hostIPs, ",");
			int tokensCount = st.countTokens();
			if (tokensCount > 0) {
				for (int ii = 0; ii < tokensCount; ii++) {
					ip = st.nextToken();
					if ((ip != null) && !ip.equals("-") && !ip.equalsIgnoreCase("N/A")) {
						dnsName = egDns.getHostName(ip);
						if ((dnsName != null) && (dnsName.length() != 0)) {
							if (!allHostNames.contains(dnsName)) {
								allHostNames.add(dnsName);
								if (hostName.length() == 0) {
									hostName = dnsName;
								}
								else {
									hostName += ("," + dnsName);
								}
							}
						}
					}
				}
			}
			allHostNames = null;
			st = null;
			egDns = null;
		}
		return (hostName);
	}

	/**
	 * Returns false when eg_staticdata.ini does not mark "<entity>-<descriptor>" as true or yes.
	 * Otherwise it buffers and uploads the static records for maxindex and returns true, even when
	 * the list is empty or the upload fails. The key uses egTest.entity, and both ini values must
	 * be non-null.
	 */
	protected boolean uploadStaticDataDD( String aggregatorURL, String userId, String entity, String testDescriptorName, 
		String aliasDescriptorName, String descrObjectName, String maxindex, String param1, String param2, String param3, EgTest egTest) 
	{
		
		EgTesterInfo testerInfo;
		IniFile iniFile= new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_staticdata.ini");
		String isStatic = iniFile.getValue( "STATIC_DATA", egTest.entity + "-" + testDescriptorName );
		String debugFlag = iniFile.getValue("DEBUG", egTest.entity);
		StaticDDData ddData = null;
		boolean isDebugOn = false;
		if( isStatic.equalsIgnoreCase("true") || isStatic.equalsIgnoreCase("yes") ) {
			testerInfo = null;
			// The debug flag only changes the isDebugOn argument; both branches build the same
			// object.
			if(debugFlag.equalsIgnoreCase("true") ||debugFlag.equalsIgnoreCase("yes")){
				isDebugOn = true;
				ddData = new StaticDDData(egTest.entity, testDescriptorName , aggregatorURL , isDebugOn );
			}else{
				ddData = new StaticDDData(egTest.entity, testDescriptorName , aggregatorURL , isDebugOn );	
			}
			ArrayList list = (ArrayList)((ddData.getMeasureData()).get(maxindex));
			
			
			if( list == null || list.size() == 0 ){
				System.out.println("Data is empty for test " + egTest );
				return true;
			}
			
			int i=0;
			int maxLength =  list.size();
			String record ="";
			String finalString="";
			boolean isBusinessTransTest = egTest.entity.equalsIgnoreCase("BusinessTransTest");
			
			for( i=0; i<maxLength; i++ ) {
				finalString = "";
				record =(String)list.get(i);
				// Each non-empty record has "GUIDTOREPLACE" replaced by a new GUID. A record whose
				// replacement throws is skipped.
				if(isBusinessTransTest)
				{
					if (record.length() > 0)
					{
						try
						{
							finalString = EgManagementBase.stringReplaceAll(record, "GUIDTOREPLACE", EgManagementBase.getRandomGuid());
							addLine(finalString);
						}
						catch (Exception ex) 
						{
							System.out.println("Exception occured in changing BTM GUID in EgTest_DD...");
							ex.printStackTrace();
						}
					}
					
				}else{
				// Fields are tab-separated, trimmed and rejoined with fieldSep. StringTokenizer
				// yields no empty token between two tabs, so "a\t\tb" gives two fields, not three.
				StringTokenizer st = new StringTokenizer(record, "\t");
				if ( st.hasMoreTokens( ) ) {
					String field = st.nextToken( ).trim(); 
					finalString = finalString + field; 
				}
				while ( st.hasMoreTokens( ) ) {
					finalString = finalString + fieldSep ;
					String field = st.nextToken( ).trim(); 
					finalString = finalString + field; 
				}
				if (finalString.length() > 0) {
					addLine(finalString);
				}
				
				}
			}
			// The descriptor name goes in as the asked descriptor and the alias as the monitored
			// one. The result is only printed.
			if (!uploadResults(aggregatorURL, userId, testDescriptorName, aliasDescriptorName , descrObjectName, maxindex, param1, param2, param3)) {
				System.out.println("Exception occured in uploading dummy data for the test " + egTest  );
			}
			else {
				System.out.println("uploaded dummy data successfully for the test "  + egTest );
			}	
		

			return true;
		} else {

			return false;
		}


	}
}
