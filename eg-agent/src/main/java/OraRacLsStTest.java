/*
 * Reads the state of Oracle RAC SCAN listeners by running "srvctl status scan_listener" on the
 * target, either locally through EgUtilities or remotely over SSH/rexec. Each output line is
 * classified by its word count to build a per-listener list: an enabled line creates the entry,
 * and later running or not-running lines extend it. Each listener then gets a measure row, plus a
 * "Summary" row carrying the listener count. The endpoint of each running listener is kept in
 * listenerDDHash until freeTest clears it. The separator in the static fieldSep is loaded once and
 * shared by every instance.
 */
import com.eg.EgTesterInfo;
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacLsStTest extends GenericTest 
{  
	private boolean service=true;
	private String serviceName="";
	/**
	 * Filler value for measure slots that do not apply to a row, such as the count slot of a
	 * listener row.
	 */
	private static final double DEFAULT_MINUS_FIVE  = -5.0f;
	private static final double DEFAULT_MINUS_ONE   = -1.0f;
	private String sys_OS="";
	/**
	 * Shared by all instances; an empty string means the separator has not been loaded yet.
	 */
	private static String fieldSep = new String("");
	/**
	 * Static monitor for the one-time load of fieldSep in the constructor.
	 */
	private static String lock = new String("x");
	/**
	 * Maps a listener name to the endpoint token from its "running" line; only listeners reported
	 * running are put here.
	 */
	public Hashtable listenerDDHash = new Hashtable();

	private EgUtilities egu = null;
	private EgJavaSSH ssh = null;

	final String EG_TIME_FORMAT 	= "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF 	= new SimpleDateFormat (EG_TIME_FORMAT);

	/**
	 * Picks the command channel. The SSH client is built only when neither credential is "none",
	 * so ssh stays null otherwise and debugComputeMeasures logs an error and returns before using
	 * it.
	 */
	public OraRacLsStTest(String[] inputParams)
	{
		super(inputParams);

		//getting exec output lines for perfmon, rexec, ssh

		// perfmon
		if(isPerfmon)
		{
			egu = EgUtilities.createInstance();
		}
		// ssh rexec
		else if(isSSH || isRexec)
		{
			if(aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none"))
			{
				//no need to call ssh
			}
			else
			{
				ssh = new EgJavaSSH(targetHost, sshPort, aluser, alpassword);
			}
		}
		
		if (fieldSep.length() == 0) {	//check 1

			synchronized (lock) {	//critical section
				// Rechecked inside the lock so that two threads that both passed the first check
				// do not both load the separator.
				if (fieldSep.length() == 0) {	//check 2
					EgTesterInfo eti = new EgTesterInfo("agent");
					fieldSep = eti.getDDSeparator1();
					eti = null;

				} //end if: check 2

			} //end synchronized: critical section
		} //end if: check 1

	}

	/**
	 * Runs the status command, parses its lines into per-listener lists of [enabled, running,
	 * endpoint], and adds one measure row per listener plus a Summary row. It returns early on
	 * missing credentials, empty output or stderr output.
	 */
	public void debugComputeMeasures(Hashtable measureTable, boolean debug)
	{
		try {
			//return unless ME is configured in Agentless
			if(!meAgentless)
				return;
			
			ArrayList mList = new ArrayList();
			String pathCmd = "srvctl status scan_listener";

			
			printOut(entity+" pathCmd :"+pathCmd+" targetHost :"+targetHost+" reportingName :"+reportingName);

			// If neither perfmon nor SSH/rexec is set, mList stays empty and the empty-output
			// branch below logs the error.
			if(isPerfmon){
				mList = egu.getExecOutputLines(pathCmd);
				
			}
			else if(isSSH || isRexec){
				if(aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none"))
				{
					errorMsg = entity+" is configured in Agentless and os/aluser can't  be NONE for "+targetHost ;
					logToErrorFile("ERROR :", entity, errorMsg);
					return;
				}else{
					mList = ssh.executeCommand(pathCmd);
				}
				
			}
			
			printOut(" cmdOutList :"+mList+" targetHost :"+targetHost+" reportingName :"+reportingName);
			
			Hashtable listenerMetricHash = new Hashtable();

			if(mList == null || mList.size() == 0){
				errorMsg = entity+" Empty command output for the :"+targetHost;
				logToErrorFile("ERROR :", entity, errorMsg);
				printOut(" cmdOutList is null ");
				return;
			}
			else
			{
				// The exec result is read as a pair: element 1 holds error lines and element 0
				// holds output lines.
				ArrayList errorLines = (ArrayList)mList.get(1);
				if(errorLines!=null && errorLines.size()>0)
				{
					printOut(" errorList is :"+errorLines);
					// Any error line yields only Summary [-5, -5, 0], and no listener rows are
					// added.
					ArrayList trimmedList = new ArrayList();
					trimmedList.add(new Double(DEFAULT_MINUS_FIVE));
					trimmedList.add(new Double(DEFAULT_MINUS_FIVE));
					trimmedList.add(new Double(0));
					addNewMeasure("Summary",trimmedList);
					return;
				}
				
				mList = (ArrayList)mList.get(0);
				if(mList==null || mList.size()==0)
				{
					return;
				}
			}
			
			for(int i=0;i<mList.size();i++)
			{
				String listenerOutLine = (String)mList.get(i);
				if(listenerOutLine==null || listenerOutLine.trim().length()==0)
				{
					continue;
				}
				listenerOutLine = listenerOutLine.trim();
				
				StringTokenizer tokens = new StringTokenizer(listenerOutLine);
				ArrayList metricsList = new ArrayList();
				String listenerName = "";			
				
				while(tokens.hasMoreElements())
				{
					// The count is taken before any token is consumed. Lines of 5 words mark
					// enablement, 8 words mark a running listener with its endpoint, 6 words mark
					// a listener that is not running, and any other count is ignored.
					int tokenSize = tokens.countTokens();
					if(tokenSize==5)
					{
						tokens.nextToken();
						tokens.nextToken();
						listenerName = tokens.nextToken();
						tokens.nextToken();
						String listEnabled = tokens.nextToken().trim();
						if(listEnabled == null || listEnabled.trim().length() == 0)
							continue;                          
						// For example, "a b L1 c Enabled" gives L1 -> [1.0]. Only enabled
						// listeners get an entry, so later lines naming an unknown listener are
						// dropped.
						if(listEnabled.equalsIgnoreCase("Enabled"))
						{
							metricsList = new ArrayList();
							metricsList.add(new Double(1));
							listenerMetricHash.put(listenerName, metricsList);
						}
					}
					else if(tokenSize==8)    
					{
						tokens.nextToken();
						tokens.nextToken();
						listenerName = tokens.nextToken();
						tokens.nextToken();
						String runningStatus = tokens.nextToken();
						
						if(runningStatus == null || runningStatus.trim().length() == 0)
							continue;                          
						// For example, an 8-word line with "running" as the fifth word and "E" as
						// the eighth extends L1 to [1.0, 1.0, "E"].
						if(runningStatus.trim().equalsIgnoreCase("running"))  
						{
							tokens.nextToken();
							tokens.nextToken();
							String endPoint = tokens.nextToken();
							if((listenerMetricHash != null) && (listenerMetricHash.containsKey(listenerName)))
							{
								metricsList = (ArrayList)listenerMetricHash.get(listenerName);
								metricsList.add(new Double(1));
								metricsList.add(new String(endPoint));
								listenerMetricHash.put(listenerName, metricsList);
							}
						}
					}
					else if(tokenSize==6)
					{
						// The fifth word is not checked here; a known listener simply gets 0.0
						// appended, for example [1.0, 0.0].
						tokens.nextToken();
						tokens.nextToken();
						listenerName = tokens.nextToken();
						if((listenerMetricHash != null) && (listenerMetricHash.containsKey(listenerName)))
						{
							metricsList = (ArrayList)listenerMetricHash.get(listenerName);
							metricsList.add(new Double(0));
							listenerMetricHash.put(listenerName, metricsList);
						}
					}
					// one pass per line; leftover tokens must not be re-examined
					break;
				}
			}
			printOut(entity+" listenerMetricHash :"+listenerMetricHash+" targetHost :"+targetHost+" reportingName :"+reportingName);
			
			if(listenerMetricHash!=null)
			{
				double summary = 0;
				double listenerCount = listenerMetricHash.size();
				
				Enumeration et = listenerMetricHash.keys();
				ArrayList trimmedList = new ArrayList();
				while(et.hasMoreElements())
				{
					String trimmedKey = (String)et.nextElement();
					if(trimmedKey == null || trimmedKey.trim().length() == 0){
						continue;
					}
					ArrayList consideredList = (ArrayList)listenerMetricHash.get(trimmedKey);
					if(consideredList==null || consideredList.size()==0){
						continue;
					}
					
					// Slot 0 is the enabled flag and slot 1 is the running flag.
					double srvPortStatus = ((Double)consideredList.get(0)).doubleValue();
					double startUpStatus = ((Double)consideredList.get(1)).doubleValue();
					
					// Only running listeners carry an endpoint in slot 2, so only they are
					// recorded in listenerDDHash.
					if(startUpStatus==1)
					{
						String srvPort = (String)consideredList.get(2);
						listenerDDHash.put(trimmedKey, srvPort);
					}
					
					trimmedList = new ArrayList();
					trimmedList.add(new Double(srvPortStatus));
					trimmedList.add(new Double(startUpStatus));
					// The third slot is reserved for the count carried by the Summary row.
					trimmedList.add(new Double(DEFAULT_MINUS_FIVE));
					printOut("Info :"+trimmedKey +" measureList :"+trimmedList);
					addNewMeasure(trimmedKey,trimmedList);
				}
				
				// With two listeners the Summary row is [-5, -5, 2]; nothing is added when no
				// listener was enabled.
				if(listenerCount>0){	
					ArrayList summaryList = new ArrayList();
					summaryList.add(new Double(DEFAULT_MINUS_FIVE));
					summaryList.add(new Double(DEFAULT_MINUS_FIVE));
					summaryList.add(new Double(listenerCount));
					printOut(entity+" summaryList :"+summaryList+" targetHost :"+targetHost+" reportingName :"+reportingName);
					addNewMeasure("Summary",summaryList);
				}
			}
			else
			{
				return;
			}
			
		} catch(Exception e) {         	        	
			// Rows already added before the failure remain reported.
			e.printStackTrace();   	
			logToErrorFile("Error :", entity + " debugComputeMeasure() Exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName,  e.toString());
			
		}
	}

	public void freeTest()
	{
		// Gives the next poll an empty endpoint map.
		listenerDDHash = new Hashtable();
		return;
	}

	public void computeMeasures(Hashtable measureTable)
	{
		debugComputeMeasures(measureTable, false);
	}

	public void printOut(String s)
	{
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + s);
	}

	/**
	 * Runs a single poll with the command-line arguments.
	 */
	public static void main(String s[]){
		OraRacLsStTest oraRacLsStTest = new OraRacLsStTest(s);
		oraRacLsStTest.debugComputeMeasures(new Hashtable(),true);
	}
}
