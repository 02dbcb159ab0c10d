/*
 * Agent-side client that asks a manager's servlets to sync the local clock, check the licence,
 * report encryption and detailed-diagnosis flags, register the agent, pick a nick and receive
 * virtual IP:port lists. Each networked method builds a POST connection to the manager address
 * held in static EgMainAgent fields, going through an HTTP proxy when EgMainAgent.isProxySet is
 * on. It hands the connection and a parameter list to a ConnectionThread and waits in
 * checkForTimeout, which polls the thread's done flag until it is set or the wait runs out. Only
 * after a successful wait are the thread's code and data read. Instances share the static parent
 * and isFirstTime fields, so their values carry over from one instance to the next.
 */
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class EgAgentTimer 
{
	/**
	 * Role name passed to EgConfigInfo here and again to getTestsFile in getMode.
	 */
	private String whoami = "agent";

	/**
	 * Built at construction; getOSName sets it to null and getMode replaces it when called with
	 * true.
	 */
	EgConfigInfo configInfo = new EgConfigInfo( whoami );
	
	/**
	 * Static, so every instance sees the parent given to the most recently run
	 * EgAgentTimer(EgMainAgent) constructor.
	 */
	private static EgMainAgent parent	= null;

	String str_mgrIp = "";
	String str_mgrPort = "";
	
	String encoded;
	/**
	 * Response wait in milliseconds, as its comparison against msecPerMin in checkForTimeout
	 * shows; the two-argument checkForTimeout raises it to at least three minutes.
	 */
	long timeout = EgConfigInfo.getResponseCodeTimeout;

	/**
	 * Static and shared by all instances: stays true until isValid gets a 200 reply with non-empty
	 * data, so earlier failed attempts keep sending the first-time query.
	 */
	private static boolean isFirstTime = true;

	public static void main( String args[] )
	{					
	}	

	public EgAgentTimer( String oAgentIp,String oAgentPort,String oAgentFile )
	{	
	}
	
	public EgAgentTimer( String mgrIp,String mgrPort )
	{	
	}

	public EgAgentTimer( EgMainAgent parent )
	{
		EgAgentTimer.parent = parent;
		encoded = EgMainAgent.encodeString;
	}

	/**
	 * Sends a one-entry list and expects a reply list of manager time, manager TimeZone, cluster
	 * type, cluster flag and manager model, in that order. The model and cluster values are
	 * written to static fields before the clock sync, so they are updated even when
	 * syncAgentToManager returns false. It returns false on timeout, a non-200 code, empty data, a
	 * cast failure or any other exception.
	 */
	public boolean syncAgentTime()
	{
		try
		{
			URL url = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + "/final/servlet/com.eg.EgTimeServlet");
			System.out.println("URL " + url.toString()) ;
			HttpURLConnection uhc = null;
			if ( EgMainAgent.isProxySet )
			{
				// Stays 0 when proxyPort is null or fails to parse, because the parse error is
				// swallowed.
				int proxyPort = 0;

				try
				{
					if ( EgMainAgent.proxyPort != null )
					{
						proxyPort = Integer.parseInt( EgMainAgent.proxyPort.trim() );
					}
				}
				catch ( Exception e )
				{
				}

				InetSocketAddress agentProxy = new InetSocketAddress( EgMainAgent.proxyHost,proxyPort );
				
				uhc = (HttpURLConnection) url.openConnection( new Proxy( Proxy.Type.HTTP,agentProxy ) );
			}
			else
			{
				uhc = (HttpURLConnection) url.openConnection();				
			}

			uhc.setRequestMethod("POST");
			uhc.setUseCaches(false);
			uhc.setDefaultUseCaches(false);
			uhc.setDoInput(true);
			uhc.setDoOutput(true);
			uhc.setRequestProperty("Content-Type", "application/octet-stream");			

			ArrayList requestParams = new ArrayList();	
			requestParams.add("junk");

			ConnectionThread t = new ConnectionThread( uhc,true,requestParams );

			ArrayList data = null;
			
			int respCode = 0;
			
			// Blocks until the thread sets done or the wait expires; t.code and t.data are read
			// only after a successful wait.
			boolean isOk = checkForTimeout( t,true );
			
			if( isOk )
			{
				respCode = t.code;
				data = t.data;
			}
			
			// Disconnects before the result checks, so the connection is released on every path
			// that does not throw.
			uhc.disconnect();
			
			if( !isOk )
				return false;

			if( respCode != 200 )
				return false;
				
			if( data == null || data.size() == 0 )
				return false;
				

			// Unboxing casts depend on the servlet filling the list in exactly this index order; a
			// mismatch throws and ends in the catch below.
			long currTime 			= (Long)		data.get( 0 );
			TimeZone mgrTimeZone 	= (TimeZone)	data.get( 1 );
			String clusterType 		= (String)		data.get( 2 );
			boolean isClusterSup 	= (Boolean)		data.get( 3 );
			String mgrModel 		= (String)		data.get( 4 );

			EgMainAgent.mgrModel = mgrModel;
			EgInstallInfo.isClusterSupported = isClusterSup;
			EgInstallInfo.clusterType = clusterType;

			EgDateInfo dateObj = new EgDateInfo();
			boolean isSynced = dateObj.syncAgentToManager( currTime,mgrTimeZone );
			if( isSynced == false )
				return false;
			return true;
		}
		catch(Exception e)
		{
		    System.out.println("OOps!! Something went wrong whiletrying to sync time!");
		    e.printStackTrace();
		    return false;
		}
	}

	/**
	 * Returns -1 for timeout, a non-200 code, empty data or an exception; 0 when the licence is
	 * invalid; 3 when it is valid but not for the cluster; 1 when cluster IP validation is on;
	 * otherwise 2. The checks run in that order, so a reply of [true, false, true] gives 2 and
	 * [false, true, true] gives 0.
	 */
	public int isValid( String oAgentName  )
	{
		ObjectOutputStream ous = null;
		
		try
		{
			URL url = null;
			boolean isFT = false;
			if(isFirstTime) 
			{
				isFT = true;
				url = new URL(EgInstallInfo.urlPrefix + "//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+"/final/servlet/com.eg.EgLicenseServlet?isFirstTime=true");
			}
			else
			{
				url = new URL(EgInstallInfo.urlPrefix + "//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+"/final/servlet/com.eg.EgLicenseServlet");
			}

			HttpURLConnection uhc = null;

			if ( EgMainAgent.isProxySet )
			{
				int proxyPort = 0;

				try
				{
					if ( EgMainAgent.proxyPort != null )
					{
						proxyPort = Integer.parseInt( EgMainAgent.proxyPort.trim() );
					}
				}
				catch ( Exception e )
				{
				}

				InetSocketAddress agentProxy = new InetSocketAddress( EgMainAgent.proxyHost,proxyPort );
				
				uhc = (HttpURLConnection) url.openConnection( new Proxy( Proxy.Type.HTTP,agentProxy ) );
			}
			else
			{
				uhc = (HttpURLConnection) url.openConnection();				
			}
			
			uhc.setRequestMethod("POST");
			uhc.setUseCaches(false);
			uhc.setDefaultUseCaches(false);
			uhc.setDoInput(true);
			uhc.setDoOutput(true);
			uhc.setRequestProperty("Content-Type", "application/octet-stream");

			ArrayList requestParams = new ArrayList();
			// The list is sent as OS name, agent name, a UID= entry and then one debug-mode entry.
			requestParams.add( getOSName() );
			requestParams.add( oAgentName );
			
			requestParams.add( "UID=" + EgMainAgent.uaid );
			IniFile agentOutputIniFile = new IniFile( EgInstallInfo.getInstallDir() + "/agent/config/eg_output.ini" );
			// The value is matched case-insensitively: yes, y, true or t sends yes; no, n, false
			// or f sends no; anything else, including null, sends dummy.
			String agentDebugMode = agentOutputIniFile.getValue("AGENT_DEBUG_MODE","Manual");
			if( agentDebugMode != null && (agentDebugMode.equalsIgnoreCase( "yes") || agentDebugMode.equalsIgnoreCase( "y" ) || agentDebugMode.equalsIgnoreCase( "true" ) || agentDebugMode.equalsIgnoreCase( "t" )) )
			{
				requestParams.add( "isAgentDebugOnStartedManually=yes" );
			}
			else if( agentDebugMode != null && (agentDebugMode.equalsIgnoreCase( "no") || agentDebugMode.equalsIgnoreCase( "n" ) || agentDebugMode.equalsIgnoreCase( "false" ) || agentDebugMode.equalsIgnoreCase( "f" )) )
			{
				requestParams.add( "isAgentDebugOnStartedManually=no" );
			}
			else
			{
				requestParams.add( "isAgentDebugOnStartedManually=dummy" );
			}

			ConnectionThread t = new ConnectionThread( uhc,true,requestParams );

			ArrayList data = null;
			
			int respCode = 0;
			
			boolean isOk = checkForTimeout( t,true );
			
			if( isOk )
			{
				respCode = t.code;
				data = t.data;
			}
			
			uhc.disconnect();
			
			if( !isOk )
			{
				return -1;
			}

			if( respCode != 200 )
			{
				return -1;
			}
				
			if( data == null || data.size() == 0 )
			{
				return -1;
			}			

			// Cleared before the reply is parsed, so a later cast failure still leaves the
			// first-time flag off.
			if(isFT) 
			{
				isFirstTime = false;
			}
			
			// The reply indices are validity, cluster IP validation and cluster validity, while
			// the checks below test index 0, then 2, then 1.
			final boolean isValid 				= ( Boolean ) data.get( 0 );
			final boolean clusterIpValidation	= ( Boolean ) data.get( 1 );
			final boolean validForCluster		= ( Boolean ) data.get( 2 );
			
			if( isValid == false )
			{
				return 0;
			}
			
			if( validForCluster == false )
			{
				return 3;
			}
			
			if( clusterIpValidation == true )
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}
		catch(Exception e)
		{
		    e.printStackTrace();
			if( ous != null )
			{
				try
				{
					ous.close();
				}
				catch( Exception e1 )
				{
				}
				ous = null;
			}

		    return -1;
		}
	}

	/**
	 * Always returns the constant AIX, and as a side effect drops configInfo until getMode(true)
	 * rebuilds it.
	 */
	public String getOSName()
	{
		configInfo = null;
		return "AIX";
	}

	/**
	 * Sends an empty list; returns true only when the first reply element is Boolean true, and
	 * false on every failure path.
	 */
	public boolean getEncryption()
	{
		try
		{
			URL url = new URL(EgInstallInfo.urlPrefix + "//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+"/final/servlet/com.eg.EgCryptServlet");

			HttpURLConnection uhc = null;

			if ( EgMainAgent.isProxySet )
			{
				int proxyPort = 0;

				try
				{
					if ( EgMainAgent.proxyPort != null )
					{
						proxyPort = Integer.parseInt( EgMainAgent.proxyPort.trim() );
					}
				}
				catch ( Exception e )
				{
				}

				InetSocketAddress agentProxy = new InetSocketAddress( EgMainAgent.proxyHost,proxyPort );
				
				uhc = (HttpURLConnection) url.openConnection( new Proxy( Proxy.Type.HTTP,agentProxy ) );
			}
			else
			{
				uhc = (HttpURLConnection) url.openConnection();				
			}
				
			uhc.setRequestMethod("POST");
			uhc.setUseCaches(false);
			uhc.setDefaultUseCaches(false);
			uhc.setDoOutput(true);
			uhc.setRequestProperty("Content-Type", "application/octet-stream");

			ArrayList requestParams = new ArrayList();	

			ConnectionThread t = new ConnectionThread( uhc,true,requestParams );

			ArrayList data = null;
			
			int respCode = 0;
			
			boolean isOk = checkForTimeout( t,true );
			
			if( isOk )
			{
				respCode = t.code;
				data = t.data;
			}
			
			uhc.disconnect();
			
			if( !isOk )
				return false;

			if( respCode != 200 )
				return false;
				
			if( data == null || data.size() == 0 )
				return false;

			final boolean isEncrypting = ( Boolean ) data.get( 0 );
			if( isEncrypting == false )
				return false;
			return true;
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    return false;
		}
	}
	
	/**
	 * Its failure default is the reverse of getEncryption: timeout, a non-200 code, empty data or
	 * an exception all return true. It returns false only when the manager replies with an
	 * explicit false.
	 */
	public boolean getDetailedDiagnosis() 
	{
		try
		{
			URL url = new URL(EgInstallInfo.urlPrefix + "//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+"/final/servlet/com.eg.EgDetailedDiagnosis");

			HttpURLConnection uhc = null;

			if ( EgMainAgent.isProxySet )
			{
				int proxyPort = 0;

				try
				{
					if ( EgMainAgent.proxyPort != null )
					{
						proxyPort = Integer.parseInt( EgMainAgent.proxyPort.trim() );
					}
				}
				catch ( Exception e )
				{
				}

				InetSocketAddress agentProxy = new InetSocketAddress( EgMainAgent.proxyHost,proxyPort );
				
				uhc = (HttpURLConnection) url.openConnection( new Proxy( Proxy.Type.HTTP,agentProxy ) );
			}
			else
			{
				uhc = (HttpURLConnection) url.openConnection();				
			}
				
			uhc.setRequestMethod("POST");
			uhc.setUseCaches(false);
			uhc.setDefaultUseCaches(false);
			uhc.setDoOutput(true);
			uhc.setRequestProperty("Content-Type", "application/octet-stream");

			ArrayList requestParams = new ArrayList();	

			ConnectionThread t = new ConnectionThread( uhc,true,requestParams );

			ArrayList data = null;
			
			int respCode = 0;
			
			boolean isOk = checkForTimeout( t,true );
			
			if( isOk )
			{
				respCode = t.code;
				data = t.data;
			}
			
			uhc.disconnect();
			
			if( !isOk )
				return true;

			if( respCode != 200 )
				return true;
				
			if( data == null || data.size() == 0 )
				return true;

			final boolean isDetailedDiagnosisOn = ( Boolean ) data.get( 0 );
			if( isDetailedDiagnosisOn == false )
				return false;
			return true;
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    return true;
		}
	}

	/**
	 * Returns an empty string when isReturn is false. Otherwise it joins the normal and bad
	 * frequency values from the FREQUENCY_MAPPING section with a comma, for example 5 and 1 giving
	 * "5,1". A missing value is concatenated as the text null.
	 */
	public String getMode(boolean isReturn) 
	{
		String modes = "";

		if ( isReturn ) 
		{
			configInfo = new EgConfigInfo(whoami);
		
			IniFile fio = new IniFile( configInfo.getTestsFile(whoami));
			String normal = fio.getValue( "FREQUENCY_MAPPING","Normal_frequency" );	
			String bad = fio.getValue("FREQUENCY_MAPPING","Bad_frequency");
			modes =  normal + "," + bad;
		}

		return modes;
	}
	
	/**
	 * Scans the agent config directory for files whose names start with webadapter and reads only
	 * their first line. A line starting with Listen and containing = yields its port list. Each
	 * virtual IP is paired with each port, giving one comma-joined entry per file. For example,
	 * IPs [ipA, ipB] and "Listen=h:80,h:443" give "ipA:80,ipA:443,ipB:80,ipB:443". Nothing is sent
	 * when no file qualifies.
	 */
	public void sendVirtualInfo( String virtualIps,com.eg.EgConfigInfo configInfo )
	{
		String agentAdaptersDir = com.eg.EgConfigInfo.egAgentConfigDir;

		String agentAdaptorList[] = (new File(agentAdaptersDir)).list();

		if( agentAdaptorList==null || agentAdaptorList.length==0 )
		{
			return;
		}

		ArrayList virtualIpList = getIps( virtualIps );

		if( virtualIpList==null || virtualIpList.size()==0 )
		{
			return;
		}

		BufferedReader reader = null;
		String line = null;
		int i = 0;

		ArrayList ret = new ArrayList();
		ArrayList configs = new ArrayList();
		String vlist = "";

		try 
		{
			for(i=0; i < agentAdaptorList.length; i++)
			{
				if ( !agentAdaptorList[i].startsWith("webadapter") )
					continue;
				
				// The reader is closed right after the first line. A read error jumps to the outer
				// catch, which ends the scan, but entries already gathered are still sent.
				reader = new BufferedReader(new FileReader(agentAdaptersDir + "/" + agentAdaptorList[i]));							
				line = reader.readLine();
				
				try
				{
					reader.close();
				}
				catch( Exception e )
				{
				}

				if( line != null && line.startsWith("Listen") )
				{
					//get port numbers now.
					int index = line.indexOf("=");
					if( index < 0 )
						continue;
					String webPorts = line.substring( index+1 );
					
					ArrayList portList = getPorts( webPorts );
					
					// A file is skipped unless at least two distinct ports remain after getPorts
					// filters and de-duplicates them.
					if( portList==null || portList.size()<2 )
						continue;
					
					for( int j=0;j<virtualIpList.size();j++ )
					{
						String ip = (String) virtualIpList.get( j );
						for( int k=0;k<portList.size();k++ )
						{
							String port = (String) portList.get( k );
							vlist = vlist + ip + ":" + port + ",";						
						}
					}

					int len = vlist.length();
					// Drops the trailing comma left by the loop above.
					if( len>1 )
						vlist = vlist.substring( 0,(len-1) );

					configs.add( vlist );
					vlist = "";
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if( configs==null || configs.size()==0 )
			return;

		sendVirtualInfo( configs );
	}

	/**
	 * Posts each entry as a String; every element must be a String or the cast throws and the call
	 * ends in the catch. The reply code and data are read but not reported, so callers get no
	 * success indication.
	 */
	public void sendVirtualInfo( ArrayList serverInfo )
	{
		if ( serverInfo == null || serverInfo.size() == 0 )
			return;

		try 
		{
			URL url = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + "/final/servlet/com.eg.EgVirtualServlet");
			HttpURLConnection uhc = null;

			if ( EgMainAgent.isProxySet )
			{
				int proxyPort = 0;

				try
				{
					if ( EgMainAgent.proxyPort != null )
					{
						proxyPort = Integer.parseInt( EgMainAgent.proxyPort.trim() );
					}
				}
				catch ( Exception e )
				{
				}

				InetSocketAddress agentProxy = new InetSocketAddress( EgMainAgent.proxyHost,proxyPort );
				
				uhc = (HttpURLConnection) url.openConnection( new Proxy( Proxy.Type.HTTP,agentProxy ) );
			}
			else
			{
				uhc = (HttpURLConnection) url.openConnection();				
			}
			
			uhc.setRequestMethod("POST");
			uhc.setUseCaches(false);
			uhc.setDefaultUseCaches(false);
			uhc.setDoOutput(true);
			uhc.setRequestProperty("Content-Type", "application/octet-stream");

			ArrayList requestParams = new ArrayList();
			
			for( int i=0;i<serverInfo.size();i++ )
			{
				requestParams.add( (String)serverInfo.get(i) );
			}
			
			ConnectionThread t = new ConnectionThread( uhc,false,requestParams );

			ArrayList data = null;
			
			int respCode = 0;
			
			boolean isOk = checkForTimeout( t,true );
			
			if( isOk )
			{
				respCode = t.code;
				data = t.data;
			}
			
			uhc.disconnect();
			
			if( !isOk )
				return;

			if( respCode != 200 )
				return;
			
			return;
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    return;
		}		
	}

	/**
	 * Splits on EgInstallInfo.ipV6Sep, trims each token and keeps the first occurrence of each, in
	 * input order. It returns null for null or empty input, and an empty list when the input holds
	 * only separators.
	 */
	private ArrayList getIps( String str )
	{
		if( str==null || str.length()==0 )
		{
			return null;
		}

		StringTokenizer stringtok = new StringTokenizer( str,EgInstallInfo.ipV6Sep );
		ArrayList list = new ArrayList();
		
		while( stringtok.hasMoreTokens() )
		{
			String ip = stringtok.nextToken().trim();
			
			if( list.indexOf(ip) < 0 )
			{ 
				list.add( ip );
			}
		}

		return list;		
	}

	/**
	 * Requires at least two comma tokens before any filtering. Tokens without a colon are skipped,
	 * and each kept token becomes the text after its first colon, de-duplicated. "h:8080, h:8443"
	 * gives [8080, 8443], while "h:80,h:80" passes the count but yields one port.
	 */
	private ArrayList getPorts( String str )
	{
		if( str==null || str.length()==0 )
		{
			return null;
		}

		//need at least two entries
		StringTokenizer st = new StringTokenizer( str,"," );
		int count = st.countTokens();
		if( count < 2 )
			return null; 

		ArrayList portList = new ArrayList();
		int index = 0;
		String tempStr = null;

		while( st.hasMoreTokens() )
		{
			tempStr = st.nextToken().trim();
			index = tempStr.indexOf(":");
			if( index < 0 )
			{
				continue;
			}
			tempStr = tempStr.substring( index+1 );
			
			if( portList.indexOf(tempStr) < 0 )
			{ 
				portList.add( tempStr );
			}
		}

		return portList;		
	}
	
	/**
	 * Sleeps until a wall-clock deadline rather than for a fixed total. An interrupt is swallowed
	 * and the remainder recomputed, so interrupting this thread does not shorten the pause.
	 */
	private void suspendForPeriod(long period)
	{
		long timeWhenToRestart = System.currentTimeMillis() + period;
		long remainingPeriod = period;

		while ( remainingPeriod > 0 )
		{
			try
			{
				Thread.sleep(remainingPeriod);
			}
			catch (Exception e)
			{}

			remainingPeriod = timeWhenToRestart - System.currentTimeMillis();
		}
	}

	/**
	 * Polls every 250 ms and never waits less than three minutes. It does not start t; it only
	 * watches t.done. With a 200100 ms timeout it makes 800 full polls reaching 200000, then
	 * shortens the last poll to 100 ms and gives up at 200100.
	 */
	private boolean checkForTimeout( ConnectionThread t,boolean isSynchRequest )
	{
		long period = 250;
		long elapsedTime = 0;
		long expectedResponseTimeout = timeout;

		//wait at least 3 minutes for a response
		if( expectedResponseTimeout < 3*com.eg.EgConfigInfo.msecPerMin )
		{
			expectedResponseTimeout = 3*com.eg.EgConfigInfo.msecPerMin;
		}

		while ( true )
		{
			suspendForPeriod(period);

			if ( t.done )
				return true;

			elapsedTime = elapsedTime + period;

			if ( elapsedTime >= expectedResponseTimeout )
			{
				break;
			}

			// Trims the final poll so the total wait ends exactly at the limit instead of
			// overshooting by up to 250 ms.
			if ( (expectedResponseTimeout - elapsedTime) < period )
				period = expectedResponseTimeout - elapsedTime;
			if ( period <= 0 )
				break;
		}

		// On expiry the thread is interrupted and then forcibly stopped through the deprecated
		// Thread.stop before false is returned.
		t.interrupt();
		Thread.currentThread().yield();
		t.stop();

		return false;
	}
	
	/**
	 * Same polling without the three-minute floor. It always makes at least one 250 ms poll: with
	 * a timeout of 0, the first check after sleeping finds elapsed 250 at or past the limit and
	 * gives up.
	 */
	private boolean checkForTimeout( ConnectionThread t )
	{
		long period = 250;
		long elapsedTime = 0;
		long expectedResponseTimeout = timeout;

		while ( true )
		{
			suspendForPeriod(period);

			if ( t.done )
				return true;

			elapsedTime = elapsedTime + period;

			if ( elapsedTime >= expectedResponseTimeout )
			{
				break;
			}

			if ( (expectedResponseTimeout - elapsedTime) < period )
				period = expectedResponseTimeout - elapsedTime;
			if ( period <= 0 )
				break;
		}

		t.interrupt();
		Thread.currentThread().yield();
		t.stop();

		return false;
	}
			
	/**
	 * Posts uaid, nick, fqdn, agent directory and agent host in that order. The reply is waited
	 * for, but its code and data are not acted on or returned, and an exception is only printed.
	 */
	public void registerAgentOnTheManager( String uaid,String nick,String fqdn,String agentDir,String agentHost)
	{
		ObjectOutputStream ous = null;

		try
		{
			URL conFServlet = new URL(EgInstallInfo.urlPrefix + "//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+"/final/servlet/com.eg.EgConfigureAgentServlet");

			HttpURLConnection uhc = null;

			if ( EgMainAgent.isProxySet )
			{
				int proxyPort = 0;

				try
				{
					if ( EgMainAgent.proxyPort != null )
					{
						proxyPort = Integer.parseInt( EgMainAgent.proxyPort.trim() );
					}
				}
				catch ( Exception e )
				{
				}

				InetSocketAddress agentProxy = new InetSocketAddress( EgMainAgent.proxyHost,proxyPort );
				
				uhc = (HttpURLConnection) conFServlet.openConnection( new Proxy( Proxy.Type.HTTP,agentProxy ) );
			}
			else
			{
				uhc = (HttpURLConnection) conFServlet.openConnection();				
			}
				
			uhc.setRequestMethod("POST");
			uhc.setUseCaches(false);
			uhc.setDefaultUseCaches(false);
			uhc.setDoInput(true);
			uhc.setDoOutput(true);
			uhc.setRequestProperty("Content-Type", "application/octet-stream");
			
			ArrayList requestParams = new ArrayList();	
			requestParams.add( uaid );
			requestParams.add( nick );
			requestParams.add( fqdn );
			requestParams.add( agentDir );
			requestParams.add( agentHost );

			ConnectionThread t = new ConnectionThread( uhc,true,requestParams );

			ArrayList data = null;
			
			int respCode = 0;
			
			boolean isOk = checkForTimeout( t,true );
			
			if( isOk )
			{
				respCode = t.code;
				data = t.data;
			}
			
		}
		catch(Exception e)
		{
		    e.printStackTrace();
			if( ous != null )
			{
				try
				{	ous.close();	}
				catch( Exception e1 )
				{}
				ous = null;
			}
		}		
	}
	
	/**
	 * Sends a single Hashtable whose key spellings must match what the servlet reads. It returns
	 * the first reply element as the nick, or one of the $EGI_ marker strings for timeout,
	 * non-200, empty data or an exception. Hashtable rejects null values, so a null argument
	 * throws here and yields the exception marker.
	 */
	public String getValidNickForAgent( String uaid,String nick,String fullyQualifiedDomainName)
	{
		ObjectOutputStream ous = null;

		try
		{
			URL conFServlet = new URL(EgInstallInfo.urlPrefix + "//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+"/final/servlet/com.eg.AgentNickGenerationServlet");

			HttpURLConnection uhc = null;

			if ( EgMainAgent.isProxySet )
			{
				int proxyPort = 0;

				try
				{
					if ( EgMainAgent.proxyPort != null )
					{
						proxyPort = Integer.parseInt( EgMainAgent.proxyPort.trim() );
					}
				}
				catch ( Exception e )
				{
				}

				InetSocketAddress agentProxy = new InetSocketAddress( EgMainAgent.proxyHost,proxyPort );
				
				uhc = (HttpURLConnection) conFServlet.openConnection( new Proxy( Proxy.Type.HTTP,agentProxy ) );
			}
			else
			{
				uhc = (HttpURLConnection) conFServlet.openConnection();				
			}
		
			uhc.setRequestMethod("POST");
			uhc.setUseCaches(false);
			uhc.setDefaultUseCaches(false);
			uhc.setDoInput(true);
			uhc.setDoOutput(true);
			uhc.setRequestProperty("Content-Type", "application/octet-stream");			

			Hashtable ht = new Hashtable();
			ht.put("uaid",uaid);
			ht.put("nick",nick);
			ht.put("fullyQualifdDomainName",fullyQualifiedDomainName);

			ArrayList requestParams = new ArrayList();			
			requestParams.add( ht );
			ConnectionThread t = new ConnectionThread( uhc,true,requestParams );

			ArrayList data = null;
			
			int respCode = 0;
			
			boolean isOk = checkForTimeout( t,true );
			
			if( isOk )
			{
				respCode = t.code;
				data = t.data;
			}
			
			// Unlike the other methods, this one does not disconnect the connection before
			// returning.
			if( !isOk )
			{
				return "$EGI_TIMEOUT_OCCURRED";
			}
			
			if( respCode != 200 )
			{
				return "$EGI_GOT_INVALID_NICK";
			}
	
			if( data == null || data.size() == 0 )
			{
				return "$EGI_GOT_EMPTY_NICK";
			}
			
			return (String)data.get( 0 );
		}
		catch(Exception e)
		{
		    e.printStackTrace();
			if( ous != null )
			{
				try
				{	ous.close();	}
				catch( Exception e1 )
				{}
				ous = null;
			}
			return "$EGI_EXCEPTION_OCCURRED";
		}
	}
}
