/*
 * Collects cursor figures for each instance of an Oracle cluster and records two measures per
 * instance: its open cursor count and a cursor utilisation percentage. The constructor reads and
 * normalises the connection, SSL, cursor-type filter and detail-limit parameters once. Each call
 * to computeMeasures opens one connection and runs three queries: the open_cursors limit, the
 * session count and the open cursors. All three key their rows by the same 'DB0'-prefixed instance
 * id, so their maps can be joined. Capped per-cursor detail lines pile up in cursorDDList until
 * freeTest clears it. When connecting or querying fails, each instance reported by the last full
 * run receives -1 for every measure instead.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

// Reports open cursor counts and cursor utilisation per Oracle cluster instance.
public class OraRacCursorTest extends GenericTest
{
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	private boolean service = true;
	private String serviceName = "";
	/**
	 * Value written for every measure of an instance when no real figures could be gathered.
	 */
	private static final double DEFAULT_MINUS_ONE = -1;
	/**
	 * Instance ids that got measures in the last run that finished all three queries; used to send
	 * -1 placeholders after a failure.
	 */
	private ArrayList	prevInfoList			= new ArrayList();
	/**
	 * Shared by all instances of the class and filled once from the agent's detail separator by
	 * the first constructor that finds it empty.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object that keeps two constructors from loading fieldSep at the same time.
	 */
	private static String sync0 = new String("x");
	/**
	 * Lower-cased cursor types to report; empty means every type is counted and listed.
	 */
	private ArrayList cursorTypeArrayList=new ArrayList();
	/**
	 * Per-type count of detail lines added in the current run, compared against ddCount and reset
	 * to 0 after each run.
	 */
	private Hashtable cursorTypeHashtable=new Hashtable();
	/**
	 * Limit on detail lines, applied per cursor type when a filter is set, or overall when it is
	 * not.
	 */
	private double ddCount =5;
	/**
	 * Detail lines of the form sid, user, count, type, SQL joined by fieldSep; only freeTest
	 * empties it.
	 */
	public ArrayList	cursorDDList		= new ArrayList();
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	
	final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new  Hashtable();
	
	public OraRacCursorTest(String [] args)
	{
		super(args);
		setMeasureCount(measureCount);
		this.oraSid = getValueForParam("orasid");
		this.userName = getValueForParam("username");
		// The "user" parameter is used only when "username" is absent.
		if (this.userName == null){
			this.userName = (getValueForParam("user"));
		}
		this.userPasswd = getValueForParam("password");
		this.serviceName = getValueForParam("servicename");
	
		isSSL=getValueForParam("ssl");
		// Any of true, yes, T or Y, in any case, turns SSL on; any other value or no value leaves
		// it off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true")|| isSSL.equalsIgnoreCase("yes")||
				isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y"))){
		isSSLEnabled=true;
		}else{
			isSSLEnabled=false;
		}
		trustStorePath=getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none") ){
			trustStorePath = "";
		}
		trustStoreType=getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none") ){
			trustStoreType = "";
		}

		trustStorePassword=getValueForParam("truststore_password");
		if(trustStorePassword==null||trustStorePassword.equalsIgnoreCase("NULL")||trustStorePassword.equalsIgnoreCase("none") ){
		trustStorePassword="";
		}else{
		// A real trust store password arrives encrypted and is kept decrypted from here on.
		trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		}

		if (this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none") || this.userName.length() == 0)
			this.userName = "";
		
		if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none") || this.oraSid.length() == 0)
			this.oraSid = "";
		
		if (this.userPasswd == null || this.userPasswd.equalsIgnoreCase("NULL") || this.userPasswd.equalsIgnoreCase("none") || this.userPasswd.length() == 0)
			this.userPasswd = "";
		else
			this.userPasswd = EgCrypt.decrypt(this.userPasswd);
		if (this.serviceName == null || this.serviceName.equalsIgnoreCase("NULL") || this.serviceName.equalsIgnoreCase("none") || this.serviceName.length() == 0)
			service = false;
		String strddCount=getValueForParam("ddCount");
		if(strddCount!=null && !strddCount.equalsIgnoreCase("none")){
			try{
				// Only a whole number parses; "5.5" throws and leaves the limit at 5.
				ddCount=Integer.parseInt(strddCount);
			}
			catch(NumberFormatException ne){
				ddCount=5;
				ne.printStackTrace();
			}
		}

		String cursor_type=getValueForParam("cursor_type");
			if(cursor_type!=null && !cursor_type.equalsIgnoreCase("NULL")&& !cursor_type.equalsIgnoreCase("none")){
					
					// For example "Open, SESSION CURSOR CACHED" becomes the entries "open" and
					// "session cursor cached", each with a counter of 0.
					StringTokenizer st = new StringTokenizer(cursor_type,",");
					while (st.hasMoreTokens()){
						cursorTypeArrayList.add((st.nextToken().trim()).toLowerCase());
					}
					for(int i=0;i<cursorTypeArrayList.size();i++){
						String tempCrType=((String)cursorTypeArrayList.get(i)).toLowerCase();
						cursorTypeHashtable.put(tempCrType,new Double(0));
					}

					printOut(reportingName + " :Cursor type Arraylist "+ cursorTypeArrayList);
					printOut(reportingName + " :cursorTypeHashtable "+ cursorTypeHashtable);
			}else{
				cursor_type="";
				//All cursors information will be fetched in  compute method
				cursorTypeArrayList =new ArrayList();
				printOut(reportingName + " :Cursor type null (or) none,going to display all cursor type");
			}//else
		
	   // The length is checked again inside the lock, because another constructor may have filled
	   // the separator while this one waited.
	   if (fieldSep.length() == 0)
			{
				synchronized (sync0)
				{
					if (fieldSep.length() == 0)
					{
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
					}
				}
			}
		
	}
	public void printOut( String message )
	{
		// Prints a debug line stamped with the current time, the report name and the entity.
		System.out.println(" >> [ " +MY_SDF.format(new Date())+ " ]  : "+"[ "+reportingName+" ]"+" : [ "+entity+" ] : [ "+ "DEBUG"+" ] : >> "+message);
		
	}
	
	/**
	 * The measureTable argument is not read. Measures go out through addNewMeasure, one call per
	 * instance.
	 */
	public void computeMeasures(Hashtable measureTable) 
	{
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		double mesDbVersion =-5;
		double cpuCount = -5;
		double engineCount =-5;
		double mesDbTimeVar =-5;
		String errMes = "";
		HashSet instSet = new HashSet();
		Hashtable maxCursorsHash=new Hashtable();
		Hashtable totSessionHash=new Hashtable();
		Hashtable curCursorsHash=new Hashtable();
		// Only the third column, the open_cursors limit, is stored per instance; the second column
		// is read but not kept.
		String maxCursorsQuery="SELECT 'DB0'||a.inst_id,a.value,to_number(b.value) FROM gv$sysstat a, gv$parameter b WHERE a.name='opened cursors current' and b.name='open_cursors' and a.inst_id=b.inst_id";
		// Active and inactive user sessions are counted together per inst_id, so an instance
		// with only one of the two still gets a session total.
		String totSessionQuery="SELECT 'DB0'||inst_id,COUNT(*) \"TOTAL SESSION\" FROM gv$session where status IN ('ACTIVE','INACTIVE') AND USERNAME IS NOT NULL group by inst_id";
		
		// Each row gives the cursor count for one instance, session, user, cursor type and SQL
		// text. Because of "order by 3", rows come in descending user name order, and that order
		// decides which rows fill the detail limit.
		String currentCurQuery="select 'DB0'||a.inst_id, A.sid ,A.user_name, count(*) as \"OPEN CURSORS\",A.CURSOR_TYPE, B.sql_text from gv$open_cursor A,gV$SQLAREA B WHERE A.SQL_ID=B.SQL_ID group by a.inst_id,A.sid ,A.sql_text,B.sql_text,A.user_name,A.CURSOR_TYPE order by 3 desc";
		
		// Build the SSL connection parameters
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			// All three trust store values must be non-blank. If any is blank, no new SSL
			// parameters are built, but the connection is still requested with sslParametersHT.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ) 
			{
				String protocolType 	= "tcps";
				String hostName 		= targetHost;
				String portNumber 		= portNo;
				String connectionUrl 	= "";
				String connectionString = "";
				if (service)
				{
					String serviceName = this.serviceName;
					connectionString = "jdbc:oracle:thin:@" + "(DESCRIPTION=(ADDRESS=(PROTOCOL="
						+ protocolType + ")" + "(HOST=" + hostName + ")" + "(PORT=" + portNumber + "))"
						+ "(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
				}
				else
				{
					String sidName = oraSid;
					connectionString = "jdbc:oracle:thin:@" + "(DESCRIPTION=(ADDRESS=(PROTOCOL="
						+ protocolType + ")" + "(HOST=" + hostName + ")" + "(PORT=" + portNumber + "))"
						+ "(CONNECT_DATA=(SID=" + sidName + ")))";
				}
		       
		        sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",connectionString);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName", entity);
			}
			else
			{
				printOut("Please provide valid key store details");
			}
		}
		else
		{
			printOut("SSL is not enabled");
		}
		try
		         {		
		        	 printOut("Before getting connection");
			         if(isSSLEnabled){
							// The SSL variant also receives the parameter table built above, which
							// carries the tcps descriptor URL and the trust store settings.
							connection = ConnectionManager.getOraClstrConn(entity, targetHost,
									 portNo, oraSid, service, serviceName, userName, userPasswd,debug,sslParametersHT);
				    	}
						else{
							connection = 
								ConnectionManager.getOraClstrConn(entity, targetHost, portNo, 
										    oraSid, service, serviceName, 
										    userName, userPasswd,debug);
						}
				if(connection != null){		
					printOut("Connection successful");
					resultSet = null;
			    	try{
			    	statement = connection.createStatement();
					printOut("Statement is created");
			    	}
			    	catch(Exception e)
			    	{
			    		printOut("Error in statement creation");
			    		e.printStackTrace();
			    		logToErrorFile("Error :",entity
								+ " Failed to Create Statement "+ "targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName,e.toString() );
			    		closeRS(resultSet);
			    		closeST(statement);
			    		closeConn(connection);
			    		// Rethrowing sends control to the outer catch, which writes -1
			    		// placeholders for the previous instances.
			    		throw e;
			    	}
			    	
			    	/********************************Max cursors details Start*******************************************/
			    	printOut(" maxCursorQry ::"+maxCursorsQuery+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
			    	
			    	printOut("Before executing query ");
					resultSet = statement.executeQuery(maxCursorsQuery);
					String inst;
					double maxOpen=-5.0;
					double maxConf=-5.0;
					printOut("After executing query");
					while(resultSet.next())
					{
						inst = resultSet.getString(1);
						maxOpen= resultSet.getDouble(2);
						maxConf= resultSet.getDouble(3);
						// instSet gathers ids from all three queries, so an instance that appears
						// in only one of them still gets measures.
						instSet.add(inst);
						maxCursorsHash.put(inst,new Double(maxConf));
					} 
					// resultSet is set to null after each close because closeRS cannot clear the
					// caller's variable, and the finally block closes it again.
					closeRS(resultSet);
					resultSet = null;
					printOut(" maxCursorsHash ::"+maxCursorsHash+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
					
					/**************************************Max cursors details End*******************************************/
					
					/********************************Total session info start*******************************************/
					printOut(" totSessionQuery ::"+totSessionQuery+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
					resultSet = statement.executeQuery(totSessionQuery);
					double tSession=-5.0;
					while(resultSet.next())
					{
						inst = resultSet.getString(1);
						tSession= resultSet.getDouble(2);
						instSet.add(inst);
						totSessionHash.put(inst,new Double(tSession));
					} 
					closeRS(resultSet);
					resultSet = null;
					printOut(" totSessionHash ::"+totSessionHash+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
					/**************************************Total session info End*******************************************/
					
					/************************************Current cursors details Start *******************************/
						String sql="";
						String sid="";
						String user_name="";
						double open_cur_cnt=0;
						String cur_type="";
						int maxSize=2048;
						String prev_cur_type="";
						int addedCount=0;
						double openCursors=0;
						double temp_curr_open_cur=0;
						printOut(" cursorTypeArrayList ::"+cursorTypeArrayList+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
						printOut(" currentCurQuery ::"+currentCurQuery+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
						resultSet = statement.executeQuery(currentCurQuery);
						
						while(resultSet.next())
						{
							inst=	resultSet.getString(1);
							sid	= getValue(resultSet.getString(2));
							user_name= getValue(resultSet.getString(3));
							open_cur_cnt= resultSet.getDouble(4);
							cur_type= getValue(resultSet.getString(5));
							sql= (checkSize(resultSet.getString(6),maxSize));
							
							String cur_type_lower=cur_type.toLowerCase();
							instSet.add(inst);
							// With a filter, only listed types add to openCursors and the detail
							// list. Each type may add at most ddCount lines per run.
							if(cursorTypeArrayList!=null && cursorTypeArrayList.contains(cur_type_lower))
							{
								double ddCounter=((Double)cursorTypeHashtable.get(cur_type_lower)).doubleValue();
								if(ddCounter < ddCount){
								String curInformation = sid + fieldSep + user_name + fieldSep + open_cur_cnt + fieldSep + cur_type + fieldSep + sql;
								cursorDDList.add(curInformation);
								ddCounter+=1;
								cursorTypeHashtable.put(cur_type_lower,new Double(ddCounter));
								}
								openCursors+=open_cur_cnt;
								
							}else if(cursorTypeArrayList.isEmpty() && cursorTypeArrayList.size()==0 ){
								openCursors+=open_cur_cnt;
								if(addedCount < ddCount){
									String curInformation2 = sid + fieldSep + user_name + fieldSep + open_cur_cnt + fieldSep + cur_type + fieldSep + sql;
									cursorDDList.add(curInformation2);
									addedCount++;
								}
							}
							
							// This per-instance sum takes every row, including types left out by
							// the filter. For example, rows of 3 and 4 for DB01 give 7.
							if(curCursorsHash!=null){
								  if(curCursorsHash.containsKey(inst)){
									double temp_curr_open_cursors=	(getDoubleVal((Double) curCursorsHash.get(inst))) + open_cur_cnt;
									curCursorsHash.put(inst,new Double(temp_curr_open_cursors));
								  }else{
									  // The first row seen for an instance stores only that
									  // row's count.
									  curCursorsHash.put(inst, new Double(open_cur_cnt));
								  }
							  }
						} 	

						closeRS(resultSet);
						closeST(statement);
						closeConn(connection);
					/************************************Current cursors details End *******************************/	
						
						printOut(" curCursorsHash ::"+curCursorsHash+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
						printOut(" cursorDDList ::"+cursorDDList+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
						printOut(" cursorTypeHashtable ::"+cursorTypeHashtable+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
						
						// Clearing the counters gives every listed type a fresh ddCount allowance
						// on the next run.
						Enumeration keys = cursorTypeHashtable.keys();
						String cType="";
						if(keys!=null && keys.hasMoreElements()){
							while(keys!=null && keys.hasMoreElements())
							{
								cType= (String)keys.nextElement();
								cursorTypeHashtable.put(cType,new Double(0));
							}
						}
						printOut(" (Reset it to zero) cursorTypeHashtable ::"+cursorTypeHashtable+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
						// openCursors is only logged here; it is not among the measures.
						printOut(" totOpenCursors ::"+openCursors+ " targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);
						
						double utilisePrct= 0;
						// The list is cleared only after every query has been read. If connecting
						// or a query fails, the instances from the last good run are still there
						// to receive the -1 placeholders.
						prevInfoList=new ArrayList();
						for(Iterator i = instSet.iterator(); i.hasNext();)
						{
							String instid = (String)i.next();
							Double maxCur = (Double)maxCursorsHash.get(instid);
							Double totSess = (Double)totSessionHash.get(instid);
							Double curOpen = (Double)curCursorsHash.get(instid);
						
							double maxCurv = -5.0;
							double totSessv = -5.0;
							double curOpenv = -5.0;
							if (maxCur != null) 
								maxCurv = maxCur.doubleValue();
							
							if (totSess != null) 
								totSessv = totSess.doubleValue();
							
							if (curOpen != null) 
								curOpenv = curOpen.doubleValue();
							
							
							// A missing limit or open count yields -5. Otherwise, for example, 300
							// open cursors, a limit of 300 and 10 sessions give 300*100/(300*10) =
							// 10 percent; zero sessions or a zero limit give 0.
							if (curOpenv < 0 || maxCurv < 0 )
								utilisePrct = -5.0;
							else 
								if (totSessv > 0 && maxCurv >0)
									utilisePrct = (curOpenv * 100 ) / (maxCurv * totSessv) ;
								else
									utilisePrct = 0;
							 
							ArrayList measList = new ArrayList();
							// The first measure is the open cursor count of this instance.
							measList.add( new Double( getDoubleVal(curOpen) ) );
							measList.add( new Double( utilisePrct) );	
							
							printOut("Instance id ::" +instid+" measureList ::" +measList);
							addNewMeasure( instid, measList );
							// Recording the id lets a later failed run send placeholders to this
							// instance.
							prevInfoList.add(instid);
						}
			}
			else		
				 {
					printOut("Connection is null ");
					logToErrorFile("[OraRacCursorTest] compute Measure()", "database conn is null ", "TargetHost" + targetHost);
					// Each remembered instance receives measureCount values of -1. With no earlier
					// good run, nothing is sent.
					for ( int i = 0; i < prevInfoList.size(); i++ )
					{
						ArrayList arr=new ArrayList();
						String preInfo =(String)prevInfoList.get(i);
					
						// The placeholder list length follows measureCount, not the two measures
						// built on success.
						for(int j=0;j<measureCount;j++){
							arr.add(new Double(DEFAULT_MINUS_ONE)); 
						}
						printOut("Adding MeasureList :" +arr);	
						addNewMeasure( preInfo, arr);
					}
					return;
			}
	}
	catch (Exception exce)
         {
			printOut("Exception Occured in computeMeasures():"+exce.toString());
			exce.printStackTrace();
			logToErrorFile("Error :",entity
								+ " computeMeasure() Exception while uploading "+ "targetHost:" + targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName,exce.toString() );
		 
		 		// Any failure after connecting is reported like a lost connection.
		 		for ( int i = 0; i < prevInfoList.size(); i++ )
				{
					ArrayList arr=new ArrayList();
					String preInfo =(String)prevInfoList.get(i);
					for(int j=0;j<measureCount;j++)
					{
						arr.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut(" computeMeasure() Exception while uploading "+ "targetHost: preInfo ::"+preInfo+" Adding MeasureList :" +arr+ targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid +" serviceName:"+serviceName);	
					addNewMeasure( preInfo, arr);
				}
	}finally
		{
	// Closing again here covers every exit path. The helpers swallow any exception from objects
	// that are already closed or null.
	try{
		closeRS(resultSet);
		closeST(statement);
		closeConn(connection);
	}catch(Exception e){
		printOut("Could not connect to the database(2) in OraRacCursorTest: " + e.getMessage());
	}
        }


}
	/**
	 * Closes the result set if present and ignores any error. Setting rs to null only clears the
	 * local parameter.
	 */
	void closeRS(ResultSet rs)
	{
		try
		{
			if(rs!=null)
				rs.close();
			rs = null;
		}
		catch(Exception sqe)
		{
			rs = null;
		}
	}
	
	/**
	 * Closes the statement if present and ignores any error; the caller's reference is left as it
	 * is.
	 */
	void closeST(Statement stmt)
	{
		try
		{
			if(stmt!=null)
				 stmt.close();
			stmt = null;
		}
		catch(Exception sqe)
		{
			stmt = null;
		}
	}
	
	/**
	 * Closes the connection if present and ignores any error; the caller's reference is left as it
	 * is.
	 */
	void closeConn(Connection conn)
	{
		try
		{
			
			if(conn!=null)
				 conn.close();
			conn = null;
		}
		catch(Exception cex)
		{
			conn = null;
		}
		
	}
	
	/**
	 * Returns "-" for null or blank text and the trimmed text otherwise, so detail lines never
	 * hold empty fields.
	 */
	private String getValue(String cur_type_inp) {
		String cur_type = "";
		if (cur_type_inp == null || cur_type_inp.trim().length()==0) {
			cur_type = "-";
		} else {
			cur_type = cur_type_inp.trim();
		}
		return cur_type;
	}
	
	/**
	 * Text longer than maxSize keeps its first maxSize-4 characters plus "..". With 2048, that
	 * gives 2044 + 2 = 2046 characters. Null or empty text becomes "-".
	 */
	private String checkSize(String tmpsql,int maxSize) {
		if (tmpsql != null && tmpsql.length() > 0){
			if (tmpsql.length() > maxSize)
				tmpsql = tmpsql.substring(0, maxSize - 4) + "..";
		}else {
			tmpsql = "-";
		}
		return (tmpsql);
	}
	
	/**
	 * Treats a missing value as 0.
	 */
	private double getDoubleVal(Double dbl) {
		double tempDbl =0;
		if(dbl!=null)
			tempDbl=(dbl).doubleValue();
		return tempDbl;
	}
	
	
	/**
	 * Empties the detail list that computeMeasures keeps adding to.
	 */
	public void freeTest() {
		cursorDDList=new ArrayList();
	}
	public static void main(String args [])
	{
		// Builds the test from command-line parameters and runs a single measurement cycle.
		new OraRacCursorTest(args).computeMeasures(new Hashtable());
	}
}
