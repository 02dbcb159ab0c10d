/*
 * Gathers user logon measures from an ABAP application server over JCo, one cycle per
 * computeMeasures call. Each cycle runs populateUserInfo, which executes TH_USER_LIST, walks its
 * user rows, and adds per-type counts into ht_MeasTbl and totals into allTypesMeasTbl through
 * incrementTableByDblVal. A user is keyed by quoted TID, quoted client and user name joined with a
 * shared separator. New logins and logouts are found by comparing this cycle's key set with the
 * previous cycle's set, while login times carry over between cycles and are seeded once from
 * USR41. computeMeasures then turns each type's table into a list ordered by measNames, and
 * freeTest must run between cycles.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

//  ......................................................................
//
//  AsAbapUsrLgnJco3Test.java
//
//  monitoring test for ABAP Application server using jCo and Table interface (TH_USER_LIST)
//
//  ......................................................................

public class AsAbapUsrLgnJco3Test extends AsAbapTblJco3Base {
	// class vars
	long cutoffMins = 10;
	/**
	 * Result of the last computeMeasures call: type descriptor (or "ALL") mapped to a list of
	 * values in measNames order. It is replaced at the start of every call, so it stays empty when
	 * populateUserInfo fails.
	 */
	protected Hashtable jCo3MeasureHashtable = new Hashtable();
	/**
	 * Formats login timestamps for both detail tables; it is static, so every instance shares one
	 * formatter.
	 */
	protected static final SimpleDateFormat eGSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm ss");
	/**
	 * Maps a type key (TYPE, or "32_" plus RFC_TYPE for RFC rows) to its descriptor. It is static
	 * and gains "TYPE_<key>" entries for unknown keys during parsing, so such types stay reported
	 * by every instance in later cycles.
	 */
	public static Hashtable typeTable = new Hashtable();
	public static final String NUM_LOGGED_IN = "NUM_LOGGED_IN";
	public static final String NUM_ACTIVE = "NUM_ACTIVE";
	public static final String ACTIVE_PCT = "ACTIVE_PCT";
	public static final String NUM_UNSUCCESSFUL = "NUM_UNSUCCESSFUL";
	public static final String NUM_NEW_USERS = "NUM_NEW_USERS";
	public static final String NUM_LOGOUTS = "NUM_LOGOUTS";
	public static final String NUM_SESSIONS = "NUM_SESSIONS";
	public static final String NUM_INTERNAL = "NUM_INTERNAL";
	public static final String AVG_DURATION = "AVG_DURATION";
	/**
	 * Cleared after the first populateUserInfo so that USR41 is read only once.
	 */
	private boolean isFirstTime = true;
	/**
	 * Template cloned per type each cycle, so every measure key already exists before accumulation
	 * starts.
	 */
	public static final Hashtable defaultTypeMeasTbl;
	/**
	 * Fixes the order of values in every list built by getOrderedMeasures.
	 */
	public static final ArrayList measNames;
	/**
	 * Values reported for a type with no rows in a cycle; they line up index by index with
	 * measNames.
	 */
	public static final ArrayList defaultMeas;

	/**
	 * Login time in milliseconds per user key, kept across cycles until logout; -1 marks a login
	 * time that could not be found.
	 */
	Hashtable typeLoginTimeTbl = new Hashtable();
	/**
	 * Terminal per user key, kept across cycles for logout reporting.
	 */
	Hashtable typeTermTbl = new Hashtable();
	/**
	 * Type key per user key, used at logout to find which type's table to charge.
	 */
	Hashtable typeTypeTbl = new Hashtable();
	/**
	 * Host address per user key, kept across cycles for logout reporting.
	 */
	Hashtable typeHostTbl = new Hashtable();
	/**
	 * User keys seen in the current cycle; freeTest replaces it with a new set before the next
	 * cycle.
	 */
	HashSet loggedInUsersSet = new HashSet();
	/**
	 * User keys from the previous cycle. It is empty only before the first completed cycle, and
	 * that emptiness is what marks the first cycle.
	 */
	HashSet prevLoggedInUsersSet = new HashSet();
	/**
	 * Logout detail rows for the current cycle: login stamp, minutes online (-5 when unknown),
	 * terminal, type descriptor and host.
	 */
	Hashtable ht_DDLogouts = new Hashtable(); // key : tid + client + user
	/**
	 * Per-row detail lists for the current cycle, filled only when showLoggedInDD is set.
	 */
	ArrayList loggedInDDList = new ArrayList();

	/**
	 * Per-type measure tables for the current cycle, keyed by type key.
	 */
	Hashtable ht_MeasTbl = new Hashtable();
	/**
	 * Totals across all types, built only from incrementTableByDblVal, so a key exists only once
	 * some row or type has touched it.
	 */
	Hashtable allTypesMeasTbl = null;

	/**
	 * Raw USR41 rows as lists in the column order requested: client, user, terminal id, logon
	 * date, logon time.
	 */
	ArrayList logonDateArrayList = new ArrayList();
	/**
	 * USR41 logon "date_time" strings, keyed the same way as tidClientUser so the first cycle can
	 * look up GUI users directly.
	 */
	Hashtable logonDataHashtable = new Hashtable();

	static {
		// Known type keys; RFC keys combine type 32 with the RFC_TYPE letter.
		typeTable.put("2", "System");
		typeTable.put("4", "GUI");
		typeTable.put("202", "Plugin");
		typeTable.put("32_R", "RFC Server");
		typeTable.put("32_B", "Load Balanced RFC");
		typeTable.put("32_A", "RFC to App Server");
		typeTable.put("32_2", "RFC to R/2");
		typeTable.put("32_E", "RFC Client");
		typeTable.put("32_I", "RFC Internal");

		// NUM_UNSUCCESSFUL starts at -5, the marker this class later writes for measures that are
		// not available.
		defaultTypeMeasTbl = new Hashtable();
		defaultTypeMeasTbl.put(NUM_LOGGED_IN, new Double(0)); // number of
																// people
																// logged in
		defaultTypeMeasTbl.put(NUM_ACTIVE, new Double(0));
		defaultTypeMeasTbl.put(ACTIVE_PCT, new Double(0)); // Active
															// percentage txns
															// for type
		defaultTypeMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));
		defaultTypeMeasTbl.put(NUM_NEW_USERS, new Double(0));
		defaultTypeMeasTbl.put(NUM_LOGOUTS, new Double(0));
		defaultTypeMeasTbl.put(NUM_SESSIONS, new Double(0));
		defaultTypeMeasTbl.put(NUM_INTERNAL, new Double(0));
		defaultTypeMeasTbl.put(AVG_DURATION, new Double(0));

		// Order in which getOrderedMeasures emits values.
		measNames = new ArrayList();
		measNames.add(NUM_LOGGED_IN);
		measNames.add(NUM_ACTIVE);
		measNames.add(ACTIVE_PCT);
		measNames.add(NUM_UNSUCCESSFUL);
		measNames.add(NUM_NEW_USERS);
		measNames.add(NUM_LOGOUTS);
		measNames.add(NUM_SESSIONS);
		measNames.add(NUM_INTERNAL);
		measNames.add(AVG_DURATION);
		// Matches measNames; AVG_DURATION is -5 here, as part 2 of populateUserInfo sets when a
		// type has no logouts.
		defaultMeas = new ArrayList();
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(-5));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(-5));
	}

	// All insatnces of AsAbapTblJco3Base ideally using same separator.
	// So...
	private static String fieldSep = new String("");
	/**
	 * Lock object for the one-time setup of the static fieldSep.
	 */
	private static String sync0 = new String("x");

	/**
	 * Filter conditions passed to getTblData for the USR41 read.
	 */
	ArrayList whereList = new ArrayList();
	/**
	 * When false, rows whose BNAME equals the connection user, ignoring case, are left out of
	 * every measure.
	 */
	boolean monitorEGSAPUser = false;
	boolean showLoggedInDD = false;

    // instance name if obtainable
    String strInstName = "";

	// ---------------------------------Constructor

	public AsAbapUsrLgnJco3Test(String[] clArgs) {
		// The cutoffMins parameter sets how old a row's ZEIT time may be and still count as
		// active; any parse failure, including a missing value, falls back to 10.
		super(clArgs);
		String strCutOffMins = getValueForParam("cutoffMins");
		try {
			cutoffMins = Long.parseLong(strCutOffMins);
			printOut("cutoffmins is " + cutoffMins);
		} catch (Exception exp) {
			printOut("ERROR : cutoffMins value " + strCutOffMins + " could not be parsed : " + exp.toString()
					+ ". Set to 10");
			cutoffMins = 10;
		}

		// Only "yes" or "true", ignoring case, turn the option on; any other value or a missing
		// one leaves it off.
		String strIncludeEGSAPUser = getValueForParam("Include_eG_SAP_User");
		if (strIncludeEGSAPUser != null) {
			if (strIncludeEGSAPUser.equalsIgnoreCase("yes") || strIncludeEGSAPUser.equalsIgnoreCase("true")) {
				monitorEGSAPUser = true;
			}
		}
		printOut("INFO : Include_eG_SAP_User = " + monitorEGSAPUser);

		String strShowLoggedInDD = getValueForParam("Show_logged_in_user_dd");
		if (strShowLoggedInDD != null)
			if (strShowLoggedInDD.equalsIgnoreCase("yes") || strShowLoggedInDD.equalsIgnoreCase("true"))
				showLoggedInDD = true;
		printOut("INFO : Show_logged_in_user_dd = " + showLoggedInDD);

		// set delimiter used to append TID and client num
		if (fieldSep.length() == 0) {
			// Double-checked setup: fieldSep is static, so the first instance fetches the
			// separator and later instances skip the lock.
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egti = new EgTesterInfo("agent");
					fieldSep = egti.getDDSeparator1();
				}
			}
		}
        // When the instance name is known, the USR41 read is limited to rows whose SERVER column
        // matches it.
        strInstName = getInstanceName();
        if (strInstName != null && !strInstName.equalsIgnoreCase("unknown"))
            whereList.add("SERVER = '" + strInstName + "'");
    }

	// -------------------------------------------------------------------------------------------------

	boolean populateUserInfo() {
		// Reused as the USR41 row, the logged-in detail row and the logout detail row.
		ArrayList vals = null; // temp

		// get GUI users log on information from USR41 special table
		if (isFirstTime) {
			// Read only in the first cycle, and each row is keyed like tidClientUser with TERMID
			// in the TID position. A user found in the first cycle gets a USR41 time only when
			// TERMID, client and name match the TH_USER_LIST strings exactly.
			logonDateArrayList = getTblData("USR41", "MANDT,BNAME,TERMID,LOGON_DATE,LOGON_TIME", whereList);
			int sz = logonDateArrayList.size();

			String mandt = null, bname = null, termID = null, logon_date = null, logon_time = null;
			for (int i = 0; i < sz; i++) {
				vals = (ArrayList) logonDateArrayList.get(i);
				mandt = (String) vals.get(0);
				bname = (String) vals.get(1);
				termID = (String) vals.get(2);
				logon_date = (String) vals.get(3);
				logon_time = (String) vals.get(4);

				String key = "\"" + termID + "\"" + fieldSep + "\"" + mandt + "\"" + fieldSep + bname;
				String val = logon_date + "_" + logon_time;

				logonDataHashtable.put(key, val);

			}
			printOut("DEBUG   : GUI users Logon data hashtable : " + logonDataHashtable);
			isFirstTime = false;
		}

		Date lgnDt = null;
		String loginTimeStampStr = null;

		// check if destination has been initialized or not.
		try {
			// Only checks that the destination can be obtained; any exception ends the cycle with
			// false before the function is run.
			JCoDestinationManager.getDestination(destName);
		}

		catch (Exception e) {
			printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : "
					+ e.toString());
			return (false);
		}

		// lookup Function Template, the destination is needed so that the
		// template knows which function repository to use
		JCoFunction function = getFunction("TH_USER_LIST");
		if (function == null) {
			return false;
		}

		// Per-cycle results are rebuilt here, while the per-user login, terminal, host and type
		// tables carry over from earlier cycles.
		allTypesMeasTbl = new Hashtable();
		ht_MeasTbl = new Hashtable();

		ht_DDLogouts = new Hashtable();
		loggedInDDList = new ArrayList();

		// set parameters and execute function
		try {
			// Each failure path after the session opens calls endSession before returning.
			setSessID();
			executeFunction(function, false);
		} catch (Exception e) {
			printOut("Error : Exception while executing TH_USER_LIST : " + e.toString());
			endSession();
			logToErrorFile("ERROR", entity, "Exception while executing TH_USER_LIST : " + e.toString());
			return false;

		}

		// check system time for active users check
		ArrayList sysTime = getSystemTimestamp();
		if (sysTime == null) {
			printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
			endSession();
			return false;
		}
		endSession();

		String typeDescriptor = "";

		// Date and time are joined with "_", the same shape as USR41 "date_time" values, so one
		// conversion serves both sources.
		long sysTimeMills = timeStampToMillsecond((String) sysTime.get(0) + "_" + (String) sysTime.get(1));

		JCoTable usrlist = null;
		String key = null;
		try {
			// get the result objects, first argument is the index or field name
			usrlist = function.getTableParameterList().getTable("USRLIST");

		} catch (Exception e) {
			printOut("Exception while trying to get USRLIST table. : " + e.toString() + ". Trying LIST table instead");
			usrlist = function.getTableParameterList().getTable("LIST");
		}

		printOut("Number of records in USRLIST table : " + usrlist.getNumRows());
		// for storing information from table
		int stat = 0;
		int intmodi = 0;
		int extmodi = 0;
		String tid = null;
		String mandt = null;
		String userName = null;
		String tcode = null;
		String zeit = null; // time in hhmmss format
		String term = null;
		String userType = null;
		String rfcType = null;
		String tidClientUser = null;
		String typeKey = null; // type may not be adequately unique as key: in
								// case of
		// type = "32" i.e RFC, RFCtype is needed to make it unique
		String hostAddr = null;
		Long loginTime = null;
		long logTime = 0;

		Hashtable typeMeasTbl = null;

		// parse internal table
		for (int row = 0; row < usrlist.getNumRows(); row++) {
			// Selects the current row for the getString calls that follow.
			usrlist.setRow(row);

			// trim trailing blanks,
			userName = usrlist.getString("BNAME").trim();

			// put in dummy "Unknown" string where username is not available
			if (userName.length() == 0)
				userName = "Unknown";

			// do not postprocess eG user
			if (!monitorEGSAPUser && userName.equalsIgnoreCase(user))
				continue;

			// Type 32 rows are RFC connections, whose RFC_TYPE is appended, for example "32_R", so
			// each RFC kind is counted separately.
			userType = usrlist.getString("TYPE").trim();
			if (userType.equals("32")) {
				rfcType = usrlist.getString("RFC_TYPE").trim();
				typeKey = userType + "_" + rfcType;
			}

			else
				typeKey = userType;

			if (!typeTable.containsKey(typeKey)) {
				typeTable.put(typeKey, "TYPE_" + typeKey);
			}

			// TID is left untrimmed, unlike client and user, and is quoted as it stands in the
			// key.
			tid = usrlist.getString("TID");

			mandt = usrlist.getString("MANDT").trim();
			// put in dummy "-" string where client is not available
			if (mandt.length() == 0)
				mandt = "-";
			// Quoting the client matches the USR41 key shape, which also quotes client and
			// terminal id.
			mandt = "\"" + mandt + "\"";
			tcode = usrlist.getString("TCODE");
			zeit = usrlist.getString("ZEIT");
			term = usrlist.getString("TERM");
			hostAddr = usrlist.getString("HOSTADDR");

			if (term.trim().length() == 0)
				term = "-";

			// The first row of a type in this cycle gets its own clone of the default table, so
			// the static template is never changed.
			typeMeasTbl = (Hashtable) ht_MeasTbl.get(typeKey);
			if (typeMeasTbl == null) {
				// use a copy and not the original for modification
				typeMeasTbl = (Hashtable) defaultTypeMeasTbl.clone();

				ht_MeasTbl.put(typeKey, typeMeasTbl);
			}

			// EXTMODI accumulates into NUM_SESSIONS and INTMODI into NUM_INTERNAL, per type and in
			// the totals.
			extmodi = getIntFromTable(usrlist, "EXTMODI");

			incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_SESSIONS, extmodi);

			intmodi = getIntFromTable(usrlist, "INTMODI");
			incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_INTERNAL, intmodi);

			// initialise 'number of users logged in' to 0
			incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_LOGGED_IN, 0);

			tidClientUser = "\"" + tid + "\"" + fieldSep + mandt + fieldSep + userName;

			// RFC rows always count as logged in, even when their key repeats. A non-RFC row
			// counts only the first time its key is added to the set this cycle.
			if (typeKey.startsWith("32")) {
				loggedInUsersSet.add(tidClientUser);
				incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_LOGGED_IN, 1);

			}

			else if (loggedInUsersSet.add(tidClientUser)) {
				printOut("Non RFC user " + tidClientUser
						+ " found to be logged in for this type for the first time this measure period");
				incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_LOGGED_IN, 1);
			}

			else
				printOut("WARNING : Unforeseen case: Non RFC user key is not unique. Key is " + tidClientUser);

			// true if new user detected to be logged in
			if (prevLoggedInUsersSet.size() > 0
					&& !prevLoggedInUsersSet.contains(tidClientUser)) {
				printOut("New user " + tidClientUser + " of type " + typeKey + " has logged in from terminal " + term
						+ " at millisecond time " + logTime);
				incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_NEW_USERS, 1);
				logTime = sysTimeMills;

				typeLoginTimeTbl.put(tidClientUser, new Long(logTime));
				typeTermTbl.put(tidClientUser, term);
				typeHostTbl.put(tidClientUser, hostAddr);
				typeTypeTbl.put(tidClientUser, typeKey);
			}

			// first time
			else if (prevLoggedInUsersSet.size() == 0) {
				printOut("DEBUG : First time : " + tidClientUser + "'s time has been recorded");
				String dtTm = (String) logonDataHashtable.get(tidClientUser);
				if (dtTm == null) {// means a non gui user logged in
					printOut("non gui user " + tidClientUser + " logged in");
					(typeLoginTimeTbl).put(tidClientUser, new Long(-1));
				}

				else {
					printOut("DEBUG : Got USR41 time " + dtTm);
					logTime = timeStampToMillsecond(dtTm);

					(typeLoginTimeTbl).put(tidClientUser, new Long(logTime));
					printOut("DEBUG : logTime is " + logTime + " and converted is " + (new Long(logTime)).toString());
				}

				typeTermTbl.put(tidClientUser, term);
				typeHostTbl.put(tidClientUser, hostAddr);
				typeTypeTbl.put(tidClientUser, typeKey);
				incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_NEW_USERS, 0);

			}

			else
				incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_NEW_USERS, 0);

			// Activity is decided by isClassifiedActive from the server time, the row's ZEIT value
			// and cutoffMins.
			boolean isActive = isClassifiedActive(sysTime, zeit, cutoffMins);
			String strIsActive = (isActive) ? "Yes" : "No";

			// active users
			if (isActive)
				incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_ACTIVE, 1);
			else
				incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_ACTIVE, 0);

			// get login time for active users and all types calculation
			loginTime = (Long) (typeLoginTimeTbl).get(tidClientUser);
			if (loginTime == null) {
				printOut("DEEP_DEBUG: unexpectedly, login time is null!!");
				printOut("DEEP_DEBUG: tidClientUser = " + tidClientUser);
				printOut("DEEP_DEBUG: typeLoginTimeTbl = " + typeLoginTimeTbl.toString());
				printOut("DEEP_DEBUG: prevLoggedInUsersSet = " + prevLoggedInUsersSet.toString());
				printOut("DEEP_DEBUG: loggedInUsersSet = " + loggedInUsersSet.toString());
			}
			long loggedInDurMins = -2;
			String lgnTmStmp = null;
			// Duration needs a real login time; null or -1 leaves loggedInDurMins at -2, shown as
			// "-". Example: login at 10:00 with server time 10:45 gives 2,700,000 ms / 60,000 = 45
			// minutes.
			if (loginTime != null && loginTime >= 0) {
				loggedInDurMins = (sysTimeMills - loginTime) / (1000 * 60);
				lgnTmStmp = eGSDF.format(new Date(loginTime));
			}

			stat = getIntFromTable(usrlist, "STAT");

			if (showLoggedInDD) {
				// Detail row columns in order: TID, quoted client, user, transaction code, time,
				// status text, login stamp, minutes online, terminal, type descriptor, active
				// flag, host.
				vals = new ArrayList();
				vals.add(tid);
				vals.add(mandt);
				vals.add(userName);
				vals.add(tcode);
				// ZEIT in hhmmss form becomes hh:mm:ss; for example "093015" becomes "09:30:15".
				vals.add(zeit.substring(0, 2) + ":" + zeit.substring(2, 4) + ":" + zeit.substring(4));
				vals.add(getStatMapping(stat));
				if (lgnTmStmp != null)
					vals.add(lgnTmStmp);
				else
					vals.add("-");

				if (loggedInDurMins > -1)
					vals.add((new Long(loggedInDurMins)).toString());
				else
					vals.add("-");

				vals.add(term);
				vals.add((String) typeTable.get(typeKey));
				vals.add(strIsActive);
				vals.add(hostAddr);
				loggedInDDList.add(vals);
			}
		}

		usrlist = null;
		hostAddr = null;
		long typeLLTime = 0;
		long lastLoggedInTime = 0;

		// Logouts are found only from the second cycle on, because the first cycle has no earlier
		// set to compare with.
		if (prevLoggedInUsersSet.size() > 0) // track user logout only after
												// first refresh
		{
			Iterator it = prevLoggedInUsersSet.iterator();
			while (it.hasNext()) {
				key = (String) it.next();
				loginTime = (Long) typeLoginTimeTbl.get(key);
				term = (String) typeTermTbl.get(key);
				typeKey = (String) typeTypeTbl.get(key);
				hostAddr = (String) typeHostTbl.get(key);

				if (typeKey == null) {
					printOut("DEEP_DEBUG: ERROR : typekey found to be null for tidClientUser = " + key);
					printOut("DEEP_DEBUG: typeLoginTimeTbl = " + typeLoginTimeTbl.toString());
					printOut("DEEP_DEBUG: typeTermTbl = " + typeTermTbl.toString());
					printOut("DEEP_DEBUG: typeTypeTbl = " + typeTypeTbl.toString());
					printOut("DEEP_DEBUG: typeHostTbl = " + typeHostTbl.toString());
				}

				// Users of a type with no rows this cycle still need a table to charge the logout
				// to, so one is created on demand.
				typeMeasTbl = (Hashtable) ht_MeasTbl.get(typeKey);
				if (typeMeasTbl == null) {
					// use a copy and not the original for modification
					typeMeasTbl = (Hashtable) defaultTypeMeasTbl.clone();

					ht_MeasTbl.put(typeKey, typeMeasTbl);
				}

				// remove only when users detected to be logged out
				if (loggedInUsersSet.size() > 0 && !loggedInUsersSet.contains(key)) {
					printOut("DEBUG : logout trace : detected that user " + key + " of type " + typeKey
							+ " logged in at " + loginTime + " from terminal " + term + " has logged out");
					incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_LOGOUTS, 1);

					vals = null;
					if (loginTime >= 0) {
						lgnDt = new Date(loginTime);
						printOut("lgnDt = " + lgnDt);
						loginTimeStampStr = eGSDF.format(lgnDt);
						printOut("loginTimeStampStr = " + loginTimeStampStr);

						long loggedInDuration = (sysTimeMills - loginTime) / (1000 * 60);
						printOut("DEBUG : logout trace : user " + key + " logged in at " + loginTimeStampStr
								+ " and stayed online for " + loggedInDuration + " minutes at terminal " + term);

						// AVG_DURATION holds the sum of minutes online here; part 2 divides it by
						// the number of logouts.
						incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, AVG_DURATION, loggedInDuration);
						vals = new ArrayList();
						vals.add(loginTimeStampStr);
						vals.add(new Long(loggedInDuration));
						vals.add(term);
						vals.add((String) typeTable.get(typeKey));
						vals.add(hostAddr);
					}

					else {
						// Logout with no known login time: the detail row shows "-" and -5
						// minutes, and no duration is added.
						printOut("DEBUG : logout trace : user " + key + " logged out from terminal " + term);
						vals = new ArrayList();
						vals.add("-");
						vals.add(new Long(-5));
						vals.add(term);
						vals.add((String) typeTable.get(typeKey));
						vals.add(hostAddr);
						incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, AVG_DURATION, 0);
					}
					ht_DDLogouts.put(key, vals);

					// no need to track logged out users any more
					typeLoginTimeTbl.remove(key);
					typeTermTbl.remove(key);
					typeTypeTbl.remove(key);
					typeHostTbl.remove(key);

				}

				else {
					incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, NUM_LOGOUTS, 0);
					incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, AVG_DURATION, 0);
				}

			}
		}

		printOut("DEEP_DEBUG : After post processing 1 : ht_MeasTbl = " + ht_MeasTbl.toString());

		// Both fields now point to the same set, so freeTest has to give loggedInUsersSet a new
		// set before the next cycle, or new logins and logouts cannot be told apart.
		prevLoggedInUsersSet = loggedInUsersSet;

		// ----- Post processing part 2, per type -----

		String type = null;
		// Walks every known type, including types added during this cycle's parsing.
		Enumeration e = typeTable.keys();
		Double allActive = null;
		Double allLoggedIn = null;
		Double logoutUsers = null;
		double activePct = 0;
		double num_logout_usrs = 0;
		double avg_logged_in_tm = 0; // compute avg logged in
		double allActPct = 0;
		Double totalDuration = null;

		while (e.hasMoreElements()) {
			type = (String) e.nextElement();

			printOut("-----------------------------------------------------------------");
			printOut("Post processing part 2 for type " + type);

			typeMeasTbl = (Hashtable) ht_MeasTbl.get(type);
			if (typeMeasTbl == null) {
				printOut("Possbily no measures for type " + type + ". continuing with next...");
				// This clone is not stored in ht_MeasTbl, so its results are dropped, and
				// computeMeasures reports defaultMeas for this type instead.
				typeMeasTbl = (Hashtable) defaultTypeMeasTbl.clone();

			}

			typeMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));// -5: NA

			double num_log_in_users = ((Double) typeMeasTbl.get(NUM_LOGGED_IN)).doubleValue();
			allActive = (Double) typeMeasTbl.get(NUM_ACTIVE);

			double num_a_usrs = 0;

			if (allActive == null)
				num_a_usrs = 0;
			else
				num_a_usrs = allActive.doubleValue();

			printOut("Number of logged in users " + num_log_in_users + " and number of active users " + num_a_usrs);

			// Example: 3 active of 12 logged in gives 25. With nobody logged in the percentage is
			// 0, which avoids dividing by zero.
			if (num_log_in_users == 0)
				activePct = 0;
			else
				activePct = (num_a_usrs / num_log_in_users) * 100;

			printOut("Active percentage users for type " + type + " is " + activePct);
			// The per-type value starts at 0 in the cloned table, so adding sets it. The value
			// summed into the totals is overwritten after the loop.
			incrementTableByDblVal(typeMeasTbl, allTypesMeasTbl, ACTIVE_PCT, activePct);

			// compute avg duration
			logoutUsers = (Double) typeMeasTbl.get(NUM_LOGOUTS);
			totalDuration = logoutUsers;
			if (logoutUsers == null) {
				printOut("Null logged out users for type " + type);
				avg_logged_in_tm = -5;
			} else if (logoutUsers <= 0) {
				printOut("NO logged out users for type " + type);
				avg_logged_in_tm = -5;

			} else {
				num_logout_usrs = logoutUsers.doubleValue();
				totalDuration = (Double) typeMeasTbl.get(AVG_DURATION);
				// Turns summed minutes into an average. Example: two logouts totalling 80 minutes
				// give 40; with no logouts the value is -5.
				avg_logged_in_tm = totalDuration.doubleValue() / num_logout_usrs;
			}
			printOut("For type " + type + ", num logged out is " + num_logout_usrs + ", total duration = "
					+ totalDuration + " and avg duration = " + avg_logged_in_tm);
			typeMeasTbl.put(AVG_DURATION, new Double(avg_logged_in_tm));
			printOut("----------------------------------------------------");
		}

		// active users % for all types
		allActive = (Double) allTypesMeasTbl.get(NUM_ACTIVE);
		allLoggedIn = (Double) allTypesMeasTbl.get(NUM_LOGGED_IN);
		// Overall percentage uses the summed active and logged-in counts rather than averaging the
		// per-type percentages.
		if (allActive != null && allLoggedIn != null) {
			double a = allActive.doubleValue();
			double lg = allLoggedIn.doubleValue();
			printOut("Num logged in " + lg + " and num Active = " + a);
			if (a > 0)
				allActPct = new Double((a / lg) * 100);
			else
				allActPct = new Double(0);
		} else
			allActPct = new Double(0);
		allTypesMeasTbl.put(ACTIVE_PCT, allActPct);
		// Totals have no average duration or unsuccessful count; -5 marks them not available.
		allTypesMeasTbl.put(AVG_DURATION, new Double(-5));// -5:NA
		allTypesMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));// -5:NA

		printOut("Final all types Meas Tbl is " + allTypesMeasTbl);
		printOut("===========================================================");
		return true;
	}

	/**
	 * Creates the measure with val when the table lacks it; otherwise adds val only when it is
	 * positive, so 0 or negative values never change an existing total. The same rule is applied
	 * to the local table and the global table. Example: a NUM_SESSIONS of 3.0 becomes 5.0 with val
	 * 2 and stays 3.0 with val 0.
	 */
	void incrementTableByDblVal(Hashtable tbLocal, Hashtable tbGlobal, String measure, double val) {
		Double count = (Double) tbLocal.get(measure);

		if (count == null)
			tbLocal.put(measure, new Double(val));
		else {
			if (val > 0)
				tbLocal.put(measure, new Double(count.doubleValue() + val));
		}

		count = (Double) tbGlobal.get(measure);// all types table
		if (count == null)
			tbGlobal.put(measure, new Double(val));
		else {
			if (val > 0)
				tbGlobal.put(measure, new Double(count.doubleValue() + val));
		}
	}

	// ------------------------------------------------------------------------------------------------

	public void computeMeasures(Hashtable measureTable) {

		// Replaced before the run, so a failed cycle leaves an empty result rather than the
		// previous one.
		jCo3MeasureHashtable = new Hashtable();
		boolean success = populateUserInfo();

		if (success) {

			// Process one type at a time

			Enumeration e = typeTable.keys();
			String type = null;
			ArrayList measureValsArr = null;
			Hashtable typeMeasTbl = null;

			while (e.hasMoreElements()) {

				type = (String) e.nextElement();

				typeMeasTbl = (Hashtable) ht_MeasTbl.get(type);
				if (typeMeasTbl == null) {
					printOut("No data for typeKey " + type + " descriptor " + (String) typeTable.get(type)
							+ ". Adding defaults");

					// Types without rows this cycle report the shared defaultMeas list.
					jCo3MeasureHashtable.put((String) typeTable.get(type), defaultMeas);

				} else {
					printOut("Data for typeKey " + type + " descriptor " + (String) typeTable.get(type));

					System.out.println();
					measureValsArr = getOrderedMeasures(typeMeasTbl);
					jCo3MeasureHashtable.put((String) typeTable.get(type), measureValsArr);
				}

			}

			// Totals are stored under the key "ALL", beside the per-type descriptors.
			measureValsArr = getOrderedMeasures(allTypesMeasTbl);
			jCo3MeasureHashtable.put("ALL", measureValsArr);
		}

		printOut("===========================================================");
	}

	// -------------------------------------------------------------------------------------------------------

	protected Hashtable getMeasureHashtable() {
		return jCo3MeasureHashtable;
	}

	// -------------------------------------------------------------------------------------------------------

	public ArrayList getOrderedMeasures(Hashtable typeMeasTbl) {
		// A measure missing from the table is reported as NaDbl, so every list has one entry per
		// name in measNames, in that order.
		ArrayList orderedList = new ArrayList();
		String key = null;
		Double val = new Double(0);
		printOut("Measures : ");
		for (int i = 0; i < measNames.size(); i++) {
			key = (String) measNames.get(i);
			val = (Double) typeMeasTbl.get(key);
			if (val == null) {
				printOut("DEBUG : Null value found for measure " + key);
				orderedList.add(NaDbl);

			} else
				orderedList.add(val);

			printOut(key + " = " + val);
		}

		printOut("/////////////////////////////////////////////");
		return orderedList;
	}

	// ---------------------------------Get Measure
	// Utilities------------------------------------------------

	public String getTypeKeyForDescriptor(String typeDescriptor) {
		// Reverse lookup in typeTable, ignoring case; returns the first match in the table's
		// iteration order, or null if none matches.
		String str = null;
		Map.Entry mapEntry = null;
		Iterator it = typeTable.entrySet().iterator();
		while (it.hasNext()) {
			mapEntry = (Map.Entry) it.next();
			str = (String) mapEntry.getValue();
			if (str.equalsIgnoreCase(typeDescriptor))
				return (String) mapEntry.getKey();
		}
		return null;
	}

	public String getStatMapping(int stat) {
		// Status 2 maps to "connected"; every other value maps to "pooled".
		if (stat == 2)
			return "connected";
		else
			return "pooled";
	}

	// ----------------- FREE ALL LOGGED IN USER INFO BEFORE NEW COMPUTEMEASURE

	public void freeTest() {
		// Starts the next cycle with an empty current-user set and empty detail tables;
		// populateUserInfo relies on this, since it keeps the previous set by reference.
		ht_DDLogouts = new Hashtable();
		loggedInDDList = new ArrayList();
		loggedInUsersSet = new HashSet();
	}

	// ------------------------------------------------------------------------------------

	public static void main(String[] args) {

		// The value that follows "-password" is decrypted with EgCrypt.decrypt before the
		// arguments reach the constructor.
		for (int k = 0; k < args.length; k++) {
			if (args[k].equalsIgnoreCase("-password")) {
				args[k + 1] = EgCrypt.decrypt(args[k + 1]);
				break;

			}
		}

		AsAbapUsrLgnJco3Test th = new AsAbapUsrLgnJco3Test(args);

		Hashtable measureHashtable = null;
		// Runs nine cycles, 5 seconds apart, so the new-login and logout checks, which start in
		// the second cycle, get exercised.
		for (int i = 1; i < 10; i++) {
			th.printOut(" /////////// RUN NUMBER " + i + " ///////////////");
			try {
				th.computeMeasures(measureHashtable);
				th.printOut("Measures : ");
				th.printOut(th.getMeasureHashtable() + "");
				th.printOut("DD tables : ");
				th.printOut("Logouts DD : ");
				th.printOut((th.ht_DDLogouts).toString());
				th.printOut("logged in DD : ");
				th.printOut((th.loggedInDDList).toString());
				th.printOut("** -------------------------------------- ** ");
				Thread.sleep(5000);

				th.freeTest();

			} catch (Exception e) {
				e.printStackTrace();
				th.printOut(e.toString());
			}
		}
	}
};
