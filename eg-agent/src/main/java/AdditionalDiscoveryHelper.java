/*
 * Detects virtualization and container runtimes on the local host. KVM is found by scanning
 * process listings for a libvirtd daemon, and Docker, CRI-O and Podman checks delegate to
 * ContainerUtils.
 */
import com.eg.apm.ContainerUtils;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AdditionalDiscoveryHelper {
	public boolean kvmDiscovery() {
		String ost = System.getProperty("os.name").toLowerCase();
		boolean found = false;
		String commandString = "ps -aef | grep 'libvirtd -d'";
		EgUtilities utilities = EgUtilities.createInstance();
		try {
			// On any non-Linux system no command runs and the method returns false.
			if (ost.indexOf("linux") >= 0) {
				ArrayList commandOutputLines = utilities.getCommandOutputLines(commandString);
				for (int i = 0; i < commandOutputLines.size(); i++) {
					String line = (String) commandOutputLines.get(i);
					line = line.trim();
					StringTokenizer sTz = new StringTokenizer(line);
					sTz.countTokens();
					String token = sTz.nextToken(); // user
					token = sTz.nextToken(); //PID
					int parentPID = Integer.parseInt(sTz.nextToken());//PPID
					token = sTz.nextToken(); //C
					token = sTz.nextToken(); //stime
					String tty = sTz.nextToken(); //tty
					token = sTz.nextToken(); //time
					token = sTz.nextToken(); //CMD
					// A line with fewer than nine tokens throws here; the catch below ends the
					// whole scan, keeping whatever found already holds.
					token = sTz.nextToken();
					
					
					// A parent PID of 1 with no controlling terminal ("?") marks libvirtd as a
					// daemon rather than a process started from a shell.
					if ((parentPID == 1) && (tty.trim().equals("?"))) {
						found = true;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception Occured in AdditionalDiscoveryHelper.kvmDiscovery():" + e.toString());
			e.printStackTrace();
		}
		return found;
	}
	
	/**
	 * Each container check returns the ContainerUtils answer unchanged.
	 */
	public boolean dockerDiscovery()
	{
		return ContainerUtils.isDockerDaemonRunning();
	}
	
	public boolean crioDiscovery()
	{
		return ContainerUtils.isCrioDaemonRunning();
	}
	
	public boolean podmanDiscovery()
	{
		return ContainerUtils.isPodmanDaemonRunning();
	}

}
