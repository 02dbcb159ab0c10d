/*
 * Collects thirteen memory and parse health measures from a database instance on each
 * computeMeasures call. It runs queries against the V$ statistics views through one JDBC
 * connection and statement. The constructor reads the connection parameters once. computeMeasures
 * then learns the version and container layout, retrying on later calls until it is found, and
 * returns early for mounted non-primary or pluggable targets. It then turns cumulative counters
 * into per-interval ratios by subtracting the readings kept from the previous call in the prev*
 * fields and lists. SGA usage is summed per component into sgaUsageList and compared with a
 * version-dependent target size.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each instance keeps its own previous counter snapshots, so one instance must be reused across
 * polls for the interval deltas to mean anything.
 */
public class OraSgaTest extends GenericTest {

	/**
	 * Connection credentials and instance identifier. The constructor turns each into an empty
	 * string when it is missing or given as NULL or none, and holds the password in decrypted
	 * form.
	 */
	private String oraSid, userName, userPasswd;

	/**
	 * Lock object for the one-time setup of the static fieldSep; because both are static, the
	 * separator is loaded once for all instances in the process.
	 */
	private static String sync0 = new String("x");
	/**
	 * Separator placed between a component name and its size in each sgaUsageList entry; it stays
	 * empty until the first constructor fills it.
	 */
	private static String fieldSep = new String("");
	/**
	 * Rebuilt on each pass that gets this far, with one name-separator-size string per SGA
	 * component, in the order getSortedList returns.
	 */
	ArrayList sgaUsageList = new ArrayList();
	/**
	 * -5 is the value reported for unavailable measures throughout this class; the isPassive
	 * branch in the constructor sets the same value.
	 */
	private double defValue = -5;
	private String libraryCacheQueryStmt = "SELECT Sum(pins), Sum(reloads) from V$LIBRARYCACHE";
	private String dictCacheQueryStmt = "SELECT Sum(getmisses), Sum(gets) from V$ROWCACHE";

	/**
	 * One row: logical reads (db block gets plus consistent gets), then physical reads, both
	 * cumulative counters read as columns 1 and 2.
	 */
	private String dbCacheQueryStmt = " SELECT a.value+b.value \"Logical reads\", c.value \"Physical reads\"  "
			+ "FROM V$SYSSTAT A, V$SYSSTAT B, V$SYSSTAT C  WHERE  A.name='db block gets' and  "
			+ "B.name='consistent gets' and  C.name='physical reads' ";

	/**
	 * Returns up to two rows keyed by statistic name, so the loop that reads it matches on column
	 * 1 rather than relying on row order.
	 */
	private String sortAreaQueryStmt = " SELECT name, value  FROM V$SYSSTAT  "
			+ "WHERE name in ('sorts (disk)', 'sorts (memory)')";

	/**
	 * One row of cumulative immediate misses and immediate gets for the redo copy latch, joined to
	 * its latch name.
	 */
	private String redoLogQueryStmt = " SELECT immediate_misses, immediate_gets  "
			+ "FROM V$LATCH, V$LATCHNAME  WHERE V$latch.latch#=V$latchname.latch#     "
			+ "and V$latch.name='redo copy'";

	/**
	 * Default usage query with two columns, component and size in MB. computeMeasures may replace
	 * it with a three-column v$sgastat query, and since that reassigns this field, the replacement
	 * is also used on later calls.
	 */
	private String sgaUsageQry = "select component,current_size/1024/1024 from V$SGA_DYNAMIC_COMPONENTS where current_size > 0";

	/**
	 * Each parse query returns one row of two cumulative counters, which executeQryGetList
	 * flattens into a two-element list; the column order fixes which index is the numerator in the
	 * ratio code.
	 */
	private String softParseQry = "select a.value Total_parse_count,b.value Hard_parse_count from (select value from v$sysstat where name ='parse count (total)') a, (select value from v$sysstat where name ='parse count (hard)') b ";

	private String executeParseQry = "select a.value Parse_count, b.value Execute_count from (Select value from v$sysstat where name='parse count (total)') a,(select value from v$sysstat where name ='execute count') b";

	private String cpuParseElapsedQry = "select a.value Parse_time_cpu, b.value Parse_time_elapsed from (Select value from v$sysstat where name ='parse time cpu') a, (select value from v$sysstat where name ='parse time elapsed') b";

	private String nonparseCpuQry = "select a.value Cpu_used_by_this_session, b.value Parse_time_cpu from v$sysstat a, v$sysstat b where a.name='CPU used by this session' and b.name='parse time cpu'";

	/**
	 * Previous cumulative readings used to turn counters into per-interval deltas. -5 means no
	 * reading yet, which makes the first pass report -5 for the matching ratio.
	 */
	private double prevPins = -5.0, prevReloads = -5.0, prevGetMisses = -5.0,
			prevGets = -5.0, prevLogicalReads = -5.0, prevPhysicalReads = -5.0,
			prevMemSorts = -5.0, prevDiskSorts = -5.0, prevImmediateMisses = -5.0,
			prevImmediateGets = -5.0;

	private boolean isOracle12c = false;

	private boolean isCDB = false;

	/**
	 * versionNum stays 8 until a version is found, which sends the size queries down the oldest
	 * branch. msgLogCounter throttles repeated INFO lines and is shared by the version-miss and
	 * PDB messages.
	 */
	private int versionNum = 8, msgLogCounter = 0;

	private boolean isMultitenantDb = false, isDataguardEnabled = false;

	private boolean isInitCheckNeeded = true; // Version & CDB/PDB checks repeat
												// until the version details
												// are found

