/*
 * Decides whether the monitoring agent needs restarting, upgrading or neither, and carries that
 * out. `main` sets the shared static paths (`s_agentDir`, `s_optegurkha`, `s_errorlog`) and `os`
 * first, because every later method builds file names from them. It then counts running agent
 * processes, kills surplus ones, applies JVM properties and rotates the SNMP trap log. Next it
 * reads the heartbeat time in eg_recover.ini and either restarts the agent (applying pending jars
 * first) or resets the restart counter. Last it runs nick updates and the scheduled auto-upgrade
 * check. Restart and upgrade counters persist between runs in eg_counter.ini through
 * `loadEgCounterIniFile` and `storeEgCounterIniFile`.
 */
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgUDConfigInfo;
import com.eg.IniFile;
import com.eg.UpdateManifest;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgCheckAgent
{

	/**
	 * Supplies the timestamp that `logToErrorFile` puts at the start of every log line.
	 */
	EgDateInfo dateInfo = new EgDateInfo();
	/**
	 * Set once in `main` from `EgAgentTimer`. `main` compares it case-insensitively, but the
	 * restart and upgrade methods test case-sensitive prefixes such as "Windows" and "Solaris".
	 */
	static String os;
	String ent = "EgCheckAgent";
	String errMessage;
	/**
	 * Field initializers run in textual order, so the host name is resolved before the alert
	 * message below embeds it; if lookup fails the message reads "on  has stopped".
	 */
	private String localHost = getHostName();
	private String agentAlertMessage = "The eG agent on " + localHost + " has stopped running. The eG agent recovery process failed to restart the agent, in three attempts.  Please restart the eG agent manually. \n\n";
	/**
	 * Points at eg_newtests.ini under `s_agentDir`; `main` sets it before any instance method
	 * reads the UPGRADE and ADDEDFILES_IN_CP sections through it.
	 */
	private static String testUpdateAgtFile = "";
	private boolean extractJars = false;
	/**
	 * Jar names from the UPGRADE/Jars entry; `checkForUpgrade` fills it, and `updateJar` may
	 * narrow it to jars not yet recorded as added.
	 */
	private ArrayList jars = null;
	/**
	 * Text logged after a restart attempt; `main` sets it before restarting, and the start methods
	 * overwrite it with a failure text when they throw.
	 */
	private String s_agentRestartMessage = "";
	/**
	 * The shared paths are static so the static counter-file helpers can use them;
	 * `loadEgCounterIniFile` derives `s_agentDir` itself if `main` has not set it.
	 */
	private static String s_agentDir = "";
	private static String s_optegurkha = "";
	private static String s_errorlog = "";
	/**
	 * Set when the third command-line argument is "-da".
	 */
	public static boolean isDa = false;
	/**
	 * Raised when no agent process was found or when duplicates were killed; it forces the restart
	 * branch in `main` regardless of heartbeat age.
	 */
	public static boolean toRestartAgent = false;

	public static void main(String[] args)
	{
		// Starts at 1, so if OS detection throws or the OS matches neither branch, the agent
		// counts as running and nothing here forces a restart.
		int numProcess = 1;

		// Applies to every HTTPS connection this JVM later opens, limiting which handshake
		// protocols may be negotiated.
		System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2");

		// Accepts "-dir <install dir> [-da]" with Windows-style separators; for example "-dir
		// C:\egx" gives a config dir of "C:\egx\agent\config\" and an error log of
		// "C:\egx\agent\logs\error_log".
		if (args!=null && args.length>=2 && args[0].equalsIgnoreCase("-dir"))
		{
			if (args.length==3 && args[2].trim().equalsIgnoreCase("-da"))
				isDa = true;
			s_optegurkha = args[1].trim();

			s_agentDir = s_optegurkha + "\\agent\\config\\";
			s_errorlog = s_optegurkha + "\\agent\\logs\\error_log";
			EgInstallInfo.setInstallDir(s_optegurkha);
			EgUDConfigInfo udcInfo = new EgUDConfigInfo("agent"); // will always be agent
		}
		else
		{
			// Without "-dir", every path comes from `EgUDConfigInfo`, and the error log uses
			// forward slashes.
			EgUDConfigInfo udcInfo = new EgUDConfigInfo("agent"); // will always be agent
			s_agentDir = udcInfo.egAgentConfigDir;
			s_optegurkha = udcInfo.optEgurkha;
			s_errorlog = s_optegurkha + "/agent/logs/error_log";
		}


		try
		{
			// Built only to ask for the OS name; the null arguments are not used further here.
			EgAgentTimer egat = new EgAgentTimer(null, null, null);
			os = egat.getOSName();

			// On these Unix systems each output line of the check_agent script counts as one
			// running agent process, so an empty output means zero.
			if(os.equalsIgnoreCase("solaris") || os.equalsIgnoreCase("linux") || os.equalsIgnoreCase("aix"))
			{
				String command="/opt/egurkha/bin/check_agent";
				BufferedReader br = null;
				ArrayList processes = new ArrayList();
				br = EgCheckAgent.executeProgram(command);
				if(br != null)
				{
					try
					{
						String no_of_agent_running = "";
						while((no_of_agent_running=br.readLine()) != null)
							processes.add(no_of_agent_running);
						br.close();

					}
					catch(Exception e)
					{
						if(br != null)
						{
							try
							{
								br.close();
							}
							catch (Exception e2) {}
						}
					}
				}


				if(processes == null)
				    numProcess = 0;
				else
				    numProcess = processes.size();

				// On Solaris, when more than one line came back, each line not starting with "1 "
				// is read as UID then PID and killed with kill -9. The count in `numProcess` keeps
				// the pre-kill number.
				if(os.equalsIgnoreCase("solaris"))
				{
					if (processes != null && processes.size() > 1)
					{
						for(int i = 0; i < processes.size(); i++)
						{
							String process = ((String) processes.get(i)).trim();

							if (process.startsWith("1 "))
								continue;
							StringTokenizer st = new StringTokenizer(process);

							// 1st token is 'UID'
							String uid = st.nextToken();

							// 2nd token is the process id
							String pid = st.nextToken();

							BufferedReader br2 = executeProgram("kill -9 " + pid);
							if (br2 != null)
							{
								try
								{
									String output = "";
									// Reading to end of stream waits until the command closes its
									// output, so the kill has finished before the next PID is
									// handled.
									while ((output = br2.readLine()) != null)
									{
									}
									br2.close();
								}
								catch (Exception e1)
								{
									if (br2 != null)
									{
										try
										{
											br2.close();
										}
										catch (Exception e2) {
										}
									}
								}
							}

						}
					}
				}
			}
			else if (os.toLowerCase().startsWith("windows" )|| os.toLowerCase().indexOf("windows") >= 0)
			{
				try
				{
					ArrayList pids = new ArrayList();
					String scriptPath = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/KillWindowsAgentProcess.ps1";
					// The PowerShell helper returns a list whose first element holds the output
					// lines. Each line is "pid#~#command line", and only lines whose command line
					// contains " EgMainAgent " with a numeric PID are kept; for example "4120 #~#
					// java ... EgMainAgent ..." yields "4120".
					ArrayList al_results = EgUtilities.createInstance().getExecOutputLinesForPSCommand(scriptPath);
					if (al_results != null && al_results.size() >= 2)
					{
						ArrayList output_al = (ArrayList) al_results.get(0);
						if (output_al != null && output_al.size() > 0)
						{
							int ctr_l = output_al.size();
							for (int j = 0; j < ctr_l; j++)
							{
								String tmp_str = (String) output_al.get(j);
								if (tmp_str == null || tmp_str.trim().length() == 0)
									continue;
								ArrayList out_al = EgCheckAgent.myTokenizer(tmp_str.trim(), "#~#");
							    if (out_al != null && out_al.size() >= 2)
							    {
							    	String pid = (String) out_al.get(0);
						            String cmdLine = (String) out_al.get(1);
						            if (pid != null && cmdLine != null && cmdLine.indexOf(" EgMainAgent ") >= 0)
						            {
						        	    try
						        	    {
						        		    // The parse only validates the PID; a non-numeric
						        		    // value skips the line instead of failing later in
						        		    // TASKKILL.
						        		    long l = Long.parseLong(pid.trim());
						        	    }
						        	    catch (Exception pne) { continue; }
						        	    pids.add(pid.trim());
						            }
							    }
							}
						}
					}
					// On Windows the count is clamped to 0 or 1; duplicates are dealt with just
					// below instead of through `numProcess`.
					if (pids == null || pids.size() == 0)
						numProcess = 0;
					else
						numProcess = 1;
					// With two or more agent processes, the service is stopped, the code waits 5
					// seconds, every collected PID is force-killed, and a restart is flagged so
					// exactly one agent comes back.
					if (pids != null && pids.size() > 1)
					{
						EgUtilities.createInstance().getExecOutputLines("cmd.exe /c net stop eGurkhaAgent");
						try
						{
							Thread.sleep(5000);
						}
						catch (Exception e2) { }
						for (int i = 0; i < pids.size(); i++)
							EgCheckAgent.killProcess((String) pids.get(i));
						toRestartAgent = true;
					}
				}
				catch (Exception e) { }
			}
		}
		catch(Exception e)
		{
		}
    // No agent running at all also forces the restart branch below, even when the heartbeat is
    // fresh.
    if(numProcess == 0)
    {
	    toRestartAgent = true;
    }
		System.out.println("Num process " + numProcess + " toRestartAgent "+toRestartAgent);
		try
		{
			// Must be set before any method that reads the upgrade INI is called on the instance
			// created next.
			testUpdateAgtFile = s_agentDir + "eg_newtests.ini";
			EgCheckAgent check_agent = new EgCheckAgent();

			// This is for adding the JVM custom properties to the JVM
			check_agent.loadJVMProperties();

			// Rotates the snmp trap log file if its size exceeds the traploglength
			// property in the eg_counter.ini file (default 1000000 bytes).
			check_agent.checkSnmpLog();

			// CurrentTime in eg_recover.ini is a heartbeat in epoch milliseconds. A missing file,
			// missing key or unparsable value leaves `check_time` at 0, which makes the age huge
			// and forces a restart.
			long check_time = 0;
			Properties props = new Properties();
			File f = new File(s_agentDir + "eg_recover.ini");
			boolean file_exists = true;
			if(f.exists() == false)
			{
				FileInputStream fis = null;
				fis = null;
				file_exists = false;
			}
			else
			{
				FileInputStream fis = new FileInputStream(f);
				props.load(fis);
				String check = props.getProperty("CurrentTime");
				try
				{
				    if(fis != null)
					fis.close();
				}
				catch (Exception e) {}
				fis = null;
				try
				{
				    // `Long.parseLong(null)` also throws `NumberFormatException`, so a missing
				    // CurrentTime key is logged through the same catch.
				    check_time = Long.parseLong(check);
				}
				catch (NumberFormatException ne)
				{
				    check_agent.logToErrorFile("ERROR", check_agent.ent, "CurrentTime not found in the file");
				    check_time = 0;
				}
			}
			long curr_time = System.currentTimeMillis();
			// Age in whole minutes; for example a difference of 1,200,000 ms gives 20, which is
			// over 15 and triggers a restart, while 840,000 ms gives 14 and does not.
			long diff_time = (curr_time - check_time) / 60000L;
			try
			{
				// Restart branch. On Windows a pending upgrade is applied by `updateJar`, which
				// stops and starts the service itself, so `restartAgent` runs only when there is
				// no upgrade. On other systems `restartAgent` always runs after the optional jar
				// update.
				if(diff_time > 15 || !file_exists || toRestartAgent)
				{
					check_agent.s_agentRestartMessage = "eG Agent Restarted.";
					check_agent.logToErrorFile("INFO", check_agent.ent, "Agent was not running. So going to restart the agent.");
					if(check_agent.checkForUpgrade())
						check_agent.updateJar();
					else if(os.startsWith("Windows"))  // restart agent only on windows
						check_agent.restartAgent();					
					// need to restart agent in the case of non-windows irrespective of upgrade
					if (!os.startsWith("Windows"))
					    check_agent.restartAgent();
				}
				else
				{
					// Agent alive. A pending upgrade is applied, with an explicit restart off
					// Windows. Either way the restart counter returns to 0, so the
					// consecutive-restart limit in `restartAgent` only counts unbroken failures.
					if(check_agent.checkForUpgrade())
					{
						check_agent.s_agentRestartMessage = "Started the agent after upgrading it !!!";
						check_agent.updateJar();
						if(!os.startsWith("Windows"))
							check_agent.restartAgent();
						update(check_agent);
					}
					else
					{
						update(check_agent);
					}
				}
			}
			catch(Exception ec)
			{
				ec.printStackTrace();
			}
			// Runs on every invocation, whatever happened above.
			if(needToUpdateNick())
			{
				new EgUpdateNick().update();
			}
			// `needToUpgradeNow` short-circuits the check, so on runs where it is true
			// `agentAutoUpgrade` is not called and the UpgradeCounter is not advanced.
			if(EgCheckAgent.needToUpgradeNow() || EgCheckAgent.agentAutoUpgrade())
			{
				System.out.println("Going to call EgAgentAutoUpgrade");
				new EgAgentAutoUpgrade().downloadPackage();
			}
			else
			{
				System.out.println("It is not time to check for upgrade yet");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Resets the agent restart counter in eg_counter.ini
	private static void update(EgCheckAgent check_agent)
	{
		// Loads, edits and stores the whole file so the other counters in eg_counter.ini survive.
		Properties prop = loadEgCounterIniFile();
		prop.setProperty("AgentRestartCtr", "0");
		storeEgCounterIniFile(prop);
	}

	private void updateJar()
	{
		// String comparison, not numeric: "1.8.0_292" is below "10.0" because '.' sorts before
		// '0', giving "8", while "11.0.2" gives "10".
		String jreVersionStr = System.getProperty("java.version").compareTo("10.0") >= 0? "10" : "8" ;
		String agentVersion = EgInstallInfo.getAgentVersion();
		String tempStr = "";
		// The dots are dropped and the digits joined, for example "5.6.2" becomes 562. An empty or
		// non-numeric version falls back to 300, which takes the download-directory checks below.
		StringTokenizer st = new StringTokenizer(agentVersion, ".");
		while(st.hasMoreTokens())
			tempStr = tempStr + st.nextToken();
		int ver=0;
		try
		{
			ver = Integer.parseInt(tempStr);
		}
		catch(NumberFormatException ne)
		{
			ver = 300;
		}
		boolean requiredLibJars = true;
		boolean requiredComJars = true;
		boolean windows = false;
		if(os.startsWith("Win"))
			windows = true;
		// Only versions above 230 inspect the download folders. Files the filter accepts in mode 1
		// are deleted, and if none are accepted in mode 2 that folder needs no jar update. Older
		// versions keep both flags true and always run the update script.
		if(ver > 230)
		{
			String sep = System.getProperty("file.separator");
			// On Windows the downloads sit in lib\downloads, elsewhere directly in lib; the com/eg
			// subfolder is checked the same way.
			String libPath = s_optegurkha + sep + "lib";
			if(windows)
				libPath += sep + "downloads";
			File downloadDir = new File(libPath);
			File filesToEmpty[] = downloadDir.listFiles(new BootstrapClassFilter(1));
			if(filesToEmpty != null)
			{
				for(int i = 0; i < filesToEmpty.length; i++)
					filesToEmpty[i].delete();

			}
			File filesToCheck[] = downloadDir.listFiles(new BootstrapClassFilter(2));
			if(filesToCheck == null || filesToCheck.length < 1)
				requiredLibJars = false;
			String comPath;
			if(windows)
				comPath = libPath + sep + "com" + sep + "eg";
			else
				comPath = libPath + sep + "com" + sep + "eg";
			File comDownloadDir = new File(comPath);
			filesToEmpty = comDownloadDir.listFiles(new BootstrapClassFilter(1));
			if(filesToEmpty != null)
			{
				for(int i = 0; i < filesToEmpty.length; i++)
					filesToEmpty[i].delete();

			}
			filesToCheck = comDownloadDir.listFiles(new BootstrapClassFilter(2));
			if(filesToCheck == null || filesToCheck.length < 1)
				requiredComJars = false;
		}
		// Work is needed when either download folder has content or the UPGRADE entry listed jars.
		if(requiredLibJars || requiredComJars || jars != null && jars.size() > 0)
		{
			String updateJarCommand = "";
			if(windows)
			{
				// The service is stopped before the update script replaces files and is started
				// again at the end of this method.
				stopOnlyAgentOnWindows();
				// cmd.exe needs backslashes, so forward slashes in the install path are converted.
				String optegurkha_path = replace(s_optegurkha, "/", "\\");
				updateJarCommand = "cmd.exe /c " + optegurkha_path + "\\lib\\updateJar";
				windows = true;
			} else
			{
				updateJarCommand = "/opt/egurkha/bin/updateJar";
			}
			BufferedReader unzipStream = null;
			String matchString = "";
			if(requiredLibJars || requiredComJars)
				try
				{
					// The update script runs only when a download folder qualified; reading its
					// output to the end waits for the script to finish.
					unzipStream = executeProgram(updateJarCommand);
					if(unzipStream != null)
					{
						String line;
						while((line = unzipStream.readLine()) != null) ;
						unzipStream.close();
						unzipStream = null;
					}
				}
				catch(Exception e)
				{
					if(unzipStream != null)
					{
						try
						{
							unzipStream.close();
						}
						catch(Exception e2) { }
					}
				}
			// On Windows, jars already recorded under ADDEDFILES_IN_CP are removed from the list.
			// For example, jars [a.jar, b.jar] with a.jar recorded leave [b.jar]; with no recorded
			// entries the list is unchanged.
			if(windows && jars != null && jars.size() > 0)
			{
				IniFile iniFile = new IniFile(testUpdateAgtFile);
				String addedFilesList[] = iniFile.getVariables("ADDEDFILES_IN_CP");
				iniFile = null;
				if(addedFilesList.length != 0)
				{
					ArrayList jarInList = new ArrayList();
					for(int i = 0; i < addedFilesList.length; i++)
						jarInList.add(addedFilesList[i]);

					ArrayList newJars = new ArrayList();
					for(int i = 0; i < jars.size(); i++)
					{
						String jar = (String)jars.get(i);
						if(!jarInList.contains(jar))
						{
							System.out.println("The file not added in the CP is : " + jar);
							newJars.add(jar);
						}
					}

					jars = null;
					jars = newJars;
					System.out.println("Jars ARRAYLIST after change is " + jars);
				}
				// With a Java 10 or newer runtime, `UpdateManifest` is run for the agent.
				if(jreVersionStr.equals("10"))
					new UpdateManifest("agent");
			}
		}
		// On Windows, every call clears the UPGRADE flags so the same upgrade is not applied on
		// the next run. It records the remaining jars as added, saves the file and then starts the
		// service; off Windows, `startAgentOnUnix` clears the flags instead.
		if(windows)
		{
			IniFile iniFile = new IniFile(testUpdateAgtFile, true);
			iniFile.setValue("UPGRADE", "Restart", "false");
			iniFile.setValue("UPGRADE", "Jars", "");
			if(jars != null && jars.size() > 0)
			{
			  for(int i = 0; i < jars.size(); i++)
			  {
				String jar = (String)jars.get(i);
				iniFile.setValue("ADDEDFILES_IN_CP", jar, jar);
			   }

			}
			iniFile.saveFile();
			iniFile = null;
			startOnlyAgentOnWindows();
		}
	}

	/**
	 * Puts "set ICCLASSPATH=<old_jars>;%ICCLASSPATH%" as the first line of RunAgent.bat. It works
	 * on a renamed temporary copy and tries to rename it back when reading or writing fails.
	 */
	private boolean changeDebugFiles(String old_jars, String old_optegurkha)
	{
		String old_file_Name = null;
		BufferedReader fr = null;
		ArrayList debugFile = new ArrayList();
		try
		{
			old_file_Name = old_optegurkha + "\\RunAgent.bat";
			EgInstallInfo.fileRename(new File(old_optegurkha + "\\RunAgent.bat"), new File(old_optegurkha + "\\RunAgenttemp.bat"));
			old_file_Name = null;
		}
		catch(Exception e)
		{
			System.out.println("Failed to rename the original files");
			return false;
		}
		File oldFile = new File(old_optegurkha + "\\RunAgenttemp.bat");
		try
		{
			FileReader fs_history_old = new FileReader(oldFile);
			fr = new BufferedReader(fs_history_old);
			if(fr != null)
			{
				String lineBuffer = "";
				while((lineBuffer = fr.readLine()) != null)
					debugFile.add(lineBuffer);
			}
			fr.close();
			fr = null;
		}
		catch(Exception e)
		{
			try
			{
				fr.close();
				fr = null;
			}
			catch(Exception ex) { }
			try
			{
				EgInstallInfo.fileRename(oldFile, new File(old_optegurkha + "\\RunAgent.bat"));
			}
			catch(Exception ex) { }
			System.out.println("Failed to read the renamed file");
			return false;
		}
		fr = null;
		boolean flag = true;
		// For example old_jars "a.jar;b.jar" yields "set ICCLASSPATH=a.jar;b.jar;%ICCLASSPATH%",
		// compared against whole lines of the existing script.
		String classPath = "set ICCLASSPATH=" + old_jars + ";%ICCLASSPATH%";
		if(!debugFile.contains(classPath))
		{
			flag = true;
			FileWriter fw = null;
			BufferedWriter bw = null;
			try
			{
				File newClasspathFile = new File(old_optegurkha + "\\RunAgent.bat");
				fw = new FileWriter(newClasspathFile);
				bw = new BufferedWriter(fw);
				bw.write(classPath);
				bw.newLine();
				for(int i = 0; i < debugFile.size(); i++)
				{
					bw.write((String)debugFile.get(i));
					bw.newLine();
				}

				bw.flush();
				bw.close();
				bw = null;
			}
			catch(Exception ex)
			{
				flag = false;
				if(bw != null)
				{
					try
					{
						bw.close();
					}
					catch(Exception e2) { }
					bw = null;
				}
				if(fw != null)
				{
					try
					{
						fw.close();
					}
					catch(Exception e2) { }
					fw = null;
				}
				try
				{
					EgInstallInfo.fileRename(new File(old_optegurkha + "\\RunAgenttemp.bat"), new File(old_optegurkha + "\\RunAgent.bat"));
				}
				catch(Exception e2) { }
				return false;
			}
		}
		if(flag)
		{
			oldFile = null;
			oldFile = new File(old_optegurkha + "\\RunAgenttemp.bat");
			oldFile.delete();
		}
		return true;
	}

	private String replace(String text, String original, String replacement)
	{
		int idx;
		// Replaces occurrences left to right, for example ("C:/x/y", "/", "\") gives "C:\x\y".
		for(int startSearchLoc = 0; (idx = text.indexOf(original, startSearchLoc)) >= 0;)
		{
			String left = text.substring(0, idx);
			String right = text.substring(idx + original.length());
			text = left + replacement + right;
			// search resumes one character past the inserted replacement
			startSearchLoc = text.length() - right.length() + 1;
		}

		return text;
	}

	private boolean checkForUpgrade()
	{
		BufferedReader br = null;
		String updateEntry = null;
		boolean upgrade = false;
		// Reset on each call so a list from an earlier check cannot leak into this one.
		jars = new ArrayList();
		try
		{
			IniFile ini = new IniFile(testUpdateAgtFile);
			// An UPGRADE/Restart value of "true" (any case) marks a pending upgrade. Jars is then
			// a comma list, for example "x.jar,y.jar" becomes [x.jar, y.jar]. Any exception is
			// printed, and the method returns whatever `upgrade` held by then.
			if(ini.getValue("UPGRADE", "Restart").equalsIgnoreCase("true"))
			{
				upgrade = true;
				String tempJars = ini.getValue("UPGRADE", "Jars");
				if(tempJars != null && tempJars.length() != 0)
				{
					StringTokenizer st = new StringTokenizer(tempJars, ",");
					jars = new ArrayList();
					while(st.hasMoreTokens())
						jars.add(st.nextToken());
				}
			}
			System.out.println("JARS is ========= " + jars);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return upgrade;
	}

	public void restartAgent()
	{
		String counter = null;
		try
		{
			Properties p = new Properties();
			// The counter file is read directly here; if it cannot be opened the error is printed
			// and the counter counts as 0.
			FileInputStream fin = new FileInputStream(new File(s_agentDir + "eg_counter.ini"));

			p.load(fin);
			counter = p.getProperty("AgentRestartCtr");
			try
			{
				if (fin != null)
					fin.close();
			}
			catch (Exception ignore) { }
			fin = null;

		}
		catch (Exception intoAgeEx)
		{
			intoAgeEx.printStackTrace();
		}
		int enable_counter = 0;
		int counterInt = 0;
		try
		{
			if(counter != null)
				counterInt = Integer.parseInt(counter);
		}
		catch(Exception e)
		{
			counterInt = 0;
		}
		// When eGAgentMonConsecutiveRestart in eg_tests.ini is Yes or True, restarts stop once
		// AgentRestartCtr reaches 4. Instead the alert is logged and the counter still rises, for
		// example 4 becomes 5, until `update` resets it after a healthy check.
		IniFile commonsetting = new IniFile(s_agentDir + "eg_tests.ini");
		String enable_cons = commonsetting.getValue("AGENT_SETTINGS", "eGAgentMonConsecutiveRestart");
		if(enable_cons != null && (enable_cons.equalsIgnoreCase("Yes") || enable_cons.equalsIgnoreCase("True")))
			enable_counter = 1;
		commonsetting = null;
		if(enable_counter != 0)
			if(counterInt >= 4)
			{
				logToErrorFile("ERROR", ent, agentAlertMessage);

				counterInt++;
				Properties p = loadEgCounterIniFile();
				p.setProperty("AgentRestartCtr", "" + counterInt);
				storeEgCounterIniFile(p);
				p = null;
				return;
			}
		// Only OS names starting with these exact prefixes are restarted; any other name skips the
		// start but still logs and increments the counter.
		if(os.startsWith("Windows"))
			startAgentOnWindows();
		else
		if(os.startsWith("Solaris") || os.startsWith("Linux") || os.startsWith("HPUX") || os.startsWith("AIX"))
			startAgentOnUnix();
		// Logs whatever message the start method left, so a failure text set there replaces the
		// success text.
		logToErrorFile("WARN", ent, s_agentRestartMessage);
		counterInt++;
		Properties p = loadEgCounterIniFile();
		p.setProperty("AgentRestartCtr", "" + counterInt);
		storeEgCounterIniFile(p);
		p = null;
	}

	private void stopOnlyAgentOnWindows()
	{
		BufferedReader fr = null;
		try
		{
			// The helper's result is expected to hold two lists. A non-empty first list counts as
			// success; otherwise the second is logged as the failure reason.
			ArrayList output = EgUtilities.createInstance().getExecOutputLines("cmd.exe /c net stop eGurkhaAgent");
			if(output == null || output.size() < 2)
			{
				logToErrorFile("ERROR", ent, "Failed to stop eG Agent!");
			}
			if(output != null && output.size() == 2)
			{
				ArrayList outL = (ArrayList)output.get(0);
				if (outL != null && outL.size() > 0)
					logToErrorFile("INFO", ent, "eG Agent stopped successfully...");
				else {
					outL = (ArrayList)output.get(1);
					if (outL != null && outL.size() > 0)
						logToErrorFile("ERROR", ent, "eG Agent Failed to stop or it already stopped please check the log "+outL.toString());
				}
				outL = null;
			}
		}
		catch(Exception net_exce)
		{
			try
			{
				if(fr != null)
				{
					fr.close();
					fr = null;
				}
			}
			catch(Exception e2) { }
			logToErrorFile("ERROR", ent, "Failed to stop eG Agent!");
			System.out.println("Failed to stop eG Agent!");
		}

		String command = "";
		ArrayList pidsToKill = new ArrayList();
		try
		{
			// After the service stop, helper processes are found through apppid.vbs. Lines
			// mentioning egremote or jsn.exe, or starting with "jsn#~#", are split on "#~#", and
			// with at least three fields the second is taken as the PID to kill.
			command = "cmd.exe //Nologo /c cscript.exe " + EgInstallInfo.getInstallDir() + "\\lib\\apppid.vbs none";
			fr = executeProgram(command);
			if(fr != null)
			{
				String line = "";
				while((line = fr.readLine()) != null)
				{
					String lowerCaseLine = line.toLowerCase();
					if (lowerCaseLine.indexOf("egremote") >= 0 || lowerCaseLine.indexOf("bin\\jsn.exe") >= 0 ||
						lowerCaseLine.indexOf("bin/jsn.exe") >= 0 || lowerCaseLine.trim().startsWith("jsn#~#"))
					{
						ArrayList out = EgCheckAgent.myTokenizer(lowerCaseLine, "#~#");
						if (out != null && out.size() >= 3)
						{
							String pid = (String) out.get(1);
							pidsToKill.add(pid);
						}
					}
				}
				fr.close();
				fr = null;
			}
		}
		catch (Exception e)
		{
			try
			{
				if(fr != null)
				{
					fr.close();
					fr = null;
				}
			}
			catch(Exception e1) { }
		}
		if (pidsToKill.size() > 0)
		{
			for (int i = 0; i < pidsToKill.size(); i++)
				EgCheckAgent.killProcess((String) pidsToKill.get(i));
		}

		command = "";
		try
		{
			// Finally a batch script ends any processes the agent launched; its output is drained
			// and errors are ignored.
			String scriptPath = EgInstallInfo.getInstallDir() + "/bin/KillAgentExecProcesses.bat";
			command = "cmd.exe /c " + scriptPath;
			fr = executeProgram(command);
			if (fr != null)
			{
				try
				{
					String line = "";
					while ((line = fr.readLine()) != null)
					{
					}
					fr.close();
					fr = null;
				}
				catch(Exception e)
				{
					if (fr != null)
					{
						try
						{
							fr.close();
							fr = null;
						}
						catch(Exception e2) { }
					}
				}
			}
		}
		catch(Exception e) { }
	}

	private static ArrayList myTokenizer(String in_str, String delim)
	{
		// Splits on the whole delimiter string rather than on its individual characters as
		// `StringTokenizer` would. Each field is trimmed and empty fields are kept, for example "a
		// #~# b#~#" gives ["a", "b", ""]; null or empty input gives an empty list.
		if (in_str == null || in_str.length() == 0)
			return new ArrayList();
		ArrayList tokens = new ArrayList();
		String line = null;
		int last_start = 0;
		int new_start = -1;
		new_start = in_str.indexOf(delim);
		while (new_start >= 0)
		{
			line = in_str.substring(last_start, new_start);
			tokens.add(line.trim());
			last_start = new_start + delim.length();
			new_start = in_str.indexOf(delim, last_start);
		}
		line = in_str.substring(last_start);
		tokens.add(line.trim());
		return tokens;
	}

	private static void killProcess(String pid)
	{
		BufferedReader fr = null;
		try
		{
			// /F forces termination and /T also ends the process's child processes; the output is
			// drained and failures are ignored.
			String command = "TASKKILL.EXE /F /T /PID " + pid;
			fr = executeProgram(command);
			if (fr != null)
			{
				String file = "";
				while ((file = fr.readLine()) != null)
				{
				}
				fr.close();
			}
		}
		catch(Exception e)
		{
			if (fr != null)
			{
				try
				{
					fr.close();
				}
				catch(Exception e2) { }
			}
		}
	}

	private void startOnlyAgentOnWindows()
	{
		BufferedReader br = null;
		try
		{
			// Starts the service without stopping it first; used by `updateJar` after it has
			// stopped the service itself.
			ArrayList output = EgUtilities.createInstance().getExecOutputLines("cmd.exe /c net start eGurkhaAgent");
			if(output == null || output.size() < 2)
				logToErrorFile("ERROR", ent, "Failed to start eG Agent...");
			if(output != null && output.size() == 2)
			{
				ArrayList outL = (ArrayList)output.get(0);
				// On success this logs the restart or upgrade message chosen in `main` rather than
				// a fixed text.
				if (outL != null && outL.size() > 0)
					logToErrorFile("INFO", ent, s_agentRestartMessage);
				else
				{
					outL = (ArrayList)output.get(1);
					if (outL != null && outL.size() > 0)
						logToErrorFile("ERROR", ent, "eG Agent failed to start,Reason is "+outL.toString());
				}
				outL = null;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", ent, "Failed to start eG Agent after upgrading the it. ");
			System.out.println("Failed to restart eG Agent after upgrading it.");
		}
	}

	private void startAgentOnWindows()
	{
		BufferedReader fr = null;
		try
		{
			// Stops the service and its helper processes before starting, so a half-running agent
			// is replaced rather than left alongside the new one.
			stopOnlyAgentOnWindows();
			ArrayList output = EgUtilities.createInstance().getExecOutputLines("cmd.exe /c net start eGurkhaAgent");
			if(output == null || output.size() < 2)
				logToErrorFile("ERROR", ent, "Failed to start eG Agent...");
			if(output != null && output.size() == 2)
			{
				ArrayList outL = (ArrayList)output.get(0);
				if (outL != null && outL.size() > 0)
					logToErrorFile("INFO", ent, "eG Agent started successfully...");
				else
				{
					outL = (ArrayList)output.get(1);
					if (outL != null && outL.size() > 0)
						logToErrorFile("ERROR", ent, "eG Agent Failed to start,Reason is "+outL.toString());
				}
				outL = null;
			}
		}
		catch(Exception e)
		{
			if (fr != null)
			{
				try
				{
					fr.close();
				}
				catch(Exception e2) { }
			}
			// On an exception the message logged afterwards by `restartAgent` becomes this failure
			// text.
			s_agentRestartMessage = "Failed to stop and restart eG Agent!";
			System.out.println("Failed to stop and restart eG Agent!");
		}
	}

	private void startAgentOnUnix()
	{
		EgInstallInfo.getInstallDir();
		BufferedReader br = null;
		try
		{
			// Stops the agent first, clears the UPGRADE flags so the next run does not reapply an
			// upgrade, then starts it. A non-empty nohup_eGagent script is preferred over
			// start_agent.
			String fr = s_optegurkha + "/bin/stop_agent";
			br = executeProgram(fr);
			if(br != null)
			{
				while(br.readLine() != null) ;
				br.close();
			}
			IniFile ini = new IniFile(testUpdateAgtFile, true);
			ini.setValue("UPGRADE", "Restart", "false");
			ini.setValue("UPGRADE", "Jars", "");
			ini.saveFile();
			ini = null;
			br = null;
			String agentRestartUnix = s_optegurkha + "/bin/start_agent";
			String nohupagentRestartUnix = s_optegurkha + "/bin/nohup_eGagent";
			File file = new File(nohupagentRestartUnix);
			if(file != null && file.exists() && file.length() > 0L)
				br = executeProgram(nohupagentRestartUnix);
			else
				br = executeProgram(agentRestartUnix);
			if(br != null)
			{
				while(br.readLine() != null) ;
				br.close();
			}
		}
		catch(Exception e)
		{
			s_agentRestartMessage = "Failed to stop and restart eG Agent!";
			System.out.println("Failed to stop and restart eG Agent!");
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch(Exception e2) { }
			}
		}
	}

	public void logToErrorFile(String type, String entity, String message)
	{
		PrintWriter pw = null;
		// Each call appends one line "<date> <type> <entity>: <message>" to `s_errorlog`, opening
		// and closing the file every time. If the file cannot be opened the message is dropped
		// after a note on stderr.
		String eventTime = dateInfo.egetDate();
		String messageToLog = eventTime + " " + type + " "
				+ entity + ": " + message;

		try
		{
			pw = new PrintWriter(
				new FileWriter(s_errorlog, true));
		}
		catch(Exception e)
		{
			System.err.println("Cannot open log file ");
			return;
		}
		pw.println(new String(messageToLog));
		pw.close();
	}

	private String getHostName()
	{
		try
		{
			StringTokenizer st = new StringTokenizer(InetAddress.getLocalHost().toString(), "/");
			String temp = new String(st.nextToken());
			return temp;
		}
		catch(UnknownHostException e)
		{
			return "";
		}
	}

	private static BufferedReader executeProgram(String location)
	{
		BufferedReader b = null;
		Runtime r = Runtime.getRuntime();
		java.lang.Process p = null;
		try
		{
			// `Runtime.exec(String)` splits the command on whitespace and runs it without a shell.
			// Only standard output is returned; standard error is never read. Null means the
			// command could not be started.
			p = r.exec(location);
			if(p == null)
				return null;
			b = new BufferedReader(new InputStreamReader(p.getInputStream()));
		}
		catch(Exception e)
		{
			return null;
		}
		return b;
	}

/** Advances the upgrade counter and reports whether it has reached the randomly chosen start point. */
	private static boolean agentAutoUpgrade() {
	    int counter = 0;
	    int startInterval = 0;
	    // Default interval 24*12 = 288 counter steps. A value in eg_autoupgrade.ini takes
	    // precedence over one in eg_tests.ini, and a non-numeric value restores the default.
	    int AUTOUPGRADEINTERVAL = 24*12; // default auto-upgrade interval

	    String optEgurkha = EgInstallInfo.getInstallDir();
	    if (!optEgurkha.endsWith(System.getProperty("file.separator"))) {
			optEgurkha += System.getProperty("file.separator");
	    }
	    String autoUpgradeTestsFile = optEgurkha + "agent" + System.getProperty("file.separator") + "config" + System.getProperty("file.separator");
	    IniFile commonsetting = new IniFile(autoUpgradeTestsFile + "eg_tests.ini");
	    IniFile autoUpgradeTests = new IniFile(autoUpgradeTestsFile + "eg_autoupgrade.ini");

	    // read the upgrade interval from the eg_autoupgrade.ini file; if it has no entry, look up the eg_tests.ini file
	    String fromAutoUpgradeTests = autoUpgradeTests.getValue("AGENT_SETTINGS", "AutoUpgradeInterval");
	    if ((fromAutoUpgradeTests == null) || (fromAutoUpgradeTests.equals("")))
		fromAutoUpgradeTests = commonsetting.getValue("AGENT_SETTINGS", "AutoUpgradeInterval");

	    if ((fromAutoUpgradeTests != null) && !fromAutoUpgradeTests.equals("")) {
		try{
		    AUTOUPGRADEINTERVAL = Integer.parseInt(fromAutoUpgradeTests);
		} catch (NumberFormatException ne) {
		    AUTOUPGRADEINTERVAL = 24*12;
		}
	    }

	    String upgradeCounter = null, startAt = null;
	    Properties p = loadEgCounterIniFile();

	    upgradeCounter = p.getProperty("UpgradeCounter");
	    startAt = p.getProperty("StartUpgradeProcessAt");

	    // The start point is drawn at random once and then kept. It is redrawn when missing or
	    // larger than the interval, for example a stored 150 after the interval dropped to 100.
	    if ((startAt == null) || startAt.equals("") || (Integer.parseInt(startAt) > AUTOUPGRADEINTERVAL)) {
		startAt = getCounterToContactManager();
		p.setProperty("StartUpgradeProcessAt", startAt);
	    }
	    // The counter rises by one per call and wraps after passing the interval: with 288, a
	    // stored 288 becomes 289 and resets to 0. A missing UpgradeCounter restarts the count at
	    // 0.
	    if ((upgradeCounter != null) && !upgradeCounter.equals("")) {
		counter = Integer.parseInt(upgradeCounter);
		counter++;
		if (counter > AUTOUPGRADEINTERVAL)
		    counter = 0;
	    }

	    startInterval = Integer.parseInt(startAt);
	    p.setProperty("UpgradeCounter", (new Integer(counter)).toString());
	    storeEgCounterIniFile(p);
	    // True on the single call per cycle where the counter equals the start point, for example
	    // the call where the counter reaches 37 when StartUpgradeProcessAt is 37.
	    return (counter == startInterval);
	}

	private static boolean needToUpgradeNow() {
	    Properties p = loadEgCounterIniFile();
	    String agentID 		= p.getProperty("AgentID");
	    String agentAliasName = p.getProperty("AgentAliasName");
	    String hostname;

	    String separator 	= ":";
	    String ipV6Exists 	= EgInstallInfo.ipV6Identifier;
	    String sep 			= separator;
	    // Without an AgentID in eg_counter.ini there is nothing to match, so no forced upgrade.
	    String id = agentID == null ? null : agentID.toLowerCase();
	    if (id == null) {
		return false;
	    }

	    Vector keys = new Vector();

		// An ID carrying the IPv6 marker has the marker stripped and is split on the IPv6
		// separator instead of ":".
		if (id.indexOf(ipV6Exists) >= 0)
		{
	    	sep = EgInstallInfo.ipV6Sep;
	    	id = id.substring(ipV6Exists.length());
		}

	    int index 			= id.indexOf(sep);
	    while(index > -1)
	    {
			keys.add(id.substring(0, index));
			id = id.substring(index + 1);
		index = id.indexOf(sep);
	    }

	    keys.add(id);
	    if (agentAliasName != null && agentAliasName.length() > 0) {
			hostname = p.getProperty("HostName");
			keys.add((agentAliasName+"#~#"+hostname).toLowerCase());
	    }


	    String optEgurkha 	= EgInstallInfo.getInstallDir();
	    String sep2 		= System.getProperty("file.separator");
	    if(!optEgurkha.endsWith(sep2)) {
			optEgurkha 		+= sep2;
	    }

	    String AutoUpgFile 	= optEgurkha + "agent" + sep2 + "config" + sep2 + "eg_autoupgrade.ini";
	    String TestsFile 	= optEgurkha + "agent" + sep2 + "config" + sep2 + "eg_tests.ini";
	    IniFile IAuto 		= new IniFile(AutoUpgFile);
	    IniFile ITests 		= new IniFile(TestsFile);
	    // The variable names in UPGRADE_NOW from eg_autoupgrade.ini are used, or those in
	    // eg_tests.ini when the first file has none. A case-insensitive match against any key
	    // forces the upgrade now.
	    String ids[] 		= IAuto.getVariables("UPGRADE_NOW");
	    if(ids == null || ids.length <= 0) {
		ids 			= ITests.getVariables("UPGRADE_NOW");
	    }

	    if(ids == null) {
		return false;
	    }

	    for(int i = 0; i < ids.length; i++)
	    {
			System.out.println(ids[i]);
			if(keys.contains(ids[i].toLowerCase())) {
				System.out.println("returning true");
		    	return true;
			}
	    }

	    System.out.println("returning false");
	    return false;
	}

	private static boolean needToUpdateNick()
	{
	    String optEgurkha = EgInstallInfo.getInstallDir();
	    String sep2 = System.getProperty("file.separator");
	    if(optEgurkha.endsWith(sep2))
			optEgurkha += "";
	    else
			optEgurkha += sep2;
	    String TestsFile = optEgurkha + "agent" + sep2 + "config" + sep2 + "eg_tests.ini";
	    IniFile ITests = new IniFile(TestsFile);
	    // Only "Yes" or "TRUE", in any case, enables the nick update; a missing or empty value
	    // disables it.
	    String needToUpdate = ITests.getValue("AGENT_SETTINGS", "UpdateNicks");
	    if(needToUpdate != null && needToUpdate.length() > 0)
	    {
			if(needToUpdate.equalsIgnoreCase("Yes") || needToUpdate.equalsIgnoreCase("TRUE"))
			    return true;
			else
			    return false;
	    } else
	    {
			return false;
	    }
	}

	/**
	 * Rotates the snmp trap log file if its size exceeds the traploglength property
	 * in the eg_counter.ini file (default 1000000 bytes).
	 */

	private void checkSnmpLog() {
		String command = "";
	    String osName = System.getProperty("os.name");
	    Properties tempProps = new Properties();
	    // Uses the JVM's os.name rather than the `os` field; the trap receiver is only handled on
	    // Windows.
	    if (!osName.startsWith("Windows")) {
			return;
	    }
	    String actualFileLength = "";
	    try {
		// A missing traploglength is written back as 1000000 so later runs read the same limit. A
		// non-numeric value makes the size parse below throw, which the outer catch reports.
		tempProps = loadEgCounterIniFile();
		actualFileLength = tempProps.getProperty("traploglength");
		if (actualFileLength == null) {
		    tempProps.setProperty("traploglength", "1000000");
		    storeEgCounterIniFile(tempProps);
		    actualFileLength = tempProps.getProperty("traploglength");
		}
	    } catch (Exception e) {
		e.printStackTrace();
		actualFileLength = "1000000";
	    }
	    BufferedReader fr = null;
	    try {
		File file = new File(EgConfigInfo.SNMPTRAPLOGPATH);
		// Rotation happens only when the trap log exists and is larger than the limit. The
		// receiver service is stopped first and the code waits 10 seconds before files are
		// renamed.
		if (file.exists() && file.length() > Long.parseLong(actualFileLength)) {
		    command = "cmd /c net stop eGTrapReceiver";
		    fr = executeProgram(command);
		    if (fr != null) {
			try {
			    String line = "";
			    while ((line = fr.readLine()) != null) {
			    }
			    fr.close();
			    fr = null;
			} catch (Exception e) {
			    if (fr != null) {
				try {
				    fr.close();
				} catch (Exception e2) {
				}
			    }
			}
		    }

		    try {
			Thread.sleep(10000);
		    } catch (Exception ex) {
		    }
		    
		    try {
		    	String maxFiles = "3";
		    	int SNMP_TRAP_LOG_MAX_FILES_COUNT = 0;
		    	
		    	// A missing max-files count is written back as 3; an empty or unparsable value
		    	// becomes 0, which skips rotation but still restarts the service.
		    	String snmpTrapLogMaxFiles = tempProps.getProperty("SnmpTrap_log_max_files_count");
		    	if( snmpTrapLogMaxFiles == null){
		    		tempProps.setProperty("SnmpTrap_log_max_files_count", maxFiles);
		    		storeEgCounterIniFile(tempProps);
		    		snmpTrapLogMaxFiles = tempProps.getProperty("SnmpTrap_log_max_files_count");
		    	}
		    	if( snmpTrapLogMaxFiles == null || snmpTrapLogMaxFiles.trim().length() == 0) {
		    		snmpTrapLogMaxFiles = "0";
		    	}
		    	
		    	try {
		    		SNMP_TRAP_LOG_MAX_FILES_COUNT = Integer.parseInt(snmpTrapLogMaxFiles);
		    	} catch (NumberFormatException ne) {
		    		System.out.println("Invalid entry in eg_counter.ini file SNMPTRAP_LOG_MAX_FILES_COUNT Entry ... Continuing with Max file entry to 3");
		    		SNMP_TRAP_LOG_MAX_FILES_COUNT = 0;
		    	}
		    	if (SNMP_TRAP_LOG_MAX_FILES_COUNT != 0) {
		    	int maxFiles_count = SNMP_TRAP_LOG_MAX_FILES_COUNT;

		    	// Renames run from the highest number down, so no file is renamed onto one not yet
		    	// moved. For example, with max 3 and existing .1 and .2, .2 becomes .3, .1 becomes
		    	// .2, and then the base log becomes .1.
		    	int currentFileCount = findLastFileNumber();
		    	int startCount;
		    	if (currentFileCount < maxFiles_count) {
		    		startCount = currentFileCount;
		    	} else {
		    		// When the highest suffix already reaches the maximum, renaming starts at
		    		// max-1, so the highest number renamed to is max.
		    		startCount = maxFiles_count - 1;
		    	}
		    	boolean startOver = false;

		    	int temp_currentCount = startCount;
		    	for (temp_currentCount = startCount; temp_currentCount > 0; temp_currentCount--) {
		    		int current_file_number = temp_currentCount;
		    		int new_file_number = current_file_number + 1;
		    		EgInstallInfo.fileRename(EgInstallInfo.getInstallDir() + "/agent/snmptrapd/log/snmptrapd.log." + current_file_number, EgInstallInfo.getInstallDir() + "/agent/snmptrapd/log/snmptrapd.log." + new_file_number);
		    	}

		    	if (temp_currentCount == 0) {
		    		EgInstallInfo.fileRename(EgInstallInfo.getInstallDir() + "/agent/snmptrapd/log/snmptrapd.log", EgInstallInfo.getInstallDir() + "/agent/snmptrapd/log/snmptrapd.log." + 1);
		    	}

		    	// If the base log is still present after the renames, it is deleted so the
		    	// restarted receiver begins a new file.
		    	if (file.exists()) {
		    		file.delete();
		    	}
		    	}
		    } catch (Exception e) {
		    }
		    // Restarts the receiver whether or not rotation succeeded, since errors in the
		    // rotation block are swallowed.
		    command = "cmd.exe /c net start eGTrapReceiver";
		    fr = executeProgram(command);
		    if (fr != null) {
			try {
			    String line = "";
			    while ((line = fr.readLine()) != null) {
			    }
			    fr.close();
			    fr = null;
			} catch (Exception e) {
			    if (fr != null) {
				try {
				    fr.close();
				} catch (Exception e2) {
				}
			    }
			}
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
		try {
		    if (fr != null) {
			fr.close();
			fr = null;
		    }
		} catch (Exception e2) {
		}
		System.out.println("Failed to stop and restart SNMP TRAP RECEIVER!");
	    }
	}

	private int findLastFileNumber() {
        int max = 0;
        try {

        	// Returns 0 when the log folder is missing or empty.
        	File f = new File(EgInstallInfo.getInstallDir() + "/agent/snmptrapd/log");
        	if (f == null || !f.exists()) {
        		return 0;
        	}
        	File[] children = f.listFiles();
        	if (children == null || children.length <= 0) {
        		return 0;
        	}
        	
        	for (int i = 0, count = children.length; i < count; i++) {

        		if (children[i].isDirectory()) {
        			continue;
        		}
        		String name = children[i].getName();
        		// Only names containing "snmptrapd.log" with a numeric text after the last dot
        		// count. The base file ends in "log" and is skipped, so snmptrapd.log, .log.1 and
        		// .log.2 give 2.
        		if (name.indexOf("snmptrapd.log") != -1) {
        			if( name.lastIndexOf(".") < 0) {
        				continue;
        			}
        			String extn = name.substring(name.lastIndexOf(".")+1);
        			int temp = 0;
        			try {
        				temp = Integer.parseInt(extn);
        			}catch(Exception e) {
        				children[i] = null;
        				continue;
        			}

        			if (max < temp) {
        				max = temp;
        			}
        			children[i] = null;
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
		}
        return max;
    }

	public void loadJVMProperties() {

		try {
			// Each "-Dkey=value" line becomes a system property of this JVM, split at the first
			// "=", so "-Dfoo=a=b" sets foo to "a=b". `main` calls this before the other steps so
			// they see the values.
			String fileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_jvmparameter.properties";
			InputStreamReader isr = null;
			BufferedReader buff = null;
			try {
				isr = new InputStreamReader(new FileInputStream(fileName));
				buff = new BufferedReader(isr);

				String Line = buff.readLine();
				while (Line != null) {
					if (Line != null && Line.startsWith("-D") && Line != null && Line.indexOf("=") > -1) {
					 	String key   = Line.substring("-D".length(),Line.indexOf("="));
					 	String value = Line.substring(Line.indexOf("=") + 1);

					 	// The com.sun.management.config.file property is never applied from this
					 	// file.
					 	if (key != null && !key.equalsIgnoreCase("com.sun.management.config.file")) {
					 		System.setProperty(key, value);
					 	}
					}

					Line = buff.readLine();
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (buff!=null) {
					buff.close();
					buff = null;
				}
				if (isr!=null) {
					isr.close();
					isr = null;
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the counter values from the eg_counter.ini file, creating an empty file if it does not exist.
	*/
	public static Properties loadEgCounterIniFile() {
		// Falls back to <install dir>/agent/config/ when `main` has not set the directory, and
		// keeps that value for `storeEgCounterIniFile`.
		if (s_agentDir == null || s_agentDir.equals(""))
			s_agentDir = EgInstallInfo.getInstallDir() + System.getProperty("file.separator") + "agent" + System.getProperty("file.separator") +
					"config" + System.getProperty("file.separator");

		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			File counterFile = new File(s_agentDir + "eg_counter.ini");
			// A missing counter file is created empty. On an I/O error the properties loaded so
			// far, possibly none, are returned.
			if (!counterFile.exists()) {
				counterFile.createNewFile();
			}
			fis = new FileInputStream(counterFile);
			props.load(fis);
			// close the input stream
			fis.close();
			fis = null;
		} catch (IOException ioe) {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e1) {
				}
				fis = null;
			}
		}
		return props;
	}

	public static void storeEgCounterIniFile(Properties egCounterProps) {
		FileOutputStream fos = null;
		try {
			// Overwrites the whole file with the given properties, so callers pass a set loaded by
			// `loadEgCounterIniFile` to keep the other keys. `Properties.store` writes a date
			// comment line and does not keep the key order. Failures are silent.
			fos = new FileOutputStream(new File(s_agentDir + "eg_counter.ini"));
			egCounterProps.store(fos, null);
			// close the output stream
			fos.close();
			fos = null;
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e1) {
				}
				fos = null;
			}
		}
	}

	private static String getCounterToContactManager() {
		int AUTOUPGRADEINTERVAL = 24 * 12; // default auto-upgrade interval

		String optEgurkha = EgInstallInfo.getInstallDir();
		if (!optEgurkha.endsWith(System.getProperty("file.separator"))) {
			optEgurkha = optEgurkha + System.getProperty("file.separator");
		}
		String autoUpgradeTestsFile = optEgurkha + "agent" + System.getProperty("file.separator") +
				"config" + System.getProperty("file.separator");
		IniFile commonsetting = new IniFile(autoUpgradeTestsFile + "eg_tests.ini");
		IniFile autoUpgradeTests = new IniFile(autoUpgradeTestsFile +
									 					"eg_autoupgrade.ini");

		// read the upgrade interval from the eg_autoupgrade.ini file; if it has no entry, look up the eg_tests.ini file
		String fromAutoUpgradeTests = autoUpgradeTests.getValue("AGENT_SETTINGS", "AutoUpgradeInterval");
		if ((fromAutoUpgradeTests == null) || (fromAutoUpgradeTests.equals("")))
			fromAutoUpgradeTests = commonsetting.getValue("AGENT_SETTINGS",
															"AutoUpgradeInterval");
		// Uses the same source order as `agentAutoUpgrade`, but a non-numeric value here is not
		// caught and propagates to the caller.
		if ((fromAutoUpgradeTests != null) && !fromAutoUpgradeTests.equals(""))
			AUTOUPGRADEINTERVAL = Integer.parseInt(fromAutoUpgradeTests);
		System.out.println("AutoUpgradeInterval is : "+AUTOUPGRADEINTERVAL);

		// Picks a start point from 0 up to interval-1, for example 0 to 287 for 288.
		// `Random.nextInt` needs a positive bound, so an interval of 0 or less throws.
		Random rand = new Random();
		String startAt = (new Integer(rand.nextInt(AUTOUPGRADEINTERVAL))).toString();

		System.out.println("Decided to start upgrade process at " + startAt);

		return startAt;
	}
}
