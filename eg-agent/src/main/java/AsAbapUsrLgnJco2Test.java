/*
 * Collects SAP ABAP user logon measures over JCo. On the first run it reads USR41 logon dates. On
 * every run it calls TH_USER_LIST, groups the returned rows by session type, and fills per-type
 * and overall tables of logged-in, active, new, logged-out and session counts, active percentage
 * and average session duration. computeMeasures drives populateUserInfo, then turns each table
 * into an ordered list through getOrderedMeasures and stores the lists by type descriptor plus
 * "ALL". Logins are tracked across runs by comparing the current key set with the previous one,
 * and each key's login time, terminal, host and type are kept until its logout is seen; freeTest
 * must be called between runs, as main does, so a fresh current set is in place.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * com.sap.mw.jco version of the SAP ABAP user logon data test.
 */
public class AsAbapUsrLgnJco2Test extends AsAbapTblJco2Base {
	
	String sysnr;
	String user;
	String pass;
	
	String thisServer = null; 

	/**
	 * Minutes passed to isClassifiedActive together with each row's ZEIT; read from the cutoffMins
	 * parameter, with 10 used when the value does not parse as a long.
	 */
	long cutoffMins = 10;
	/**
	 * Result of the latest computeMeasures call, keyed by type descriptor and "ALL", each value a
	 * list of nine Doubles in measNames order; it is replaced on every call and left empty when
	 * populateUserInfo fails.
	 */
	protected Hashtable jCo2MeasureHashtable = new Hashtable();

	/**
	 * Formats login times for the detail rows as month/day/year hours:minutes seconds; the one
	 * static instance is shared by every object of this class.
	 */
	protected static final SimpleDateFormat eGSDF = new SimpleDateFormat ("MM/dd/yyyy HH:mm ss");
	/**
	 * Maps a session type key to its descriptor; RFC rows (TYPE 32) are keyed as 32_ plus
	 * RFC_TYPE. Keys met in TH_USER_LIST but missing here are added as TYPE_ plus the key, and
	 * because the table is static those additions are shared by all instances and kept for later
	 * runs.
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
	 * Cleared once the USR41 logon data is loaded, so that table is read only on the first
	 * populateUserInfo call.
	 */
	private boolean isFirstTime = true;
	/**
	 * Starting values for a type's measure table, cloned whenever a type first appears in a run;
	 * NUM_UNSUCCESSFUL starts at -5, the others at 0.
	 */
	public static final Hashtable defaultTypeMeasTbl = new Hashtable();
	/**
	 * Fixes the position of each measure in every list built by getOrderedMeasures.
	 */
	public static final ArrayList measNames = new ArrayList();
	/**
	 * Measure list reported for a type with no data in a run, in measNames order; unlike
	 * defaultTypeMeasTbl its AVG_DURATION entry is -5, and the same list object is handed out for
	 * every such type.
	 */
	public static final ArrayList defaultMeas = new ArrayList();
	
	/**
	 * Per user key: login time in milliseconds (or -1 when unknown), terminal, session type key
	 * and host address. These survive across runs so a later logout can be reported with its login
	 * time and duration, and all four entries are removed once that logout is seen.
	 */
	Hashtable typeLoginTimeTbl = new Hashtable();
	Hashtable typeTermTbl = new Hashtable();
	Hashtable typeTypeTbl = new Hashtable();
	Hashtable typeHostTbl = new Hashtable();

	
	/**
	 * Keys found in the current run and in the previous run, each built as quoted TID, separator,
	 * quoted client, separator, user name. A key in the current set but not the previous one is a
	 * new user; the reverse is a logout.
	 */
	HashSet loggedInUsersSet = new HashSet();
	HashSet prevLoggedInUsersSet = new HashSet();

	/**
	 * Detail output of the latest run: logouts keyed by user key, each with login stamp, minutes
	 * online, terminal, type descriptor and host, plus one row per listed user when showLoggedInDD
	 * is on.
	 */
	Hashtable ht_DDLogouts = new Hashtable();
	ArrayList loggedInDDList = new ArrayList();
	
