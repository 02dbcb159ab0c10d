/*
 * Collects TX and TM lock chains across all instances of an Oracle cluster and reports, for each
 * instance, how many lock rows were found and their average wait, plus one detail row per lock.
 * The constructor normalises the connection, credential and trust-store parameters once. Each
 * computeMeasures call builds the hierarchical lock query, opens a plain or SSL connection, lists
 * the instances, tallies the lock rows into measureHash and ddHash, then emits one measure list
 * per instance. Instance keys from the last successful run are kept in prevInfoList, so a failure
 * reports -1 for every measure of those instances instead of dropping them.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

public class OraRacTrnLckTest extends GenericTest {
    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";
    private boolean service = true;
    private String serviceName = "";
    /**
     * Static, so every instance shares one separator; it is filled once in the constructor under
     * the sync0 lock and joins the fields of each detail row.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    /**
     * Maps an instance key to its list of detail rows; it survives across computeMeasures calls
     * and is replaced only by freeTest.
     */
    public Hashtable ddHash = new Hashtable();
    ArrayList ddList = null;
    /**
     * Maps an instance key to a "totalWait#count" string; rebuilt at the start of each successful
     * query pass.
     */
    Hashtable measureHash = null;
    private static final double DEFAULT_MINUS_ONE = -1;
    /**
     * Instance keys reported by the last successful run, replayed with -1 values when a later run
     * fails.
     */
    private ArrayList prevInfoList = new ArrayList();
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new Hashtable();

    /**
     * Parameter values of null, "NULL" or "none" (any case) are treated as absent and become empty
     * strings; passwords are decrypted with EgCrypt only when present.
     */
    public OraRacTrnLckTest(String args[]) {
        super(args);

        setMeasureCount(measureCount);
        oraSid = getValueForParam("orasid");

        userName = getValueForParam("username");
        // "username" takes precedence, and "user" is read only when it is missing; "orasid" and
        // "sid" follow the same rule further down.
        if (userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");
        if (oraSid == null) {
            oraSid = getValueForParam("sid");
        }
        isSSL = getValueForParam("ssl");
		// Any of true, yes, T or Y, ignoring case, turns SSL on; every other value, including a
		// missing one, leaves it off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true")||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		} else {
			trustStorePassword = "";
		}
        if (userName == null || userName.equalsIgnoreCase("NULL") ||
            userName.equalsIgnoreCase("none") || userName.length() == 0) {
            userName = "";
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") ||
            oraSid.equalsIgnoreCase("none") || oraSid.length() == 0) {
            oraSid = "";
        }

        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") ||
            userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0) {
            userPasswd = "";
        } else {
            userPasswd = EgCrypt.decrypt(userPasswd);
        }

        // A blank service name makes the connection use the SID instead.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") ||
            serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
            service = false;
        }

        // The outer check skips the lock once the separator is loaded; the inner check stops a
        // second thread that waited on sync0 from loading it again.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo infoObj = new EgTesterInfo("agent");
                    fieldSep = infoObj.getDDSeparator1();
                }
            }
        }

        needAgentlessDD = true;

    }

	/**
	 * Writes a timestamped debug line tagged with reportingName and entity to standard output.
	 */
	public void printOut(String testDebugMsg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + testDebugMsg);
	}
	
    public void computeMeasures(Hashtable measureTable) {
		// The query walks lock chains: holders of TX or TM locks that another session requests are
		// the roots, waiters hang below them, and the first column shows the depth indented by
		// spaces.
		StringBuffer waitLockQueryStr = new StringBuffer("select lpad(' ', (LVL/2))||LVL/2 \"Level\"");
		waitLockQueryStr.append(",'DB0'||l.inst_id inst_id");
		waitLockQueryStr.append(",l.sid \"DB-SID\"");
		waitLockQueryStr.append(", s.machine");
		waitLockQueryStr.append(",s.process");
		waitLockQueryStr.append(",l.ctime waits");
		waitLockQueryStr.append(",substr(s.status,1,3) session_status");
		// A lock with request 0 is held (H); any other request value means the session is waiting
		// (W).
		waitLockQueryStr.append(",decode(l.request, 0, 'H', 'W') lock_status");
		waitLockQueryStr.append(",decode(l.lmode, 1, 'None', 2, 'RS', 3, 'RX',");
		waitLockQueryStr.append("4, 'S', 5, 'SRX', 6, 'X', '') mod ");
		waitLockQueryStr.append(",decode(l.request, 1, 'None', 2, 'RS', 3, 'RX',");
		waitLockQueryStr.append(" 4, 'S', 5, 'SRX', 6, 'X', '') req");
		waitLockQueryStr.append(",o.object_name \"Curr Table\"");
		waitLockQueryStr.append(",l.type ");
		waitLockQueryStr.append(",substr(s.event,1,10) event");
		waitLockQueryStr.append(",substr(trim(s.module),1,20) module");
		waitLockQueryStr.append(",s.sql_id \"Curr SQLID\"");
		waitLockQueryStr.append(",decode(ROW_WAIT_OBJ#,-1,'','(1,'||ROW_WAIT_OBJ#||','||ROW_WAIT_FILE#||','||ROW_WAIT_BLOCK#||','||ROW_WAIT_ROW#||')') ");
		waitLockQueryStr.append(" WAIT_ROWID");
		waitLockQueryStr.append(",(select max(substr(sql_text,1,20)) from gv$sql where ");
		waitLockQueryStr.append(" sql_id = s.sql_id) \"Curr SQLTEXT\" "); 
		// The inner view pairs holders and waiters: a holder's id is its lock id1-id2 and a
		// waiter's id is its inst-sid, with pid swapped, so CONNECT BY links each waiter to the
		// holder of the same resource.
		waitLockQueryStr.append(" from (select /*+ no_merge(v) */");
		waitLockQueryStr.append("who,inst_id,sid,id1,id2,lmode,request,type");
		waitLockQueryStr.append(",ctime,2*level");
		waitLockQueryStr.append(" LVL");
		waitLockQueryStr.append(" from (select decode(request, 0, 'Holder', 'Waiter') who");
		waitLockQueryStr.append(",decode(request, 0, id1||'-'||id2, inst_id||'-'||sid) id");
		waitLockQueryStr.append(",decode(request, 0, inst_id||'-'||sid, id1||'-'||id2)");
		waitLockQueryStr.append(" pid,inst_id ,sid ,id1 ,id2,lmode,request,type,ctime ");
		waitLockQueryStr.append("from  gv$lock where  (id1,id2,type) in ");
		waitLockQueryStr.append("(select id1,id2,type from  gv$lock where  request> 0) and type in ('TX','TM')) V start with request = 0 ");
		waitLockQueryStr.append("connect by prior id = pid "); 
		// A holder row is followed only when its id differs from its parent, which stops a holder
		// from linking back to itself.
		waitLockQueryStr.append(" and (request > 0 or (request=0 and prior id <> pid))) L ,gv$session S ,dba_objects O ");
		// The outer join on dba_objects keeps sessions whose row-wait object has no matching
		// object, leaving the table column null.
		waitLockQueryStr.append("where  l.inst_id = s.inst_id and l.sid = s.sid and s.row_wait_obj# = o.object_id (+) ");
		waitLockQueryStr.append(" and s.type != 'BACKGROUND'");
		
		String query = waitLockQueryStr.toString();
		
        // Do NOT re-intialise the ddList and ddHash because its required every time.

        Connection con = null;
        Statement st = null;
		Statement st1 = null;
        ResultSet rs1 = null;
		ResultSet rs2 = null;
		
		if (isSSLEnabled) {
			printOut("SSL enabled");
			// The SSL parameters are stored only when path, type and password are all non-blank;
			// otherwise only a message is printed, yet the SSL overload of getOraClstrConn is
			// still used below.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				String protocolStr = "tcps";
				String connectionURL = "";
				String hostStr = targetHost;
				String portStr = portNo;
				String sidStr = "";
				String serviceNameStr = "";
				if (service) {
					serviceNameStr = serviceName;
					// The URL uses the tcps protocol with SERVICE_NAME when a service name was
					// given, and with SID otherwise.
					connectionURL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolStr+")(HOST="+hostStr+")(PORT="+portStr+"))(CONNECT_DATA=(SERVICE_NAME="+serviceNameStr+")))";
				} else {
					sidStr = oraSid;
					connectionURL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolStr+")(HOST="+hostStr+")(PORT="+portStr+"))(CONNECT_DATA=(SID="+sidStr+")))";
				}
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",connectionURL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);	
				sslParametersHT.put("eGTestName",entity);
			} else {
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}
        // Instance keys are built as 'DB0' followed by inst_id, the same form the lock query
        // returns in its second column, so both result sets use matching keys.
        String GET_INSTANCES_NAME = "select 'DB0'||inst_id from gv$instance";
        if (debug) { 
			printOut("OraRacTrnLckTest[QueryStarted]............."+query);
		}
        try {
			if(isSSLEnabled) {
				con = ConnectionManager.getOraClstrConn(entity, targetHost,portNo, oraSid, service,serviceName, userName, userPasswd, debug,sslParametersHT);
			} else {
				con = ConnectionManager.getOraClstrConn(entity, targetHost,portNo, oraSid, service,serviceName, userName, userPasswd, debug);
			}

            // Without a connection, every instance from the previous successful run is reported
            // with measureCount values of -1 and the method returns early.
            if (con == null) {
                printOut("Connection is null ");
                logToErrorFile("Error  :", entity, "Connection is null for targetHost:" + targetHost + 
                    " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid + " serviceName:" + 
                    serviceName);
                for (int i = 0; i < prevInfoList.size(); i++) {
                    ArrayList mList = new ArrayList();
                    String info = (String)prevInfoList.get(i);
                    for (int j = 0; j < measureCount; j++) {
                        mList.add(new Double(DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :" + mList);
                    addNewMeasure(info, mList);
                }
                return;
            }
            try {
                st = con.createStatement();
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error :", entity +
                    " Failed to Create Statement targetHost:" + targetHost +
                    " reportingName :" + reportingName + " Port :" +
                    portNo + " SID :" + oraSid + " serviceName:" + serviceName,
                    e.toString());
                closeConn(con);
                // Rethrowing sends control to the outer catch, which emits the same -1 fallback
                // after the error is logged.
                throw e;
            }
            measureHash = new Hashtable();
            rs1 = st.executeQuery(GET_INSTANCES_NAME);
            while (rs1.next()) {
            		String instanceId = rs1.getString(1).trim();
					// Every known instance starts with a placeholder entry carrying a count of 0,
					// so instances without locks are still reported, with count 0 and average 0.
					measureHash.put(instanceId,"-5#0");
            }
			// The first statement and result set are closed before a second statement is opened on
			// the same connection.
			closeRS(rs1);
			closeST(st);
			st1 = con.createStatement();
            rs2 = st1.executeQuery(query);
            // Reset only after both queries have run, so the -1 fallback keeps the previous
            // instance list across failed connections, statements and queries.
            prevInfoList = new ArrayList();
            // A new ddList is created for each row, but it is stored only when the row is the
            // first one seen for its instance.
            while (rs2.next()) {
                ddList = new ArrayList();
				String level = rs2.getString(1);
				String instId = rs2.getString(2).trim();
				String sid = rs2.getString(3).trim();
				String machine = rs2.getString(4);
				String process = rs2.getString(5);
				String waits = rs2.getString(6);
				String sessionStatus = rs2.getString(7);
				String lockStatus = rs2.getString(8);
				String mode = rs2.getString(9);
				String req = rs2.getString(10);
				String currTable = rs2.getString(11);
				String type = rs2.getString(12);
				String event = rs2.getString(13);
				String module = rs2.getString(14);
				String currSQLID = rs2.getString(15);
				String waitRowID = rs2.getString(16);
				String currSQLText = rs2.getString(17);
				// Null or "null" text columns become "-"; waits and instId are not normalised, and
				// a null or non-numeric waits value makes parseInt throw, which leads to the -1
				// fallback.
				if (level == null || level.equalsIgnoreCase("null")) {
					level = "-";
				}
				if (sid == null || sid.equalsIgnoreCase("null")) {
					sid = "-";
				} else {
					sid = sid.trim();
				}
				if (machine == null || machine.equalsIgnoreCase("null")) {
					machine = "-";
				} else {
					machine = machine.trim();
				}
				if (process == null || process.equalsIgnoreCase("null")) {
					process = "-";
				} else {
					process = process.trim();
				}
				if (sessionStatus == null || sessionStatus.equalsIgnoreCase("null")) {
					sessionStatus = "-";
				} else {
					sessionStatus = sessionStatus.trim();
				}
				if (lockStatus == null || lockStatus.equalsIgnoreCase("null")) {
					lockStatus = "-";
				} else {
					lockStatus = lockStatus.trim();
				}
				if (mode == null || mode.equalsIgnoreCase("null")) {
					mode = "-";
				} else {
					mode = mode.trim();
				}
				if (req == null || req.equalsIgnoreCase("null")) {
					req = "-";
				} else {
					req = req.trim();
				}
				if (currTable == null || currTable.equalsIgnoreCase("null")) {
					currTable = "-";
				} else {
					currTable = currTable.trim();
				}
				
				if (type == null || type.equalsIgnoreCase("null")) {
					type = "-";
				} else {
					type = type.trim();
				}
				if (event == null || event.equalsIgnoreCase("null")) {
					event = "-";
				} else {
					event = event.trim();
				}
				
				if (module == null || module.equalsIgnoreCase("null")) {
					module = "-";
				} else {
					module = module.trim();
				}
				if (currSQLID == null || currSQLID.equalsIgnoreCase("null")) {
					currSQLID = "-";
				} else {
					currSQLID = currSQLID.trim();
				}
				if (waitRowID == null || waitRowID.equalsIgnoreCase("null")) {
					waitRowID = "-";
				} 
				if (currSQLText == null || currSQLText.equalsIgnoreCase("null")) {
					currSQLText = "-";
				} else {
					currSQLText = currSQLText.trim();
				}
				
				// Fields are joined in query order, leaving out the instance id, because the
				// instance is already the ddHash key.
				String ddData = level+fieldSep+sid+fieldSep+machine+fieldSep+process+fieldSep+waits+fieldSep+sessionStatus+fieldSep
									  +lockStatus+fieldSep+mode+fieldSep+req+fieldSep+currTable+fieldSep+type+fieldSep
									  +event+fieldSep+module+fieldSep+currSQLID+fieldSep+waitRowID+fieldSep+currSQLText;
					if (measureHash.containsKey(instId)) {
						String waitTimeCntStr = (String)measureHash.get(instId);
						// The first lock row for an instance replaces the placeholder with its own
						// wait and a count of 1, and starts a new detail list.
						if(waitTimeCntStr.equalsIgnoreCase("-5#0")) {
							waitTimeCntStr = waits +"#1";
								measureHash.put(instId,waitTimeCntStr);
								ddList.add(ddData);
								ddHash.put(instId,ddList);
						} else {
							// Later rows add to both parts, for example "10#1" plus a row waiting
							// 30 gives "40#2".
							String waitTimeStr = waitTimeCntStr.substring(0,waitTimeCntStr.indexOf("#"));
							String countStr = waitTimeCntStr.substring(waitTimeCntStr.indexOf("#")+1);
							int cnt = Integer.parseInt(countStr);
							cnt += 1;
							int waittime = Integer.parseInt(waitTimeStr);
							waittime += Integer.parseInt(waits);
							waitTimeStr = Integer.toString(waittime);
							countStr = Integer.toString(cnt);
							waitTimeCntStr = waitTimeStr+"#"+countStr;
							measureHash.put(instId,waitTimeCntStr);
							ddList = (ArrayList)ddHash.get(instId);
							ddList.add(ddData);
							ddHash.put(instId,ddList);		
						} 
					} else {
						// A row whose instance did not appear in gv$instance starts its own entry
						// in the same way as a first row.
						waits = waits+"#1";
						measureHash.put(instId,waits);
						ddList.add(ddData);
						ddHash.put(instId,ddList);
					}	  
            }
			// Resources are closed here and again in finally; the helpers skip nulls and swallow
			// close errors.
			closeRS(rs2);
			closeST(st1);
			closeConn(con);
			if (measureHash != null && measureHash.size() > 0) {
				for(String info:(Set<String>)measureHash.keySet()) {
					String waittimeCntStr = (String)measureHash.get(info); 
					String waittimeStr = waittimeCntStr.substring(0,waittimeCntStr.indexOf("#"));
					String countStr = waittimeCntStr.substring(waittimeCntStr.indexOf("#")+1);
					int waittime = -5;
					// The average uses integer division, so "15#2" reports a count of 2 and an
					// average of 7; a count of 0 reports an average of 0.
					if (!countStr.equals("0")) {
						waittime = Integer.parseInt(waittimeStr) / Integer.parseInt(countStr);
					} else {
						waittime = 0;
					}
					ArrayList mList = new ArrayList();
					// Each instance reports exactly two values, count first and then average wait,
					// in that order.
					mList.add(new Double(countStr));
					mList.add(new Double(waittime));
					if (debug) {
						printOut("[OraRacTrnLckTest]==>info====="+info);
						printOut("[OraRacTrnLckTest]==>count====="+countStr);
						printOut("[OraRacTrnLckTest]==>average====="+waittime);
						printOut("[OraRacTrnLckTest]==>tempList====="+mList);
					}
					addNewMeasure(info,mList);
					// Only instances emitted in this pass are recorded for use in the fallback on
					// a later failure.
					prevInfoList.add(info);
				}
            }
        } catch (Exception e) {
			printOut(e.toString());
            e.printStackTrace();
            logToErrorFile("[OraRacTrnLckTest] compute Measure()",
                "Exception while uploading ", e.toString());
            // Any failure after the connection is made, including a parse error, reports -1 for
            // each instance recorded by the last successful run; prevInfoList is left unchanged so
            // later failures repeat it.
            for (int i = 0; i < prevInfoList.size(); i++) {
                ArrayList mList = new ArrayList();
                String info = (String)prevInfoList.get(i);
                for (int j = 0; j < measureCount; j++) {
                    mList.add(new Double(DEFAULT_MINUS_ONE));
                }
                printOut("Adding MeasureList :" + mList);
                addNewMeasure(info, mList);
            }
            return;
        } finally {
			// Runs on every exit path, including the early returns, so statements and the
			// connection opened in this call are closed.
			closeRS(rs1);
			closeST(st);
			closeRS(rs2);
			closeST(st1);
			closeConn(con);
		}
    }
    /**
     * Dropping the detail map here is the only place its accumulated rows are discarded.
     */
    public void freeTest() {
		ddHash = new Hashtable();
    }
	/**
	 * Each close helper ignores a null argument and swallows any exception from close.
	 */
	void closeRS(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			rs = null;
		} catch (Exception e) {
			rs = null;
		}
	}
	void closeST(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
			st = null;
		} catch (Exception e) {
			st = null;
		}
	}
	void closeConn(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
			con = null;
		} catch (Exception e) {
			con = null;
		}
	}
    /**
     * Builds the test from command-line arguments and runs a single collection pass.
     */
    public static void main(String[] args) {
        OraRacTrnLckTest oraRacTrnLckTest = new OraRacTrnLckTest(args);
        Hashtable ht = new Hashtable();
        oraRacTrnLckTest.computeMeasures(ht);
    }
}