	public boolean isOracleOnCloud = false;

	/**
	 * Previous snapshots of the four parse query results; they stay empty until a pass completes,
	 * so the parse ratios stay -5 on the first pass.
	 */
	private ArrayList prevSoftParseList = new ArrayList();

	private ArrayList prevExeParseList = new ArrayList();

	private ArrayList prevCpuParseElapsedList = new ArrayList();

	private ArrayList prevNonParseCpuList = new ArrayList();

	/**
	 * Username falls back from username to user, and the SID from info to oracle_sid, before the
	 * NULL/none normalisation below.
	 */
	public OraSgaTest(String[] args) {
		super(args);
		setMeasureCount(13);
		userName = getValueForParam("username");
		if (userName == null) {
			userName = getValueForParam("user");
		}
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		if (oraSid == null) {
			oraSid = getValueForParam("oracle_sid");
		}
		String cloud_hosted = getValueForParam("cloud_hosted");

		if (userName == null || userName.equalsIgnoreCase("NULL")
				|| userName.equalsIgnoreCase("none")) {
			userName = "";
		}

		// Only a supplied password is decrypted; a missing or placeholder value becomes empty and
		// never reaches EgCrypt.
		if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL")
				|| userPasswd.equalsIgnoreCase("none")) {
			userPasswd = "";
		} else {
			userPasswd = EgCrypt.decrypt(userPasswd);
		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		// cloud_hosted accepts true, yes or y, ignoring case and surrounding spaces; setSid is
		// called only for targets that are not cloud hosted.
		if (cloud_hosted != null
				&& (cloud_hosted.trim().equalsIgnoreCase("true")
						|| cloud_hosted.trim().equalsIgnoreCase("yes") || cloud_hosted
						.trim().equalsIgnoreCase("y"))) {
			isOracleOnCloud = true;
		}
		if (!isOracleOnCloud) {
			setSid(oraSid);
		}
		if (isPassive) {
			defValue = -5;
		}

		isNewDynamicInfoTest = true;
		// Double-checked setup: the outer test avoids locking once fieldSep is set, and the inner
		// test stops a thread that waited on sync0 from fetching it a second time.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;
	}