	/**
	 * Per-type measure tables keyed by type key, and the totals across all types; both are rebuilt
	 * on each populateUserInfo call.
	 */
	Hashtable	ht_MeasTbl = new Hashtable();
	Hashtable	allTypesMeasTbl = null;

	
	/**
	 * USR41 rows and the map built from them, from user key to logon date and time joined by an
	 * underscore; used only to give users already logged in on the first run a login time.
	 */
	ArrayList logonDateArrayList = new ArrayList();
	Hashtable logonDataHashtable = new Hashtable();
	static{
		typeTable.put("2","System");
		typeTable.put("4","GUI");
		typeTable.put("202","Plugin");
		typeTable.put("32_R","RFC Server");
		typeTable.put("32_B","Load Balanced RFC");
		typeTable.put("32_A","RFC to App Server");
		typeTable.put("32_2","RFC to R/2");
		typeTable.put("32_E","RFC Client");
		typeTable.put("32_I","RFC Internal");
	}
	static{
		defaultTypeMeasTbl.put(NUM_LOGGED_IN, new Double(0));
		defaultTypeMeasTbl.put(NUM_ACTIVE, new Double(0));
		defaultTypeMeasTbl.put(ACTIVE_PCT, new Double(0));
		defaultTypeMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));
		defaultTypeMeasTbl.put(NUM_NEW_USERS, new Double(0));
		defaultTypeMeasTbl.put(NUM_LOGOUTS, new Double(0));
		defaultTypeMeasTbl.put(NUM_SESSIONS, new Double(0));
		defaultTypeMeasTbl.put(NUM_INTERNAL, new Double(0));
		defaultTypeMeasTbl.put(AVG_DURATION, new Double(0));
	}
	
	static{
		measNames.add(NUM_LOGGED_IN);
		measNames.add(NUM_ACTIVE);
		measNames.add(ACTIVE_PCT);
		measNames.add(NUM_UNSUCCESSFUL);
		measNames.add(NUM_NEW_USERS);
		measNames.add(NUM_LOGOUTS);
		measNames.add(NUM_SESSIONS);
		measNames.add(NUM_INTERNAL);
		measNames.add(AVG_DURATION);
	}
	static{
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
	
	
	/**
	 * Separator used inside user keys; the first constructor fills it from EgTesterInfo under the
	 * sync0 lock, and the second length check inside the lock stops concurrent constructors from
	 * fetching it twice.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	
	/**
	 * Filter for the USR41 query; it holds a SERVER condition only when an instance name is known.
	 */
	ArrayList whereList = new ArrayList();

	boolean monitorEGSAPUser = false;
	boolean showLoggedInDD = false;
	String strInstName="";
	/**
	 * Reads test parameters through the base class; the two switches are on only for yes or true
	 * in any case, and an absent or other value leaves them off.
	 */
	public AsAbapUsrLgnJco2Test(String[] argv){
		super(argv);
		
		
		String cutoffMinsStr = getValueForParam("cutoffMins");
		try{
			cutoffMins =Long.parseLong(cutoffMinsStr);
			printOut("cutoffmins is " + cutoffMins);
		}catch(Exception e){
			printOut("ERROR : cutoffMins value " + cutoffMinsStr + " could not be parsed : " + e.toString() + ". Set to 10");
			cutoffMins = 10;
		}
		
		String includeEGSAPUserStr = getValueForParam("Include_eG_SAP_User");
		if(includeEGSAPUserStr != null && 
			(includeEGSAPUserStr.equalsIgnoreCase("yes") || includeEGSAPUserStr.equalsIgnoreCase("true") ) ){
			monitorEGSAPUser = true;
		}
		printOut ("INFO : Include_eG_SAP_User = " + monitorEGSAPUser);
		
		String showLoggedInDDStr = getValueForParam("Show_logged_in_user_dd");
		if(showLoggedInDDStr  != null && 
			(showLoggedInDDStr.equalsIgnoreCase("yes") || showLoggedInDDStr .equalsIgnoreCase("true") ) ){
			this.showLoggedInDD  = true;
		}
		printOut ("INFO : Show_logged_in_user_dd = " + this.showLoggedInDD );
					
		if(fieldSep.length() == 0){
			synchronized(sync0){
				if(fieldSep.length() == 0){
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
				}
			}
		}
	    // A null instance name or "unknown" leaves whereList empty, so USR41 is read without a
	    // server filter.
	    strInstName = getInstanceName();
	    if(strInstName != null && !strInstName.equalsIgnoreCase("unknown"))
				this.whereList.add("SERVER = '" + this.instanceName + "'");
		
	}

	
	/**
	 * Runs one measurement cycle. It returns false after releasing the client if the connection,
	 * function creation, function call or system timestamp fails. On success ht_MeasTbl,
	 * allTypesMeasTbl and the detail outputs hold this run's values, and prevLoggedInUsersSet
	 * holds this run's keys.
	 */
	boolean populateUserInfo(){
		JCO.Table usrlist = null;
		// USR41 is read only once; users who log in later are given the server time of the run in
		// which they first appear.
		if(isFirstTime){
			logonDateArrayList = null;
			logonDateArrayList = getTblData("USR41", "MANDT,BNAME,TERMID,LOGON_DATE,LOGON_TIME", whereList);
			ArrayList innerList = new ArrayList();
			int outerListSize = logonDateArrayList.size();
			for(int y=0; y<outerListSize; ++y) {
				innerList = (ArrayList)logonDateArrayList.get(y);
				
				String mandt = (String)innerList.get(0);
				String bnames = (String)innerList.get(1);
				String termids = (String)innerList.get(2);
				String logonDt = (String)innerList.get(3);
				String logonTime = (String)innerList.get(4);

				// Same layout as the TH_USER_LIST key built below, with TERMID in the place of
				// TID, so a listed user can be matched to its USR41 logon time.
				String key = "\"" + termids + "\"" + fieldSep + "\"" + mandt + "\"" + fieldSep + bnames ;
				String val = logonDt + "_" + logonTime;
				logonDataHashtable.put(key,val);
			}
			printOut("DEBUG   : GUI users Logon data hashtable : " + logonDataHashtable );
			isFirstTime = false;	
		}
		
		JCO.Function function = null;
		JCO.Client client = null;
		try{
			client = getConnection();			
		}catch(Exception e){
			printOut("ERROR : Exception while getting connection from pool " + this.thisServer + " : " + e.toString());
			logToErrorFile("ERROR", this.entity + "  " + this.thisServer, "Exception while getting connection from pool " + this.thisServer + " : " + e.toString());
			this.releaseClient(client);
			return false;
		}
		
		function = createFunction("TH_USER_LIST");
		if(function == null){
			this.releaseClient(client);
			return false;
		}
		
		// Reset just before the call, so a failed call leaves these empty, while a failed
		// connection or function creation leaves the previous run's values.
		this.allTypesMeasTbl = new Hashtable();
		ht_MeasTbl = new Hashtable();
		this.ht_DDLogouts = new Hashtable();
		this.loggedInDDList = new ArrayList();
		
		try{
			executeFunction(function, client, false);
		}catch(Exception e){
			printOut("Error : Exception while executing TH_USER_LIST : " + e.toString());
			logToErrorFile("ERROR", this.entity, "Exception while executing TH_USER_LIST : " + e.toString());
			this.releaseClient(client);
			return false;
		}
		
		// The server's date and time, not the local clock, is the reference for activity, new-user
		// login times and durations; its two parts are joined with an underscore, as for USR41
		// values.
		ArrayList strTimestamp = getSystemTimestamp();
		if(strTimestamp == null){
			printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
			this.releaseClient(client);
			return false;
		}
		
		long strCumlativeTime = timeStampToMillsecond((String) strTimestamp.get(0)+ "_" +(String) strTimestamp.get(1));
		try{
			// The user list is looked up as USRLIST, and as LIST when that lookup throws.
			usrlist = function.getTableParameterList().getTable("USRLIST");		
		}catch(Exception e){
			printOut("Exception while trying to get USRLIST table. : " + e.toString() + ". Trying LIST table instead");
			usrlist = function.getTableParameterList().getTable("LIST");
		}

		printOut("Number of records in USRLIST table : " + usrlist.getNumRows());
		long logTime = 0;

		for(int i=0; i<usrlist.getNumRows();i++){
			usrlist.setRow(i);
			
			//assuming nulls can be translated into empty strings!
			String bname = usrlist.getString("BNAME").trim(); //user
			// Blank user names are reported as Unknown.
			if(bname.length() == 0){
				bname = "Unknown";
			}
			
			// The monitoring account itself (sapUser) is skipped unless Include_eG_SAP_User is
			// set.
			if(!monitorEGSAPUser && bname.equalsIgnoreCase(sapUser)){
				continue;
			}
			
			String type = usrlist.getString("TYPE").trim();	//class of the session
			String typeKey = null;
			// RFC sessions are split by RFC_TYPE; for example TYPE 32 with RFC_TYPE R gives key
			// 32_R, shown as RFC Server.
			if(type.equals("32")){
				String rfcTy = usrlist.getString("RFC_TYPE").trim();
				typeKey = type + "_" + rfcTy ;
			}else{
				typeKey = type;
			}
			

			// An unlisted type still gets a descriptor so its users are reported, and it then
			// stays in the static table.
			if(!typeTable.containsKey(typeKey)){
				typeTable.put(typeKey, "TYPE_" + typeKey);
			}
			
			String tid  = usrlist.getString("TID");
			
			// A blank client or terminal is stored as "-" in keys and detail rows.
			String mand = usrlist.getString("MANDT").trim();//client number
			if(mand.length() == 0)
				mand = "-";
			String mand2 = "\"" + mand + "\"";
			
			//~TCODE= Current ABAP Transaction Code
			String tcode = usrlist.getString("TCODE");
			
			//time used to classify the user as active
			String tm = usrlist.getString("ZEIT");
			
			String modno = usrlist.getString("TERM"); //terminal
			String add = usrlist.getString("HOSTADDR");	//ip address
			if(modno.trim().length() == 0)
				modno = "-";
			
			// The per-type table is cloned from the defaults on its first use in this run, so
			// every measure key is present from the start.
			Hashtable typeMeRCas = (Hashtable)ht_MeasTbl.get(typeKey);
			if(typeMeRCas == null){
				typeMeRCas = (Hashtable) defaultTypeMeasTbl.clone();
				ht_MeasTbl.put(typeKey , typeMeRCas);
			}

			// Each row adds its EXTMODI and INTMODI counts to the type's session totals and to the
			// overall totals.
			int extVals = getIntFromTable(usrlist, "EXTMODI");//Number of terminal sessions for which the user has logged on
			incrementTableByDblVal(typeMeRCas, allTypesMeasTbl ,  NUM_SESSIONS, extVals);
			int implicitVals = getIntFromTable(usrlist, "INTMODI");//(Internal) number of terminal sessions for which the user has logged on
			incrementTableByDblVal(typeMeRCas, allTypesMeasTbl ,  NUM_INTERNAL , implicitVals);
			// A zero increment only makes sure the key exists in allTypesMeasTbl, which starts
			// empty each run.
			incrementTableByDblVal(typeMeRCas, allTypesMeasTbl ,  NUM_LOGGED_IN, 0 );
			
			//New user right now is where it comes to notice for the first time. 
			String tidClientTypeKey =   "\"" + tid +"\"" + fieldSep + mand2 + fieldSep + bname;
			// RFC rows are counted once per row even when several share a key, while other types
			// are counted once per distinct key in the run.
			if(typeKey.startsWith("32")){
				loggedInUsersSet.add(tidClientTypeKey);
				incrementTableByDblVal(typeMeRCas, allTypesMeasTbl ,  NUM_LOGGED_IN , 1);
			}else{
				boolean addedToHashset = loggedInUsersSet.add(tidClientTypeKey);
				if(addedToHashset){
					printOut("Non RFC user " +  tidClientTypeKey +  " found to be logged in for this type for the first time this measure period");
					incrementTableByDblVal(typeMeRCas, allTypesMeasTbl ,  NUM_LOGGED_IN , 1);
				}else{
					//this cannot happen!
					printOut("WARNING : Unforeseen case: Non RFC user key is not unique. Key is " +  tidClientTypeKey);
				}
			}
				
				
			//find out if this is a new user
			if( prevLoggedInUsersSet.size()>0  && !prevLoggedInUsersSet.contains(tidClientTypeKey)){
				//if prevLoggedInUsersSet.size() was 0 , then its very likely that this is the first call after i restarted the instance.
					printOut("New user " + tidClientTypeKey + " of type " +  typeKey + " has logged in from terminal " + modno + " at millisecond time " + logTime);
					
					// A key absent from a non-empty previous set is a new user; its login time is
					// the current server time, since USR41 is not read again.
					incrementTableByDblVal(typeMeRCas, allTypesMeasTbl, NUM_NEW_USERS, 1);
					
					logTime = strCumlativeTime;
					
					typeLoginTimeTbl.put(tidClientTypeKey, new Long(logTime));
					typeTermTbl.put(tidClientTypeKey, modno);
					typeHostTbl.put(tidClientTypeKey, add);
					typeTypeTbl.put(tidClientTypeKey, typeKey);
			}else if(prevLoggedInUsersSet.size()==0 ){
				printOut ("DEBUG : First time : " + tidClientTypeKey + "'s time has been recorded");
				//users found in the USR41 logon data get that login time, others get -1
				String val = (String) logonDataHashtable.get(tidClientTypeKey);
				if(val == null){
					printOut("non gui user " + tidClientTypeKey + " logged in");
					typeLoginTimeTbl.put(tidClientTypeKey, new Long(-1));
				}else{				
					printOut("DEBUG : Got USR41 time " + val);
					logTime =  timeStampToMillsecond(val);
					typeLoginTimeTbl.put(tidClientTypeKey, new Long(logTime));
					printOut("DEBUG : logTime is " + logTime  + " and converted is " + (new Long(logTime)).toString());
				}
				
				//store this in for cross checking logout in later calls.
				typeTermTbl.put(tidClientTypeKey, modno);
				typeHostTbl.put(tidClientTypeKey, add);
				typeTypeTbl.put(tidClientTypeKey, typeKey);
				
				//first call, so it cannot be told whether this is a new user
				incrementTableByDblVal(typeMeRCas, allTypesMeasTbl, NUM_NEW_USERS, 0);
			}else{
				//already logged in during the previous call
				incrementTableByDblVal(typeMeRCas, allTypesMeasTbl, NUM_NEW_USERS, 0);
			}
				
			// Activity is decided by isClassifiedActive from the server timestamp, the row's ZEIT
			// and cutoffMins.
			boolean activeUser = isClassifiedActive(strTimestamp, tm, cutoffMins);
			String activeUserStr = "No";
			if(activeUser){
				activeUserStr = "Yes";
				incrementTableByDblVal(typeMeRCas, allTypesMeasTbl, NUM_ACTIVE, 1);
			}else{
				incrementTableByDblVal(typeMeRCas, allTypesMeasTbl, NUM_ACTIVE, 0);
			}
			Long loginTime = (Long) this.typeLoginTimeTbl.get(tidClientTypeKey);
			if(loginTime == null){
				printOut("DEEP_DEBUG: unexpectedly, login time is null!!");
				printOut("DEEP_DEBUG: tidClientUser = " + tidClientTypeKey);
				printOut("DEEP_DEBUG: typeLoginTimeTbl = " + this.typeLoginTimeTbl.toString());
				printOut("DEEP_DEBUG: prevLoggedInUsersSet = " + prevLoggedInUsersSet.toString());
				printOut("DEEP_DEBUG: loggedInUsersSet = " + loggedInUsersSet.toString());
			}
			// Duration is in whole minutes and stays -2 when the login time is -1; for example, a
			// login at 10:00 seen at 10:45 gives 2,700,000 ms / 60000 = 45.
			long duration2 = -2;
			String loginTimeStampStr = null;
			if (loginTime >= 0) {
				duration2 = (strCumlativeTime - loginTime) / 60000;
				Date lgnDt = new Date(loginTime.longValue());
				loginTimeStampStr = eGSDF.format(lgnDt);				
			}
			
			//finding the value of status for lock
			int statVal = getIntFromTable(usrlist, "STAT");
			// STAT 2 is shown as connected, any other value as pooled.
			String statVal2 = getStatMapping(statVal);
			
			if(showLoggedInDD){
				// Row order: TID, quoted client, user, transaction code, ZEIT as HH:MM:SS (134502
				// becomes 13:45:02; at least four characters are needed), status, login stamp or
				// -, minutes or -, terminal, type descriptor, Yes/No for active, host.
				ArrayList tmpList2 = new ArrayList();
				tmpList2.add(tid);
				tmpList2.add(mand2);
				tmpList2.add(bname);
				tmpList2.add(tcode);
				tmpList2.add(tm.substring(0,2) + ":" + tm.substring(2,4) + ":" + tm.substring(4));
				tmpList2.add(statVal2);
				if(loginTimeStampStr != null) tmpList2.add(loginTimeStampStr);
				else tmpList2.add("-");
				if(duration2 > -1) tmpList2.add(Long.toString(duration2));
				else tmpList2.add("-");
				tmpList2.add(modno);
				tmpList2.add((String) typeTable.get(typeKey));
				tmpList2.add(activeUserStr);
				tmpList2.add(add);
				this.loggedInDDList.add(tmpList2);
			}
						
		}

		String modno = null;
		String add = null;
		//logout details
		
		if(this.prevLoggedInUsersSet.size() > 0){
			// Logouts are sought only among keys from the previous run, and only when this run
			// found at least one user, so a run that lists nobody counts no logouts.
			String temp = null;
			Long temp2 = null;
			for (Iterator iterator = prevLoggedInUsersSet.iterator(); iterator
					.hasNext();) {
				
				temp = (String ) iterator.next();
				temp2 = (Long) this.typeLoginTimeTbl.get(temp);
				modno = (String) this.typeTermTbl.get(temp);
				String type = (String) this.typeTypeTbl.get(temp);
				add = (String) this.typeHostTbl.get(temp);
				
				if(type == null){
					printOut("DEEP_DEBUG: ERROR : typekey found to be null for tidClientUser = " + temp);
					printOut("DEEP_DEBUG: typeLoginTimeTbl = " + this.typeLoginTimeTbl.toString());
					printOut("DEEP_DEBUG: typeTermTbl = " + this.typeTermTbl.toString());
					printOut("DEEP_DEBUG: typeTypeTbl = " + this.typeTypeTbl.toString());
					printOut("DEEP_DEBUG: typeHostTbl = " + this.typeHostTbl.toString());
				}
				
				// A type that had users in the last run but none in this one gets a table here, so
				// its logouts are still counted.
				Hashtable htObj = (Hashtable)this.ht_MeasTbl.get(type);
				if(htObj == null){
					htObj = (Hashtable) defaultTypeMeasTbl.clone();
					ht_MeasTbl.put(type, htObj);
				}
				
				if(this.loggedInUsersSet.size() > 0 && !this.loggedInUsersSet.contains(temp)){
					printOut("DEBUG : logout trace : detected that user " + temp + " of type " + type + " logged in at " + temp2 + " from terminal " + modno + " has logged out");
					incrementTableByDblVal(htObj, this.allTypesMeasTbl, NUM_LOGOUTS, 1);
					
					ArrayList temp3 = null;
					long durationMillis = 0;

					// With a known login time, the minutes online (held in durationMillis) are
					// added to AVG_DURATION, which stays a running total until it is divided by
					// the logout count further down.
					if( temp2.longValue() >= 0 ){
						Date lgnDt = new Date(temp2.longValue());
						printOut("lgnDt = " + lgnDt);
						String loginTimeStampStr = eGSDF.format(lgnDt);
						printOut("loginTimeStampStr = " + loginTimeStampStr);
						durationMillis = (strCumlativeTime - temp2.longValue() )/ 60000;
						printOut("DEBUG : logout trace : user " + temp + " logged in at " + loginTimeStampStr +  " and stayed online for " + durationMillis +  " minutes at terminal " + modno);
						incrementTableByDblVal(htObj, this.allTypesMeasTbl, AVG_DURATION, durationMillis);
						
				 		temp3 = new ArrayList();
						temp3.add(loginTimeStampStr);
						temp3.add(new Long(durationMillis));
						temp3.add(modno);
						temp3.add((String) typeTable.get(type));
						temp3.add(add);
					}else{
						// With an unknown login time, the detail row gets "-" and -5, and nothing
						// is added to the duration total.
						printOut("DEBUG : logout trace : user " + temp + " logged out from terminal " + modno);
 						temp3 = new ArrayList();
						temp3.add("-"); //login time not known
						temp3.add(new Long(-5)); //login time not known
						temp3.add(modno);
						temp3.add((String) typeTable.get(type));
						temp3.add(add);
						incrementTableByDblVal(htObj, this.allTypesMeasTbl, AVG_DURATION, 0);
					}


					//this user has logged out
					this.ht_DDLogouts.put(temp, temp3);
					//remove from login details tables
					this.typeLoginTimeTbl.remove(temp);
					this.typeTermTbl.remove(temp);
					this.typeHostTbl.remove(temp);
					this.typeTypeTbl.remove(temp);
				}else{
					// A user who is still logged in only seeds zero entries.
					incrementTableByDblVal(htObj, this.allTypesMeasTbl, NUM_LOGOUTS, 0);
					incrementTableByDblVal(htObj, this.allTypesMeasTbl, AVG_DURATION, 0);
				}
			}
		}
		
		// After the next assignment prevLoggedInUsersSet and loggedInUsersSet are the same object;
		// freeTest installs a new current set before the next run so new users and logouts can be
		// told apart.
		printOut("DEEP_DEBUG : After post processing 1 : ht_MeasTbl = " + ht_MeasTbl.toString());
		
		//update prevLoggedInUsersSet to reflect changes just made here
		prevLoggedInUsersSet = loggedInUsersSet;
		
		//go through all types and compute the percentage of active users
		String typeKey = null;
		// Each type in the static table is finished here, including ones added during this run.
		Enumeration temp1 = typeTable.keys();
		double numLoggedOutUsers = 0.0;
		double numLoggedIn = 0;
		double avgDuration = 0;
		double activePct = 0.0;
		Hashtable tempTbl = null;
		Double number1 = null;
		
		while(temp1.hasMoreElements()){
			typeKey = (String) temp1.nextElement();
			printOut("-----------------------------------------------------------------");
			printOut("Post processing part 2 for type " + typeKey);
			
			tempTbl = (Hashtable) this.ht_MeasTbl.get(typeKey);
			// A type with no table gets a default clone that is not stored, so computeMeasures
			// later reports defaultMeas for it.
			if (tempTbl == null){
				printOut("Possbily no measures for type " + typeKey +". continuing with next...");
				tempTbl = (Hashtable) defaultTypeMeasTbl.clone();
			}
			
			// Per type, NUM_UNSUCCESSFUL is always reported as -5.
			tempTbl.put(NUM_UNSUCCESSFUL, new Double(-5));

			
			numLoggedIn = ( (Double) tempTbl.get(NUM_LOGGED_IN) ).doubleValue();
			Double dtemp1 = ( (Double) tempTbl.get(NUM_ACTIVE) );
			double numCurrActiveUsers = 0.0d;
			
			if(dtemp1 == null){
				numCurrActiveUsers = 0;
			}else{
				numCurrActiveUsers = dtemp1.doubleValue();
			}
			
			printOut("Number of logged in users " + numLoggedIn + " and number of active users " + numCurrActiveUsers) ;			
			// For example, 3 active of 4 logged in gives 75, added onto the cloned default of 0; a
			// type with nobody logged in reports 0.
			if(numLoggedIn == 0){
				activePct = 0.0d;  
			}
			else{
				activePct = numCurrActiveUsers / numLoggedIn * 100;
			}
				
			printOut("Active percentage users for type " + typeKey + " is " + activePct);
			incrementTableByDblVal(tempTbl, this.allTypesMeasTbl , ACTIVE_PCT, activePct);
			
			//if there are any logged out users
			number1 = ( (Double) tempTbl.get(NUM_LOGOUTS) );
			if(number1 == null){
				printOut("Null logged out users for type " + typeKey);
				avgDuration = -5;
			}
			else if(number1 <= 0.0d){
					printOut("NO logged out users for type " + typeKey);
					avgDuration = -5;
			}else{
				numLoggedOutUsers = number1;
				number1 = ( (Double) tempTbl.get(AVG_DURATION) );
				avgDuration = number1 / numLoggedOutUsers;
			}
			printOut("For type " + typeKey + ", num logged out is " + numLoggedOutUsers + ", total duration = " + number1 + " and avg duration = " + avgDuration);
			tempTbl.put(AVG_DURATION, new Double(avgDuration) );
			printOut("----------------------------------------------------");
		}


		
		//over all data
		number1 = (Double) this.allTypesMeasTbl.get(NUM_ACTIVE);
		// Overall active percentage comes from the totals, e.g. 5 active of 20 logged in gives 25,
		// replacing the sum of per-type percentages gathered in allTypesMeasTbl; missing totals or
		// zero active users give 0.
		Double allActPct = (Double) this.allTypesMeasTbl.get(NUM_LOGGED_IN);
		if( number1 == null || allActPct == null){
			allActPct = new Double(0);
		}else{
			double numActiveUsersCurr = number1.doubleValue();
			double totNumOfLoggedInUsers = allActPct.doubleValue();
			printOut("Num logged in " + totNumOfLoggedInUsers + " and num Active = " + numActiveUsersCurr);
			if(numActiveUsersCurr > 0){
				//this always assumes totNumOfLoggedinUsers > 0
				allActPct = new Double(numActiveUsersCurr / totNumOfLoggedInUsers * 100);
			}else{
				allActPct = new Double(0);
			}
		}
		this.allTypesMeasTbl.put(ACTIVE_PCT, allActPct );			

		// The overall row reports -5 for both average duration and unsuccessful logons.
		this.allTypesMeasTbl.put(AVG_DURATION, new Double(-5.0) );			
		this.allTypesMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5.0) );
		printOut("Final all types Meas Tbl is " + this.allTypesMeasTbl);	
		
		printOut("===========================================================");
		this.releaseClient(client);
		return true;
	}
	
	/**
	 * Adds val to the key in both tables, but only when val is positive; an absent key is set to
	 * val whatever its sign. Calling with 0 therefore creates a missing entry at 0 and leaves an
	 * existing one unchanged: a key at 3 stays 3 after val 0 and becomes 4 after val 1.
	 */
	void incrementTableByDblVal(Hashtable ht1, Hashtable ht2, String key, double val){
		Double d1 = (Double) ht1.get(key);
		if(d1 == null){
			ht1.put(key, new Double(val));
		}else{
			if(val > 0 ){
				ht1.put(key , new Double(val + d1.doubleValue()) );
			}
		}

		Double d2 = (Double) ht2.get(key);
		if(d2 == null){
			ht2.put(key, new Double(val));
		}else{
			if(val > 0 ){
				ht2.put(key , new Double(val + d2.doubleValue()) );
			}
		}
	}
	
	/**
	 * Replaces the result table and runs populateUserInfo. On success it stores one nine-value
	 * list per descriptor in typeTable plus the overall list under ALL, and types without a table
	 * this run get the shared defaultMeas list; on failure the result stays empty.
	 */
	public void computeMeasures(Hashtable measureTable){
		this.jCo2MeasureHashtable = new Hashtable();
	
		if(populateUserInfo()){

			String typeKey = null;
			Enumeration temp1 = typeTable.keys();
			Hashtable tempTbl = null;
			while(temp1.hasMoreElements()){
				typeKey = (String) temp1.nextElement();
				tempTbl = (Hashtable) ht_MeasTbl.get(typeKey);
				
				if (tempTbl == null){
					printOut("No data for typeKey " + typeKey + " descriptor " + (String) typeTable.get(typeKey) + ". Adding defaults");	
					this.jCo2MeasureHashtable.put((String) typeTable.get(typeKey), defaultMeas);
					continue;
				}
				printOut("Data for typeKey " + typeKey + " descriptor " + (String) typeTable.get(typeKey));	
				System.out.println();
				ArrayList temp3 = getOrderedMeasures(tempTbl) ;
				this.jCo2MeasureHashtable.put((String) typeTable.get(typeKey), temp3);
			}
			ArrayList temp3 = getOrderedMeasures(this.allTypesMeasTbl);
			this.jCo2MeasureHashtable.put("ALL", temp3);
		}
			
		printOut("===========================================================");
	}
	
	protected Hashtable getMeasureHashtable(){
		return this.jCo2MeasureHashtable;
	}
	
	/**
	 * Builds a nine-value list in measNames order, with NaDbl from the base class in place of a
	 * missing measure, so every list has the same length and positions.
	 */
	public ArrayList getOrderedMeasures(Hashtable inputHashtable){
		ArrayList retList = new ArrayList();
		
		String measKey = null;
		Double value = null;	
		printOut("Measures : ");
		for(int yb = 0; yb < measNames.size(); ++yb){
			measKey = (String) measNames.get(yb) ;
			value = (Double) inputHashtable.get(measKey);
			if(value == null){ 
				printOut("DEBUG : Null value found for measure " + measKey );
				retList.add(NaDbl);
			}else{
				retList.add(value);
			}
			printOut(measKey + " = " + value);
		}	
		printOut("/////////////////////////////////////////////");
		return retList;
	}
	
	/**
	 * Reverse lookup in typeTable: returns the first key whose descriptor matches, ignoring case,
	 * or null when none does.
	 */
	public String getTypeKeyForDescriptor(String descriptor){
		Iterator iter = typeTable.entrySet().iterator();
		Map.Entry entry = null;
		while(iter.hasNext()){
			entry = (Map.Entry) iter.next();
			if( ((String) entry.getValue()).equalsIgnoreCase(descriptor)){
			return (String) entry.getKey();
			}
		}
		return null;
	}
	
	public String getStatMapping(int statVal){
		if(statVal == 2)
			return "connected";
		return "pooled";
	}
	
	/**
	 * Clears the detail outputs and installs a fresh current-user set, which populateUserInfo
	 * needs before its next run.
	 */
	public void freeTest(){	
		this.ht_DDLogouts = new Hashtable();
		this.loggedInDDList = new ArrayList();
		this.loggedInUsersSet = new HashSet();
	}
	
	
	/**
	 * The value after -password is decrypted in place with EgCrypt before the arguments reach the
	 * constructor. The test then runs three cycles five seconds apart, printing measures and
	 * detail output and calling freeTest after each; the first cycle only records users, so new
	 * users and logouts can appear from the second on.
	 */
	public static void main(String[] argv) {
		
		for(int q=0; q < argv.length; ++q){
			if(argv[q].equalsIgnoreCase("-password")){
				argv[q+1] = EgCrypt.decrypt(argv[q+1]);
				break;
			}
		}
		
		AsAbapUsrLgnJco2Test test   = new AsAbapUsrLgnJco2Test(argv);	
 		for(int i=1; i<4;++i){
			test.printOut(" /////////// RUN NUMBER "+ i +" ///////////////");
 			try{
				test.computeMeasures(null);
				test.printOut("Measures : ");
				test.printOut(test.getMeasureHashtable() + "");
				test.printOut("DD tables : ");
				test.printOut("Logouts DD : ");
				test.printOut(test.ht_DDLogouts.toString());
				test.printOut("logged in DD : ");
				test.printOut(test.loggedInDDList.toString());
				test.printOut("** -------------------------------------- ** ");
 				Thread.sleep(5000);
 				test.freeTest();
 			}catch(Exception e){
 				e.printStackTrace();
 				test.printOut(e.toString());
 			}
		}
	}

}
