/*
 * Runs a storage array's command-line tool and turns its text output into numbers for monitoring
 * tests. The constructor reads the test parameters and builds the command prefix in cmdPath,
 * either with the user and password on the command line or without them. It then fetches the
 * shared detail-data separator once per JVM and fills two static tables that map metric keys to
 * CLI subcommands, one table per vnxeVersion family. timeConvertion runs the system-time command
 * and returns a from/to window that ends at the array's clock, and getUpdateVnxTime slides such a
 * window forward. The remaining helpers parse "name = value" and pipe-separated lines, map status
 * texts to codes, round values, trim detail-data lists and write console and log messages.
 */
import com.eg.EgTesterInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Uses members that are not declared here and so come from GenericTest: targetHost,
 * timeSinceLastTest, measurePeriod, entity, reportingName, debug, the flags set in the
 * constructor, getValueForParam and logToErrorFile.
 */
public class VNXeBase extends GenericTest {
    
    /**
     * Created in the constructor and used by timeConvertion to run the CLI, so it is null until
     * construction has reached that point.
     */
    EgUtilities egu = null;
    /**
     * Sentinel that the parsers return when a value is missing, malformed or has the wrong shape,
     * so callers can tell "no data" from a real zero.
     */
    protected static final double DEFAULT_MINUS_FIVE = -5.0;
    /**
     * Divisors for unit conversion: 2147483648 bytes / BYTES_TO_GB = 2.0, and 2097152 KB /
     * KB_TO_GB = 2.0.
     */
    protected static final double BYTES_TO_GB = 1024.0 * 1024.0 * 1024.0;
    protected static final double KB_TO_GB = 1024.0 * 1024.0;
    protected static final double KB_TO_MB = 1024.0;
    /**
     * Dividing a microsecond count by this gives milliseconds, e.g. 2500 becomes 2.5.
     */
    protected static final double MICROSEC_TO_MILLISEC = 1000.0;
    /**
     * Unlike its neighbours this is a long instance field, so dividing a long by it truncates:
     * 7200 / 3600 = 2, but 5400 / 3600 = 1.
     */
    protected final long SECONDS_TO_HOURS = 3600;
    /**
     * Timestamp pattern used by printOut: two-digit day, month and year, a 12-hour clock and an
     * AM/PM marker. The formatter on the next line is static, so every instance shares it.
     */
    protected static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    protected static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
    /**
     * Separator that joins detail-data fields in getDDHT and splits them again in getHistDDValues,
     * so both sides must see the same value. It starts empty and is filled once, by the first
     * constructor that gets past the OS check.
     */
    protected static String fieldSep = new String("");
    /**
     * Lock for the one-time fill of fieldSep. new String makes a distinct object, so this monitor
     * is not shared with other code that uses the interned literal "x".
     */
    protected static String sync0 = new String("x");

    /**
     * Array address copied from targetHost. The constructor turns a null into an empty string
     * before any command is built.
     */
    protected String spaIP = "";
    protected String username = "";
    protected String password = "";
    /**
     * Directory of the CLI executable. The constructor appends a separator when one is missing, so
     * a blank setting ends up as a bare "\" or "/" in front of the executable name.
     */
    protected String cliPath = "";
    /**
     * Holds the upper-cased os.name. Only its WIN prefix is tested, which chooses quoting and the
     * separator.
     */
    protected String sysOS = "";
    /**
     * Raw timeout text and its parsed value, which is passed to getExecOutputLines. Blank, "none"
     * or unparseable text all give 300.
     */
    protected String strTimeout = "";
    protected long tmp_timeout = 300;
    /**
     * Length in minutes of the time window, recomputed by timeConvertion and getUpdateVnxTime from
     * timeSinceLastTest or measurePeriod.
     */
    protected int egTestFreq = 0;
    
    /**
     * Maps a metric key to the CLI subcommand appended after the command prefix; filled in the
     * constructor.
     */
    protected static final Hashtable VNXE_1600_CMDS = new Hashtable();
    
    protected static final Hashtable VNXE_3200_CMDS = new Hashtable();

    /**
     * Becomes "1600" when the parameter is blank or "none". Any other non-blank text is kept as
     * given and switches intervalCLI and the default num_DD_Messages.
     */
    protected String vnxeVersion = "1600";
    /**
     * Command prefix: executable, -d with spaIP, and then either nothing more (saved-user mode) or
     * -u and -p with the credentials. cmdPathDebug is the same string with the password masked,
     * and it is the only one printed.
     */
    protected String cmdPath = null;
    protected String cmdPathDebug = null;
    protected ArrayList vnxESysTimeList = new ArrayList();
    /**
     * Number written after -interval in the "rt" metric commands: 60 when vnxeVersion falls back
     * to 1600, otherwise 5.
     */
    protected int intervalCLI = 60;
    /**
     * Maximum number of rows kept per key by getDDHT. It comes from the num_DD_Messages parameter
     * when that parses, otherwise 5 or 10 depending on the version branch.
     */
    protected int num_DD_Messages = 10;
    /**
     * Text and parsed result of use_saveuser_option. When the result is true, the commands leave
     * out -u and -p.
     */
    protected String strUseSaveUserOption = "false";
    protected boolean useSaveUserOption = false;
	