	/**
	 * One polling pass. Every exit after connecting goes through the finally block, which releases
	 * the result set, statement and connection. An exception midway leaves the prev* readings
	 * updated only for the queries that already ran.
	 */
	public void computeMeasures(Hashtable measureTable) {

		// Both the data guard check and the version lookup repeat on each call until a list with
		// more than two entries comes back. In that list, index 0 is the version number and index
		// 1 the CDB flag. Index 2, the multi-PDB flag, is read only for version 12 or later.
		if (isInitCheckNeeded) {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
					entity, targetHost, portNo, oraSid, userName, userPasswd,
					debug, reportingName);
			ArrayList versionList = new ArrayList();
			versionList = ConnectionManager.getOracleVersionDetail(reportingName
					+ ":" + oraSid);
			System.out.println(entity + " versionList :" + versionList
					+ " for targetHost:" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);
			if (versionList == null || versionList.size() <= 2) {
				// Logs on the first miss and then on every sixth. The counter is 0 on the first
				// call and climbs to 6 over the next five, and reset-then-increment brings it back
				// to 1.
				if (msgLogCounter > 5 || msgLogCounter == 0) {
					logToErrorFile("INFO ", entity
							+ " Couldn't able to find oracle version, versionList :"
							+ versionList, " targetHost:" + targetHost
							+ " reportingName :" + reportingName + " Port :"
							+ portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			} else {
				versionNum = (Integer) versionList.get(0);
				String cdbVal = (String) versionList.get(1);
				if (cdbVal.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if (versionNum >= 12) {
					isOracle12c = true;
					String mulPDBVal = (String) versionList.get(2);

					if (mulPDBVal.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}
		}

		/** Skip when the dataguard status is unknown or a non-primary database is only mounted */
		if (isDataguardEnabled) {
			// Returns before any query, so no measure is added and no prev* reading moves, when
			// the status map or this target's entry is empty. It also returns when index 2, the
			// role, is not PRIMARY while index 3, the open mode, is MOUNTED.
			Hashtable dataGuardInfo = ConnectionManager.getDataGuardStatus(
					entity, targetHost, portNo, oraSid, userName, userPasswd,
					debug, reportingName);
			if (dataGuardInfo == null || dataGuardInfo.size() == 0) {
				return;
			}
			ArrayList dgInfoList = (ArrayList) dataGuardInfo.get(reportingName
					+ ":" + oraSid);

			if (dgInfoList == null || dgInfoList.size() <= 0) {
				return;
			}
			String dbRole = (String) dgInfoList.get(2);
			String dbOpenMode = (String) dgInfoList.get(3);
			if (!dbRole.equalsIgnoreCase("PRIMARY")
					&& dbOpenMode.equalsIgnoreCase("MOUNTED")) {
				return;
			}
		}

		// Per-pass locals: tmp* hold the current cumulative readings, and delta* stay 0 unless a
		// previous reading exists and the counter has not gone backwards.
		double libraryCacheRatio = 0;
		double dictCacheRatio = 0;
		double dbCacheRatio = 0;
		double redoLogRatio = 0;
		double dbPGACache = 0;
		double cursorInPctg = 0;
		double sortAreaRatio = 0, memSorts = 0, diskSorts = 0;
		double tmpPins = 0.0, tmpReloads = 0.0, deltaPins = 0.0, deltaReloads = 0.0;
		double tmpGetMisses = 0.0, tmpGets = 0.0, deltaGetMisses = 0.0, deltaGets = 0.0;
		double tmpLogical = 0.0, tmpPhysical = 0.0, deltaLogical = 0.0, deltaPhysical = 0.0;
		double tmpMemSorts = 0.0, tmpDiskSorts = 0.0, deltaMemSorts = 0.0, deltaDiskSorts = 0.0;
		double tmpImmediateMisses = 0.0, tmpImmediateGets = 0.0, deltaImmedMisses = 0.0, deltaImmedGets = 0.0;

		double totalSgaCurrentSize = 0;
		double softParseRatio = -5, exeParseRatio = -5, cpuParseRatio = -5, nonparseCpuRatio = -5;
		double softParseToImprove = -5;

		double targetSize = 0;
		ArrayList ddMetaInfoList = new ArrayList();
		ArrayList ddNameValueList = new ArrayList();
		ArrayList ddValueList = new ArrayList();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Hashtable ht = null;
		try {
			// Pluggable databases inside a multitenant instance are skipped before connecting.
			// This log appears on the first call and every fourth after it, by the same counter
			// logic as the version message but with a limit of 3.
			if (isMultitenantDb && !isCDB) {
				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO", "OraSgaTest doesnot run for PDB : ",
							"targetHost:" + targetHost + " reportingName :"
									+ reportingName + " Port :" + portNo
									+ " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
			// A null connection ends the pass without a measure; the finally block still runs but
			// has nothing open to close.
			conn = ConnectionManager.getConnection(entity, targetHost, portNo,
					oraSid, userName, userPasswd, debug);
			if (conn == null) {
				logToErrorFile("Error  :", entity,
						"Connection is null targetHost:" + targetHost
								+ " reportingName :" + reportingName + " Port :"
								+ portNo + " SID :" + oraSid);
				return;
			}

			// If the statement cannot be created, the connection is closed right here and the pass
			// ends without touching any prev* reading.
			try {
				stmt = conn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :",
						"OraSgaTest Failed to Create Statement targetHost:"
								+ targetHost + "  reportingName :"
								+ reportingName + " Port :" + portNo + " SID :"
								+ oraSid, e.toString());
				e.printStackTrace();
				closeConn(conn);
				return;
			}

			/**
			 * LibraryCacheHitRatio = ( sum(pins) - sum(reloads) ) / sum(pins) *
			 * 100
			 */

			rs = stmt.executeQuery(libraryCacheQueryStmt);
			// deltaReloads is taken whenever a previous value exists, while deltaPins also
			// requires the counter not to have fallen. Example: going from 1000 pins/10 reloads to
			// 1500/25 gives deltas 500 and 15, so the ratio is 100*(1-15/500) = 97.0. If either
			// delta is 0, for instance when pins fall after a restart, the ratio is reported as
			// 100.
			if (rs.next()) {
				tmpPins = rs.getDouble(1);
				tmpReloads = rs.getDouble(2);

				if (prevPins >= 0 && (tmpPins) >= prevPins) {
					deltaPins = tmpPins - prevPins;
				}
				if (prevReloads >= 0) {
					deltaReloads = tmpReloads - prevReloads;
				}

				if (prevPins < 0) // First entry or because of bounce
				{
					libraryCacheRatio = -5;
				} else if (deltaPins > 0 && deltaReloads > 0) {
					libraryCacheRatio = 100.0 * (1 - (deltaReloads / deltaPins));
				} else {
					libraryCacheRatio = 100.0;
				}
				prevPins = tmpPins;
				prevReloads = tmpReloads;
			}
			rs.close();

			/**
			 * Dictionary Cache Hit Ratio = 1 - sum(getmisses) / sum(gets)
			 */

			rs = stmt.executeQuery(dictCacheQueryStmt);
			// Same delta pattern as the library cache, but both deltas are guarded against a
			// falling counter. Example: getmisses 40→50 and gets 2000→4000 give 100*(1-10/2000) =
			// 99.5.
			if (rs.next()) {
				tmpGetMisses = rs.getDouble(1);
				tmpGets = rs.getDouble(2);

				if (prevGetMisses >= 0 && tmpGetMisses >= prevGetMisses) {
					deltaGetMisses = tmpGetMisses - prevGetMisses;
				}
				if (prevGets >= 0 && tmpGets >= prevGets) {
					deltaGets = tmpGets - prevGets;
				}

				if (prevGetMisses < 0) // First entry or because of bounce
				{
					dictCacheRatio = -5;
				} else if (deltaGets > 0 && deltaGetMisses > 0) {
					dictCacheRatio = 100.0 * (1 - (deltaGetMisses / deltaGets));
				} else {
					dictCacheRatio = 100.0;

				}

				prevGetMisses = tmpGetMisses;
				prevGets = tmpGets;
			}
			rs.close();

			/**
			 * DB Cache Hit Ratio = 1 - (db physical reads / (db block gets +
			 * consistent gets) )
			 */

			rs = stmt.executeQuery(dbCacheQueryStmt);
			// Example: logical reads 10000→20000 and physical reads 500→800 give 100*(1-300/10000)
			// = 97.0. A zero delta on either side reports 100.
			if (rs.next()) {
				tmpLogical = rs.getDouble(1);
				tmpPhysical = rs.getDouble(2);

				if (prevLogicalReads >= 0 && tmpLogical >= prevLogicalReads) {
					deltaLogical = tmpLogical - prevLogicalReads;
				}
				if (prevPhysicalReads >= 0 && tmpPhysical >= prevPhysicalReads) {
					deltaPhysical = tmpPhysical - prevPhysicalReads;
				}

				if (prevLogicalReads < 0) // First entry or because of bounce
				{
					dbCacheRatio = -5;
				} else if (deltaLogical > 0 && deltaPhysical > 0) {
					dbCacheRatio = 100.0 * (1 - (deltaPhysical / deltaLogical));
				} else {
					dbCacheRatio = 100.0;
				}

				prevLogicalReads = tmpLogical;
				prevPhysicalReads = tmpPhysical;
			}
			rs.close();

			/**
			 * Sort Area Ratio = disktSorts / ( diskSorts + memSorts ) * 100
			 */

			rs = stmt.executeQuery(sortAreaQueryStmt);
			// Each statistic overwrites its own variable. A name missing from the result leaves
			// its value at 0, which reads as a fall and therefore gives a zero delta.
			while (rs.next()) {
				if (rs.getString(1).equalsIgnoreCase("sorts (memory)")) {
					memSorts = rs.getDouble(2);
				} else if (rs.getString(1).equalsIgnoreCase("sorts (disk)")) {
					diskSorts = rs.getDouble(2);
				}
			}
			rs.close();

			if (prevMemSorts >= 0 && memSorts >= prevMemSorts) {
				deltaMemSorts = memSorts - prevMemSorts;
			}

			if (prevDiskSorts >= 0 && diskSorts >= prevDiskSorts) {
				deltaDiskSorts = diskSorts - prevDiskSorts;
			}

			// Unlike the cache ratios, a zero delta gives 0, not 100. Example: 95 new memory sorts
			// and 5 new disk sorts give 100*5/(5+95) = 5.0.
			if (prevMemSorts < 0) // First entry or because of bounce
			{
				sortAreaRatio = -5;
			} else if (deltaMemSorts > 0 && deltaDiskSorts > 0) {
				sortAreaRatio = 100.0 * (deltaDiskSorts / (deltaDiskSorts + deltaMemSorts));
			} else {
				sortAreaRatio = 0.0;
			}

			prevMemSorts = memSorts;
			prevDiskSorts = diskSorts;

			/**
			 * Redo Log Ratio = sum(misses) / sum(gets)
			 */

			rs = stmt.executeQuery(redoLogQueryStmt);
			// Percentage of immediate redo copy latch requests that missed. Example: misses 10→12
			// and gets 1000→1400 give 100*2/400 = 0.5; no new misses or no new gets gives 0.
			if (rs.next()) {
				tmpImmediateMisses = rs.getDouble(1);
				tmpImmediateGets = rs.getDouble(2);

				if (prevImmediateMisses >= 0 && tmpImmediateMisses >= prevImmediateMisses) {
					deltaImmedMisses = tmpImmediateMisses - prevImmediateMisses;
				}
				if (prevImmediateGets >= 0 && tmpImmediateGets >= prevImmediateGets) {
					deltaImmedGets = tmpImmediateGets - prevImmediateGets;
				}

				if (prevImmediateMisses < 0) // First entry or because of bounce
				{
					redoLogRatio = -5;
				} else if (deltaImmedGets > 0 && deltaImmedMisses > 0) {
					redoLogRatio = 100.0 * (deltaImmedMisses / deltaImmedGets);
				} else {
					redoLogRatio = 0.0;
				}

				prevImmediateMisses = tmpImmediateMisses;
				prevImmediateGets = tmpImmediateGets;
			}
			rs.close();

			sgaUsageList = new ArrayList();
			String sgaName = "";
			String POOL = "";
			String NAME = "";
			ArrayList ddinfolist1 = null;
			String execQry = "";
			String targetSizeFromQry1 = "";
			double sgaTargetSize = 0.0;

			System.out.println(entity + " versionNum :" + versionNum
					+ " for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
					+ " SID :" + oraSid);
			// Versions 8 and 9 read buffer busy waits from v$system_event and use sga_max_size.
			// Version 10 uses sga_target. Any other version reads memory_target and also loads
			// pga_aggregate_target into dbPGACache. All sizes are converted to MB in SQL.
			if (versionNum != 9 && versionNum != 8) {
				if (versionNum == 10) {
					targetSizeFromQry1 = "select VALUE/1024/1024 SGA_target_SIZE_MB from v$parameter where name='sga_target'";

					execQry = "select buffer_busy_wait,db_block_gets,consistent_gets from V$BUFFER_POOL_STATISTICS";
				} else {
					execQry = "select buffer_busy_wait,db_block_gets,consistent_gets from V$BUFFER_POOL_STATISTICS";

					targetSizeFromQry1 = "select VALUE/1024/1024 memory_target_SIZE_MB from v$parameter where name='memory_target'";

					String pgaQuery = "select value/1024/1024 pga_target_size_mb  from v$parameter where name='pga_aggregate_target'";
					rs = stmt.executeQuery(pgaQuery);
					while (rs.next()) {
						dbPGACache = rs.getDouble(1);
					}
					closeRs(rs);
				}
			} else {
				execQry = "select a.total_waits buffer_busy_waits,b.value db_block_gets,c.value consistent_gets from v$system_event a, v$sysstat b, v$sysstat c where a.event='buffer busy waits' and b.name='db block gets' and c.name='consistent gets'";
				targetSizeFromQry1 = "select VALUE/1024/1024 SGA_MAX_SIZE_MB from v$parameter where name='sga_max_size'";
			}

			// Parsed through stringToDouble, so null, blank or unparseable text becomes -5 rather
			// than 0 and does not trigger the fallback below. With several rows, the last one
			// wins.
			rs = stmt.executeQuery(targetSizeFromQry1);
			while (rs.next()) {
				sgaTargetSize = stringToDouble(rs.getString(1));
			}
			closeRs(rs);
			System.out.println(entity + " d_targetSize :" + sgaTargetSize
					+ " for targetHost:" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo
					+ " SID :" + oraSid);

			// A zero target falls back to sga_target and switches usage to the three-column
			// v$sgastat breakdown, which excludes free memory. dbPGACache is zeroed so the later
			// PGA subtraction leaves this target unchanged.
			if (sgaTargetSize == 0) {
				String sgaTargetQuery = "select VALUE/1024/1024 SGA_target_SIZE_MB from v$parameter where name='sga_target'";
				sgaUsageQry = "select pool,name, bytes/1024/1024 size_in_mb from v$sgastat where name != 'free memory' order by bytes desc";
				System.out.println(entity + " sgaUsageQry :" + sgaUsageQry
						+ " for targetHost:" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo
						+ " SID :" + oraSid);

				System.out.println(entity + " sgaTargetQuery :"
						+ sgaTargetQuery + " for targetHost:" + targetHost
						+ " reportingName :" + reportingName + " Port :" + portNo
						+ " SID :" + oraSid);

				double d_targetSize = 0.0;
				rs = stmt.executeQuery(sgaTargetQuery);
				while (rs.next()) {
					d_targetSize = rs.getDouble(1);
				}
				closeRs(rs);
				sgaTargetSize = d_targetSize;
				dbPGACache = 0;
				System.out.println(entity + " d_targetSize :" + sgaTargetSize
						+ " for targetHost:" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo
						+ " SID :" + oraSid);
			} else {
				System.out.println(entity + " sgaUsageQry :" + sgaUsageQry
						+ " for targetHost:" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo
						+ " SID :" + oraSid);
			}

			double totalSgaSize = 0.0;
			ht = new Hashtable();
			rs = stmt.executeQuery(sgaUsageQry);
			if (rs != null) {
				// The column count shows which usage query ran: two columns for the component
				// query, three for the v$sgastat one. Duplicate keys are summed, and every row's
				// size counts toward the total even when its key is blank.
				int columnCount = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					if (columnCount != 3) {
						sgaName = rs.getString(1);
						double sgaSize = rs.getDouble(2);
						totalSgaSize += sgaSize;
						if (sgaName != null && sgaName.trim().length() > 0) {
							if (ht.containsKey(sgaName)) {
								double prevSgaSize = getDoubleValue((Double) ht
										.get(sgaName));
								prevSgaSize += sgaSize;
								ht.put(sgaName, new Double(prevSgaSize));
							} else {
								ht.put(sgaName, new Double(sgaSize));
							}
						}
					} else { // Pool, name and size rows from v$sgastat
						POOL = rs.getString(1);
						NAME = rs.getString(2);
						double SIZE_IN_MB = rs.getDouble(3);
						totalSgaSize += SIZE_IN_MB;
						// Rows with a pool are grouped under the pool; rows without one fall back
						// to their own name. Example: (shared pool, sql area, 40), (shared pool,
						// library cache, 20) and (null, buffer_cache, 500) give shared pool=60 and
						// buffer_cache=500, with a total of 560.
						if (POOL != null && POOL.trim().length() != 0) {
							if (ht.containsKey(POOL)) {
								double prevSgaSize = getDoubleValue((Double) ht
										.get(POOL));
								prevSgaSize += SIZE_IN_MB;
								ht.put(POOL, new Double(prevSgaSize));
							} else {
								ht.put(POOL, new Double(SIZE_IN_MB));
							}
						} else {
							if (NAME != null && NAME.trim().length() > 0) {
								if (ht.containsKey(NAME)) {
									double prevSgaSize = getDoubleValue((Double) ht
											.get(NAME));
									prevSgaSize += SIZE_IN_MB;
									ht.put(NAME, new Double(prevSgaSize));
								} else {
									ht.put(NAME, new Double(SIZE_IN_MB));
								}
							}
						}
					}
				}
			}
			closeRs(rs);
			totalSgaCurrentSize = totalSgaSize;
			System.out.println(entity + " totalUsage :" + totalSgaCurrentSize
					+ " for targetHost:" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo
					+ " SID :" + oraSid);
			System.out.println(entity + " metricsHash :" + ht
					+ " for targetHost:" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo
					+ " SID :" + oraSid);
			// Turns the map into [name, size] pairs, the shape getSortedList hands to EgSorter.
			// Hashtable key order is unspecified, so any ordering comes only from the sort.
			ddinfolist1 = new ArrayList();
			if (ht != null && ht.size() > 0) {
				Enumeration e = ht.keys();
				while (e.hasMoreElements()) {
					String eleName = (String) e.nextElement();
					double sgaSize = getDoubleValue((Double) ht.get(eleName));
					ArrayList arList = new ArrayList();
					arList.add(new String(eleName));
					arList.add(new Double(sgaSize));
					ddinfolist1.add(arList);
				}
			}
			System.out.println(entity + " ddValueList :" + ddinfolist1
					+ " for targetHost:" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo
					+ " SID :" + oraSid);
			if (ddinfolist1 != null && ddinfolist1.size() > 0) {
				ddinfolist1 = getSortedList(ddinfolist1);
				System.out.println(entity + " sortedlist :" + ddinfolist1);
				if (ddinfolist1 != null && ddinfolist1.size() > 0) {
					for (int i = 0; i < ddinfolist1.size(); i++) {
						ArrayList arList = (ArrayList) ddinfolist1.get(i);
						String eleName = (String) arList.get(0);
						double doubval = (Double) arList.get(1);
						// Each entry is the name, then fieldSep, then the size as Double text; a
						// 60 MB shared pool becomes shared pool, the separator, then 60.0.
						String eleVal = eleName + fieldSep + doubval;
						sgaUsageList.add(eleVal);
					}
				}
			}
			System.out.println(entity + " sgaUsageList :" + sgaUsageList
					+ " for targetHost:" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo
					+ " SID :" + oraSid);
			double dBuffeBusyWaiPctg = 0;
			// Uses its own statement on the same connection. The result is -5 when no row comes
			// back, when the query fails before a value is set, or when the last row has no gets.
			dBuffeBusyWaiPctg = executeQry(conn, execQry);
			dBuffeBusyWaiPctg = checkExceedsCentum(dBuffeBusyWaiPctg);
			ArrayList softParseList = new ArrayList();
			ArrayList exeParseList = new ArrayList();
			ArrayList cpuParseElapsedList = new ArrayList();
			ArrayList nonParseCpuList = new ArrayList();

			// Each list is [first column, second column] from one row. It is empty on a query
			// error, and null if the connection is null or a statement cannot be created.
			softParseList = executeQryGetList(conn, softParseQry);
			exeParseList = executeQryGetList(conn, executeParseQry);
			cpuParseElapsedList = executeQryGetList(conn, cpuParseElapsedQry);
			nonParseCpuList = executeQryGetList(conn, nonparseCpuQry);

			System.out.println(entity + " softParseList :" + softParseList
					+ " targetHost :" + targetHost + " PortNo: " + portNo
					+ " SID :" + oraSid);
			System.out.println(entity + " exeParseList :" + exeParseList
					+ " targetHost :" + targetHost + " PortNo: " + portNo
					+ " SID :" + oraSid);
			System.out.println(entity + " cpuParseElapsedList :"
					+ cpuParseElapsedList + " targetHost :" + targetHost
					+ " PortNo: " + portNo + " SID :" + oraSid);
			System.out.println(entity + " nonParseCpuList :" + nonParseCpuList
					+ " targetHost :" + targetHost + " PortNo: " + portNo
					+ " SID :" + oraSid);
			System.out.println(entity + " prevSoftParseList :"
					+ prevSoftParseList + " targetHost :" + targetHost
					+ " PortNo: " + portNo + " SID :" + oraSid);
			System.out.println(entity + " prevExeParseList :" + prevExeParseList
					+ " targetHost :" + targetHost + " PortNo: " + portNo
					+ " SID :" + oraSid);
			System.out.println(entity + " prevCpuParseElapsedList :"
					+ prevCpuParseElapsedList + " targetHost :" + targetHost
					+ " PortNo: " + portNo + " SID :" + oraSid);
			System.out.println(entity + " prevNonParseCpuList :"
					+ prevNonParseCpuList + " targetHost :" + targetHost
					+ " PortNo: " + portNo + " SID :" + oraSid);

			// All four parse ratios need both the current and the previous list, so they stay -5
			// until a snapshot exists. getDiff gives -5 for a counter that fell, which fails the
			// positive test on the denominator. Example: total parses 5000→5200 and hard parses
			// 100→120 give 100*(200-20)/200 = 90.0.
			if (softParseList != null && softParseList.size() > 0
					&& prevSoftParseList != null && prevSoftParseList.size() > 0) {
				double tCount1 = getDiff((Double) softParseList.get(0),
						(Double) prevSoftParseList.get(0));
				double tCount2 = getDiff((Double) softParseList.get(1),
						(Double) prevSoftParseList.get(1));
				if (tCount1 > 0) {
					softParseRatio = 100 * ((tCount1 - tCount2) / tCount1);
				}
			}
			// Example: 300 parses and 1200 executions in the interval give (1-300/1200)*100 =
			// 75.0.
			if (exeParseList != null && exeParseList.size() > 0
					&& prevExeParseList != null && prevExeParseList.size() > 0) {
				double pCount = getDiff((Double) exeParseList.get(0),
						(Double) prevExeParseList.get(0));
				double eCount = getDiff((Double) exeParseList.get(1),
						(Double) prevExeParseList.get(1));
				if (eCount > 0) {
					exeParseRatio = (1 - (pCount / eCount)) * 100;
				}
			}
			// CPU parse time as a percentage of elapsed parse time; for example, 40 CPU over 50
			// elapsed gives 80.0.
			if (cpuParseElapsedList != null && cpuParseElapsedList.size() > 0
					&& prevCpuParseElapsedList != null
					&& prevCpuParseElapsedList.size() > 0) {

				double cParseCount = getDiff((Double) cpuParseElapsedList.get(0),
						(Double) prevCpuParseElapsedList.get(0));
				double ePaseCount = getDiff((Double) cpuParseElapsedList.get(1),
						(Double) prevCpuParseElapsedList.get(1));
				if (ePaseCount > 0) {
					cpuParseRatio = (cParseCount / ePaseCount) * 100;
				}
			}
			// Share of CPU not spent parsing; for example, 1000 CPU with 100 of it parse CPU gives
			// 90.0.
			if (nonParseCpuList != null && nonParseCpuList.size() > 0
					&& prevNonParseCpuList != null
					&& prevNonParseCpuList.size() > 0) {

				double mCpuCount = getDiff((Double) nonParseCpuList.get(0),
						(Double) prevNonParseCpuList.get(0));
				double mParseCount = getDiff((Double) nonParseCpuList.get(1),
						(Double) prevNonParseCpuList.get(1));
				if (mCpuCount > 0) {
					nonparseCpuRatio = 100 * (1 - (mParseCount / mCpuCount));
				}

			}
			// Stays -5 unless the soft parse ratio is positive; 90.0 gives 10.0.
			if (softParseRatio > 0) {
				softParseToImprove = 100 - softParseRatio;
			}

			// Example: a memory_target of 1024 MB with a 256 MB PGA target leaves 768 MB to
			// compare usage against.
			if(versionNum == 11 || versionNum == 12){
				/** For versions 11 and 12 the PGA target is taken off the target size **/
				sgaTargetSize = sgaTargetSize-dbPGACache;
			}
			
			
			// Usage as a percentage of the target: 600 MB used of 768 gives 78.125. Usage above
			// the target, including any usage against a zero target, reports 100; otherwise the
			// result is -5.
			if (sgaTargetSize > 0 && sgaTargetSize > totalSgaSize) {
				cursorInPctg = (totalSgaSize / sgaTargetSize) * 100;
			}else{
				if(totalSgaSize > sgaTargetSize){
					cursorInPctg = 100;
				}else{
					cursorInPctg = -5;
				}
			}

			// Snapshots are stored only after every ratio has used the old ones, and cloning keeps
			// the next pass's comparison apart from these list objects.
			prevSoftParseList = (ArrayList) softParseList.clone();
			prevExeParseList = (ArrayList) exeParseList.clone();
			prevCpuParseElapsedList = (ArrayList) cpuParseElapsedList.clone();
			prevNonParseCpuList = (ArrayList) nonParseCpuList.clone();

			// Capping touches only values above 100; negatives, including the -5 marker, pass
			// through to the check below.
			softParseRatio = checkExceedsCentum(softParseRatio);
			exeParseRatio = checkExceedsCentum(exeParseRatio);
			cpuParseRatio = checkExceedsCentum(cpuParseRatio);
			nonparseCpuRatio = checkExceedsCentum(nonparseCpuRatio);

			// While firstTime is set, the parse ratios keep their value. After that, a negative
			// value is logged and replaced by 0. firstTime is cleared just after this check.
			if (!firstTime) {
				softParseRatio = isNegativeValueCheck(softParseRatio, targetHost, portNo, sid);
				exeParseRatio = isNegativeValueCheck(exeParseRatio, targetHost, portNo, sid);
				cpuParseRatio = isNegativeValueCheck(cpuParseRatio, targetHost, portNo, sid);
				nonparseCpuRatio = isNegativeValueCheck(nonparseCpuRatio, targetHost, portNo, sid);
			}
			firstTime = false;

			// Order matters and must line up with setMeasureCount(13): the five cache and latch
			// ratios, then total SGA MB, the buffer percentage, the four parse ratios, the
			// soft-parse gap and the SGA usage percentage.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(libraryCacheRatio));
			measureList.add(new Double(dictCacheRatio));
			measureList.add(new Double(dbCacheRatio));
			measureList.add(new Double(redoLogRatio));
			measureList.add(new Double(sortAreaRatio));
			measureList.add(new Double(totalSgaCurrentSize));
			measureList.add(new Double(dBuffeBusyWaiPctg));
			measureList.add(new Double(softParseRatio));
			measureList.add(new Double(exeParseRatio));
			measureList.add(new Double(cpuParseRatio));
			measureList.add(new Double(nonparseCpuRatio));
			measureList.add(new Double(softParseToImprove));
			measureList.add(new Double(cursorInPctg));
			System.out.println(entity + " measureList :" + measureList
					+ " for targetHost:" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo
					+ " SID :" + oraSid);
			addNewMeasure(measureList);

		} catch (Exception e) {
			// Sets errorMsg and returns without a measure; the finally block still runs after the
			// closes here.
			e.printStackTrace();
			logToErrorFile("Error  :", entity
					+ " ComputeMeasures() exception while uploading targetHost:"
					+ targetHost + " reportingName :" + reportingName
					+ " Port :" + portNo + " SID :" + oraSid, e.toString());
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			this.errorMsg = new String(
					"Exception while executing OraSgaTest for target: "
							+ targetHost);
			return;
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
	}

	/**
	 * Returns -5 when either value is negative or the counter fell, as after a restart; otherwise
	 * the plain difference, so 5200 and 5000 give 200.
	 */
	private double getDiff(double presentVal, double prevVal) {
		double diff = -5;
		if (presentVal >= 0 && prevVal >= 0 && presentVal >= prevVal) {
			diff = presentVal - prevVal;
		}
		return diff;
	}

	/**
	 * Caps a percentage value at 100.
	 * @param perctVal
	 * @return percentage value of 100 or less than 100
	 */
	private double checkExceedsCentum(double perctVal) {
		double val = perctVal;
		// Values at or below 100, negatives included, are returned unchanged.
		if (perctVal > 0 && perctVal > 100) {
			val = 100;
		}
		return val;
	}

	/**
	 * Returns the buffer percentage 100*(1 - busy waits/(db block gets + consistent gets)), capped
	 * at 100; 50 waits over 1000+9000 gets give 99.5. With several rows, such as one per buffer
	 * pool, each row overwrites the value, so the last row decides. If no statement can be made,
	 * it closes the caller's connection and returns -5.
	 */
	private double executeQry(Connection conn, String qry) {
		ResultSet rs = null;
		Statement stmt = null;
		double value = -5;
		try {
			if (conn == null) {
				System.out
						.println("OraSgaTest Connection is null targetHost:"
								+ targetHost + " CurrentTime:" + new Date());
				logToErrorFile("Error  :", entity,
						"Connection is null executeQry() reportingName :"
								+ reportingName + " Port :" + portNo
								+ " SID :" + oraSid);
				return -5.0;
			}

			double buffBusyWait = 0, consistantGets = 0, dbBlockGets = 0, buffpercentage = 0;
			try {
				stmt = conn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :",
						"OraSgaTest Failed to Create Statement reportingName :"
								+ reportingName + " Port :" + portNo + " SID :"
								+ oraSid, e.toString());
				e.printStackTrace();
				try {
					if (conn != null)
						conn.close();
				} catch (Exception e1) {
					return -5.0;
				}

				return -5.0;
			}

			rs = stmt.executeQuery(qry);
			while (rs.next()) {
				buffBusyWait = rs.getDouble(1);
				dbBlockGets = rs.getDouble(2);
				consistantGets = rs.getDouble(3);
				double dVal = dbBlockGets + consistantGets;
				if (dVal > 0) {
					buffpercentage = 100 * (1 - (buffBusyWait / dVal));
					value = checkExceedsCentum(buffpercentage);
				} else {
					value = -5;
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error  :", entity
					+ " executeQry()  reportingName :" + reportingName
					+ " Port :" + portNo + " SID :" + oraSid, e.toString());
			e.printStackTrace();
		} finally {
			closeRs(rs);
			closeStmt(stmt);
		}
		return value;
	}

	/**
	 * Appends both columns of every row in order, so one row yields two elements. It returns null
	 * if the connection is null, or if a statement cannot be created, in which case it also closes
	 * the connection. If the query fails partway, it returns whatever was collected.
	 */
	private ArrayList executeQryGetList(Connection conn, String qry) {
		ResultSet rs = null;
		Statement stmt = null;
		ArrayList valList = new ArrayList();
		double value1 = -5, value2 = -5;
		try {
			if (conn == null) {
				System.out
						.println("OraSgaTest Connection is null targetHost:"
								+ targetHost + " CurrentTime:" + new Date());
				logToErrorFile("Error  :", entity,
						"Connection is null executeQry() reportingName :"
								+ reportingName + " Port :" + portNo
								+ " SID :" + oraSid);
				return null;
			}

			try {
				stmt = conn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :",
						"OraSgaTest Failed to Create Statement reportingName :"
								+ reportingName + " Port :" + portNo + " SID :"
								+ oraSid, e.toString());
				e.printStackTrace();
				try {
					if (conn != null)
						conn.close();
				} catch (Exception e1) {
					return null;
				}

				return null;
			}

			rs = stmt.executeQuery(qry);
			while (rs.next()) {
				value1 = rs.getDouble(1);
				value2 = rs.getDouble(2);
				valList.add(new Double(value1));
				valList.add(new Double(value2));
			}
		} catch (Exception e) {
			logToErrorFile("Error  :", entity
					+ " executeQry()  reportingName :" + reportingName
					+ " Port :" + portNo + " SID :" + oraSid, e.toString());
			e.printStackTrace();
		} finally {
			closeRs(rs);
			closeStmt(stmt);
		}
		return valList;
	}

	/**
	 * Close errors are swallowed without output, unlike closeStmt and closeConn, which print them.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e1) {
			}
		}
	}

	private void closeStmt(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}

	private void closeConn(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Null becomes 0, so a missing map entry adds nothing to a running sum.
	 */
	public double getDoubleValue(Double dvalue) {
		double tval = 0;
		try {
			if (dvalue != null) {
				tval = dvalue.doubleValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tval;
	}

	/**
	 * Null, blank or unparseable text gives -5 instead of throwing, so callers see the same marker
	 * used for unavailable measures.
	 */
	public double stringToDouble(String val) {
		double dt = -5;
		try {
			if (val != null && val.trim().length() > 0) {
				dt = Double.parseDouble(val);
			}
		} catch (Exception e) {
			dt = -5;
		}

		return dt;
	}

	/**
	 * Sorts the [name, size] pairs with EgSorter, passing 2, Double and desc. A null or empty
	 * input, or a sorter exception (which is logged), yields an empty list.
	 */
	public ArrayList getSortedList(ArrayList parList) {
		ArrayList arList = new ArrayList();
		try {
			if (parList != null && parList.size() > 0) {
				EgSorter sort = new EgSorter(parList, 2);
				arList = (ArrayList) sort.sort(2, "Double", "desc");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error  :", entity
					+ " getSortedList()  reportingName :" + reportingName
					+ " Port :" + portNo + " SID :" + oraSid, e.toString());
		}
		return arList;
	}

	/**
	 * Maps any negative value to 0 after an INFO log and returns other values unchanged; the host
	 * and port arguments only feed the log text.
	 */
	private double isNegativeValueCheck(double value, String host, String port, String sid) {
		double val = -5;
		try {
			if (value < 0 ) {
				logToErrorFile("INFO :", entity, " Negative value from parse ratio calcultion, so we passed 0 instead of the value :"
								+ value + " reportingName :" + reportingName + " targetHost: " + host
								+ " portNo:" + port + " sid :" + oraSid);
				val = 0;
			} else {
				val = value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	/**
	 * Standalone loop: builds one test from the command-line arguments and polls every three
	 * seconds with no end. It reuses the same instance so the delta state carries from pass to
	 * pass.
	 */
	public static void main(String abc[]) {
		OraSgaTest ob = new OraSgaTest(abc);
		int i = 0;
		while (true) {
			i += 1;
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			Hashtable thashtable = new Hashtable();
			ob.computeMeasures(thashtable);
		}
	}

}
