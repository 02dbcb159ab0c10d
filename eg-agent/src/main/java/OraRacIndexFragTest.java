/*
 * Reads connection, SSL, timeout and threshold parameters in the constructor, then computeMeasures
 * connects to an Oracle database and reports index fragmentation per configured object. Each
 * comma-separated token names a table or a whole schema. For each token, OraIndexFragHelper first
 * runs statistics estimation and then queries dba_indexes for CLUSTERING_FACTOR/NUM_ROWS*100 per
 * index. The token's first result list is reported as measures under its descriptor, and rows
 * above the high and very-high limits go into highFragDDHash and veryHighFragDDHash. prevInfoList
 * keeps the descriptors reported so far, so a failed connection can still emit -1 values for them.
 * freeTest replaces the two detail tables between runs.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacIndexFragTest extends GenericTest
{
	OraIndexFragHelper helper = null;
	private String	username = "";
	private String	password = "";
	private String	oraSid 	 = "";
	private String  objectName = "";
	private String 	debugFlag = "";
	private String  fragQuery ="";
	private String  defEstFactor = "";
	/**
	 * Parsed from Default_Estimate_Factor, falling back to 30. The per-token estimate factor in
	 * computeMeasures uses the raw defEstFactor string instead.
	 */
	private double  def_EstFactor = 30;

	private boolean needIndexFrag=true;
	private ArrayList tableList = null;
	private ArrayList asteriskList = null;
	private ArrayList pureAsteriskList = null;
	private StringTokenizer strToken = null;
	private Hashtable finalHash = null;
	public Hashtable highFragDDHash= null;
	public Hashtable veryHighFragDDHash = null;
	private StringBuffer strBuff = null;
	/**
	 * Static and shared by every instance; filled once from the agent's tester info on first
	 * construction and passed to the helper as the detail-data separator.
	 */
	static   String  	fieldSep = new String("");
	private static String syncLock = new String("x");
	
	
	
	private boolean service = true;
    private String serviceName = "";
	private boolean debug = false;
	double highlimit = 30;
	   double veryhighlimit = 50;
	/**
	 * Passed to helper.executeThread for each table's statistics estimation; reset to 1800000 when
	 * Query_Time_out is blank or not a whole number.
	 */
	long queryTimeout = 1800000;
	private static final double DEFAULT_MINUS_ONE = -1.0;
	/**
	 * Descriptors reported in the current or last successful run. They are reused to emit
	 * DEFAULT_MINUS_ONE values when the connection or a metrics lookup fails.
	 */
	private ArrayList prevInfoList = new ArrayList();

	//for SSL
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	
	 final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	 final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
		
	 private Hashtable	sslParametersHT = new Hashtable();


	public OraRacIndexFragTest (String[] args)
	{
		super(args);
		setMeasureCount(2);
		tableList = new ArrayList();
		asteriskList = new ArrayList();
		finalHash = new Hashtable();
		// When "username" is absent, the value of "user" is used instead. Either result then goes
		// through the NULL/none normalisation further down.
		username = getValueForParam("username");

		if(username == null){
			//if username is not passed check for user parameter
			username = getValueForParam("user");
		}

		password = getValueForParam("password");
		oraSid	 = getValueForParam("orasid");
		objectName =  getValueForParam("object_name");
		debugFlag = getValueForParam("debug");
		String timeoutParam = getValueForParam("Query_Time_out");
        serviceName = getValueForParam("servicename");
        isSSL = getValueForParam("ssl");
		// Any of true, yes, T or Y (any case) turns SSL on; anything else, including absence,
		// leaves it off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
		{
			isSSLEnabled = true;
		}else{
			isSSLEnabled = false;
		}      
		trustStorePath = getValueForParam("truststore_path");

		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			trustStorePath = "";
		}
		 
		trustStoreType = getValueForParam("truststore_type");
		 
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			trustStoreType = "";
		}

		trustStorePassword = getValueForParam("truststore_password");
		 
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword = "";

		}else {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
   		

		if(timeoutParam != null && timeoutParam.trim().length() != 0)
		{
			try
			{
				queryTimeout = Long.parseLong(timeoutParam.trim());
			}
			catch(Exception e)
			{
				queryTimeout = 1800000;
				e.printStackTrace();
			}
		}
		else
			queryTimeout = 1800000;

		defEstFactor	= getValueForParam("Default_Estimate_Factor");		
		if(defEstFactor != null && defEstFactor.trim().length() != 0 && (!defEstFactor.equalsIgnoreCase("none")))
		{
			try
			{
				def_EstFactor = Double.parseDouble(defEstFactor.trim());
			}
			catch(Exception e)
			{
				def_EstFactor = 30;
				e.printStackTrace();
			}
		}
		else
			def_EstFactor = 30;   
		
		String HighestLimit = "";

		HighestLimit = getValueForParam("Min_High_Fragment_Limit");       

		if(HighestLimit != null && HighestLimit.trim().length() != 0)
		{
		   try
			  {
				  // Parsed with Long.parseLong, so a fractional value such as "30.5" throws and
				  // the limit falls back to 30 even though the field is a double.
				  highlimit = Long.parseLong(HighestLimit.trim());
			  }
              catch(Exception e)
			  {
              highlimit = 30;
              e.printStackTrace();
				}
			}
		else
			highlimit = 30;  
		
		String VeryHighestLimit = "";

		VeryHighestLimit = getValueForParam("Min_Very_High_Fragment_Limit");
    

		if(VeryHighestLimit != null && VeryHighestLimit.trim().length() != 0)
		{
			try
			{
				veryhighlimit = Long.parseLong(VeryHighestLimit.trim());
			}
			catch(Exception e)
			{
				veryhighlimit = 50;
				e.printStackTrace();
			}
		}
		else   
           veryhighlimit = 50;   
		// Deliberately ends with "and " so callers append an owner/table predicate and "order by 4
		// desc", which sorts indexes by fragmentation_info, highest first. num_rows > 0 keeps the
		// division defined.
		fragQuery = "select owner,table_name,INDEX_NAME,(CLUSTERING_FACTOR/NUM_ROWS)*100 as fragmentation_info,LAST_ANALYZED from dba_indexes where num_rows > 0 and ";
		if( username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") )
			username = "";
		if( password==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") ){
			password = "";
		}else{
			password = EgCrypt.decrypt(password);
		}
		if( oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") )
			oraSid = "";
		if( objectName==null || objectName.equalsIgnoreCase("NULL") || objectName.equalsIgnoreCase("none") )
			objectName = "none";
		if( serviceName==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0)
			service = false;
		if(debugFlag == null)
		{
			debug = false;
		}else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes") ))
		{
			debug = true;
		}else
			debug = false;
		// Double-checked under syncLock so concurrent constructors fetch the separator only once;
		// the inner test skips the fetch if another thread filled it while this one waited.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					// Taking the separator for dynamic data from the agent's tester info
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		needAgentlessDD=true;

	}
	/**
	 * Prints on every call; the debug flag is checked by callers, not here.
	 */
	public void printOut(String message)
	{
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+reportingName +" ] : [ "+entity+" ] : [ DEBUG ] : >> "+ message );
	}


	public void computeMeasures (Hashtable measureTable)
	{
		highFragDDHash= new Hashtable();
		veryHighFragDDHash =  new Hashtable ();
		// Slot 0 holds the measures for a descriptor, and slots 1 and 2 hold the high and
		// very-high fragmentation detail rows, as used below.
		ArrayList[]  Measurelist = new ArrayList[3]; 
		String descriptor = "";
		String objects = "";
		String schemaName = "";
		String tablespaceName = "";
		String estFactor = "";
		
		
		if(isSSLEnabled){
			printOut("SSL enabled");
			// The TCPS descriptor URL is built only when path, type and password are all
			// non-blank. Otherwise sslParametersHT is left as it was.
			if(!(trustStorePath.trim().length() <= 0 || trustStoreType.trim().length() <= 0 || trustStorePassword.trim().length() <= 0)){
				String protocol = "tcps";
				String trustStrInStr = "";
				String host = targetHost;
				String port = portNo;
				String mySIDOrService = "";
				String tnsConnectionString = "";
				
				if(service) 
				{
					mySIDOrService = serviceName;
					tnsConnectionString = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+mySIDOrService+")))";
				}else{
					mySIDOrService = oraSid;
					tnsConnectionString = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+mySIDOrService+")))";

				}

				//Create SSL parameters hashtable
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", tnsConnectionString);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword); 
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);

			}else{
				//Invalid details
				printOut("Please provide valid key store details");
				 
			}

		}else
			printOut("SSL is not enabled");
       
		String connectionURL;
		if(service)
			connectionURL = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+"/"+serviceName);
		else
			connectionURL = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+":"+oraSid);

		boolean flag = false;
		
		helper   =  new OraIndexFragHelper();
		
		if(debug)
			helper.debug=true;

		printOut("OraRacIndexFragTest Before getting connection targetHost:" +targetHost+" CurrentTime:"+new Date());

		// The four-argument setConnection is chosen by isSSLEnabled alone, whether or not the
		// trust store details passed the check above.
		if(isSSLEnabled){
			flag = helper.setConnection ( connectionURL,username,password,sslParametersHT);
			 
		}else{

			flag = helper.setConnection ( connectionURL,username,password);
		}   




		if(!flag)
		{

			printOut("Unable to establish connection in OraRacIndexFragTest targetHost:" +targetHost+" CurrentTime:"+new Date());
			logToErrorFile("[OraRacIndexFragTest] ","connection is null ","TargetHost"+targetHost);
			ArrayList newMeasure = new ArrayList ();
			// prevInfoList is not cleared on this path, so every later failed run repeats -1
			// values for the same descriptors until a connection succeeds.
			for (int i = 0; i < prevInfoList.size(); i++) {
				ArrayList measureList = new ArrayList();
				String newInfo = ((String) prevInfoList
						.get(i));
				for (int j = 0; j < measureCount; j++)
					measureList.add(new Double(DEFAULT_MINUS_ONE));
				printOut("Adding MeasureList :" +measureList);
				addNewMeasure(newInfo, measureList);

			}
			return;
		}    
		printOut("OraRacIndexFragTest connection established targetHost:" +targetHost+" CurrentTime:"+new Date());



		int counter = 0;
		// Cleared only after a connection succeeds, so it then collects just the descriptors
		// reported in this run.
		prevInfoList = new ArrayList();
		printOut("OraRacIndexFragTest:computeMeasures objectName is "+objectName);
		strToken = new StringTokenizer(objectName,",");
		while(strToken.hasMoreTokens()){
		

			String temp = strToken.nextToken();
			printOut("OraIndexFrgTest:computeMeasures token "+temp);
			// Splits "descriptor:rest" only when the colon is past position 0. A token without one
			// uses the whole token as descriptor, e.g. "HR.EMP@20" becomes descriptor "HR.EMP@20".
			if(temp.indexOf(":")>0)
			{
				descriptor = temp.substring(0,temp.indexOf(":"));
				temp = temp.substring(temp.indexOf(":")+1);
			}
			else
				descriptor = temp;
			printOut("OraIndexFrgTest:computeMeasures desc "+descriptor);
			String tempStr = "";

			// An "@" suffix gives this token's estimate factor: "HR.EMP@20" leaves temp "HR.EMP"
			// and tempStr "20"; without one the Default_Estimate_Factor string is used.
			if(temp.indexOf("@")>0)
			{
				tempStr = temp.substring(temp.indexOf("@")+1);
				temp = temp.substring(0,temp.indexOf("@"));
			}
			else
			{
				tempStr = defEstFactor;
			}
			if (tempStr == null)
			{
				tempStr = defEstFactor;
			}
			printOut("OraIndexFrgTest:computeMeasures estFactor "+tempStr);

			try
			{
				estFactor = tempStr.trim();
				// Used only as a check that the factor is a whole number. If parsing fails, the
				// raw defEstFactor string is passed on instead.
				int x = Integer.parseInt(estFactor);
			}
			catch(Exception e)
			{
				estFactor = defEstFactor;
			}
			// A "*" marks a whole schema. For temp "HR.*", indexOf("*") is 3 and substring(0, 2)
			// yields "HR"; the -1 drops the dot before the asterisk.
			if(temp.indexOf("*")>0)
			{
				if(temp.indexOf(":")>0)
				{
					schemaName = temp.substring(temp.indexOf(":")+1,temp.indexOf("*")-1);
				}
				else
					schemaName = temp.substring(0,temp.indexOf("*")-1);
				printOut("OraIndexFrgTest:computeMeasures need metrics for complete schema "+schemaName);
				  flag = estimateStatisticsForSchema(schemaName,estFactor);
				if(!flag)
				{
				    printOut("OraIndexFrgTest:computeMeasures estimate statistics for  complete schema "+schemaName +" Failed or timedout");
					logToErrorFile("OraRacIndexFragTest", "estimate statistics for schema "+schemaName, "failed and timed out ");
				   
				  }
				else
					Measurelist  = helper.getFragmentationStatistics(fragQuery+" owner = '"+toSqlLiteral(schemaName.toUpperCase())+"' order by 4 desc",fieldSep,highlimit,veryhighlimit,needIndexFrag);

				printOut("measures :"+Measurelist);

			}
			else
			{
				String tempObject = objectName;
				// For "HR.EMP", schemaName becomes "HR" and tempObject "EMP". Without a dot,
				// tempObject stays the whole object_name parameter and schemaName keeps its
				// previous value.
				if(temp != null && temp.indexOf(".") != -1)
				{
					schemaName = temp.substring(0,temp.indexOf("."));
					tempObject = temp.substring(temp.indexOf(".")+1);

				}
				printOut("OraIndexFrgTest:computeMeasures need metrics for  schema "+schemaName+" and for Obect "+tempObject);
				  flag = estimateStatisticsForObject(schemaName,tempObject,estFactor);
				if(!flag)
				{
					printOut("OraIndexFrgTest:computeMeasures estimate statistics for   schema "+schemaName+" and object "+tempObject +" Failed or timedout");
				      logToErrorFile("OraRacIndexFragTest", "estimate statistics for schema "+schemaName, "failed and timed out ");
				}
				else
					Measurelist  = helper.getFragmentationStatistics(fragQuery+" table_name='"+toSqlLiteral(tempObject.toUpperCase())+"' and owner = '"+toSqlLiteral(schemaName.toUpperCase())+"' order by 4 desc",fieldSep,highlimit,veryhighlimit,needIndexFrag);
			}


			// A token whose estimation failed is skipped, as in OraIndexFragTest, so Measurelist
			// here is this token's result.
			if(!flag)
				continue;
			if( Measurelist== null)
			{
				ArrayList newMeasure = new ArrayList ();
				// Only descriptors added earlier in this run are in prevInfoList here, so this
				// emits -1 values for those tokens, not for the current one.
				for (int i = 0; i < prevInfoList.size(); i++) {
					ArrayList measureList = new ArrayList();
					String newInfo = ((String) prevInfoList
							.get(i));
					for (int j = 0; j < measureCount; j++)
						measureList.add(new Double(DEFAULT_MINUS_ONE));
					printOut("Adding MeasureList :" +measureList);
					addNewMeasure(newInfo, measureList);

				}
				logToErrorFile("OraRacIndexFragTest", "Metrics for schema "+schemaName, " is null ");
			}
			else
			{
				// The loop runs once, adding Measurelist[0] under the descriptor, so prevInfoList
				// receives the descriptor once per token.
				for(int i =0;i<1;i++)
				{

					if (Measurelist != null){
						printOut("OraIndexFrgTest:computeMeasures Measure list for descriptor "+descriptor+" is "+Measurelist[0]);
					addNewMeasure(descriptor, Measurelist[0]);
					prevInfoList.add(descriptor);
					}

					if(Measurelist[1] != null && Measurelist[1].size()>0)
					{
						printOut("OraIndexFrgTest:computeMeasures DD high Measure list for descriptor "+descriptor+" is "+Measurelist[1]);
						highFragDDHash.put(descriptor,Measurelist[1]);
					}

					if(Measurelist[2] != null && Measurelist[2].size()>0)
					{
						printOut("OraIndexFrgTest:computeMeasures DD very high Measure list for descriptor "+descriptor+" is "+Measurelist[2]);
						veryHighFragDDHash.put(descriptor,Measurelist[2]);
					}

				}
			}
		}
		// Reached only after a successful connection; the early return above skips it.
		helper.releaseConnection();
	}

	/**
	 * Doubles single quotes so the value stays inside a SQL string literal: O'BRIEN becomes
	 * O''BRIEN. null becomes an empty string.
	 */
	private static String toSqlLiteral(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Lists the schema's tables through the helper and estimates each in turn, stopping at the
	 * first table that fails or times out. An empty or null list, or any exception, also yields
	 * false.
	 */
	private boolean estimateStatisticsForSchema(String schema,String est)
	{

		printOut("Entered into estimateStatistics for scheme");
		
		try
		{

			ArrayList list = new ArrayList();


			list = helper.getListOfTables(schema);

			if(list == null || list.size() == 0)
			{
				if(debug)
					printOut("OraIndexFrgTest:estimateStatisticsForSchema getListOfTables for  schemaName "+schema+" is null ");
			   return false;
			}
			else
			{
				if(debug)
					printOut("OraIndexFrgTest:estimateStatisticsForSchema getListOfTables for  schemaName "+schema+" is "+list);
				int size = list.size();
				int index = 0;
				for(int i =0;i<size;i++)
				{
				   boolean flag = 	estimateStatisticsForObject(schema,(String)list.get(i),est);
				   if(!flag)
					{
					   logToErrorFile("OraRacIndexFragTest:estimateStatisticsForSchema :"+schema, " and for object "+(String)list.get(i), " timed out and executon cancelled");
					return flag;
					}
				  
				}
				return true;
			}
			}
		catch(Exception e)
		{

			e.printStackTrace();

		}
		return false;
	}

	/**
	 * The helper reports its result through executionFlag rather than a return value, so the flag
	 * is read only after executeThread returns. An exception logs the table and gives false.
	 */
	private boolean estimateStatisticsForObject(String user, String object,String est)
	{
		
		try
		{
		
        	if(debug)
				printOut("OraIndexFrgTest:Inside estimateStatisticsForObject  for  object "+object);
			helper.executeThread(user,object,est,queryTimeout,highlimit,veryhighlimit,needIndexFrag);
			if(debug)
				printOut("OraIndexFrgTest:After excuting estimateStatisticsForObject  for  object "+object+" and the result is "+helper.executionFlag);
							}
		catch(Exception e)
		{
			logToErrorFile("[OraRacIndexFragTest] proc.execute()", "Exception finding fragmentation for table"+object, e.toString());
			e.printStackTrace();
			return false;
		}
		 if(helper.executionFlag){
				return true;
			}
			else{
				  
				  return false;
			}

	}
	
	/**
	 * Replaces both detail tables with empty ones; computeMeasures also creates fresh tables at
	 * the start of each run.
	 */
	public void freeTest ()
	{
		highFragDDHash= new Hashtable();
		veryHighFragDDHash =  new Hashtable ();
	}
	/**
	 * Builds the test from the command-line parameters and runs one measurement pass with an empty
	 * measure table.
	 */
	public static void main (String[] args)
	{
		OraRacIndexFragTest t = new OraRacIndexFragTest (args);
		t.computeMeasures (new Hashtable());
	}
}
