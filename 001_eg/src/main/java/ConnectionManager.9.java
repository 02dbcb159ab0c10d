import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager {

	/**
	 * Refresh interval in milliseconds: 5*60*1000 = 300000, i.e. five minutes. A refresh is
	 * allowed once 90% of this has passed, 270000 ms.
	 */
	private static long measureCalcPeriod = 5*60*1000;
	
	/**
	 * Keyed by productName:sid. Each value is a list: index 0 is an Integer, index 1 is a
	 * "true"/"false" string, and index 2 is read only when index 0 is 12 or more. A key with no
	 * entry fails the refresh with a NullPointerException, which the catch swallows.
	 */
	private static Hashtable dgVersionHash = new Hashtable();
	
	/**
	 * Holds the monitor String for each productName:sid key. It must be filled before either
	 * getDataGuardRACStatus runs, because synchronizing on a null value throws
	 * NullPointerException.
	 */
	private static HashMap syncHash = new HashMap <String,String>();
	
	//key format : productName:sid
	private static Hashtable racDataGuardHash=new Hashtable(); //value: instance id -> [guardStatus, dbUniqueName, dbRole, openMode]

	/**
	 * Returns the shared cache of Data Guard rows, one map of instance id to attribute list per
	 * productName:sid. It re-queries gv$database at most about once per 270000 ms for each key.
	 * The caller receives the live static table, not a copy.
	 */
	public static Hashtable getDataGuardRACStatus(String logPrefix,String dbServer, 
			String port, String sid, String username,
			String password, boolean isSysDba,
			String productName) {

		printOut(logPrefix + ":Inside the getDataGuardStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		Statement st = null;
		ResultSet rs = null;
		String reportArea = "";

		//flag to decide data collection for all instances
		boolean isCollectData = false;
		
		String key = productName + ":" + sid;
		
		String syncObject = (String) syncHash.get(key);

		
		boolean calculate = false;
		
		// A key that has never been cached always triggers a collection attempt. A cached key is
		// refreshed only when it is stale.
		if (! racDataGuardHash.containsKey(productName + ":" + sid)) {
			calculate = true;
		} else {
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
			long now = System.currentTimeMillis();
			long diff = (now - lastTime);
			
			long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
			
			printOut(logPrefix+":lastTime"+lastTime+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":now"+now+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":diff"+diff+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":maxTime"+calcCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			// This stamps the time before taking the lock. Other threads then see the key as fresh
			// and return the cached table instead of queuing on the monitor.
			if ((now - lastTime) >= calcCalcPeriod) {
				calculate = true;
				setLastExectionTime(productName + ":" + sid, now);
			}
		}
		
		if (!calculate) {
			return racDataGuardHash; // its not yet time to calculate
		}

		// Only one thread per key queries the database at a time. Different keys proceed in
		// parallel, as long as their sync strings are distinct objects.
		synchronized (syncObject) {
			
			long now = System.currentTimeMillis();
			// Re-stamping here and then comparing against this same stamp makes diff roughly 0. So
			// isCollectData is true only if calcCalcPeriod is 0 or less. With measureCalcPeriod at
			// 300000 the block below does not run, and the cached table is returned as is.
			setLastExectionTime(productName + ":" + sid,now); //to ensure other threads stop updating
			
			// check for time one more time
			now = System.currentTimeMillis();
			
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
				long diff = (now - lastTime);
				long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
				
				printOut(logPrefix+":lastTime"+lastTime+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":now"+now+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":diff"+diff+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":maxTime"+calcCalcPeriod+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				
				if ((now - lastTime) >= calcCalcPeriod) {
					isCollectData = true;
					setLastExectionTime(productName + ":" + sid, now);
				}
				printOut(logPrefix+":isCollectData"+isCollectData+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				
			if (isCollectData) {

				Connection conn = null ;

				try {
					
					int maxVersion = 0 ;
					
					boolean rac=false;
					boolean isDBA=false;
					
					Properties dbprops = new Properties();
					dbprops.put("user", username);
					dbprops.put("password", password);
					
					ArrayList dbAttrList = (ArrayList)dgVersionHash.get(productName + ":" + sid); 
										
					int maxV = ((Integer)dbAttrList.get(0)).intValue();
					String dg = (String)dbAttrList.get(1);
					
					// When index 0 is 12 or more, index 2 decides whether the service-based
					// connection may be used. When index 1 is "true", the plain connection is
					// always used.
					if (maxV >= 12) {
						maxVersion = 1;
						String evdbaUser = (String)dbAttrList.get(2);
						if (evdbaUser.equalsIgnoreCase("true")) {
							isDBA=true;
						}
					}
					
					if(dg.equalsIgnoreCase("true")) {
						rac = true;
					}
					
					if(isDBA && !rac) {
						
						conn=ConnectionManager.getOraServiceConn(logPrefix, dbServer, port, sid, username, password, isSysDba);
					} else {
						conn = ConnectionManager.getConnection(logPrefix, dbServer,
								port, sid, dbprops, isSysDba);
					}
					
					// A null connection drops any cached entry for this key. Callers then see the
					// key as absent, and the next call retries immediately.
					if (conn != null) {
						try
						{
							st = conn.createStatement();
							
						}
						catch(Exception e)
						{
							// If createStatement fails, the connection is closed but st stays
							// null. The executeQuery below then throws NullPointerException, and
							// the outer catch handles it.
							e.printStackTrace();
							ConnectionManager.closeConn(conn);
						}
						
						
						
						// 'DB0'||inst_id builds the map key, e.g. inst_id 2 gives "DB02". Rows
						// with the same inst_id overwrite each other in instanceHash.
						String dataguardStatusSQL = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name,"
								+ " database_role, open_mode from gv$database";


							rs = st.executeQuery(dataguardStatusSQL);
							
							String guardStatus = "";
							String dbUniqueName =  "";
							String dbRole = "";
							String openMode = "";
							
							Hashtable instanceHash = new Hashtable();
							
								while (rs.next()) {
									
									String instId = rs.getString(1);
									guardStatus = rs.getString(2);
									dbUniqueName = rs.getString(3);
									dbRole = rs.getString(4);
									openMode = rs.getString(5);
									
									ArrayList instAttrList = new ArrayList();
									instAttrList.add(guardStatus);
									instAttrList.add(dbUniqueName);
									instAttrList.add(dbRole);
									instAttrList.add(openMode);
									
									instanceHash.put(instId, instAttrList);
								}
								
								
								// The entry for this key is replaced as a whole, so instances
								// missing from this query disappear. An empty result stores an
								// empty map, and the key then counts as cached.
								racDataGuardHash.put(productName + ":" + sid, instanceHash);
								
								printOut(logPrefix+":racDataGuardHash::"+racDataGuardHash + ": targetHost:"
										+ dbServer + "  reportingName :" + productName + " Port :"
										+ port + " SID :" + sid + ":Current time::" + new Date());
							closeRs(rs);
							closeStmt(st);
							closeConn(conn);
							
							now = System.currentTimeMillis();
							// Stamping after the query starts the next interval when collection
							// ends, not when it began.
							setLastExectionTime(productName + ":" + sid, now);
					} else {
						if (racDataGuardHash.containsKey(productName + ":" + sid)) {
							racDataGuardHash.remove(productName + ":" + sid);
						}
						logToErrorFile("ERROR: ",productName + ":" + sid, " Oracle connection  is null for host " + dbServer);
						return racDataGuardHash;
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeRs(rs);
					closeStmt(st);
					closeConn(conn);
				}

			}

		}
		

		printOut(logPrefix+": racDataGuardHash::"+racDataGuardHash + ": targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		printOut(logPrefix + ":End of the getDataGuardStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		return racDataGuardHash;

	}
	
	/**
	 * Same caching and refresh flow as the overload above. alertHash is accepted but not read
	 * here. Here rs and st are local to each call rather than declared at method scope.
	 */
	public static Hashtable getDataGuardRACStatus(String logPrefix,String dbServer, 
			String port, String sid, String username,
			String password, boolean isSysDba,
			String productName, Hashtable alertHash) {

		printOut(logPrefix + ":Inside the getDataGuardRACStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		//flag to decide data collection for all instances
		boolean isCollectData = false;
		
		String key = productName + ":" + sid;
		
		String syncObject = (String) syncHash.get(key);

		
		boolean calculate = false;
		
		if (! racDataGuardHash.containsKey(productName + ":" + sid)) {
			calculate = true;
		} else {
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
			long now = System.currentTimeMillis();
			long diff = (now - lastTime);
			
			long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
			
			printOut(logPrefix+":lastTime"+lastTime+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":now"+now+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":diff"+diff+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":maxTime"+calcCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			if ((now - lastTime) >= calcCalcPeriod) {
				calculate = true;
				setLastExectionTime(productName + ":" + sid, now);
			}
		}
		
		if (!calculate) {
			return racDataGuardHash; // its not yet time to calculate
		}

		synchronized (syncObject) {
			
			printOut(logPrefix+":racDataGuardHash"+racDataGuardHash+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			long now = System.currentTimeMillis();
			// Same pattern as the first overload: stamping now and re-reading it leaves now -
			// lastTime near 0. Collection therefore runs only if calcCalcPeriod is 0 or less.
			setLastExectionTime(productName + ":" + sid,now); //to ensure other threads stop updating
			
			now = System.currentTimeMillis();
			
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
			
			
			long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
			
			
			if ((now - lastTime) >= calcCalcPeriod) {
				isCollectData = true;
				setLastExectionTime(productName + ":" + sid, now);
			}
			printOut(logPrefix+":isCollectData"+isCollectData+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			if (isCollectData) {
				
				
				Connection conn = null;
				Statement st = null;
				ResultSet  rs = null;

				try {
				
					int maxVersion = 0;
					
					boolean rac=false;
					boolean isDBA=false;
							
					Properties dbprops = new Properties();
					dbprops.put("user", username);
					dbprops.put("password", password);
					
					ArrayList dbAttrList = (ArrayList)dgVersionHash.get(productName + ":" + sid); 
										
					int maxV = ((Integer)dbAttrList.get(0)).intValue();
					String dg = (String)dbAttrList.get(1);
					
					
					if (maxV >= 12) {
						maxVersion = 1;
						String evdbaUser = (String)dbAttrList.get(2);
						if (evdbaUser.equalsIgnoreCase("true")) {
							isDBA=true;
						}
					}
					
					if(dg.equalsIgnoreCase("true")) {
						rac = true;
					}
					
					if(isDBA && !rac) {
						
						conn = ConnectionManager.getOraServiceConn(logPrefix, dbServer, port, sid, username, password, isSysDba);
					} else {
						
						conn = ConnectionManager.getConnection(logPrefix, dbServer,
								port, sid, dbprops, isSysDba);
					}
					
					if (conn != null) {
						try
						{
							st = conn.createStatement();
							
						}
						catch(Exception e)
						{
							e.printStackTrace();
							ConnectionManager.closeConn(conn);
						}
						String dataguardStatusSQL = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name,"
								+ " database_role, open_mode from gv$database";
						
						// st is null if createStatement failed above. The resulting exception is
						// handled by the outer catch, which also closes the already-closed
						// connection again.
						rs = st.executeQuery(dataguardStatusSQL);
							
							String guardStatus = "";
							String dbUniqueName =  "";
							String dbRole = "";
							String openMode = "";
							String instId = "";
							ArrayList instAttrList = new ArrayList();
							
							Hashtable instanceHash = new Hashtable();
							
								while (rs.next()) {
									
									instId = rs.getString(1);
									guardStatus = rs.getString(2);
									dbUniqueName = rs.getString(3);
									dbRole = rs.getString(4);
									openMode = rs.getString(5);
									
									instAttrList = new ArrayList();
									instAttrList.add(guardStatus);
									instAttrList.add(dbUniqueName);
									instAttrList.add(dbRole);
									instAttrList.add(openMode);
									
									instanceHash.put(instId, instAttrList);
								}
								
								racDataGuardHash.put(productName + ":" + sid, instanceHash);
								
								printOut(logPrefix+":racDataGuardHash::"+racDataGuardHash + ": targetHost:"
										+ dbServer + "  reportingName :" + productName + " Port :"
										+ port + " SID :" + sid + ":Current time::" + new Date());
							
								closeRs(rs);
								closeStmt(st);
								closeConn(conn);
								
								now = System.currentTimeMillis();
								setLastExectionTime(productName + ":" + sid, now);
					} else {
						// A failed connection removes the cached entry, so the next call treats
						// the key as new and retries without waiting.
						if (racDataGuardHash.containsKey(productName + ":" + sid)) {
							racDataGuardHash.remove(productName + ":" + sid);
						}
						logToErrorFile("ERROR: ",productName + ":" + sid, " Oracle connection  is null for host " + dbServer);
						return racDataGuardHash;
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					closeRs(rs);
					closeStmt(st);
					closeConn(conn);
				}

			}

		}
		

		printOut(logPrefix+": racDataGuardHash::"+racDataGuardHash + ": targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		printOut(logPrefix + ":End of the getDataGuardStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		return racDataGuardHash;

	}

}
