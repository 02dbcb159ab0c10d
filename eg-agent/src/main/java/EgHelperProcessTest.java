/*
 * Checks the agent's helper monitor processes (egagentmon and egmon, or only egmon when the agent
 * logs directory is missing) and reports three values per process name. These are how many
 * matching processes run, the minutes since the newest checkmgr_ file under manager/logs changed
 * (egmon only), and whether the process id changed since the last run. Processes are found from
 * EgAppPid command lines on Windows and from ps output elsewhere. Previous pids live in static
 * tables shared by all instances, and matched pid~!~command lines are kept in ddInformation for
 * EgHelperProcessTest_DD to upload.
 */
import com.eg.EgAppPid;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgServicesInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class EgHelperProcessTest extends GenericTest{
	 /**
	  * Maps a process name to its list of pid~!~command strings from the latest run;
	  * EgHelperProcessTest_DD reads it and freeTest clears it.
	  */
	 public Hashtable ddInformation=new Hashtable();
	 /**
	  * Static, so the last egmon pid is shared across instances; it is stored under key "1".
	  */
	 private static Hashtable previousProccessID=new Hashtable();
	 private static Hashtable previousegagentmonProccessID=new Hashtable();
	public EgHelperProcessTest(String[] args) {
		super(args);
		this.isNewDynamicInfoTest=true;
		setMeasureCount(measureCount);
	}
	 public  void computeMeasures(Hashtable measureTable)   {
		    String systemOS = System.getProperty("os.name");
		    EgDateInfo edi=new EgDateInfo();
		    Hashtable htProcIds= null;
		    int howmanytime=0;
			 String PROCESSNAME[]=null;
		    File file= new File(EgInstallInfo.getInstallDir()+"/agent/logs/");
		    // The agent logs directory decides whether egagentmon is checked too; egmon is always
		    // checked.
		    if(!isNull(file) && file.exists()) {
		    	PROCESSNAME= new String[]{"egagentmon","egmon"};
		    	howmanytime=2;
		    }else {
				PROCESSNAME= new String[]{"egmon"};
		    	howmanytime=1;
		    }

		    for(int i=0;i<howmanytime;i++){
		    	String processname=PROCESSNAME[i];
		        String nameToMatch=processname;
		        if (systemOS.toLowerCase().indexOf("win") >= 0) {
		        	// On Windows the helper is matched by its .cfg name in the launching command
		        	// line.
		        	nameToMatch=nameToMatch+".cfg";
		        }
		    long templateLastmodifieddata=0L;
		    double minutesdifference=0;
		    ArrayList<String> procData=new ArrayList<String>();
			if(processname.startsWith("egmon")) {
				File  fl_checkStartUp=new File(EgInstallInfo.getInstallDir()+"/manager/logs/");
				if(fl_checkStartUp!=null && fl_checkStartUp.exists()){
				
					File[] files = fl_checkStartUp.listFiles(new FilenameFilter() {
   					public boolean accept(File dir, String name) {
       					return name.startsWith("checkmgr_");
   						}
						});
	
					if(!isNull(files) && files.length>0) {
						for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
							File checkStart = files[fileIndex];
							if (!isNull(checkStart)) {
							   long filetime = checkStart.lastModified();
								if(templateLastmodifieddata<filetime) {
									templateLastmodifieddata=filetime;
								}
							}
						}
					// Minutes since the newest checkmgr_ file changed, measured on edi's clock;
					// e.g. a 90000 ms gap gives 1.5. With no such files the value is -5, and with
					// no manager/logs directory it stays 0.
					minutesdifference=(edi.egetUTCDate(false)-templateLastmodifieddata)/(60*1000.0);
					minutesdifference=roundToDecimals(minutesdifference, 5);

					}else {
						minutesdifference=-5;
					}

				}
			}else if(processname.startsWith("egagentmon")) {

				minutesdifference=-5.0;
			}
		        		String toPing = "";
		        if (systemOS.toLowerCase().indexOf("win") >= 0) {
					if(htProcIds==null){
						// The Windows process table is fetched once per run and reused for both
						// names.
						htProcIds= new EgAppPid().execute("localhost");
					}
					for (String pid : (Set<String>) htProcIds.keySet()) {
						String cmdLine = ((String) htProcIds.get(pid)).toLowerCase();
						// A pid counts when its lower-cased command line starts with cmd or
						// contains srvstart, and also names the .cfg file; toPing ends up as the
						// last match in iteration order.
						if (((cmdLine.startsWith("cmd")) || (cmdLine.indexOf("srvstart")>=0))
								&& cmdLine.indexOf(nameToMatch)>=0
								&& !procData.contains(pid+"~!~"+cmdLine)) {
							toPing = pid;
							procData.add(pid+"~!~"+cmdLine);
						}
					}

		        }else{

					EgUtilities egPl=EgUtilities.createInstance();
					String procNm = "eGmon";
					if (processname.equals("egmon")) {
						procNm = "eGmon";
					}else {
						procNm = "eGAgentmon";
					}
					// ManagerOS decides the ps form: Solaris prefers /usr/ucb/ps -auxww when
					// present, and other systems use ps -aef; the output is filtered with grep in
					// both cases.
					String isSolaris = new EgServicesInfo("manager").getValue("MISC_ARGS", "ManagerOS");
					if ((isSolaris != null) && (isSolaris.equalsIgnoreCase("SOLARIS"))) {
						String command="ps auxww | grep \"egurkha\"";
						if (new File("/usr/ucb/ps").exists())  {
							command = "/usr/ucb/ps -auxww | grep \"egurkha\"";
						}
						ArrayList<String> result=egPl.getCommandOutputLines(command);
						if (result != null && result.size() > 0) {
							for (int i1 = 0; i1 < result.size(); i1++) {
								String line=result.get(i1).trim();
								String pid_temp="";
								String command_temp = "";
								line=line.trim();
								// Keeps lines holding both start and the case-sensitive process
								// name. The second token is the pid, and the command runs from the
								// first token naming the process to the end; e.g. "user 4321 1
								// /bin/sh ./eGmon start" gives pid 4321 and command "./eGmon
								// start".
								if ((line.indexOf("start") >= 0) && (line.indexOf(procNm) >= 0 )) {
									StringTokenizer sT = new StringTokenizer(line, " ");
									boolean commandStart = false;
									int tokenIdx = 0;
									while (sT.hasMoreTokens()) {
										tokenIdx++;
										String token = sT.nextToken();
										if (tokenIdx == 2) {
											pid_temp = token;
											continue;
										}
										if  (commandStart || token.toLowerCase().indexOf(procNm.toLowerCase()) > -1) {
											commandStart = true;
											command_temp += " " + token;
										}

									}

									if (command_temp.length() > 0){
										command_temp = command_temp.substring(1);
									}
									if(!procData.contains(pid_temp+"~!~"+command_temp)){
										toPing = pid_temp;
										procData.add(pid_temp+"~!~"+command_temp);
									}

								}

							}


						}
					}  else {

						ArrayList<String> result=egPl.getCommandOutputLines("ps -aef | grep \"egurkha\"");
						if (result != null && result.size() > 0) {
							for (int i1 = 0; i1 < result.size(); i1++) {
								String line=result.get(i1).trim();
								String pid_temp="";
								String command_temp = "";
								line=line.trim();
								if ((line.indexOf("start") >= 0) && (line.indexOf(procNm) >= 0 )) {
									StringTokenizer sT = new StringTokenizer(line, " ");
									boolean commandStart = false;
									int tokenIdx = 0;
									while (sT.hasMoreTokens()) {
										tokenIdx++;
										String token = sT.nextToken();
										if (tokenIdx == 2) {
											pid_temp = token;
											continue;
										}
										if  (commandStart || token.toLowerCase().indexOf(procNm.toLowerCase()) > -1) {
											commandStart = true;
											command_temp += " " + token;
										}

									}

									if (command_temp.length() > 0){
										command_temp = command_temp.substring(1);
									}
									if(!procData.contains(pid_temp+"~!~"+command_temp)){
										toPing = pid_temp;
										procData.add(pid_temp+"~!~"+command_temp);
									}

								}
							}

						}

					}

				}
				// Status is -5 for more than one match, 0 on the first run or for an unchanged
				// pid, and 1 when the pid differs from the stored one. With no match, the empty
				// pid is stored and compared on the next run.
				int processcount=procData.size();
				int status=-1;
				if(processname.equalsIgnoreCase("egmon")) {
					if(processcount>1){
						status=-5;//multiple processes are running
					}else if(previousProccessID.size()==0) {
						previousProccessID.put("1", toPing);
						status=0;
					} else if(previousProccessID.containsKey("1")){
						String previousPid=(String)previousProccessID.get("1");
						if(!isNull(previousPid)) {
							if(previousPid.equals(toPing)) {
								status=0;//Not changed
							}else {
								status=1;//Changed
							}
						}
						previousProccessID.put("1", toPing);
					}
				}
				else {
					if(processcount>1){
						status=-5;//multiple processes are running
					} else  if(previousegagentmonProccessID.size()==0) {
						previousegagentmonProccessID.put("1", toPing);
						status=0;
					} else if(previousegagentmonProccessID.containsKey("1")){
						String previousPid=(String)previousegagentmonProccessID.get("1");
						if(!isNull(previousPid)) {
							if(previousPid.equals(toPing)) {
								status=0;//Not changed
							}else {
								status=1;//Changed
							}
						}
						previousegagentmonProccessID.put("1", toPing);
					}
				}
				// Values are reported per process name in the order count, minutes, status, and
				// the matched lines replace any earlier list for that name.
				ArrayList measurdata=new ArrayList();
				 measurdata.add(new Double(processcount));//1.process count
				 measurdata.add(new Double(minutesdifference));//2.minutes
				 measurdata.add(new Double(status));//3.status
				 addNewMeasure(processname,measurdata);
				 ddInformation.put(processname, procData);

		    }
	 }
	 /**
	  * Empties ddInformation, so EgHelperProcessTest_DD finds nothing to upload until the next run
	  * fills it.
	  */
	 public void freeTest(){
		 ddInformation.clear();
	 }
	 private boolean isNull(Object obj) {
		 if (obj==null) {
			 return true;
		 }else {
			return false;
		 }
	 }
		/**
		 * Truncates toward zero rather than rounding: 12.3456789 with 5 places gives 1234567.89,
		 * cut to 1234567, then 12.34567.
		 */
		private double roundToDecimals(double d,int c) {
			double value= (int)(d * Math.pow(10, c)) / Math.pow(10, c);
			return value;
		}
	
}
