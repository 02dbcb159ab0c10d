import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Common base of the agent's long running threads (the main agent, the testers and the
 * thresholder): error logging, the host's addresses and interruptible sleeps.
 */
public class EgAgentCommon extends Thread
{
	/**
	 * Times are in milliseconds. maxSleep is static, so changing it affects every thread.
	 */
	public static long minimumSleep		= 100;
	public static long defaultMaxSleep	= 10 * EgConfigInfo.msecPerMin;
	public static long maxSleep			= defaultMaxSleep;

	protected String entity				= "EgAgentCommon";

	/**
	 * new String gives each object its own instance rather than the interned literal shared across
	 * the JVM.
	 */
	public String syncFlag				= new String("syncFlag");
	public boolean startWork			= false;
	public boolean isInterrupted		= false;

	private static EgDateInfo logDate	= new EgDateInfo();

	public EgAgentCommon()
	{
		super();
	}

	public EgAgentCommon(ThreadGroup tg, String threadName)
	{
		super(tg, threadName);
	}

	public void logToErrorFile(String type, String entity, String message)
	{
		// Null messages are dropped.
		if (message == null)
			return;

		String messageToLog = logDate.egetDate() + " " + type + " " + entity + ": " + message;
		System.out.println(messageToLog);
		// A class-wide lock keeps appends from all agent threads to the one file from
		// interleaving.
		synchronized (EgAgentCommon.class)
		{
			PrintWriter pw = null;
			try
			{
				// Opened in append mode. When it cannot be opened, the message only reaches
				// stdout.
				pw = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
			}
			catch (Exception e)
			{
				System.err.println("Cannot open log file ");
				return;
			}
			pw.println(messageToLog);
			pw.close();
		}
	}

	/**
	 * The addresses the host name of this system resolves to; null when the name cannot be
	 * resolved.
	 */
	public static String[] getIpAddressesOfHost()
	{
		try
		{
			InetAddress[] all = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			ArrayList list = new ArrayList();
			for (int i = 0; i < all.length; i++)
			{
				String ip = all[i].getHostAddress();
				// Duplicate addresses are dropped, keeping first-seen order.
				if (!list.contains(ip))
					list.add(ip);
			}
			return (String[]) list.toArray(new String[list.size()]);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The name of this host, as the agent reports it.
	 */
	public String getHostName()
	{
		return EgInstallInfo.getHostName();
	}

	/**
	 * MD5 digest of the given string as lowercase hex.
	 */
	public String generateMD(String str)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++)
			{
				// The & 0xff stops sign extension, and single digits are padded, so byte 0x0a
				// gives "0a" and the result is 32 characters.
				String hex = Integer.toHexString(digest[i] & 0xff);
				if (hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			// On failure, the input is returned unchanged.
			return str;
		}
	}

	/**
	 * Sleeps for the period in steps of at most maxSleep. When interruptible is set, a raised
	 * isInterrupted flag (a pending download) ends the wait early.
	 */
	public void suspendTesterForPeriod(long period, boolean interruptible)
	{
		// Remaining time is measured against a fixed deadline, so a swallowed interrupt or early
		// wake neither shortens nor stretches the wait. A period of 0 or less returns at once.
		long endTime = System.currentTimeMillis() + period;
		long interval = period;
		while (interval > 0)
		{
			// Remaining time under 100 ms is rounded up, so the wait may overrun by up to that
			// much.
			if (interval < minimumSleep)
				interval = minimumSleep;
			// The step limit makes isInterrupted be checked at least every maxSleep. For example,
			// 25 minutes with a 10 minute maxSleep sleeps 10, 10, then 5.
			if (interval > maxSleep)
				interval = maxSleep;
			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
			}
			if (interruptible && isInterrupted)
				return;
			interval = endTime - System.currentTimeMillis();
		}
	}

	public BufferedReader executeProgram(String location)
	{
		BufferedReader b = null;
		try
		{
			// Only the process's standard output is returned. Null means it could not be started.
			Process p = Runtime.getRuntime().exec(location);
			if (p == null)
				return null;
			b = new BufferedReader(new InputStreamReader(p.getInputStream()));
		}
		catch (Exception e)
		{
			return null;
		}
		return b;
	}
}
