package com.eg;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Lists the processes of this system: process id (as a string) mapped to its command line. Only
 * the local system can be listed; for any other host the table is empty.
 */
public class EgAppPid
{
	public Hashtable execute(String host)
	{
		Hashtable pids = new Hashtable();
		if (host == null || !(host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1")))
			return pids;

		Iterator it = ProcessHandle.allProcesses().iterator();
		while (it.hasNext())
		{
			ProcessHandle ph = (ProcessHandle) it.next();
			// The full command line is used if the system exposes it, otherwise the executable,
			// otherwise "". Processes whose details can't be read are still listed.
			String cmdLine = ph.info().commandLine().orElse(ph.info().command().orElse(""));
			pids.put(String.valueOf(ph.pid()), cmdLine);
		}
		return pids;
	}
}
