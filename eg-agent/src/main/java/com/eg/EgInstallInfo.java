/*
 * Holds process-wide installation settings in static fields and supplies helpers for copying and
 * renaming files, running commands and finding the host name. The install directory comes from a
 * system property, then from an environment variable read through printenv while the class loads,
 * then from a fixed default path. Static fields initialize in textual order, so getIniStackLog can
 * read the ini file under that directory during class loading. Copy and rename helpers lock on
 * IniFile.canSave and wrap destination writes in IniFile.synchronizeWrites and markFileUnwrite; a
 * strict UTF-8 copy falls back to the platform default charset when the source is not valid UTF-8.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EgInstallInfo
{
	public static boolean	isInstalled					= false;
	public static boolean egutilChecked	= false;
	public static Hashtable hypervisorsWithGPUEnabled 	= new Hashtable();
	public static Hashtable vmsWithPassThroughGPU 		= new Hashtable();

	public static boolean	egutilExists				= false;
	
	/**
	 * Case-insensitive substring test on os.name, done once at class load; for example "Windows
	 * Server 2019" lowercases to text containing "win".
	 */
	public static boolean	isWindows					= System.getProperty( "os.name" ).toLowerCase().indexOf("win") >= 0;

	/**
	 * Null when the JVM was started without this property; setInstallDir can replace it later, and
	 * getInstallDir checks it before installDirVar.
	 */
	public static String	installDirProp				= System.getProperty("egurkhaInstallDir");
	/**
	 * setUrlPrefix reads this without a null check, so it must be set either by the property or by
	 * setSSLFlag before that call, or a NullPointerException follows.
	 */
	public static String	sslStr						= System.getProperty("sslValue");
	/**
	 * Runs printenv once while the class loads; it is initialized above stackTraceLogEnabled, so
	 * getInstallDir already sees its value when getIniStackLog runs.
	 */
	public static String	installDirVar				= getInstallDirVar();
	/**
	 * Gates all output from sop, including the command output echoed by callExecuteProgram.
	 */
	public static boolean	b_debug 				= false;

	public static String	version					= "7.2.8";
	/**
	 * Copies version at class load, so later assignments to the public version field do not change
	 * what getManagerVersion returns.
	 */
	private static String managerVersion 			= version;
	private static String agentVersion			 	= "7.2.8";
	public static boolean isConfigSupported 			= false;

	public static boolean sslFlag						= false;
	/**
	 * Changed only together with sslFlag in setUrlPrefix, so the two stay consistent.
	 */
	public static String urlPrefix						= "http:";
	
	//named/concurrent users related 
	public static double allowedConcUsers				= -1;
	public static boolean isconcurrentUserLicense = false;
	public static boolean isnamedUserLicense = false;
	public static boolean runConcUsersDailyReport = false;

	/**
	 * Computed during static initialization; a later setInstallDir does not recompute it.
	 */
	public static boolean stackTraceLogEnabled 			= getIniStackLog();
	
	public static long allowedEndPointUsersCount	= -1;
	public static boolean isEUCEndPointsLicense		= false;
	
	public static long allowedO365Users				= -1;
	public static boolean isO365UsersLicense		= false;
	
	public static boolean isClusterSupported = false;
	public static String clusterType		 = "";
	
	public static boolean isAggSupported = false;
	public static boolean isAnalyticsSupported 	= false;

	public static int numProcessors			 	= 1;
	
	public static ConcurrentHashMap inValidConnections = new ConcurrentHashMap();
	
	public static boolean isSuperManager		= false;
	public static boolean isSMSupported			= false;
	public static boolean isSMConfigured		= false;
	public static boolean isReporterSupported	= false;

	public static boolean isClientEmulationEnabled	= false;	
	public static boolean isAgentPerSystemEnabled	= false;
	public static int  iclusterType;

	/**
	 * Checked once when the class loads; a cp installed later is not seen.
	 */
	public static boolean isBinCp = new File("/usr/bin/cp").exists();
	
	public static String ipV6Sep  = "^";
	public static String ipSep	= ":";
	public static String ip_sep = "^";
	
	public static String ipV6Identifier = "~#";		
	public static String timeZoneId = null;

	public static Hashtable vmsGPUWithTesla = new Hashtable();

	public static String getXCmdRemoteDirectory()
	{
		return "../";
	}

	//For enabling Stack trace log
	public static boolean getIniStackLog()
	{
		// For an install directory of /opt/app this gives /opt/app/manager/config/eg_services.ini.
		String iniPath		= new String(getInstallDir() + "/manager/config/eg_services.ini");
		File f				= new File(iniPath);
		
		// A missing ini file disables stack-trace logging without creating an IniFile2.
		if( !f.exists() )
		{
			return false;
		}
	
		IniFile2 iniFile	= new IniFile2(iniPath);
	
		String flag			= iniFile.getValue("MISC_ARGS", "IniStackLog");
		
		boolean ldFlag		= false;
		
		// Only "true" or "yes", in any case, enable the flag; a value such as "1" leaves it false.
		if( flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("yes") )
		{
			ldFlag	= true;
		}

		return ldFlag;
	}	
	
	/**
	 * Prints the trace into an in-memory writer; if that fails, the exception's toString is
	 * returned instead.
	 */
	public static String getStackTraceAsString(Exception e)
	{
		String stackTrace = null;
		
		try
		{
			StringWriter sw 	= new StringWriter();
			PrintWriter pw 		= new PrintWriter(sw);
			e.printStackTrace(pw);
			stackTrace = sw.toString();
			pw.close();
			
			return stackTrace;
		}
		catch(Exception ex)
		{
			return e.toString();
		}
	}
	
	/**
	 * Copies by running the platform copy command through EgUtilities when that class can be
	 * loaded, and otherwise uses atomicFileCopyNew, which runs the same commands through
	 * getCommandOutputLines.
	 */
	public static boolean	atomicFileCopy(String sourceFileName, String destFileName)
	{
		if(!egutilChecked)
		{
			try
			{
				// Loading by name tells whether EgUtilities is on the classpath; both flags are
				// set on either outcome, so the lookup runs only once per JVM.
				Class c = Class.forName("com.egurkha.util.EgUtilities");
				egutilChecked = true;
				egutilExists = true;
			}
			catch(Exception ex)
			{
				egutilChecked = true;
				egutilExists = false;
			}
		}

		if(egutilExists)
		{
			EgUtilities egUtility = EgUtilities.createInstance(true);
			// The three attempts only matter on Windows; the Unix branch returns on its first
			// pass.
			for (int i = 0; i < 3; i++)
			{
				ArrayList outputLines 	= null;
				ArrayList errorLines 	= null;

				if(isWindows)
				{
					// The Windows copy command needs backslashes; because the parameters are
					// reassigned, later attempts find no "/" left and replace returns them
					// unchanged.
					sourceFileName = replace(sourceFileName, "/", "\\");
					destFileName = replace(destFileName, "/", "\\");
					// The result is read as [stdout lines, stderr lines]; fewer than two entries
					// means the command gave no usable result, so the Java line copy is used
					// instead.
					ArrayList retVal 		= egUtility.getExecOutputLines("copy /Y " + sourceFileName + " " + destFileName);
					if (retVal != null && retVal.size() >= 2)
					{
						errorLines	= (ArrayList)retVal.get(1);
						// Any text on stderr counts as a failed attempt, which waits 100 ms and
						// tries again.
						if (errorLines == null || errorLines.size() > 0)
						{
							try
							{
								Thread.sleep(100);//sleep for a short period
							}
							catch(Exception ex)
							{

							}
							continue;
						}

						outputLines	= (ArrayList)retVal.get(0);
						// Success needs some stdout, since copy reports how many files it copied;
						// empty output is treated as failure and retried.
						if (outputLines != null && outputLines.size() > 0)
						{
							return true;
						}
						else
						{
							try
							{
								Thread.sleep(100);//sleep for a short period
							}
							catch(Exception ex)
							{

							}
							continue;
						}
					}
					else
					{
						// Passes false, so this fallback copy does not call synchronizeWrites or
						// markFileUnwrite for the destination.
						return fileCopy(sourceFileName,destFileName,false);
					}
				}
				else
				{
					// On Unix, success means the result has both lists and stderr is empty; there
					// is no retry.
					ArrayList retVal 		= egUtility.getExecOutputLines("nohup cp " + sourceFileName + " " + destFileName);
				
					if (retVal != null && retVal.size() >= 2)
					{
						errorLines	= (ArrayList)retVal.get(1);
						if (errorLines == null || errorLines.size() > 0)
						{
							return false;
						}

						return true;
					}
					else
					{
						return false;
					}
				}
				
				
			}

			// Reached only after three failed Windows attempts.
			return fileCopy(sourceFileName,destFileName,false);
		}
		else
		{
				return atomicFileCopyNew(sourceFileName,destFileName);
		}
	}
	/**
	 * Same algorithm as atomicFileCopy, but the commands run through this class's own
	 * getCommandOutputLines, which returns an empty list when exec throws.
	 */
	public static boolean  atomicFileCopyNew(String sourceFileName, String destFileName)
	{
	  // An instance is needed only because getCommandOutputLines is not static.
	  EgInstallInfo egutil = new EgInstallInfo();

		for (int i = 0; i < 3; i++)
		{
			ArrayList outputLines 	= null;
			ArrayList errorLines 	= null;

			if(isWindows)
			{
				sourceFileName = replace(sourceFileName, "/", "\\");
				destFileName = replace(destFileName, "/", "\\");
				// copy is a cmd.exe builtin rather than a program, so Runtime.exec has to run it
				// through cmd.exe /c.
				ArrayList retVal 		= egutil.getCommandOutputLines("cmd.exe /c copy /Y " + sourceFileName + " " + destFileName);
				if (retVal != null && retVal.size() >= 2)
				{
					errorLines	= (ArrayList)retVal.get(1);
					if (errorLines == null || errorLines.size() > 0)
					{
						try
						{
							Thread.sleep(100);//sleep for a short period
						}
						catch(Exception ex)
						{

						}
						continue;
					}

					outputLines	= (ArrayList)retVal.get(0);
					if (outputLines != null && outputLines.size() > 0)
					{
						return true;
					}
					else
					{
						try
						{
							Thread.sleep(100);//sleep for a short period
						}
						catch(Exception ex)
						{

						}
						continue;
					}
				}
				else
				{
					return fileCopy(sourceFileName,destFileName,false);
				}
			}
			else
			{
				// If exec threw, retVal is empty and the method returns false without trying the
				// Java copy.
				ArrayList retVal 		= egutil.getCommandOutputLines("nohup cp " + sourceFileName + " " + destFileName);
			
				if (retVal != null && retVal.size() >= 2)
				{
					errorLines	= (ArrayList)retVal.get(1);
					if (errorLines == null || errorLines.size() > 0)
					{
						return false;
					}

					return true;
				}
				else
				{
					return false;
				}
			}
		}

		return fileCopy(sourceFileName,destFileName,false);
	}

	/**
	 * Returns the variable names listed in the Site_servers section of eg_discover.ini, in the
	 * order IniFile gives them; a missing section gives an empty list.
	 */
	public static ArrayList  getWebTransTypes()
	{
		ArrayList list = new ArrayList();
		String fName = getInstallDir()+"/manager/config/eg_discover.ini";
		IniFile iniFile = new IniFile(fName);
		String[] variables = iniFile.getVariables("Site_servers");

		if(variables == null)
			return list;

		for (int i=0; i < variables.length; i++)
			list.add(variables[i]);

		return list;
	}

	/**
	 * Builds a fresh list of 24 fixed type names on each call, so callers may change the result.
	 */
	public static ArrayList getBasicTypes()
	{
		ArrayList list = new ArrayList();

		list.add("AppV_server");
		list.add("AppV_client");
		list.add("Distributed_File_Server");
		list.add("Windows_cluster");
		list.add("Generic_server");
		list.add("Netware_server");
		list.add("AS400_server");
		list.add("Snmp_generic_server");
		list.add("EventLog_server");
		list.add("Win_generic_server");
		list.add("VMS_server");
		list.add("VMware_host");
		list.add("VMware_guest");
		list.add("Client_desktop");
		list.add("Windows_server");
		list.add("AIX_server");
		list.add("HPUX_server");
		list.add("Linux_server");
		list.add("Solaris_server");
		list.add("MS_file_server");
		list.add("MS_print_server");
		list.add("MAC_OS");
		list.add("RabbitMQ_Node");
		list.add("Raspberry_PI_System");

		return list;
	}

	//certificate specific system types.
	public static ArrayList getUserCertSpecificTypes()
	{
		ArrayList list = new ArrayList();

		list.add("Cloud_VMs");
		list.add("AWS_Cloud_VMs");
		list.add("WVD_RDS_server");
		list.add("Physical_Desktops");

		return list;
	}

	/**
	 * Takes precedence over the environment variable in getInstallDir from then on.
	 */
	public static synchronized void setInstallDir(String installDir)
	{
		installDirProp = installDir;
	}

	public static void main(String args[])
	{
		System.out.println("Version : "+getVersion());
	}

	public static boolean isAggregationSupported()
	{
		return isAggSupported;
	}

	public static boolean isAnalyticsSupported()
	{
		return isAnalyticsSupported;
	}
	public static String getAgentVersion()
	{
		return agentVersion;
	}
	public static String getManagerVersion()
	{
		return managerVersion;
	}
	
	/**
	 * Only a case-insensitive "true" selects https; any other non-null value selects http.
	 */
	public static void setUrlPrefix()
	{
		if(sslStr.equalsIgnoreCase("true"))
		{
			urlPrefix = "https:";
			sslFlag = true;
		}
		else
		{
			urlPrefix = "http:";
			sslFlag = false;
		}
	}
	
	public static synchronized void setSSLFlag(String sslFlag)
	{
		sslStr = sslFlag;
	}
	
	public static String getUrlPrefix()
	{
		return urlPrefix;
	}
	
	public static boolean isSSL()
	{
		return sslFlag;
	}

	/**
	 * Suffix test; for example "Disk_ex" gives true, "Disk" gives false, and null gives false.
	 */
	public static boolean isIcTest(String testType)
	{
		if(testType == null)
		{
			return false;
		}

		if(testType.endsWith("_ex"))
		{
			return true;
		}

		return false;
	}

	// get host name without converting to canonical name
	public static String getHostName()
	{
		String iName = "";

		try
		{
			String hosName  = InetAddress.getLocalHost().getHostName();

			// For example "build01" is returned as it is, while "build01.corp.local" goes on to
			// the lookups below.
			if( hosName.indexOf(".") < 0)
			{
				return hosName;
			}

			String ipAddress = (InetAddress.getLocalHost()).getHostAddress();

			iName = InetAddress.getByName(ipAddress).getHostName();

			// The condition also holds when the lookup gave a dotted name, so a non-blank hostname
			// command result replaces even a resolved FQDN.
			if( ipAddress != null && iName != null && (ipAddress.equalsIgnoreCase(iName) || iName.indexOf(".") >= 0) )
			{
				/**
				 * If InetAddress does not give a usable name for this host,
				 * retrieve the fully qualified domain name from the hostname command.
				 * */			 
				String cmdFQDN = getHostNameFromCommand();

				if(cmdFQDN != null && cmdFQDN.trim().length() > 0)
				{
					iName = cmdFQDN;
				}

				//if we are still can not get FQDN from Getaddrinfo() by of commands it'll was go ahead and try
				// find host name by getHostName().
				if(iName == null || iName.equalsIgnoreCase("localhost.localdomain"))
				{
					ArrayList al = getAllIps();

					if( al.size() == 0)
					{
						return "";
					}

					String ip = (String) al.get(0);

					return getHostName(ip);
				}
			}

			return iName;
		}
		catch (UnknownHostException e)
		{
			// An unresolvable local host gives an empty string rather than an exception.
			return "";
		}
	}

	/**
	 * Lists IPv4 address literals across all interfaces in the order the JDK enumerates them; any
	 * failure partway returns the addresses collected so far.
	 */
	public static ArrayList getAllIps()
	{
		ArrayList alist = new ArrayList();

		try
		{
			for (Enumeration< NetworkInterface > entries = NetworkInterface.getNetworkInterfaces(); entries.hasMoreElements();)
			{
				NetworkInterface networkInterface = entries.nextElement();
				for (Enumeration< InetAddress > addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements();)
				{
					InetAddress address = addresses.nextElement();

					String ip = address.toString() ;

					// IPv6 literals contain colons, so this test keeps only IPv4 entries.
					if (!ip.equals("127.0.0.1") && ip.indexOf(":")<0)
					{
						alist.add(ip.substring(1));
					}
				}
			}
		}
		catch (Exception ex)
		{
			//do nothing;
		}
		return alist;
	}

	/**
	 * Lowercased reverse lookup; an exception returns the input unchanged, and a failed reverse
	 * lookup gives the address text itself from the JDK.
	 */
	public static String getHostName(String iAddress)
	{
		try
		{
			String tmpStr = java.net.InetAddress.getByName(iAddress).getHostName().toLowerCase();
			return tmpStr;
		}
		catch(Exception e)
		{
			return iAddress;
		}
	}

	/**
	 * Commands used to get fully qualified domain name.
	 * */
	public static String getHostNameFromCommand()
	{
		String hostname = "";

		try
		{
			/**
			 * hostname is commond for most of unix and windows system.
			 * Other commands can be host or getent hosts.
			 * */
			String command = "hostname";

			// Runs the hostname command through EgUtilities and takes the first non-blank line of
			// the first result entry, the entry atomicFileCopy reads as stdout.
			ArrayList retVal = EgUtilities.createInstance().getExecOutputLines(command);

			if (retVal == null || retVal.size() < 2)
			{
				return hostname;
			}

			ArrayList errorLines	= null;
			ArrayList outputLines	= null;
			errorLines	= (ArrayList)retVal.get(0);
			if (errorLines != null && errorLines.size() > 0)
			{
				int lines = errorLines.size();
				String resultLine = null;

				for(int j=0; j< lines ;j++)
				{
					resultLine = (String)errorLines.get(j);

					if(resultLine != null && resultLine.trim().length() > 0)
					{
						hostname = resultLine.trim();

						return hostname;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Failures are printed, and the empty default is returned.
			System.out.println("[EgInstallInfo] getHostNameFromCommand() method got some excpetion occur ex: " + e);
		}

		return hostname;
	}

	/**
	 * Order of precedence: explicit property or setInstallDir, then the environment variable, then
	 * a fixed default; for example, with no property and the variable set to /data/app, the result
	 * is /data/app.
	 */
	public static String getInstallDir()
	{
		String installDir = "";

		if(installDirProp != null)
		{
			installDir = installDirProp;

			return installDir;
		}

		if(installDirVar != null)
		{
			installDir = installDirVar;
			return installDir;
		}

		return "/opt/egurkha";
	}

	public static String getBinDir()
	{
		String binDir;

		// The trailing slash lets callers append a file name directly, as in getBinDir() + "tool".
		binDir = getInstallDir() + "/bin/";
		return binDir;
	}

	private static String getInstallDirVar()
	{
		BufferedReader stdInput = null;
		String instDir;

		// printenv prints nothing when the variable is unset, and executeProgram returns null
		// where the command cannot be started; both give null here.
		if((stdInput = executeProgram("printenv EGURKHA_INSTALL_DIR")) != null)
		{
			try
			{
				if((instDir = stdInput.readLine()) != null)
				{
					stdInput.close();
					instDir.trim();

					// A blank first line is treated as unset.
					if(instDir.equals(""))
					{
						return null;
					}
					else
					{
						return instDir;
					}
				}
				else
				{
					return null;
				}
			}
			catch(Exception e)
			{
				return null;
			}
		}

		return null;
	}

	/**
	 * Starts the command and returns a UTF-8 reader over its stdout, which the caller must drain
	 * and close; stderr is not read, and null is returned when exec throws.
	 */
	public static BufferedReader executeProgram(String s)
	{
		Runtime runtimeProgram = null;
		Process p = null;
		InputStream is = null;

		runtimeProgram = Runtime.getRuntime();

		try
		{
			// Runtime.exec(String) splits the command on whitespace, so arguments that contain
			// spaces are split too.
			p = runtimeProgram.exec(s);

			if(p == null)
			{
				return null;
			}

			is = p.getInputStream();

			return new BufferedReader(new InputStreamReader(is, "UTF-8"));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns true once stdout has been fully drained, without checking the exit status; output
	 * lines reach the console only when b_debug is set.
	 */
	public static boolean callExecuteProgram(String command)
	{
		BufferedReader br = null;
		String line = null;

		br = executeProgram(command);

		if(br != null)
		{
			try
			{
				while((line = br.readLine()) != null)
				{
					sop(line);
				}
				
				if (br != null)
					try { br.close(); } catch (Exception e) {}
			}

			catch(Exception e)
			{
				e.printStackTrace();

				if (br != null)
					try { br.close(); } catch (Exception ex) {}

				br = null;

				return false;
			}

			br = null;
			return true;
		}
		else
		{
			sop("Buffered reader is NULL");
		}

		return false;
	}

	/**
	 * Renames while the destination is wrapped in synchronizeWrites and markFileUnwrite; if the
	 * source still exists afterwards, it copies with fileCopy and then safeCopy and deletes the
	 * source.
	 */
	public static boolean fileRename(File in,File out)
	{
		String inFile	= in.getAbsolutePath();
		String outFile 	= out.getAbsolutePath();

		IniFile.synchronizeWrites(outFile);

		boolean flag	= false;
		
		try
		{
			in.renameTo(out);

			// The wrap is ended before the fallback copies, because fileCopy(String,String) and
			// safeCopy(String,String) wrap the destination again themselves.
			IniFile.markFileUnwrite(outFile);
			flag = true;

		    // renameTo reports failure only through its ignored return value, so a source that
		    // still exists is how a failed rename is detected.
		    if( new File(inFile).exists() )
			{
				if(!fileCopy(inFile, outFile))
				{
					if(!safeCopy(inFile, outFile))
					{
						// When both copies fail, the source is left in place and not deleted.
						return true;
					}
				}

				new File(inFile).delete();
			}

			return true;
		}
		catch(Exception e)
		{
			// flag shows whether markFileUnwrite already ran, so it is not called twice for the
			// same destination.
			if(!flag)
			{
				IniFile.markFileUnwrite(outFile);
			}

			return true;
		}
	}
	
	public static boolean fileRename(String src,String dest)
	{
		return fileRename(new File(src),new File(dest));
	}

	/**
	 * Moves the file with mv and counts it as moved only when the command's output was drained and
	 * the source no longer exists.
	 */
	public static boolean renameOnUnix(String metFile, String metFile1)
	{
		boolean flag	= false;
		
		try
		{
			File file = new File(metFile);

			if(!file.exists())
			{
				sop("Source file does not exist");
				return false;
			}

			String fileRenameCmd = "mv " + metFile + " " + metFile1;

			IniFile.synchronizeWrites(metFile1);

			// callExecuteProgram ignores the exit status, so checking that the source is gone is
			// what confirms the move.
			boolean success = callExecuteProgram(fileRenameCmd) && !file.exists();
			
			if(!success)
			{
				IniFile.markFileUnwrite(metFile1);
				
				return false;
			}

			IniFile.markFileUnwrite(metFile1);

			return true;
		}
		catch(Exception e)
		{
			IniFile.markFileUnwrite(metFile1);
			
			return true;
		}
	}

	/**
	 * Tries safeCopy(File,File) up to ten times with no delay: each failure increments retry, and
	 * the tenth makes it 10, which exceeds 9 and returns false.
	 */
	public static boolean safeCopy(String sourceFile, String destFile)
	{
		File file = new File(sourceFile);
		File file1 = new File(destFile);
		int retry = 0;

		while(file != null && file1 != null)
		{
			if(safeCopy(file, file1))
			{
				// For an eg_external.ini destination, the copy is reopened through IniFile, marked
				// updated with setAnyUpdateAsTrue and saved again.
				if(destFile.endsWith("eg_external.ini"))
				{
					IniFile iniRef = new IniFile(destFile, true);
					iniRef.setAnyUpdateAsTrue();
					iniRef.saveFile();
					iniRef = null;
				}

				return true;
			}

			if(++retry > 9)
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * Reads the whole source into memory as lines, then rewrites it; println ends every line with
	 * the platform separator, so on Unix "a\r\nb" becomes "a\nb\n".
	 */
	public static boolean safeCopy(File in,File out,boolean verifyWriteNecessary)
	{
		Vector		thisVec = new Vector();
		BufferedReader inReader = null;
		PrintWriter	outWriter = null;
		long length = in.length();

		synchronized(IniFile.canSave)
		{

			// The synchronizeWrites and markFileUnwrite calls happen only when
			// verifyWriteNecessary is true, matching the checks after the write and in both catch
			// blocks.
			if(verifyWriteNecessary)
			{
				IniFile.synchronizeWrites(out.toString());
			}

			try
			{
				// REPORT makes invalid UTF-8 throw MalformedInputException instead of being
				// silently replaced, which sends the copy to the default-charset path.
				inReader = new BufferedReader(new InputStreamReader(new FileInputStream(in),Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)));

				String	line = new String("");

				while( (line = inReader.readLine()) != null)
				{
					thisVec.addElement(line);
				}

				inReader.close();
				inReader = null;

				// The destination is opened only after the source has been fully read, so a read
				// failure leaves the destination untouched.
				outWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(out),"UTF-8"));

				for (int i = 0; i < thisVec.size();i++)
				{
					outWriter.println( (String)thisVec.get(i));
				}

				outWriter.close();
				outWriter = null;
				thisVec	= null;

				if(verifyWriteNecessary)
				{
					IniFile.markFileUnwrite(out.toString());
				}

				return true;
			}
			catch (MalformedInputException e)
			{

				if(outWriter != null)
				{
					try
					{
						outWriter.close();
					}
					catch (Exception ioe)
					{
					}
				}

				if(inReader != null)
				{
					try
					{
						inReader.close();
					}
					catch (Exception ioe)
					{
					}
				}

				// safeCopy2 locks on the same IniFile.canSave monitor; Java monitors are
				// reentrant, so calling it while holding the lock does not deadlock.
				boolean	retVal	= safeCopy2(in,out,verifyWriteNecessary);

				if(verifyWriteNecessary)
				{
					IniFile.markFileUnwrite(out.toString());
				}

				return retVal;
			}
			catch (Exception e)
			{
				if(outWriter != null)
				{
					try
					{
						outWriter.close();
					}
					catch (Exception ioe)
					{
					}
				}

				if(inReader != null)
				{
					try
					{
						inReader.close();
					}
					catch (Exception ioe)
					{
					}
				}
				outWriter = null;
				inReader = null;
				thisVec	= null;
				if(verifyWriteNecessary)
				{
					IniFile.markFileUnwrite(out.toString());
				}

				return false;
			}
		}
	}

	/**
	 * Same in-memory copy using the platform default charset for both reading and writing, with no
	 * synchronizeWrites wrap.
	 */
	public static boolean safeCopy2(File in,File out,boolean verifyWriteNecessary)
	{
		Vector		thisVec = new Vector();
		BufferedReader inReader = null;
		PrintWriter	outWriter = null;
		long length = in.length();

		synchronized(IniFile.canSave)
		{
			try
			{
				inReader = new BufferedReader(new InputStreamReader( new FileInputStream( in )));

				String	line = new String("");

				while( (line = inReader.readLine()) != null)
				{
					thisVec.addElement(line);
				}

				inReader.close();
				inReader = null;

				outWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream( out )));

				for (int i = 0; i < thisVec.size();i++)
				{
					outWriter.println( (String)thisVec.get(i));
				}

				outWriter.close();

				outWriter = null;
				thisVec	= null;

				return true;
			}
			catch (Exception e)
			{
				if(outWriter != null)
				{
					try
					{
						outWriter.close();
					}
					catch (Exception ioe)
					{
					}
				}

				if(inReader != null)
				{
					try
					{
						inReader.close();
					}
					catch (Exception ioe)
					{
					}
				}

				outWriter = null;
				inReader = null;
				thisVec	= null;

				return false;
			}
		}
	}

	/**
	 * The two-argument form always wraps the destination in synchronizeWrites and markFileUnwrite.
	 */
	public static boolean fileCopy(String sourceFile, String destFile)
	{
		return fileCopy(sourceFile,destFile,true);
	}

	/**
	 * Streams line by line with strict UTF-8 decoding; because the destination is opened and
	 * truncated before reading, the MalformedInputException fallback rewrites it from the start.
	 */
	public static boolean fileCopy(String sourceFile, String destFile, boolean verifySyncNecessary)
	{
		BufferedReader inReader 	= null;
		PrintWriter	outWriter 	= null;

		synchronized(IniFile.canSave)
		{
			if(verifySyncNecessary)
			{
				IniFile.synchronizeWrites(destFile);
			}

			try
			{
				inReader				= new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile),Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)));
				outWriter	= new PrintWriter(new OutputStreamWriter(new FileOutputStream(destFile),"UTF-8"));

				String line = null;

				while ((line = inReader.readLine()) != null)
				{
					outWriter.println(line);
				}

				inReader.close();
				outWriter.close();
				outWriter 						= null;
				inReader 					= null;
				
				if(verifySyncNecessary)
				{
					IniFile.markFileUnwrite(destFile);
				}
				
				return true;
			}
			catch(MalformedInputException e)
			{
				if(outWriter != null)
				{
					try
					{
						outWriter.close();
					}
					catch(Exception ioe)
					{
						//do nothing
					}
				}

				if(inReader != null)
				{
					try
					{
						inReader.close();
					}
					catch(Exception ioe)
					{
						//do nothing
					}
				}

				// Runs while still holding IniFile.canSave, which fileCopy2 takes again
				// reentrantly.
				boolean retVal	= fileCopy2(sourceFile,destFile,verifySyncNecessary);

				if(verifySyncNecessary)
				{
					IniFile.markFileUnwrite(destFile.toString());
				}

				return retVal;
			}
			catch(Exception e)
			{
				if(outWriter != null)
				{
					try
					{
						outWriter.close();
					}
					catch(Exception ioe)
					{
						// do nothing
					}
				}
				if(inReader != null)
				{
					try
					{
						inReader.close();
					}
					catch(Exception ioe)
					{
						// do nothing
					}
				}
				
				if(verifySyncNecessary)
				{
					IniFile.markFileUnwrite(destFile);
				}

				return false;
			}
		}
	}

	/**
	 * Line-by-line copy in the platform default charset, with no synchronizeWrites wrap; any
	 * exception returns false after closing both streams.
	 */
	public static boolean	fileCopy2(String sourceFile, String destFile, boolean verifySyncNecessary)
	{
		BufferedReader inReader = null;
		PrintWriter	outWriter = null;

		synchronized(IniFile.canSave)
		{
			try
			{
				inReader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile)));
				outWriter = new PrintWriter( new OutputStreamWriter(new FileOutputStream(destFile)));

				String line = null;

				while ((line = inReader.readLine()) != null)
				{
					outWriter.println(line);
				}
				inReader.close();
				outWriter.close();
				outWriter 		= null;
				inReader 	= null;

				return true;
			}
			catch(Exception e)
			{
				if(outWriter != null)
				{
					try
					{
						outWriter.close();
					}
					catch(Exception ioe)
					{
						// do nothing
					}
				}
				if(inReader != null)
				{
					try
					{
						inReader.close();
					}
					catch(Exception ioe)
					{
						// do nothing
					}
				}

				return false;
			}
		}
	}

	// method : replace
	// purpose : Replaces all occurences of the string sub contained in s with
	// the string repl.
	public static String replace(String s, String sub, String with)
	{	
		// An empty sub is returned unchanged; without this guard indexOf("") would match at every
		// position.
		if(s == null || sub == null || sub.length() == 0 || with == null)
		{
			return s;    
		}     
		
		int c = 0;     
		int i = s.indexOf(sub, c);      
		if (i < 0) 
		{               
			return s; 
		}     
		
		int inc = sub.length();      
		int newInc = with.length()-inc;  
		if(newInc<0)
		{
			newInc = 0;
		}
		
		// Capacity allows for about 16 replacements that each grow the text; the StringBuilder
		// still grows on its own beyond that.
		int newLength = s.length()+(newInc * 16);
		
		StringBuilder buf =new StringBuilder(newLength);  
		
		// Matches are replaced from left to right without overlap; for example replace("aaa",
		// "aa", "b") gives "ba", and replace("C:/a/b", "/", "\\") gives "C:\a\b".
		while (i >= 0) 
		{                
			buf.append(s, c, i) .append(with);         
			c = i + inc;               
			i = s.indexOf(sub, c);     
		}

		buf.append(s, c, s.length());     
		
		return buf.toString(); 
	}

	public static void sop(String string)
	{
		if(b_debug)
		{
			System.out.println(string);
		}
	}

	public static String getVersion()
	{
		return version;
	}

	/**
	 * A null testType throws NullPointerException here, unlike isIcTest; a "_cf_ex" type such as
	 * "Disk_cf_ex" also passes isIcTest.
	 */
	public static boolean isConfigTest(String testType)
	{
		//*_cf_ex(b4:_cf(before setup))
		if(testType.endsWith("_cf_ex") || testType.endsWith("_cf"))
		{
			return true;
		}

		return false;
	}

	public static boolean isManagerIpConfigured(String ip)
	{
		// Builds a fresh EgServicesInfo on each call; the IP must match an entry of the list
		// exactly, and isSMSupported must also be set.
		EgServicesInfo egser = new EgServicesInfo("manager");
		ArrayList sms = egser.getSuperManagerIPs();
		if(sms.contains(ip) && EgInstallInfo.isSMSupported)
			return true;
		else
			return false;
	}

	/**
	 * Tries a plain rename first; on failure it copies with fileCopy without the synchronizeWrites
	 * wrap, then with the retrying safeCopy, deleting the source after either copy succeeds.
	 */
	public static boolean fileRename(String src,String dest,boolean check)
	{
		File in = new File(src);
		File out = new File(dest);
		boolean flag = in.renameTo(out);
		if(!flag)
		{
			if(!fileCopy(src,dest,false))
			{
				if(!safeCopy(src,dest,false))
				{
					// Both copies failed, so flag is still false and the source is kept.
					return flag;
				}
			}
				(new File(src)).delete();
				return true;
		}
		return flag;
	}

	/**
	 * Delegates to the ten-attempt safeCopy(String,String).
	 */
	public static boolean safeCopy(String src, String dest, boolean check)
	{
		return safeCopy(src,dest);
	}

	/**
	 * A single attempt with the destination wrapped in synchronizeWrites and markFileUnwrite.
	 */
	public static boolean safeCopy(File in, File out)
	{
		return safeCopy(in, out, true);
	}

  public EgInstallInfo()
  {
  }

  /**
   * Returns the constant 1, without consulting the numProcessors field or the runtime.
   */
  public static int getNumProcessors()
  {
		return 1;
  }

  public static int numProcessors()
  {
  	return getNumProcessors();
  }
  
  /**
   * Builds a fresh list of 21 fixed opaque keys on each call; each key is also a key of
   * getUserTypesAndTests.
   */
  public static ArrayList getUserTypesList()
	{
		ArrayList list = new ArrayList();
		
		list.add("9D3F45EEBAFE04A9682EA231BE103A4E");
		list.add("3E4ADCC36BDDBCB3DA06B2DA6F3AC3DD");
		list.add("DD18154FE14BE72B8B5A5E907C358B6F");
		list.add("9BC453C4FA8D23CA8CD6F2638DF3E7A48E869DDC0BFFCBC5558E7EF302969C70");
		list.add("BA86951C3ED18A3F44924DBDD15DDE95E1894634B51E5E1D718853DA1319FADC");
		
		list.add("EFB2022F4568C4679D078E754C4041E8A43346A06B06C30021C1CC48DBDD54C0");
		list.add("0D380A8C1F7B3BAD861417B9EDBF02FB");
 		list.add("B0F13F0B7C57D76BF69FBF81ED25DDD1");
 		list.add("77BC3131E3A5F28D55E12662867624798E869DDC0BFFCBC5558E7EF302969C70");
 		list.add("4BA034C1AC31A7852CFCD857FD91DA3ED5395F435FF6F8EE3BBFB301606ABB21");
 		
 		list.add("F63CA072F4EFC902E37774E9B3FE1A99");
 		list.add("D3A3318C59BD4CF61FEA4B5F29B7B3EB");
 		list.add("8E7619A439601197ED0A6260519BE38E");
 		list.add("C66FACF0AB97A22D1729A6E797115CF87923F65C1A9996331B6F21D75F642716");
 		list.add("FD5D23F3F35A171AC3A59072220015BA");
 		list.add("1536EEED83272DB10A5846C96BDAB841");
 		
 		list.add("6FB3992680B6C784CCA21094395FDDC26EF58391BB57D8649073EFF092861253");
 		list.add("AE5843B45F2BE346DD35565C71A6E5B1");
 		
 		list.add("F45F54A23EC4EC0CC40749674302E3C7");
 		list.add("0D66612E7E720857027A2788956387F1");
 		list.add("9F48BA16FA48E3DD64CAAC9C068530F8DE7F774FA36F134C7DFBC07B98269FC1");
		
		return list;
	}

	public static String[] getUserTypes()
	{
		// Same keys in the same order, as an array.
		return (String[]) getUserTypesList().toArray(new String[0]);
	}
	
	public static HashMap getUserTypesAndTests()
	{
		// A new map on each call; several keys share the same value.
		HashMap ut_et = new HashMap();
		ut_et.put("9D3F45EEBAFE04A9682EA231BE103A4E", "3F110E9215B56B1F019E9513F5A26673");
		ut_et.put("3E4ADCC36BDDBCB3DA06B2DA6F3AC3DD", "BF86D632176A18299CFF8389C9EF554C601B125A7762B4946548661531D688CA");
		ut_et.put("DD18154FE14BE72B8B5A5E907C358B6F", "BF86D632176A18299CFF8389C9EF554C601B125A7762B4946548661531D688CA");
		ut_et.put("9BC453C4FA8D23CA8CD6F2638DF3E7A48E869DDC0BFFCBC5558E7EF302969C70", "4A8A7C2A7A92708D7EDA3B2002C2B000");
		ut_et.put("BA86951C3ED18A3F44924DBDD15DDE95E1894634B51E5E1D718853DA1319FADC", "AD28E61A243155A42B9886185594176CF529861EB706D6367C02FA8C29E3822E");		
		ut_et.put("EFB2022F4568C4679D078E754C4041E8A43346A06B06C30021C1CC48DBDD54C0", "FF93B301A029035544D4C3E09BEAA177");
		ut_et.put("0D380A8C1F7B3BAD861417B9EDBF02FB", "3F110E9215B56B1F019E9513F5A26673");
		ut_et.put("B0F13F0B7C57D76BF69FBF81ED25DDD1", "91084072E1A72BECF4C06A6A0A43DBE7");
		ut_et.put("77BC3131E3A5F28D55E12662867624798E869DDC0BFFCBC5558E7EF302969C70", "7D7059637081C340786882ACE1868454");
		ut_et.put("4BA034C1AC31A7852CFCD857FD91DA3ED5395F435FF6F8EE3BBFB301606ABB21", "440150FA3BC391302609E0029CB1C249");
		ut_et.put("F63CA072F4EFC902E37774E9B3FE1A99", "91084072E1A72BECF4C06A6A0A43DBE7");
		ut_et.put("D3A3318C59BD4CF61FEA4B5F29B7B3EB", "440150FA3BC391302609E0029CB1C249");
		ut_et.put("8E7619A439601197ED0A6260519BE38E", "4A8A7C2A7A92708D7EDA3B2002C2B000");
		ut_et.put("C66FACF0AB97A22D1729A6E797115CF87923F65C1A9996331B6F21D75F642716", "8F818B91882FDEDD53CDEF26DBEDCA838159CE4EC95924B5C4D4F6925BA25C12");
		ut_et.put("FD5D23F3F35A171AC3A59072220015BA", "ADB447A8771435F567CD913F423004AE");
		ut_et.put("1536EEED83272DB10A5846C96BDAB841", "A77781F746968FDDE700A6D48B8083F2");
		ut_et.put("6FB3992680B6C784CCA21094395FDDC26EF58391BB57D8649073EFF092861253", "56F585BAD5E23AF254D2F3346E152003");
		ut_et.put("AE5843B45F2BE346DD35565C71A6E5B1", "7009760B8033CBBBAB7C6932A8A0B74A");
		ut_et.put("F45F54A23EC4EC0CC40749674302E3C7", "A77781F746968FDDE700A6D48B8083F2");
		ut_et.put("0D66612E7E720857027A2788956387F1", "877EE7EE96572DA25826D62D181BF1FC");
		ut_et.put("9F48BA16FA48E3DD64CAAC9C068530F8DE7F774FA36F134C7DFBC07B98269FC1", "A77781F746968FDDE700A6D48B8083F2");
		
		return ut_et;
	}

	/**
	 * Runs the command and returns [stdout lines, stderr lines], with stdout read to the end
	 * before stderr; if exec throws, an empty list is returned, which callers treat as a failed
	 * run.
	 */
	public ArrayList getCommandOutputLines(String command)
	{
		ArrayList result = new ArrayList();
		BufferedReader stdInput = null;
		BufferedReader stdError = null;

		ArrayList outputLines	= new ArrayList();
		ArrayList errorLines 	= new ArrayList();
		
		Process p				= null;
		Runtime runtimeProgram	= null;

		try
		{
			runtimeProgram = Runtime.getRuntime();
			p	= runtimeProgram.exec(command);

			try
			{
				stdInput	= new BufferedReader(new InputStreamReader(p.getInputStream()));
				
				String stdOutput = "";

				while((stdOutput = stdInput.readLine())!= null)
				{
					outputLines.add(stdOutput);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Closing stdout before reading stderr is safe because stdout has already reached end
			// of stream.
			if (stdInput != null)
				stdInput.close();

			stdInput = null;

			try
			{
				stdError	= new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String stdErr = "";

				while((stdErr = stdError.readLine())!= null)
				{
					errorLines.add(stdErr);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			if(stdError != null)
				stdError.close();

			stdError = null;

			// Both lists are added even when a read loop failed partway, so callers may get
			// partial output.
			result.add(outputLines);
			result.add(errorLines);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(stdInput != null)
			{
				try {stdInput.close();}catch(Exception e){}
			}

			if(stdError != null)
			{
				try {stdError.close();}catch(Exception e){}
			}
			
			if (runtimeProgram != null)
			{
				runtimeProgram = null;
			}
			
			if (p!= null)
			{
				p = null;
			}
		}

		return result;
	}
	
	/**
	 * Returns a copy, so callers cannot change the shared enCtypes list through it; null or empty
	 * gives an empty list.
	 */
	public static ArrayList getCertCheckList()
	{
		ArrayList alist = new ArrayList();
		
		if(enCtypes != null && enCtypes.size() > 0)
		{
			alist.addAll(enCtypes);
		}
		
		return alist;
	}
	
	/**
	 * A new single-entry map of fixed opaque keys on each call.
	 */
	public static HashMap getThinClientTypesAndTests()
	{
		HashMap st_et = new HashMap();
		st_et.put("2A1BFD3DD1A26FACDF980E3944BAD345A43346A06B06C30021C1CC48DBDD54C0",
				"A2BB9965CDFE448838203B6970C80C0024EBF06D7D772D3617A1722CB4932EAF");
		
		return st_et;
	}
	
	/**
	 * A new map of fixed opaque keys on each call; some keys share a value.
	 */
	public static HashMap getMSTypesAndTests()
	{
		HashMap st_et = new HashMap();
		
		st_et.put("0015B0F071F753EDA55B4C3C98F771FB", "1BF8E75F2A7060D1565CC6EFF8C01D8EFC0ADCAF329DBE7E0F645C6ED8AEA47A");
		st_et.put("EBA7C83F7B8F731B2BD8B36F1C6C3DC0A43346A06B06C30021C1CC48DBDD54C0", "B1F3C0A331A2923FB5D8220FDCE57484FEEB91F8EE499B8D8A644E1C79EEEDD8");
		st_et.put("1EC17F4D9D2E3B2FE613600662AD83FE553B3001960A057DD3AB78D8D82FFC6B", "BA1FB4BD985FB88F0725893F48928FA832A292ADCF17F132CF919DB4AB01DB8F");
		st_et.put("1B7C0CC637427D2AA12918DE36F2071CF7571EE97E67E97CB7F36AAF1BEDE083", "CA83A21672CA96C7987441604890EB0E");
		st_et.put("C971268BA915E381FDA8105CAE7D1B1D", "57B89915FFD0A86BC4F004159350C26C4E921DCC42742DCA31A7FD633D195C65");
		st_et.put("FA837749D6F2718B4DFEAD307C2AAA65", "2E15329E1BB371AA0086FBBA322C142B152D548079CDB3AB18246320CFA6B93E42DA52049433B63C6781E05E411873DBCDB1F0102A1E97F4E4F4554C1E149E7D");
		st_et.put("34F3E0B1112EBED92AE97B1CAEEA8BF9A43346A06B06C30021C1CC48DBDD54C0", "B889E91EE3C03C74D7E6E87305DC02A18CEBF65D0B449B85480DB6A6278C902B");
		st_et.put("2F353FC1DF306F0837BB96171C8C9099ED2FB771C34E087CBCFCC36D00261294", "2E15329E1BB371AA0086FBBA322C142B152D548079CDB3AB18246320CFA6B93E42DA52049433B63C6781E05E411873DBCDB1F0102A1E97F4E4F4554C1E149E7D");
		st_et.put("EBA7C83F7B8F731B2BD8B36F1C6C3DC02EDD63EDA95236D903DE5620B0EEE90A", "B1F3C0A331A2923FB5D8220FDCE57484FEEB91F8EE499B8D8A644E1C79EEEDD8");
		
		return st_et;
	}
	
	/**
	 * Keeps separate caches for original-case and lowercase names; a blank cached value counts as
	 * not yet looked up, so an empty result is looked up again on the next call.
	 */
	public static String getHostName(boolean orginaolCase)
    {
        String hName = "";

        if(orginaolCase)
        {
            if(hostNameOC != null && hostNameOC.trim().length() > 0)
            {
                return hostNameOC;
            }
        }
        else
        {
            if(hostNameLC != null && hostNameLC.trim().length() > 0)
            {
                return hostNameLC;
            }
        }
        String hostname = "";
        try
        {
            // When InetAddress fails, the hostname command is tried, and its result, or "", is
            // what gets cached.
            hostname = InetAddress.getLocalHost().getHostName().trim();
        }
        catch (Exception ee)
        {
            //this is the default, but could not get from InetAddress, so will try the command
            hostname = getHostNameFromCmd();
        }
        
        if(orginaolCase)
        {
            // Cache writes lock on syncString so two callers do not interleave their assignments.
            synchronized(syncString)
            {
                hostNameOC = hostname;
                return hostNameOC;
            }
        }
        else
        {
            synchronized(syncString)
            {
                hostNameLC = hostname.toLowerCase();
                return hostNameLC;
            }
        }
    }
    
    /**
     * Same command lookup as getHostNameFromCommand, but silent on failure; it reads the first
     * non-blank line of the first result entry.
     */
    private static String getHostNameFromCmd()
    {
        String hostname = "";
        try
        {
            String command = "hostname";
            ArrayList retVal = EgUtilities.createInstance().getExecOutputLines(command);
           
            if (retVal == null || retVal.size() < 2)
            {
                return hostname;
            }
           
            ArrayList errorLines = (ArrayList)retVal.get(0);
           
            if (errorLines != null && !errorLines.isEmpty())
            {
                int lines = errorLines.size();
                String resultLine = null;
               
                for(int j=0; j< lines ;j++)
                {
                    resultLine = (String)errorLines.get(j);
                   
                    if(resultLine != null && resultLine.trim().length() > 0)
                    {
                        hostname = resultLine.trim();
                       
                        return hostname;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            //do nothing, already hostname is set as ""
        }
       
        return hostname;
    }
    
 
    /**
     * Created with new String so this lock object is never an interned literal that other code
     * could also lock on.
     */
    private static String syncString = new String("sync");
    /**
     * Empty until the first getHostName(true) call fills it.
     */
    private static String hostNameOC = "";//mixed or upper case
    /**
     * Empty until the first getHostName(false) call fills it, always stored lowercased.
     */
    private static String hostNameLC = "";//lower case
    /**
     * Null until assigned from outside this class; getCertCheckList handles null.
     */
    public static ArrayList enCtypes = null;

}