	/**
	 * Order matters: parameters are read and defaulted first, then cmdPath is built from them,
	 * then fieldSep is fetched, and last the command tables are filled using the intervalCLI
	 * chosen earlier. If os.name is missing, the constructor returns right after logging, so this
	 * call leaves cmdPath null, fieldSep untouched and both tables unfilled.
	 */
	public VNXeBase(String[] args) {

		super(args);

		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		fixedTestPeriod = true;
		egu = EgUtilities.createInstance(true);
		// targetHost may be null at this point; the check further down replaces null with an empty
		// string.
		spaIP = this.targetHost;
		username = getValueForParam("username");
		password = getValueForParam("password");
		cliPath = getValueForParam("unisphere_cli_path");
		strTimeout = getValueForParam("timeout");
		vnxeVersion = getValueForParam("vnxe_Version");
		strUseSaveUserOption = getValueForParam("use_saveuser_option");
		// Null, blank or "none" all normalise to the literal "none", which is then placed after -u
		// as is; the password gets the same treatment.
		if (username == null || username.equalsIgnoreCase("none") || username.trim().length() == 0 ) {
			printOut( "Username is null or empty, asign default value : " + username );
			putErrorMessageToLogfile( "Username is null or empty, asign default value : " + username );
			username = "none"; 
		}
		if (password == null || password.equalsIgnoreCase("none") || password.trim().length() == 0 ) {
			printOut( "Password is null or empty, asign default value : " + password );
			putErrorMessageToLogfile( "Password is null or empty, asign default value : " + password );
			password = "none"; 
		}
		if (cliPath == null || cliPath.equalsIgnoreCase("none") || cliPath.trim().length() == 0 ) {
			printOut( "Unisphere path is null or empty : " + cliPath );
			putErrorMessageToLogfile( "Unisphere path is null or empty : " + cliPath );
			cliPath = ""; 
		}
		// Records whether num_DD_Messages came from the parameter, so the version branch below
		// applies its own default only when it did not. An unparseable value such as "ten" is
		// swallowed by the empty catch, and the default is used.
		boolean isDDNumParsedFromInput = false;
		String strDDNum = getValueForParam("num_DD_Messages");
		if (strDDNum != null && !strDDNum.equalsIgnoreCase("none") && !strDDNum.equalsIgnoreCase("null") && strDDNum.trim().length() > 0) {
	    	try {
	        	num_DD_Messages = Integer.parseInt(strDDNum);
	        	isDDNumParsedFromInput = true;
	    	} catch(Exception e) {
	    	}
	    }
		// Only a blank or "none" version takes the 1600 path, with interval 60 and 5 messages. Any
		// other text, including "1600" itself, gets interval 5 and 10 messages.
		if (vnxeVersion == null || vnxeVersion.equalsIgnoreCase("none") || vnxeVersion.trim().length() == 0 ) {
			printOut( "Storage version is null or empty, assign version 1600 : " + vnxeVersion );
			putErrorMessageToLogfile( "Storage version is null or empty, assign version 1600 : " + vnxeVersion );
			vnxeVersion = "1600";
			intervalCLI = 60;
			if ( isDDNumParsedFromInput == false) {
				num_DD_Messages = 5;
			}
		} else {
			intervalCLI = 5;
			if ( isDDNumParsedFromInput == false) {
				num_DD_Messages = 10;
			}
		}
		// 30 * 10 equals the 300 used on a parse failure, so a missing timeout and a bad timeout
		// fall back to the same value.
		if (strTimeout == null || strTimeout.trim().length() == 0 || strTimeout.equalsIgnoreCase("none")) {
			tmp_timeout = 30 * 10;
		} else {
			try {
				tmp_timeout = Long.parseLong(strTimeout);
			} catch (Exception e) {
				tmp_timeout = 300;
				e.printStackTrace();			
			}
		}
		if (spaIP == null) {
			spaIP = "";
		}
		// os.name decides between Windows and other command syntax. Without it no command can be
		// built, which is why the constructor returns early.
		sysOS = System.getProperty("os.name");
		if (sysOS == null) {
			putErrorMessageToLogfile("Operating System Name not Found");
			return;
		} else {
			printOut("Use Save user option (from user input) :" + strUseSaveUserOption);
			// True means exactly "yes" in any case, or text starting with y, Y or true. False
			// means text starting with n, N or false. The prefix tests are case-sensitive, so
			// "True" or "1" match neither branch and the field keeps its initial false.
			if (strUseSaveUserOption == null || strUseSaveUserOption.trim().length() == 0 || strUseSaveUserOption.equalsIgnoreCase("none") || strUseSaveUserOption.equalsIgnoreCase("null")) {
				useSaveUserOption = false;
			} else {
				if (strUseSaveUserOption != null && strUseSaveUserOption.trim().length() > 0 && !strUseSaveUserOption.equalsIgnoreCase("none") && !strUseSaveUserOption.equalsIgnoreCase("null") 
							&& ( strUseSaveUserOption.equalsIgnoreCase("yes") || strUseSaveUserOption.startsWith("y") || strUseSaveUserOption.startsWith("Y") || strUseSaveUserOption.startsWith("true") ) ) {
					useSaveUserOption = true;
				} else if (strUseSaveUserOption != null && strUseSaveUserOption.trim().length() > 0 && !strUseSaveUserOption.equalsIgnoreCase("none") && !strUseSaveUserOption.equalsIgnoreCase("null")  
							&& ( strUseSaveUserOption.equalsIgnoreCase("no") || strUseSaveUserOption.startsWith("n") || strUseSaveUserOption.startsWith("N") || strUseSaveUserOption.startsWith("false") ) ) {
					useSaveUserOption = false;
				}
			}
			sysOS = sysOS.trim().toUpperCase();
			// On Windows the executable path is wrapped in double quotes, so a directory
			// containing spaces stays one argument. For example, C:\Program Files\CLI becomes
			// "C:\Program Files\CLI\" followed by the executable name, then -d and spaIP.
			if (sysOS.trim().startsWith("WIN")) {
				cliPath.replace('/','\\');
				// The separator is appended only when it is missing, so the executable name can be
				// concatenated directly.
				if(!cliPath.endsWith("\\")) {
					cliPath = cliPath + "\\";
				}
				if (useSaveUserOption == true) {
					// In saved-user mode no credentials appear on the command line, and the real
					// and debug strings are identical.
					cmdPath = "\"" + cliPath + "uemcli\"" + " -d " + spaIP;
			        cmdPathDebug = "\"" + cliPath + "uemcli\"" + " -d " + spaIP;
			        printOut("Use Save user option  :" + useSaveUserOption + ", Command line path for Windows OS  for : " + cmdPathDebug);				
				} else {
					// The real command carries the password in plain text. The debug copy replaces
					// it with asterisks and is the only string printed.
					cmdPath = "\"" + cliPath + "uemcli\"" + " -d " + spaIP + " -u " + username + " -p " + password;
				    cmdPathDebug = "\"" + cliPath + "uemcli\"" + " -d " + spaIP + " -u " + username + " -p **********";
				        printOut("Use Save user option  :" + useSaveUserOption + ", Command line path for Windows OS  for : " + cmdPathDebug);
				}
			}
			else {
				// Other systems get the path without quotes and with a forward-slash separator;
				// the credential handling matches the Windows branch.
				cliPath.replace('\\','/');
				if(!cliPath.endsWith("/")) {
					cliPath = cliPath + "/";
				}
				if (useSaveUserOption == true) {
					cmdPath = cliPath + "uemcli" + " -d " + spaIP;
			        cmdPathDebug = cliPath + "uemcli" + " -d " + spaIP;
			        printOut("Use Save user option  :" + useSaveUserOption + ", Command line path for Linux OS : " + cmdPathDebug);
				} else {
			    	cmdPath = cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p " + password;
			        cmdPathDebug = cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p ********** ";
			        printOut("Use Save user option  :" + useSaveUserOption + ", Command line path for Linux OS : " + cmdPathDebug);
				}
			}	
	    }

		// Double-checked fill: the outer test skips the lock once fieldSep is set, and the inner
		// test stops a thread that was waiting on sync0 from fetching the separator a second time.
		if (fieldSep.length() == 0) {
				
			synchronized(sync0){
			
				if (fieldSep.length() == 0) {
				        
	        		// The separator is read from the agent's tester settings through EgTesterInfo.
	        		EgTesterInfo ti = new EgTesterInfo("agent");
		        	fieldSep = ti.getDDSeparator1();
		        }
	        }
		}

		printOut("Storage IP : " + spaIP);
		printOut("Username : " + username);
		printOut("Unisphere path : " + cliPath);
		printOut("Timeout : " + tmp_timeout);
		printOut("vnxeVersion : " + vnxeVersion);

		// Both tables are static, so every construction rewrites the same keys, and the entries
		// that embed intervalCLI hold the value of the most recently built instance. "rt" entries
		// carry "-interval intervalCLI -count 1", e.g. "-interval 5 -count 1", while "hist"
		// entries carry no interval.
		VNXE_1600_CMDS.put("battery", "/env/bat show -detail");
		VNXE_1600_CMDS.put("cacheCleanPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.cleanPages show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("cacheDirtyPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.dirtyPages show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("cacheFlushedBlocksRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushedBlocksRate show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("cacheFlushesRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushesRate show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("cacheFreePages", "/metrics/value/rt -path sp.*.blockCache.global.summary.freePages show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("cacheMaxPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.maxPages show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("cacheReadHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.readHitsRate show ");
		VNXE_1600_CMDS.put("cacheReadMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.readMissesRate show ");
		VNXE_1600_CMDS.put("cacheWriteHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeHitsRate show ");
		VNXE_1600_CMDS.put("cacheWriteMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeMissesRate show ");
		VNXE_1600_CMDS.put("cacheDirtyBytes", "/metrics/value/hist -path sp.*.blockCache.global.summary.dirtyBytes show ");
		VNXE_1600_CMDS.put("cpuUtilization", "/metrics/value/hist -path sp.*.cpu.summary.utilization show ");
		VNXE_1600_CMDS.put("cpuUptime", "/metrics/value/rt -path sp.*.cpu.uptime show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("spTemperature", "/metrics/value/rt -path sp.*.platform.storageProcessorTemperature show -interval "+ intervalCLI +" -count 1");
		VNXE_1600_CMDS.put("diskShow", "/env/disk show -detail");
		VNXE_1600_CMDS.put("diskWriteBytes", "/metrics/value/hist -path sp.*.physical.disk.*.writeBytesRate show ");
		VNXE_1600_CMDS.put("diskReadBytes", "/metrics/value/hist -path sp.*.physical.disk.*.readBytesRate show ");
		VNXE_1600_CMDS.put("diskWrites", "/metrics/value/hist -path sp.*.physical.disk.*.writesRate show ");
		VNXE_1600_CMDS.put("diskReads", "/metrics/value/hist -path sp.*.physical.disk.*.readsRate show ");
		VNXE_1600_CMDS.put("diskTotalCalls", "/metrics/value/hist -path sp.*.physical.disk.*.totalCallsRate show ");
		VNXE_1600_CMDS.put("diskResponseTime", "/metrics/value/hist -path sp.*.physical.disk.*.responseTime show ");
		VNXE_1600_CMDS.put("diskServiceTime", "/metrics/value/hist -path sp.*.physical.disk.*.serviceTime show ");
		VNXE_1600_CMDS.put("dpe", "/env/dpe show -detail");
		// The three event keys map to one identical log command, so any split by severity has to
		// happen when the output is parsed.
		VNXE_1600_CMDS.put("eventCritical", "/event/log show ");
		VNXE_1600_CMDS.put("eventError", "/event/log show ");
		VNXE_1600_CMDS.put("eventWarning", "/event/log show ");
		VNXE_1600_CMDS.put("ethernet", "/net/port/eth show -detail");
		VNXE_1600_CMDS.put("ethernetByteIn", "/metrics/value/hist -path sp.*.net.device.*.bytesInRate show ");
		VNXE_1600_CMDS.put("ethernetByteOut", "/metrics/value/hist -path sp.*.net.device.*.bytesOutRate show ");
		VNXE_1600_CMDS.put("ethernetPacketIn", "/metrics/value/hist -path sp.*.net.device.*.pktsInRate show ");
		VNXE_1600_CMDS.put("ethernetPacketOut", "/metrics/value/hist -path sp.*.net.device.*.pktsOutRate show ");
		VNXE_1600_CMDS.put("fan", "/env/fan show -detail");
		VNXE_1600_CMDS.put("fc", "/net/port/fc show -detail");
		VNXE_1600_CMDS.put("fcFEReadBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.readBytesRate show ");
		VNXE_1600_CMDS.put("fcFEWriteBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writeBytesRate show ");
		VNXE_1600_CMDS.put("fcFEReads", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.readsRate show ");
		VNXE_1600_CMDS.put("fcFEWrites", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writesRate show ");
		VNXE_1600_CMDS.put("host", "/remote/host show -detail");
		VNXE_1600_CMDS.put("initiator", "/remote/initiator show -detail");
		VNXE_1600_CMDS.put("ioModule", "/env/iomodule show -detail");
		VNXE_1600_CMDS.put("iscsi", "/net/iscsi/node show -detail");
		VNXE_1600_CMDS.put("iscsiFEReads", "/metrics/value/hist -path sp.*.iscsi.fePort.*.readsRate show ");
		VNXE_1600_CMDS.put("iscsiFEWrites", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writesRate show ");
		VNXE_1600_CMDS.put("iscsiFEReadBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.readBytesRate show ");
		VNXE_1600_CMDS.put("iscsiFEWriteBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writeBytesRate show ");
		VNXE_1600_CMDS.put("lun", "/stor/prov/luns/lun show -detail");
		VNXE_1600_CMDS.put("lunResponseTime", "/metrics/value/hist -path sp.*.storage.lun.*.responseTime show ");
		VNXE_1600_CMDS.put("lunQueueLength", "/metrics/value/hist -path sp.*.storage.lun.*.queueLength show ");
		VNXE_1600_CMDS.put("lunReads", "/metrics/value/hist -path sp.*.storage.lun.*.readsRate show ");
		VNXE_1600_CMDS.put("lunWrites", "/metrics/value/hist -path sp.*.storage.lun.*.writesRate show ");
		VNXE_1600_CMDS.put("lunReadBytes", "/metrics/value/hist -path sp.*.storage.lun.*.readBytesRate show ");
		VNXE_1600_CMDS.put("lunWriteBytes", "/metrics/value/hist -path sp.*.storage.lun.*.writeBytesRate show ");
		VNXE_1600_CMDS.put("lunTotalCalls", "/metrics/value/hist -path sp.*.storage.lun.*.totalCallsRate show ");
		VNXE_1600_CMDS.put("memory", "/env/mm show -detail");
		VNXE_1600_CMDS.put("powerSupply", "/env/ps show -detail");
		VNXE_1600_CMDS.put("SAS", "/net/port/sas show -detail");
		VNXE_1600_CMDS.put("SP", "/env/sp show -detail");
		VNXE_1600_CMDS.put("SSD", "/env/ssd show -detail");
		VNXE_1600_CMDS.put("storagePool", "/stor/config/pool show -detail");
		VNXE_1600_CMDS.put("storageDG", "/stor/config/dg show -detail");
		VNXE_1600_CMDS.put("VM", "/virt/vmw/vm show -detail");

		// Same subcommand that timeConvertion appends by hand when it builds its time command.
		VNXE_1600_CMDS.put("systemTime", "/sys/time show -detail");
		VNXE_1600_CMDS.put("cifsReadBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.readBytesRate show ");
		VNXE_1600_CMDS.put("cifsReads", "/metrics/value/hist -path sp.*.cifs.global.basic.readsRate show ");
		VNXE_1600_CMDS.put("cifsTotalCalls", "/metrics/value/hist -path sp.*.cifs.global.basic.totalCallsRate show ");
		VNXE_1600_CMDS.put("cifsWriteBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.writeBytesRate show ");
		VNXE_1600_CMDS.put("cifsWrites", "/metrics/value/hist -path sp.*.cifs.global.basic.writesRate show ");
		VNXE_1600_CMDS.put("nfsReadBytes", "/metrics/value/hist -path sp.*.nfs.basic.readBytesRate show ");
		VNXE_1600_CMDS.put("nfsReads", "/metrics/value/hist -path sp.*.nfs.basic.readsRate show ");
		VNXE_1600_CMDS.put("nfsWriteBytes", "/metrics/value/hist -path sp.*.nfs.basic.writeBytesRate show ");
		VNXE_1600_CMDS.put("nfsWrites", "/metrics/value/hist -path sp.*.nfs.basic.writesRate show ");
		VNXE_1600_CMDS.put("nfsTotalCalls", "/metrics/value/hist -path sp.*.nfs.totalCallsRate show ");
		
		//VNXE 3200 
		VNXE_3200_CMDS.put("battery", "/env/bat show -detail");
		VNXE_3200_CMDS.put("cacheCleanPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.cleanPages show -interval "+ intervalCLI +" -count 1");
		VNXE_3200_CMDS.put("cacheDirtyPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.dirtyPages show -interval "+ intervalCLI +" -count 1");
		VNXE_3200_CMDS.put("cacheFlushedBlocksRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushedBlocks show -interval "+ intervalCLI +" -count 1");
		VNXE_3200_CMDS.put("cacheFlushesRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushes show -interval "+ intervalCLI +" -count 1");
		VNXE_3200_CMDS.put("cacheFreePages", "/metrics/value/rt -path sp.*.blockCache.global.summary.freePages show -interval "+ intervalCLI +" -count 1");
		VNXE_3200_CMDS.put("cacheMaxPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.maxPages show -interval "+ intervalCLI +" -count 1");
		VNXE_3200_CMDS.put("cacheReadHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.readHits show ");
		VNXE_3200_CMDS.put("cacheReadMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.readMisses show ");
		VNXE_3200_CMDS.put("cacheWriteHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeHits show ");
		VNXE_3200_CMDS.put("cacheWriteMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeMisses show ");
		VNXE_3200_CMDS.put("cacheDirtyBytes", "/metrics/value/hist -path sp.*.blockCache.global.summary.dirtyBytes show ");
		VNXE_3200_CMDS.put("cpuUtilization", "/metrics/value/hist -path sp.*.cpu.summary.utilization show ");
		VNXE_3200_CMDS.put("cpuUptime", "/metrics/value/rt -path sp.*.cpu.uptime show -interval "+ intervalCLI +" -count 1");
		
		VNXE_3200_CMDS.put("diskShow", "/env/disk show -detail");
		VNXE_3200_CMDS.put("diskWriteBytes", "/metrics/value/hist -path sp.*.physical.disk.*.writeBytes show ");
		VNXE_3200_CMDS.put("diskReadBytes", "/metrics/value/hist -path sp.*.physical.disk.*.readBytes show ");
		VNXE_3200_CMDS.put("diskWrites", "/metrics/value/hist -path sp.*.physical.disk.*.writes show ");
		VNXE_3200_CMDS.put("diskReads", "/metrics/value/hist -path sp.*.physical.disk.*.reads show ");
		VNXE_3200_CMDS.put("diskTotalCalls", "/metrics/value/hist -path sp.*.physical.disk.*.totalCalls show ");
		VNXE_3200_CMDS.put("diskResponseTime", "/metrics/value/hist -path sp.*.physical.disk.*.responseTime show ");
		VNXE_3200_CMDS.put("diskServiceTime", "/metrics/value/hist -path sp.*.physical.disk.*.serviceTime show");
		VNXE_3200_CMDS.put("dpe", "/env/dpe show -detail");
		VNXE_3200_CMDS.put("eventCritical", "/event/log show");
		VNXE_3200_CMDS.put("eventError", "/event/log show");
		VNXE_3200_CMDS.put("eventWarning", "/event/log show");
		VNXE_3200_CMDS.put("ethernet", "/net/port/eth show -detail");
		VNXE_3200_CMDS.put("ethernetByteIn", "/metrics/value/hist -path sp.*.net.device.*.bytesIn show ");
		VNXE_3200_CMDS.put("ethernetByteOut", "/metrics/value/hist -path sp.*.net.device.*.bytesOut show ");
		VNXE_3200_CMDS.put("ethernetPacketIn", "/metrics/value/hist -path sp.*.net.device.*.pktsIn show ");
		VNXE_3200_CMDS.put("ethernetPacketOut", "/metrics/value/hist -path sp.*.net.device.*.pktsOut show ");
		VNXE_3200_CMDS.put("fan", "/env/fan show -detail");
		VNXE_3200_CMDS.put("fc", "/net/port/fc show -detail");
		VNXE_3200_CMDS.put("fcFEReadBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.readBytes show ");
		VNXE_3200_CMDS.put("fcFEWriteBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writeBytes show ");
		VNXE_3200_CMDS.put("fcFEReads", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.reads show ");
		VNXE_3200_CMDS.put("fcFEWrites", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writes show ");
		VNXE_3200_CMDS.put("host", "/remote/host show -detail");
		VNXE_3200_CMDS.put("initiator", "/remote/initiator show -detail");
		VNXE_3200_CMDS.put("ioModule", "/env/iomodule show -detail");
		VNXE_3200_CMDS.put("iscsi", "/net/iscsi/node show -detail");
		VNXE_3200_CMDS.put("iscsiFEReads", "/metrics/value/hist -path sp.*.iscsi.fePort.*.reads show ");
		VNXE_3200_CMDS.put("iscsiFEWrites", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writes show ");
		VNXE_3200_CMDS.put("iscsiFEReadBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.readBytes show ");
		VNXE_3200_CMDS.put("iscsiFEWriteBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writeBytes show ");
		VNXE_3200_CMDS.put("lun", "/stor/prov/luns/lun show -detail");
		VNXE_3200_CMDS.put("lunResponseTime", "/metrics/value/hist -path sp.*.storage.lun.*.responseTime show ");
		VNXE_3200_CMDS.put("lunQueueLength", "/metrics/value/hist -path sp.*.storage.lun.*.queueLength show ");
		VNXE_3200_CMDS.put("lunReads", "/metrics/value/hist -path sp.*.storage.lun.*.reads show ");
		VNXE_3200_CMDS.put("lunWrites", "/metrics/value/hist -path sp.*.storage.lun.*.writes show ");
		VNXE_3200_CMDS.put("lunReadBytes", "/metrics/value/hist -path sp.*.storage.lun.*.readBytes show ");
		VNXE_3200_CMDS.put("lunWriteBytes", "/metrics/value/hist -path sp.*.storage.lun.*.writeBytes show ");
		VNXE_3200_CMDS.put("lunTotalCalls", "/metrics/value/hist -path sp.*.storage.lun.*.totalCalls show ");
		VNXE_3200_CMDS.put("memory", "/env/mm show -detail");
		VNXE_3200_CMDS.put("powerSupply", "/env/ps show -detail");
		VNXE_3200_CMDS.put("SAS", "/net/port/sas show -detail");
		VNXE_3200_CMDS.put("SP", "/env/sp show -detail");
		VNXE_3200_CMDS.put("SSD", "/env/ssd show -detail");
		VNXE_3200_CMDS.put("storagePool", "/stor/config/pool show -detail");

		VNXE_3200_CMDS.put("storageDG", "/stor/config/dg show -detail");
		VNXE_3200_CMDS.put("VM", "/virt/vmw/vm show -detail");
		VNXE_3200_CMDS.put("systemTime", "/sys/time show -detail");
		VNXE_3200_CMDS.put("cifsReadBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.readBytes show ");
		VNXE_3200_CMDS.put("cifsReads", "/metrics/value/hist -path sp.*.cifs.global.basic.reads show ");
		VNXE_3200_CMDS.put("cifsTotalCalls", "/metrics/value/hist -path sp.*.cifs.global.basic.totalCalls show ");
		VNXE_3200_CMDS.put("cifsWriteBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.writeBytes show ");
		VNXE_3200_CMDS.put("cifsWrites", "/metrics/value/hist -path sp.*.cifs.global.basic.writes show ");
		VNXE_3200_CMDS.put("nfsReadBytes", "/metrics/value/hist -path sp.*.nfs.basic.readBytes show ");
		VNXE_3200_CMDS.put("nfsReads", "/metrics/value/hist -path sp.*.nfs.basic.reads show ");
		VNXE_3200_CMDS.put("nfsWriteBytes", "/metrics/value/hist -path sp.*.nfs.basic.writeBytes show ");
		VNXE_3200_CMDS.put("nfsWrites", "/metrics/value/hist -path sp.*.nfs.basic.writes show ");
		VNXE_3200_CMDS.put("nfsTotalCalls", "/metrics/value/hist -path sp.*.nfs.totalCalls show ");
		VNXE_3200_CMDS.put("spTemperature", "/metrics/value/rt -path sp.*.platform.storageProcessorTemperature show -interval "+ intervalCLI +" -count 1");
		
	}
	
	/**
	 * Splits linestr on any character of delim and expects exactly two tokens, name then value.
	 * "Health = 42" split on "=" gives 42.0, because Double.parseDouble ignores the surrounding
	 * spaces. "a=b=c" (three tokens) or a line without the delimiter returns -5.0. linestr must
	 * not be null, because the tokenizer is built before any check.
	 */
	protected double getTokensDouble(String linestr, String delim) {
		StringTokenizer lineTokens = new StringTokenizer(linestr, delim);
		String value = null;
		double tmp = DEFAULT_MINUS_FIVE;
		
		if (lineTokens.countTokens() != 2) {
			return tmp;
		}
		try {
			// Name #1
			lineTokens.nextToken();
			value = lineTokens.nextToken();
				
		} catch (Exception e) {
			e.printStackTrace();
			return tmp;
		}
		// A blank value leaves tmp at -5.0. A non-numeric value such as "n/a" also gives -5.0,
		// after a stack trace.
		if (value == null || value.trim().length() == 0) {
			value = new String("-5.0");
		} else {
			try {
				tmp = Double.parseDouble(value);
	
			} catch (Exception e) {
				e.printStackTrace();
				tmp = -5.0;
			}
		}
		
		return tmp;
	}
	
	/**
	 * String version of getTokensDouble: it returns the trimmed second token or "-5", and it
	 * checks for null or blank input first. "Time = 10:30:00" split on "=" yields "10:30:00", but
	 * a value that itself contains the delimiter makes three tokens and gives "-5".
	 */
	protected String getTokens(String linestr, String delim) {
		String value = null;
		String tmp = "-5";
		
		if (linestr == null || linestr.trim().length() == 0) {
			return tmp;
		}
		StringTokenizer lineTokens = new StringTokenizer(linestr, delim);
		
		if (lineTokens.countTokens() != 2) {
			return tmp;
		}
		try {
			// Name #1
			lineTokens.nextToken();
			value = lineTokens.nextToken();
			
			if (value == null || value.trim().length() == 0) {
				value = "-5";
			} else {
				tmp = value.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tmp = "-5";
		}
		return tmp;
	}
	
	/**
	 * Maps a power state, ignoring case: "Powered on" 0, "Powered off" 1, "Suspended" 2, any other
	 * text -1. Null or blank gives -5, and that is the only case printed.
	 */
	protected double checkStatus(String status) {
		double tmp = 0.0;
		if (status == null || status.trim().length() == 0) {
			printOut(" tmp is null, so retuning -5");
			return DEFAULT_MINUS_FIVE;
        }else {
        	if (status.equalsIgnoreCase("Powered on")) {
        		tmp = 0.0;
        	}
        	else if (status.equalsIgnoreCase("Powered off")) {
        		tmp = 1.0;
        	}
        	else if (status.equalsIgnoreCase("Suspended")) {
        		tmp = 2.0;
        	}
        	else {
        		tmp = -1.0;
        	}
        }
        return tmp;
	}

	
	/**
	 * Maps health texts, ignoring case, to 0 through 7 in the order listed. "Unknown (0)" gives 2,
	 * so the codes do not follow the numbers in parentheses. "OK BUT (7)" and "OK_BUT (7)" both
	 * give 1. Null, blank and unmatched text all give -1.
	 */
	protected double checkState(String status) {
		double tmp = DEFAULT_MINUS_FIVE;
		if (status == null || status.trim().length() == 0) {
			return -1.0;
		}else {
			if (status.equalsIgnoreCase("OK (5)")) {
				tmp = 0.0;
			}else if(status.equalsIgnoreCase("OK BUT (7)") || status.equalsIgnoreCase("OK_BUT (7)")) {
				tmp = 1.0;
			}else if(status.equalsIgnoreCase("Unknown (0)")) {
				tmp = 2.0;
			}else if(status.equalsIgnoreCase("Degraded/Warning (10)")) {
				tmp = 3.0;
			}else if(status.equalsIgnoreCase("Minor failure (15)")) {
				tmp = 4.0;
			}else if(status.equalsIgnoreCase("Major failure (20)")) {
				tmp = 5.0;
			}else if(status.equalsIgnoreCase("Critical failure (25)")) {
				tmp = 6.0;
			}else if(status.equalsIgnoreCase("Non-recoverable error (30)")) {
				tmp = 7.0;
			}else {
				tmp = -1.0;
			}
        }
        return tmp;
	}
	
	/**
	 * Uses the same texts as checkState, but each code is one higher ("OK (5)" is 1,
	 * "Non-recoverable error (30)" is 8), which leaves 0 for unmatched text. Null or blank still
	 * gives -1. Only the spaced "OK BUT (7)" form is recognised here; "OK_BUT (7)" falls through
	 * to 0.
	 */
	protected double checkStateForPort(String status) {
		double tmp = DEFAULT_MINUS_FIVE;
		if (status == null || status.trim().length() == 0) {
			return -1.0;
		}else {
			if (status.equalsIgnoreCase("OK (5)")) {
				tmp = 1.0;
			}else if(status.equalsIgnoreCase("OK BUT (7)")) {
				tmp = 2.0;
			}else if(status.equalsIgnoreCase("Unknown (0)")) {
				tmp = 3.0;
			}else if(status.equalsIgnoreCase("Degraded/Warning (10)")) {
				tmp = 4.0;
			}else if(status.equalsIgnoreCase("Minor failure (15)")) {
				tmp = 5.0;
			}else if(status.equalsIgnoreCase("Major failure (20)")) {
				tmp = 6.0;
			}else if(status.equalsIgnoreCase("Critical failure (25)")) {
				tmp = 7.0;
			}else if(status.equalsIgnoreCase("Non-recoverable error (30)")) {
				tmp = 8.0;
			}else {
				tmp = 0.0;
			}
        }
        return tmp;
	}
	
	/**
	 * Rounds to at most two decimals and gives 0.0 when either step throws. BigDecimal rejects NaN
	 * and infinities, so those return 0.0 at once. The "#.##" pattern drops trailing zeros and
	 * never uses exponent notation: 3.14159 becomes 3.14, 2.5 stays 2.5, and 1.0E7 formats as
	 * "10000000".
	 */
	protected double removeExpAndRound( double value ) {
		String doubleVale = "0.0";
		BigDecimal bd = null;
		try {
			bd = new BigDecimal(value);
			value = bd.doubleValue();
		} catch(Exception ex) {
			value = Double.parseDouble(doubleVale);
			ex.printStackTrace();
			return value;
		}
		// DecimalFormat rounds half-even by default, so 0.125 becomes "0.12". A pattern-only
		// DecimalFormat uses the default locale's symbols, and the text is turned back into a
		// number through EgLangInfo.getDoubleValue; a failure there also yields 0.0.
		DecimalFormat df = new DecimalFormat("#.##");
		Number num = null;
		try {
			num = EgLangInfo.getDoubleValue( df.format(value).toString() );
			value = num.doubleValue();
		} catch(Exception ex) {
			value = Double.parseDouble(doubleVale);
			ex.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Runs the system-time command and returns [from, to] as "yyyy-MM-dd HH:mm:ss" strings, where
	 * to is the array's reported time and from is egTestFreq minutes earlier. A connection,
	 * access, server or parse problem returns an empty list instead, so callers must check the
	 * size before reading either element.
	 */
	protected ArrayList timeConvertion()
    {
		ArrayList returnOutputLineList = new ArrayList();
		try {
		    String VNXeTime = null;
		    String OutputLine = null;
		    String OutputTmpLine = null;
		    // This local shadows the field; both end up holding the same full command.
		    String cmdPath = null;
		    
			if (sysOS.trim().startsWith("WIN")) {
				
				if (useSaveUserOption == true) {
					// Assigning this.cmdPath replaces the constructor's bare prefix with the
					// complete time command, so after this call the field no longer holds the
					// prefix alone.
					this.cmdPath = "\"" + cliPath + "uemcli\"" + " -d " + spaIP + " /sys/time show -detail";
					cmdPathDebug = "\"" + cliPath + "uemcli\"" + " -d " + spaIP + " /sys/time show -detail";
					printOut("[timeConvertion] : Use Save user option  :" + useSaveUserOption + ", Command line path for Windows OS  for : " + cmdPathDebug);
				} else {
					this.cmdPath = "\"" + cliPath + "uemcli\"" + " -d " + spaIP + " -u " + username + " -p " + password + " /sys/time show -detail";
					cmdPathDebug = "\"" + cliPath + "uemcli\"" + " -d " + spaIP + " -u " + username + " -p **********" + " /sys/time show -detail";
			        printOut("[timeConvertion] : Use Save user option  :" + useSaveUserOption + ", Command line path for Windows OS  for : " + cmdPathDebug);
				}
			    cmdPath = this.cmdPath;
				
			} else {
				if (useSaveUserOption == true) {
					this.cmdPath = cliPath + "uemcli" + " -d " + spaIP + " /sys/time show -detail";
			        cmdPathDebug = cliPath + "uemcli" + " -d " + spaIP + " /sys/time show -detail";
			        printOut("[timeConvertion] : Use Save user option  :" + useSaveUserOption + ", Command line path for Linux OS : " + cmdPathDebug);
				} else {
			    	this.cmdPath = cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p " + password + " /sys/time show -detail";
			        cmdPathDebug = cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p ********** " + " /sys/time show -detail";
			        printOut("[timeConvertion] : Use Save user option  :" + useSaveUserOption + ", Command line path for Linux OS : " + cmdPathDebug);
				}
			    cmdPath = this.cmdPath;
			}
		    // The result is read as a list whose element 0 holds the output lines and element 1
		    // the error lines. The timeout and the "UTF-16" name are passed through unchanged.
		    ArrayList commandOutputArrayList = egu.getExecOutputLines(cmdPath, tmp_timeout, cmdPath, "UTF-16");
	
		    if( commandOutputArrayList == null || commandOutputArrayList.isEmpty()) {
		    	return returnOutputLineList;
		    }
		    // Both the output list and the error list are needed, so fewer than two elements means
		    // failure and the empty list goes back.
		    if( commandOutputArrayList.size() < 2 ) {
		    	return returnOutputLineList;
		    }
	
	    	ArrayList commandOutputLines = (ArrayList) commandOutputArrayList.get(0);
	    	ArrayList commandLine = (ArrayList) commandOutputArrayList.get(1);
		    // Error lines are logged but do not stop processing, and the output lines are still
		    // scanned below. Only an empty output list returns early.
		    if ((commandLine != null) && (!commandLine.isEmpty())	&& (commandLine.size() > 0))  {
		    	printOut("[Error] OutputArrayList error line "+commandLine+" OutputArrayList lines "+commandOutputLines, this.debug);
		    	putErrorMessageToLogfile("[Error] OutputArrayList error line "+commandLine+" OutputArrayList lines "+commandOutputLines);
		    	printOut("Error in execute commands",this.debug);
	        	putErrorMessageToLogfile("Error in execute commands");	        
		    } else if (commandOutputLines == null || commandOutputLines.isEmpty() || commandOutputLines.size() == 0) {
		    	printOut("[Error] OutputArrayList error line "+commandLine+" OutputArrayList lines "+commandOutputLines, this.debug);
		    	putErrorMessageToLogfile("[Error] OutputArrayList error line "+commandLine+" OutputArrayList lines "+commandOutputLines);
		    	printOut("Error in execute commands output null",this.debug);
	        	putErrorMessageToLogfile("Error in execute commands output null");
	        	return returnOutputLineList;
	        }
		    if ((commandOutputLines != null) && (!commandOutputLines.isEmpty())	&& (commandOutputLines.size() > 0))  {
		    	int cmdOutputLinesSize = commandOutputLines.size();
				for(int i = 0; i < cmdOutputLinesSize; i++)
				{		
					OutputLine = null;
					OutputTmpLine = null;
					OutputLine = (String)commandOutputLines.get(i);
					if(OutputLine == null || OutputLine.trim().length() == 0) {
						continue;
					}
					// Matching below uses the lower-cased copy, so the capitalisation of the
					// array's messages does not matter, while the original text is kept for
					// logging and for getTokens.
					OutputLine = OutputLine.trim();
					OutputTmpLine = OutputLine.toLowerCase();
					
					printOut("OutputLine-------> :"+OutputLine,this.debug);
					printOut("OutputTmpLine-------> :"+OutputTmpLine,this.debug);
					// Every line that contains "time" overwrites VNXeTime, so the last such line
					// wins. Its text after "=" must be in the yyyy-MM-dd HH:mm:ss form for the
					// parse further down.
					if( OutputTmpLine.indexOf("time") > -1 ) {
						VNXeTime = getTokens(OutputLine, "=").trim();
					}
					
					//Filter the Unisphere CLI connection Error message
					if( OutputTmpLine.startsWith("the system was unable to connect to the storage server") ) {
						printOut(OutputLine) ;
						putErrorMessageToLogfile(OutputLine);
						return returnOutputLineList;
					}
					
					//If user/pass is incorrect
					if( OutputTmpLine.startsWith("you do not have access to perform the requested operation") ) {
						printOut("Error in Connection either user/pass incorrect : " + OutputLine);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : " + OutputLine );
						return returnOutputLineList;	
					}
					
					// Each recognised error text returns the empty list at once, before any later
					// lines are read. A time already taken from an earlier line is discarded.
					if( OutputTmpLine.startsWith("internal error on server side") ) {
						printOut("Error Internal error on server side : " + OutputLine);
						putErrorMessageToLogfile("Error Internal error on server side : " + OutputLine );
						return returnOutputLineList;	
					}
					
					if( OutputTmpLine.startsWith("remote server is not available") ) {
						printOut("Error Remote server is not available : " + OutputLine);
						putErrorMessageToLogfile("Error Remote server is not available : " + OutputLine );
						return returnOutputLineList;	
					}
				}	
		    }
										
	    	//Convert time for history hystogram VNXe local machine time
		    Calendar cal=Calendar.getInstance();
	
		    //Project time from provider created test
		    if(timeSinceLastTest > 0)
		    {
		    	// timeSinceLastTest is divided by 60 and measurePeriod by 60000, and the code then
		    	// treats the result as minutes: 300 gives 5 through the first branch, and 300000
		    	// gives 5 through the second. The int cast truncates, so 90 / 60.0 becomes 1.
		    	egTestFreq=(int) (timeSinceLastTest / 60.0);
		    }
		    else
		    {
			    egTestFreq = (int)(measurePeriod / 60000);
		    }
		    printOut("egTestFreq " + egTestFreq );
		    printOut("measurePeriod " + measurePeriod );
	
			// HH is a 24-hour clock, unlike the 12-hour pattern used by printOut.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				// A null VNXeTime (no line mentioned time) or text in another format throws here
				// and lands in the catch below, which leaves the list empty.
				date = format.parse(VNXeTime);
	
				cal.setTime(date); 
				// Worked case: a reported time of 10:30:00 with egTestFreq 5 yields from 10:25:00
				// and to 10:30:00, with the same date part. The to entry is the raw reported
				// string, not a re-formatted copy.
				cal.add(Calendar.MINUTE, -egTestFreq);
				printOut("VNXe time " + VNXeTime,this.debug);
				printOut("Date " + date,this.debug);
				printOut("cal time " + format.format(cal.getTime()));
				String formattedFromCompleteTime = format.format(cal.getTime());
				printOut("From measurePeriod - VNXe time " + formattedFromCompleteTime,this.debug);
				printOut("To Current VNXe time " + VNXeTime,this.debug);
				returnOutputLineList.add(formattedFromCompleteTime);
				returnOutputLineList.add(VNXeTime);
			} catch (Exception e) {
				printOut("Error in Base class date conversion Invalid date "+ date);
				printOut("Execption : " + e );
				putErrorMessageToLogfile("Error in Base class date conversion Invalid date "+ VNXeTime);
				e.printStackTrace();
			}
		}catch(Exception e){
			printOut("Error in Base class timeConvertion"+e);
			putErrorMessageToLogfile("Error in Base class timeConvertion"+e);
			e.printStackTrace();
		}
		return returnOutputLineList;
	}

	
	/**
	 * Slides a [from, to] window forward by one test period. The new from is the old to,
	 * re-formatted, and the new to is egTestFreq minutes later: a to of 10:30:00 with egTestFreq 5
	 * returns [10:30:00, 10:35:00]. Null, empty or non-two-element input comes back as the same
	 * object; a parse failure returns a new empty list.
	 */
	protected ArrayList getUpdateVnxTime(ArrayList vnxESysTimeList2) {
		String fromVnxeTime = null;
		String toVnxeTime = null;
		ArrayList returnArrayList = new ArrayList();
		if( vnxESysTimeList2 == null || 
				vnxESysTimeList2.isEmpty() || 
				vnxESysTimeList2.size() != 2 ) {
			return vnxESysTimeList2;
		}
		fromVnxeTime = (String)vnxESysTimeList2.get(0);
		toVnxeTime = (String)vnxESysTimeList2.get(1);
		//Convert time for history hystogram VNXe local machine time
	    Calendar cal=Calendar.getInstance();
	    //Project time from provider created test
	    if(timeSinceLastTest > 0)
	    {
	    	// Same minute computation as in timeConvertion; egTestFreq is overwritten on every
	    	// call.
	    	egTestFreq=(int) (timeSinceLastTest / 60.0);
	    }
	    else
	    {
		    egTestFreq = (int)(measurePeriod / 60000);
	    }
	    printOut("egTestFreq " + egTestFreq );
	    printOut("measurePeriod " + measurePeriod );

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		String formattedFromCompleteTime = null;
		String formattedToCompleteTime = null;
		try {
			date = format.parse(toVnxeTime);
			cal.setTime(date); 
			cal.add(Calendar.MINUTE, egTestFreq);
			printOut("VNXe time " + cal,this.debug);
			printOut("from Date " + date,this.debug);
			printOut("To time " + format.format(cal.getTime()));
			formattedToCompleteTime = format.format(cal.getTime());
			// Formatting the parsed date again normalises the from entry to the exact pattern,
			// even though it came from the caller's to string.
			formattedFromCompleteTime = format.format(date);
			printOut("From measurePeriod - VNXe time " + formattedFromCompleteTime,this.debug);
			printOut("To Current VNXe time " + formattedToCompleteTime,this.debug);
			returnArrayList.add(formattedFromCompleteTime);
			returnArrayList.add(formattedToCompleteTime);
		} catch (Exception e) {
			printOut("Error in Base class date conversion Invalid date "+ date);
			printOut("Execption : " + e );
			putErrorMessageToLogfile("Error in Base class date conversion Invalid date "+ date);
			e.printStackTrace();
		}
		return returnArrayList;
	}
	
	/*
	 * Keeps, per key, at most num_DD_Messages entries, taken in descending order of their value.
	 */
	
	protected Hashtable getDDHT(Hashtable ddHT)
	{
		// Builds a new table in which each key maps to a list of strings; each string is a row's
		// first three elements joined with fieldSep, e.g. ["a", "b", "7.0", ...] becomes a +
		// fieldSep + b + fieldSep + 7.0. Keys whose list is null or empty get no entry. Keys must
		// be Strings and row elements 0 to 2 must be Strings, or the casts throw.
		Hashtable returnHT = new Hashtable();
		Enumeration myKeys =  ddHT.keys();
		
		while(myKeys != null && myKeys.hasMoreElements())
		{
			String key = (String)myKeys.nextElement();
			ArrayList tmpDDList = (ArrayList)ddHT.get(key);
			if(tmpDDList != null && tmpDDList.size()> 0)
			{
				// EgSorter is given column index 3, "Double" and "desc"; that column is not copied
				// into the output strings.
				EgSorter sorter = new EgSorter(tmpDDList,3);              
				tmpDDList = (ArrayList)sorter.sort(3,"Double","desc"); 
				for(int i =0; i < tmpDDList.size(); i++)
				{
					// Stops after num_DD_Messages rows: with 10 and a 25-row list, indexes 0 to 9
					// are kept. A value of 0 keeps none, so the key is left out; a negative value
					// never matches, and every row is kept.
					if(i == num_DD_Messages)
					{
						break;
					}
					ArrayList tmpList = (ArrayList) tmpDDList.get(i);
					String dmArrayData0 = (String) tmpList.get(0);
					String dmArrayData1 = (String) tmpList.get(1);
					String dmArrayData2 = (String) tmpList.get(2);
					String dmRes = dmArrayData0 + fieldSep + dmArrayData1 + fieldSep + dmArrayData2;
					
					// The containsKey branch only applies from the second row on. Both branches
					// store the same list object under key, so the put there only rewrites an
					// existing mapping.
					if(returnHT.containsKey(key))
					{
						ArrayList DmList = (ArrayList) returnHT.get(key);
						DmList.add(dmRes);
						returnHT.put(key, DmList);
					}else{
						ArrayList DmList = new ArrayList();
						DmList.add(dmRes);
						returnHT.put(key, DmList);	
					}
				}
			}
		}
		return returnHT;
	}
	
	/**
	 * Returns [first, second, value] from the records under key inside the table ddHT.get(ddKey).
	 * ddKey must be present, because that table is used without a null check. Only records with
	 * three tokens update the fields, so the result reflects the last such record. The result is
	 * an empty list when key is absent, ["-", "-", 0.0] when its list is empty, and a value of -5
	 * when no record has three tokens.
	 */
	protected ArrayList getHistDDValues(Hashtable ddHT, String ddKey, String key) {
		ArrayList returnList = new ArrayList();
		double dmDoubleData2NV = 0.0;
		Hashtable dataHashtable = (Hashtable) ddHT.get(ddKey);
		if( dataHashtable.containsKey(key) ){
			ArrayList tmpDMList = (ArrayList)dataHashtable.get(key);
			ArrayList tmpArrayList = new ArrayList();
			String dmStringData0NV = "-";
			String dmStringData1NV = "-";
			String dmStringData2NV = "-";
			for( int cnt = 0; cnt < tmpDMList.size(); cnt++ ){
				String tmpRecord = (String) tmpDMList.get(cnt);
				// Splitting on fieldSep undoes the joining done in getDDHT. The tokenizer treats
				// each character of fieldSep as a delimiter, so a field that contains one of those
				// characters changes the token count, and that record is skipped.
				StringTokenizer tmpToken = new StringTokenizer(tmpRecord, fieldSep );
				
				if( tmpToken.countTokens() == 3 ) {
					dmStringData0NV = tmpToken.nextToken();
					dmStringData1NV = tmpToken.nextToken();
					dmStringData2NV = tmpToken.nextToken().trim();
				}
				try {
					dmDoubleData2NV = Double.parseDouble(dmStringData2NV);
				}catch(Exception e) {
					dmDoubleData2NV = -5;
					e.printStackTrace();
				}
				
			}
			// The Double is built from the last parse, and a non-numeric third field yields -5.
			returnList.add(new String(dmStringData0NV));
			returnList.add(new String(dmStringData1NV));
			returnList.add(new Double(dmDoubleData2NV));
		}
		return returnList;
	}

	/**
	 * Parses a pipe-separated line into ["SPA/port", "SPA", value], starting at "spb" when
	 * present, otherwise at "spa". The search is case-sensitive, and the line must contain one of
	 * the two, because tmpSubstring is used without a null check. Exactly three fields are needed;
	 * otherwise, or when there is no "|", the list is empty. Example: "spa|eth0|12.5*" gives
	 * SPA/eth0, SPA and 12.5.
	 */
	protected ArrayList getSPLineKeyValues( String tmpLine ){
		ArrayList tmpArray = new ArrayList();
		String tmpSubstring = null;
		if( tmpLine.indexOf("spa") > -1 ){
			tmpSubstring = tmpLine.substring(tmpLine.indexOf("spa"));
		}
		if( tmpLine.indexOf("spb") > -1 ){
			tmpSubstring = tmpLine.substring(tmpLine.indexOf("spb"));
		}
		if( ( tmpSubstring.indexOf("spa") > -1 || tmpSubstring.indexOf("spb") > -1 ) && tmpSubstring.indexOf("|") > -1 ){
			StringTokenizer tmpClosedTokenL = new StringTokenizer( tmpSubstring, "|" );
			String SPName = null;
			String Eth_Port_Name = null;
			String Metric_Value = null;
			String Metric_Key = null;
			double Metric_Value_Double = 0.0;
			if( tmpClosedTokenL.countTokens() != 3 ){
				return tmpArray;
			}
			SPName = tmpClosedTokenL.nextToken();
			SPName = SPName.trim().toUpperCase();
			Eth_Port_Name = tmpClosedTokenL.nextToken();
			Eth_Port_Name = Eth_Port_Name.trim();
			Metric_Value = tmpClosedTokenL.nextToken();
			// The processor name is upper-cased but the port keeps its case, so "spa|Eth0|1" gives
			// the key SPA/Eth0.
			Metric_Key = SPName + "/" + Eth_Port_Name;
			// The metric value is only read when a port name is present
			if( Eth_Port_Name != null && Eth_Port_Name.trim().length() > 0 ) {
				// A blank value field becomes -5.0. A blank port name, as in "spa| |5", leaves the
				// value at 0.0 and gives a key ending in a bare slash.
				if( Metric_Value == null || Metric_Value.trim().length() <= 0 ) {
					Metric_Value_Double = -5.0;
				} else {
					Metric_Value = Metric_Value.trim();
					// When the value contains an asterisk anywhere, only its last character is
					// removed before parsing, so "12.5*" parses as 12.5 while "1*2" fails and
					// gives -5.
					if( Metric_Value.indexOf("*") > -1 ){
						try {
							Metric_Value_Double = Double.parseDouble( Metric_Value.substring( 0, (Metric_Value.length() - 1) ) );
						}catch(Exception e) {
							Metric_Value_Double = -5;
							e.printStackTrace();
						}
					}else {
						try {
							Metric_Value_Double = Double.parseDouble( Metric_Value );
						}catch(Exception e) {
							Metric_Value_Double = -5;
							e.printStackTrace();
						}
					}
				}
			}
			tmpArray.add( new String( Metric_Key ) );
			tmpArray.add( new String( SPName ) );
			tmpArray.add( new Double( Metric_Value_Double ) );
		}
		return tmpArray;
	}
	
	/**
	 * Two-field form of getSPLineKeyValues for lines with no port column: "spb|37" gives ["SPB",
	 * 37.0]. It applies the same case-sensitive start search, the same need for "spa" or "spb" in
	 * the line, the same asterisk stripping and the same -5 fallbacks. The list is empty unless
	 * there are exactly two fields.
	 */
	protected ArrayList getSPLineValues( String tmpLine ){
		ArrayList tmpArray = new ArrayList();
		String tmpSubstring = null;
		if( tmpLine.indexOf("spa") > -1 ){
			tmpSubstring = tmpLine.substring(tmpLine.indexOf("spa"));
		}
		if( tmpLine.indexOf("spb") > -1 ){
			tmpSubstring = tmpLine.substring(tmpLine.indexOf("spb"));
		}
		if( ( tmpSubstring.indexOf("spa") > -1 || tmpSubstring.indexOf("spb") > -1 ) && tmpSubstring.indexOf("|") > -1 ){
			StringTokenizer tmpClosedTokenL = new StringTokenizer( tmpSubstring, "|" );
			String SPName = null;
			double Metric_Value_Double = 0.0;
			if( tmpClosedTokenL.countTokens() != 2 ){
				return tmpArray;
			}
			SPName = tmpClosedTokenL.nextToken();
			SPName = SPName.trim().toUpperCase();
			String Metric_Value = tmpClosedTokenL.nextToken();
			
			if( Metric_Value == null || Metric_Value.trim().length() <= 0 ) {
				Metric_Value_Double = -5.0;
			} else {
				Metric_Value = Metric_Value.trim();
				if( Metric_Value.indexOf("*") > -1 ){
					try {
						Metric_Value_Double = Double.parseDouble( Metric_Value.substring( 0, (Metric_Value.length() - 1) ) );
					}catch(Exception e) {
						Metric_Value_Double = -5;
						e.printStackTrace();
					}
				}else {
					try {
						Metric_Value_Double = Double.parseDouble( Metric_Value );
					}catch(Exception e) {
						Metric_Value_Double = -5;
						e.printStackTrace();
					}
				}
			}
			tmpArray.add( new String( SPName ) );
			tmpArray.add( new Double( Metric_Value_Double ) );
		}
		return tmpArray;
	}
	
	public void printOut(String message)
	{
		// The one-argument form delegates with true, so both forms produce the same output.
		printOut(message, true);
	}
	
	public void printOut(String message, boolean consoleOnly)
	{
		// Each message goes to standard output as " >> [ entity ] : [ reportingName ] : [
		// timestamp ] : >> message", with the timestamp taken from the shared mySDF pattern.
		System.out.println(" >> [ " + this.entity + " ] : [ "+ this.reportingName +" ] : [ "+ mySDF.format(new Date())+" ] : >> " + message);
	}
	
	/**
	 * The three log helpers differ only in their level label. Each tags the message with
	 * reportingName and entity before passing it to logToErrorFile.
	 */
	public void putErrorMessageToLogfile(String message)
	{
		logToErrorFile("ERROR :", this.reportingName + " : " + this.entity, message);
	}
	
	public void putInfoMessageToLogfile(String message)
	{
		logToErrorFile("INFO :", this.reportingName + " : " + this.entity, message);
	}
	
	public void putWarningMessageToLogfile(String message)
	{
		logToErrorFile("WARNING :", this.reportingName + " : "+ this.entity, message);
	}

	
}
